// Stand-in for the HLS download manager the exo download code calls (no ExoPlayer class of this name): runs the served
// 2.14.2 Downloader it is given for each stream (playlist and segments into the cache), reports progress, stops on request.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HLS downloads into the cache, at most {@code maxSimultaneousDownloads} at a time, and
 * reports each one's state by URI. Unlike the library's manager, a single URI can be stopped.
 */
public final class ExoDownloadManager {

    public interface Listener {
        void onTaskStateChanged(ExoDownloadManager downloadManager, TaskState taskState);
    }

    /**
     * The download request: the stream's URI (the app also passes a name, which is not kept).
     */
    public static final class DownloadAction {
        public final Uri uri;

        public DownloadAction(Uri uri, String name) {
            this.uri = uri;
        }
    }

    public static final class TaskState {
        public static final int STATE_QUEUED = 0;
        public static final int STATE_STARTED = 1;
        public static final int STATE_COMPLETED = 2;
        public static final int STATE_CANCELED = 3;
        public static final int STATE_FAILED = 4;

        public final DownloadAction action;
        public final int state;
        public final long downloadedBytes;
        public final float downloadPercentage;

        TaskState(DownloadAction action, int state, long downloadedBytes, float downloadPercentage) {
            this.action = action;
            this.state = state;
            this.downloadedBytes = downloadedBytes;
            this.downloadPercentage = downloadPercentage;
        }
    }

    /**
     * Makes the downloader of one action.
     */
    public interface DownloaderFactory {
        Downloader createDownloader(DownloadAction action);
    }

    private final DownloaderFactory mDownloaderFactory;
    private final ExecutorService mExecutor;
    // State changes reach the listeners on the thread that made this manager.
    private final Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<Uri, TaskState> mStates = new HashMap<>();
    private final Map<Uri, Downloader> mDownloaders = new HashMap<>();

    public ExoDownloadManager(DownloaderFactory downloaderFactory, int maxSimultaneousDownloads) {
        mDownloaderFactory = downloaderFactory;
        mExecutor = Executors.newFixedThreadPool(Math.max(1, maxSimultaneousDownloads));
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public synchronized TaskState getTaskState(Uri uri) {
        return mStates.get(uri);
    }

    /**
     * Queues the download of the action's stream; a running one for the same URI is kept.
     */
    public synchronized void startDownload(final DownloadAction action) {
        if (mDownloaders.containsKey(action.uri)) {
            return;
        }
        final Downloader downloader = mDownloaderFactory.createDownloader(action);
        mDownloaders.put(action.uri, downloader);
        setState(new TaskState(action, TaskState.STATE_QUEUED, 0, C.PERCENTAGE_UNSET));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                setState(new TaskState(action, TaskState.STATE_STARTED, 0, C.PERCENTAGE_UNSET));
                int endState;
                try {
                    downloader.download(new Downloader.ProgressListener() {
                        @Override
                        public void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded) {
                            updateProgress(action, bytesDownloaded, percentDownloaded);
                        }
                    });
                    endState = TaskState.STATE_COMPLETED;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    endState = TaskState.STATE_CANCELED;
                } catch (Exception e) {
                    endState = isStopped(action.uri, downloader) ? TaskState.STATE_CANCELED : TaskState.STATE_FAILED;
                }
                finish(action, downloader, endState);
            }
        });
    }

    /**
     * Stops the download of this URI; what it has fetched stays in the cache.
     */
    public synchronized void stopDownload(Uri uri) {
        Downloader downloader = mDownloaders.remove(uri);
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * Stops the download of this URI and removes its data from the cache.
     */
    public void removeDownload(Uri uri) {
        Downloader downloader;
        synchronized (this) {
            downloader = mDownloaders.remove(uri);
            mStates.remove(uri);
        }
        if (downloader != null) {
            downloader.cancel();
        }
        final Downloader remover = mDownloaderFactory.createDownloader(new DownloadAction(uri, null));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                remover.remove();
            }
        });
    }

    public void release() {
        synchronized (this) {
            for (Downloader downloader : mDownloaders.values()) {
                downloader.cancel();
            }
            mDownloaders.clear();
        }
        mExecutor.shutdownNow();
    }

    private synchronized boolean isStopped(Uri uri, Downloader downloader) {
        return mDownloaders.get(uri) != downloader;
    }

    private synchronized void updateProgress(DownloadAction action, long bytes, float percent) {
        TaskState old = mStates.get(action.uri);
        mStates.put(action.uri, new TaskState(action, old == null ? TaskState.STATE_STARTED : old.state, bytes, percent));
    }

    private void finish(DownloadAction action, Downloader downloader, int endState) {
        synchronized (this) {
            if (mDownloaders.get(action.uri) == downloader) {
                mDownloaders.remove(action.uri);
            }
        }
        TaskState old = getTaskState(action.uri);
        setState(new TaskState(action, endState, old == null ? 0 : old.downloadedBytes,
                old == null ? C.PERCENTAGE_UNSET : old.downloadPercentage));
    }

    private void setState(final TaskState state) {
        synchronized (this) {
            mStates.put(state.action.uri, state);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onTaskStateChanged(ExoDownloadManager.this, state);
                }
            }
        });
    }
}
