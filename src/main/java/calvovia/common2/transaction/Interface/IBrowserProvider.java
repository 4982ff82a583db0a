/*
 * Declares the browser-side queries that BrowserProviderProxy resolves through ServiceManager; the
 * proxy forwards every method here except isLastActivityInTask.
 */
package calvovia.common2.transaction.Interface;

public interface IBrowserProvider {
    /**
     * 判断浏览器是否开启夜间模式
     */
    boolean isNightModeEnabled();

    /**
     * 获取当前语言
     */
    String getLanguage();

    /**
     * 判断url是否有可接受的scheme
     */
    boolean urlHasAcceptableScheme(String url);

    /**
     * 是否是任务中最后一个Activity
     */
    boolean isLastActivityInTask();

    /**
     * 获取report的搜索引擎名称
     */
    String getReportSearchEngine();

}
