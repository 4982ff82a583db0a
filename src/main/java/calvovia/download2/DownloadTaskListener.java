package calvovia.download2;

/**
 * Callbacks of the single-thread DownloadTask.
 */
public interface DownloadTaskListener {
    void onDownloadStart(DownloadTask task);

    void onDownloadError(DownloadTask task, int error);

    void updateProgress(DownloadTask task);

    void onDownloadFinished(DownloadTask task);
}
