/*
 * Callbacks a view implements to start a refresh, hear that it finished, and switch night mode.
 */
package calvovia.common.widget;


public interface IRefreshView {
    void viewRefresh();

    void viewRefreshComplete();

    public void updateNightMode(boolean isNight);
}
