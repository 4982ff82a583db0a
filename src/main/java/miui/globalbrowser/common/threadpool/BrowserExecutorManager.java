/*
 * Owns the app's shared executors, each built once at class load and reached through static post
 * methods or getters. Pools differ in queue bounds, thread counts, priority and what happens when
 * full. Two HandlerThreads are created lazily on first request and kept for later calls.
 */
package miui.globalbrowser.common.threadpool;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import miui.globalbrowser.common.util.LogUtil;

/**
 * Manages the shared thread pools and handler threads used for async tasks.
 */
public class BrowserExecutorManager {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT;
    /**
     * With 4 CPUs, core size is 4 and the maximum is 4 * 2 + 1 = 9 threads.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 60;
    private static final int LINKED_BLOCK_QUEUE_SIZE = 128;
    
    /**
     * Starts with one thread; extra threads up to the maximum appear only after 128 tasks are
     * queued, and beyond that the oldest queued task is dropped.
     */
    private static final ThreadPoolExecutor LOW_PRIORITY_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(LINKED_BLOCK_QUEUE_SIZE),
                new BrowserThreadFactory("LowPriority", 3) /* low priority */,
                new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Holds CPU_COUNT threads, grows past them only once its 128-slot queue is full, and then
     * drops the oldest queued task.
     */
    private static final ThreadPoolExecutor CORE_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(LINKED_BLOCK_QUEUE_SIZE),
                new BrowserThreadFactory("CoreTask"),
                new ThreadPoolExecutor.DiscardOldestPolicy(){
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            int size = e.getQueue().size();
            Object [] workers = e.getQueue().toArray();
            StringBuilder sb = new StringBuilder();
            for (int i =0; i < workers.length ; i++) {
                sb.append(workers[i].toString());
                sb.append(";");
            }
            LogUtil.f("BrowserExecutorManager", "AsyncTask rejectedExecution, queue work " + sb.toString());
            // Logs the queue first, then lets the parent policy discard the oldest queued task and
            // retry r.
            super.rejectedExecution(r, e);
        }
    });

    /**
     * Creates threads without limit and reuses idle ones, so long-running tasks never wait in a
     * queue.
     */
    private static final ExecutorService LONG_TIME_THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(new BrowserThreadFactory("LongTimeTask"));

    /**
     * The queue is unbounded, so it never fills and the pool never grows past its single core
     * thread.
     */
    private static final ThreadPoolExecutor IO_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new BrowserThreadFactory("IOTask"));

    /**
     * Also unbounded, so DB tasks run one at a time on a single thread.
     */
    private static final ThreadPoolExecutor DB_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, CPU_COUNT,
                KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new BrowserThreadFactory("DBTask"));

    /**
     * Uses the default thread factory, so its thread is not named like the other pools.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

    private static class BrowserThreadFactory implements ThreadFactory{
        private int mPriority = 5;
        /**
         * Per-factory counter, so each pool numbers its threads from 1, e.g.
         * "IOTask-pool-thread-1".
         */
        private final AtomicInteger mCount = new AtomicInteger(1);
        private String mThreadPoolName;

        public BrowserThreadFactory(String name){
            mThreadPoolName = name;
        }
        public BrowserThreadFactory(String name, int priority) {
            mThreadPoolName = name;
            mPriority = priority;
        }
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, new StringBuilder(mThreadPoolName).append("-pool-thread-").append(mCount.getAndIncrement()).toString());
            // 5 is Thread.NORM_PRIORITY, the default, so only a custom priority such as
            // LowPriority's 3 is applied.
            if(mPriority != 5) {
                thread.setPriority(mPriority);
            }
            return thread;
        }
    }

    static {
        // Lets even core threads exit after 60 idle seconds, so an idle pool holds no threads.
        CORE_THREAD_POOL_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * Core threads time out when idle, so don't use this pool for
     * long-running work.
     */
    public static ThreadPoolExecutor coreTaskExecutor() {
        return CORE_THREAD_POOL_EXECUTOR;
    }

    public static ThreadPoolExecutor lowPriorityExecutor() {
        return LOW_PRIORITY_THREAD_POOL_EXECUTOR;
    }
    public static void postForLongTimeTasks(Runnable command) {
        LONG_TIME_THREAD_POOL_EXECUTOR.execute(command);
    }

    public static<T> Future<T> postForLongTimeTasks(Callable<T> command){
        return LONG_TIME_THREAD_POOL_EXECUTOR.submit(command);
    }

    public static void postForIoTasks(Runnable command) {
        IO_THREAD_POOL_EXECUTOR.execute(command);
    }
    
    public static void postForDbTasks(Runnable command) {
        DB_THREAD_POOL_EXECUTOR.execute(command);
    }

    public static void postForSingleThreadTask(Runnable command) {
        SINGLE_THREAD_EXECUTOR.execute(command);
    }

    private static HandlerThread sLongTimeHandlerThread;

    /**
     * The first call creates and starts the thread; getLooper waits until its looper is ready, and
     * later calls return the same looper.
     */
    public static Looper getLooperForRunLongTime() {
        if(sLongTimeHandlerThread == null) {
            sLongTimeHandlerThread = new HandlerThread("BrowserLongTimeThread");
            sLongTimeHandlerThread.start();
        }
        return sLongTimeHandlerThread.getLooper();
    }
    private static HandlerThread sShortTimeHandlerThread;

    /**
     * Same lazy pattern as getLooperForRunLongTime, but on a separate thread so short tasks don't
     * queue behind long ones.
     */
    public static Looper getLooperForRunShortTime() {
        if(sShortTimeHandlerThread == null) {
            sShortTimeHandlerThread = new HandlerThread("BrowserShortTimeThread");
            sShortTimeHandlerThread.start();
        }
        return sShortTimeHandlerThread.getLooper();
    }
}
