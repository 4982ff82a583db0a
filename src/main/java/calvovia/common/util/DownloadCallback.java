package calvovia.common.util;

/**
 * Outcome of an {@link ImageDownloadCallable}.
 */
public interface DownloadCallback {
    void onSuccessed();

    void onFailed();
}
