/*
 * Holds the app's shared executors, built once in the static initializer, with static methods that
 * post Runnables or Callables to them or to the main thread. The core and low-priority pools have
 * bounded queues that drop the oldest waiting task when full, while the IO and DB pools queue
 * without limit. Two lazily started HandlerThreads supply shared Loopers for long and short work.
 * onActivityDestroy drops tasks still waiting in the core pool.
 */
package calvovia.common.threadpool;

import android.os.HandlerThread;
import android.os.Looper;

import calvovia.common.util.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程管理器，用于管理线程池，也用于实现线程切换
 */
public class BrowserExecutorManager {
    private static final String LOGTAG = "BrowserExecutorManager";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT;
    /**
     * With 4 processors, the core pool keeps 4 threads and a pool capped by MAXIMUM_POOL_SIZE can
     * grow to 9.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Seconds an idle thread above core size, or a core thread where core time-out is on, waits
     * before exiting.
     */
    private static final int KEEP_ALIVE = 60;


    // 低优先级线程，初始化时请设置线程名字，便于定位
    private static final ThreadPoolExecutor LOW_PRIORITY_THREAD_POOL_EXECUTOR;

    // 核心线程，初始化时请设置线程名字，便于定位
    private static final ThreadPoolExecutor CORE_THREAD_POOL_EXECUTOR;

    // 长时间任务线程池(如服务器读连接时间过长)，初始化时请设置线程名字，便于定位
    private static final ExecutorService LONG_TIME_THREAD_POOL_EXECUTOR;

    private static final ThreadPoolExecutor IO_THREAD_POOL_EXECUTOR;

    private static final ThreadPoolExecutor DB_THREAD_POOL_EXECUTOR;

    private static final ExecutorService SINGLE_THREAD_EXECUTOR;

    private static HandlerThread sLongTimeHandlerThread;

    private static HandlerThread sShortTimeHandlerThread;

    static {
        // Starts with one thread; ThreadPoolExecutor adds threads beyond core only when the queue
        // is full, so extra threads appear once 128 tasks wait, and beyond MAXIMUM_POOL_SIZE
        // threads the oldest queued task is discarded. Threads run at priority 3, below normal.
        LOW_PRIORITY_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
                new BrowserThreadFactory("LowPriority", 3),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        CORE_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
                new BrowserThreadFactory("CoreTask"), new ThreadPoolExecutor.DiscardOldestPolicy() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                // The queue is logged before the parent policy evicts the oldest task, so the log
                // shows what was waiting at rejection time.
                Object[] arrs = e.getQueue().toArray();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < arrs.length; i++) {
                    sb.append(arrs[i].toString()).append(";");
                }

                LogUtil.f(LOGTAG, "AsyncTask rejectedExecution, queue work " + sb.toString());
                super.rejectedExecution(r, e);
            }
        });

        // A cached pool hands each task straight to an idle thread or a new one, so long blocking
        // tasks never wait behind each other.
        LONG_TIME_THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(new BrowserThreadFactory("LongTimeTask"));

        // With an unbounded queue the pool never grows past its one core thread, so IO tasks run
        // one at a time.
        IO_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new BrowserThreadFactory("IOTask"));

        // Same unbounded queue, so DB tasks also run on a single thread in order.
        DB_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, CPU_COUNT,
                KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new BrowserThreadFactory("DBTask"));

        SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

        // Core threads may also exit after KEEP_ALIVE idle seconds, letting this pool shrink to
        // zero threads.
        CORE_THREAD_POOL_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private BrowserExecutorManager() {
    }

    /**
     * Names threads "<pool>-pool-thread-N", with N counting from 1 per factory, and sets a
     * priority only when one other than normal was given.
     */
    private static class BrowserThreadFactory implements ThreadFactory {
        private int mPriority = Thread.NORM_PRIORITY;
        private final AtomicInteger mCount = new AtomicInteger(1);
        private String mThreadPoolName;

        public BrowserThreadFactory(String name) {
            mThreadPoolName = name;
        }

        public BrowserThreadFactory(String name, int priority) {
            mThreadPoolName = name;
            mPriority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, (new StringBuilder(mThreadPoolName).append("-pool-thread-").append(mCount.getAndIncrement())).toString());
            if (mPriority != Thread.NORM_PRIORITY) {
                thread.setPriority(mPriority);
            }
            return thread;
        }
    }

    public static ThreadPoolExecutor coreTaskExecutor() {
        return CORE_THREAD_POOL_EXECUTOR;
    }

    public static ThreadPoolExecutor lowPriorityExecutor() {
        return LOW_PRIORITY_THREAD_POOL_EXECUTOR;
    }

    public static ExecutorService longTimeExecutor() {
        return LONG_TIME_THREAD_POOL_EXECUTOR;
    }

    public static void postForMainThreadTask(Runnable bgRunnable) {
        // A new Handler on the main Looper is made per call; the task runs later on the UI thread,
        // not before this returns.
        MainThreadExecutor executor = new MainThreadExecutor();
        executor.execute(bgRunnable);
    }

    public static ThreadPoolExecutor ioExecutor() {
        return IO_THREAD_POOL_EXECUTOR;
    }

    public static ThreadPoolExecutor dbExecutor() {
        return DB_THREAD_POOL_EXECUTOR;
    }

    public static ExecutorService singleThreadExecutor() {
        return SINGLE_THREAD_EXECUTOR;
    }

    public static void postForLowPriorityTasks(final Runnable bgRunnable) {
        LOW_PRIORITY_THREAD_POOL_EXECUTOR.execute(bgRunnable);
    }

    public static void postForBackgroundTasks(final Runnable bgRunnable) {
        CORE_THREAD_POOL_EXECUTOR.execute(bgRunnable);
    }

    public static void postForLongTimeTasks(final Runnable bgRunnable) {
        LONG_TIME_THREAD_POOL_EXECUTOR.execute(bgRunnable);
    }

    /**
     * The returned Future's get() blocks until the Callable finishes and yields its result.
     */
    public static <T> Future<T> postForLongTimeTasks(Callable<T> callable) {
        return LONG_TIME_THREAD_POOL_EXECUTOR.submit(callable);
    }

    public static void postForIoTasks(final Runnable bgRunnable) {
        IO_THREAD_POOL_EXECUTOR.execute(bgRunnable);
    }

    public static void postForDbTasks(final Runnable bgRunnable) {
        DB_THREAD_POOL_EXECUTOR.execute(bgRunnable);
    }

    public static void postForSingleThreadTask(final Runnable bgRunnable) {
        SINGLE_THREAD_EXECUTOR.execute(bgRunnable);
    }

    /** 获得用于执行长事的Looper, 所有使用这些Looper的线程都是同一个线程,Looper不能停止，这点需要注意
     * 只能用于在Looper中处理一些太耗时的操作
     */
    public static Looper getLooperForRunLongTime() {
        // The lock makes concurrent first callers create and start only one HandlerThread.
        synchronized (BrowserExecutorManager.class) {
            if (sLongTimeHandlerThread == null) {
                sLongTimeHandlerThread = new HandlerThread("BrowserLongTimeThread");
                sLongTimeHandlerThread.start();
            }
        }
        // getLooper() blocks until the started thread has prepared its Looper.
        return sLongTimeHandlerThread.getLooper();
    }

    /** 获得用于执行短事的Looper, 所有使用这些Looper的线程都是同一个线程,Looper不能停止，这点需要注意
     * 只用于在Looper中处理一些短事务操作
     */
    public static Looper getLooperForRunShortTime() {
        synchronized (BrowserExecutorManager.class) {
            if (sShortTimeHandlerThread == null) {
                sShortTimeHandlerThread = new HandlerThread("BrowserShortTimeThread");
                sShortTimeHandlerThread.start();
            }
        }
        return sShortTimeHandlerThread.getLooper();
    }

    /**
     * 用于在AcitivityDestroy 时调用， 清空核心线程池中等待执行的任务
     */
    public static void onActivityDestroy() {
        // Only queued tasks are removed; tasks already running keep running, and other pools are
        // untouched.
        CORE_THREAD_POOL_EXECUTOR.getQueue().clear();
    }
}
