package calvovia.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A main-looper Handler whose message queue holds the callback and the posted runnables only
 * weakly. This object holds them strongly, so they live as long as its owner keeps it; once the
 * owner is gone, queued messages and runnables no longer keep it (a view, an activity) alive.
 */
public class WeakHandler {
    private final Handler.Callback mCallback;
    private final ExecHandler mExec;
    private final Map<WeakRunnable, Runnable> mRunnables = new HashMap<>();

    public WeakHandler(Handler.Callback callback) {
        mCallback = callback;
        mExec = new ExecHandler(new WeakReference<>(callback));
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return mExec.sendMessageDelayed(msg, delayMillis);
    }

    public final boolean hasMessages(int what) {
        return mExec.hasMessages(what);
    }

    public final void removeMessages(int what) {
        mExec.removeMessages(what);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        WeakRunnable weak = new WeakRunnable(this);
        synchronized (mRunnables) {
            mRunnables.put(weak, r);
        }
        return mExec.postDelayed(weak, delayMillis);
    }

    /**
     * With a null token every pending message and runnable is dropped.
     */
    public final void removeCallbacksAndMessages(Object token) {
        mExec.removeCallbacksAndMessages(token);
        if (token == null) {
            synchronized (mRunnables) {
                mRunnables.clear();
            }
        }
    }

    private Runnable take(WeakRunnable runnable) {
        synchronized (mRunnables) {
            return mRunnables.remove(runnable);
        }
    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(WeakReference<Handler.Callback> callback) {
            super(Looper.getMainLooper());
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback callback = mCallback.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }

    /**
     * Queued in place of the runnable; it finds the runnable in its owner's map when it runs.
     */
    private static class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> mOwner;

        WeakRunnable(WeakHandler owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            WeakHandler owner = mOwner.get();
            Runnable runnable = owner == null ? null : owner.take(this);
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
