package calvovia.ui.widget;

/**
 * 下拉刷新头部接口，此接口能够使不同的头部对应不同状态下的显示，也使EasyRefreshLayout对头部的不关注性
 */
public interface IRefreshHeader {
    /**
     * 位置变化
     */
    void onPositionChange(float y, float lastY, float refreshY, boolean isTouch, int state);

    /**
     * 重置状态
     */
    void reset();

    /**
     * 下拉状态
     */
    void pull();

    /**
     * 刷新中状态
     */
    void refreshing();

    /**
     * 刷新完成状态
     */
    void complete();


}
