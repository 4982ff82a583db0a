package calvovia.exo.download;

import android.net.Uri;

import com.google.android.exoplayer2.offline.ExoDownloadManager;
import com.google.android.exoplayer2.offline.StreamKey;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts, stops and deletes HLS downloads and passes each state change on to its listeners.
 */
public class DownloadTracker implements ExoDownloadManager.Listener {

    public interface DownloadTrackerListener {
        void onTaskStateChanged(ExoDownloadManager downloadManager, ExoDownloadManager.TaskState taskState);

        void onPrepareError();
    }

    private final ExoDownloadManager mDownloadManager;
    private final CopyOnWriteArrayList<DownloadTrackerListener> mListeners = new CopyOnWriteArrayList<>();

    DownloadTracker(ExoDownloadManager downloadManager) {
        mDownloadManager = downloadManager;
        downloadManager.addListener(this);
    }

    public void removeListener(DownloadTrackerListener listener) {
        mListeners.remove(listener);
    }

    public ExoDownloadManager.TaskState getTaskState(Uri uri) {
        return mDownloadManager.getTaskState(uri);
    }

    /**
     * The renditions of uri kept offline. A download keeps every rendition of the playlist, so the
     * list is empty: the player reads the whole playlist.
     */
    public List<StreamKey> getOfflineStreamKeys(Uri uri) {
        return Collections.emptyList();
    }

    /**
     * Starts the download of uri, or stops it if it is running.
     */
    public void toggleDownload(String name, Uri uri, String extension, DownloadTrackerListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        ExoDownloadManager.TaskState state = mDownloadManager.getTaskState(uri);
        if (state != null && (state.state == ExoDownloadManager.TaskState.STATE_QUEUED
                || state.state == ExoDownloadManager.TaskState.STATE_STARTED)) {
            mDownloadManager.stopDownload(uri);
        } else {
            mDownloadManager.startDownload(new ExoDownloadManager.DownloadAction(uri, name));
        }
    }

    public void toggleDelete(String url) {
        mDownloadManager.removeDownload(Uri.parse(url));
    }

    @Override
    public void onTaskStateChanged(ExoDownloadManager downloadManager, ExoDownloadManager.TaskState taskState) {
        for (DownloadTrackerListener listener : mListeners) {
            listener.onTaskStateChanged(downloadManager, taskState);
        }
    }
}
