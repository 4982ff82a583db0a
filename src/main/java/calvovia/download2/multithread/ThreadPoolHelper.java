/*
 * Lazily creates a shared fixed pool of six threads for downloads and shuts it down when the
 * download service reports exit. Each getThreadPool call registers the exit callback with
 * DownloadService. On exit the pool is shut down and set to null, so the next call builds a new
 * one.
 */
package calvovia.download2.multithread;

import calvovia.download2.DownloadService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载用线程池工具类，下载服务退出时关闭线程池
 */

public class ThreadPoolHelper {

    private static final int MAX_POOL_SIZE = 6;
    private ExecutorService mPool;
    private static ThreadPoolHelper mInstance;
    private DownloadService.BaseDownloadExitCallBack mCallBack = new DownloadService.BaseDownloadExitCallBack() {

        @Override
        public void onDownloadExit() {
            if (mPool != null) {
                // shutdown lets already submitted tasks finish but rejects new ones.
                mPool.shutdown();
                mPool = null;
            }
            DownloadService.getInstance().unRegisterCallback(mCallBack);
        }
    };

    public static ThreadPoolHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadPoolHelper();
        }
        return mInstance;
    }

    public ExecutorService getThreadPool() {
        DownloadService.getInstance().registerCallback(mCallBack);
        if (mPool == null) {
            mPool = Executors.newFixedThreadPool(MAX_POOL_SIZE);
        }
        return mPool;
    }
}
