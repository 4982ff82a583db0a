/*
 * Posts Runnables to the Android main thread's message queue through a Handler bound to the main
 * Looper.
 */
package calvovia.common.threadpool;

import android.os.Handler;
import android.os.Looper;

/**
 * 子线程切UI线程工具
 */
public class MainThreadExecutor {

    private Handler mMainHandler;

    public MainThreadExecutor() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void execute(Runnable r) {
        mMainHandler.post(r);
    }

}
