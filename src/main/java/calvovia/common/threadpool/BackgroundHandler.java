/*
 * Static shortcuts that hand a Runnable to one of three BrowserExecutorManager pools: the
 * single-thread executor, the DB pool or the IO pool.
 */
package calvovia.common.threadpool;

/**
 * <pre>
 *     desc   : 子线程异步处理
 *     note   : 注意Activity或Fragment生命周期
 * </pre>
 */
public class BackgroundHandler {

    /**
     * 在单线程池中后台执行任务
     */
    public static void execute(Runnable runnable) {
        // Tasks posted here run one at a time in submission order.
        BrowserExecutorManager.postForSingleThreadTask(runnable);
    }

    /**
     * 在数据库线程池中执行数据库操作
     */
    public static void postForDbTasks(Runnable runnable) {
        BrowserExecutorManager.postForDbTasks(runnable);
    }

    /**
     * 在IO线程池中执行IO相关操作(网络操作，耗时操作)
     */
    public static void postForIoTasks(Runnable runnable) {
        BrowserExecutorManager.postForIoTasks(runnable);
    }

}
