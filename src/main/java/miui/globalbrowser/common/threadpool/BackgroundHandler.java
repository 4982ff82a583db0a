/*
 * Runs each task on the shared single-thread executor, one at a time in submission order.
 */
package miui.globalbrowser.common.threadpool;

public class BackgroundHandler {
    public static void execute(Runnable run) {
        BrowserExecutorManager.postForSingleThreadTask(run);
    }
}
