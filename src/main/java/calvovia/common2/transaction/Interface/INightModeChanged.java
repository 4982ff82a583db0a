/*
 * Listeners receive the new state as one boolean, true when night mode is on.
 */
package calvovia.common2.transaction.Interface;

/**
 * 夜间模式调整回调
 */
public interface INightModeChanged {
    void updateNightMode(boolean isNightMode);
}
