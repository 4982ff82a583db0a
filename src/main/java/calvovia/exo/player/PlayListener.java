package calvovia.exo.player;

/**
 * Playback events; DefaultPlayListener gives empty defaults and PlayListenerManager fans them out.
 */
public interface PlayListener {

    // 初始化
    void onVideoInit();

    // 播放时调用此方法
    void onVideoPlay();

    // 暂停时调用此方法
    void onVideoPause();

    // 缓冲时调用此方法
    void onVideoBuffering();

    // 播放完成时调用此方法
    void onVideoComplete();

    // 播放失败的错误
    void onVideoError();

}
