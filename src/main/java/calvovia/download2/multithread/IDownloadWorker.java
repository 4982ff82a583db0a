/*
 * Lifecycle contract for a download worker: start and pause requests, prepare and download steps,
 * completion, error and pause callbacks, reset, and state queries that let the engine check where
 * a worker stands.
 */
package calvovia.download2.multithread;

public interface IDownloadWorker {

    /**
     * 开始下载
     */
    void startDownload();

    void doDownload();

    void doPrepare();

    /**
     * ExoDownloadWorker's pauseDownload simply delegates to this.
     */
    void doPause();

    /**
     * 暂停下载
     */
    void pauseDownload();

    /**
     * 下载成功回调。
     */
    void onCompleted();

    /**
     * 下载出错回调。
     */
    void onError(int errorType, String errMsg);

    /**
     * 下载任务初始化完成。
     */
    void onPrepared();

    void onPaused();

    /**
     * 重置下载状态
     */
    void reset();

    /**
     * 下载任务是否处于初始化状态中。
     */
    boolean isPreparing();

    /**
     * 下载任务是否初始化完毕。
     */
    boolean isPrepared();

    /**
     * 下载任务是否正在下载
     */
    boolean isDownloading();

    /**
     * 下载任务是否处于暂停中
     */
    boolean isPausing();

    /**
     * 下载任务是否已暂停
     */
    boolean isPaused();

    /**
     * 下载任务是否下载完成
     */
    boolean isCompleted();

    /**
     * 下载任务是否下载失败
     */
    boolean isError();
}
