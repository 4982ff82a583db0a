/*
 * Download module settings: notification style, list order, default-download switch, log tag,
 * start action and notification channel id.
 */
package calvovia.download2;

public interface BrowserDownload {
    //通知栏样式,本版本设置为系统通知栏样式
    int NOTIFICATION_STYLE = DownloadConstants.NOTIFICATION_SYSTEM;
    //下载列表时间排序 倒序
    boolean DOWNLOAD_LIST_TIME_ORDER_DESC = true;
    //自研浏览器是否默认下载
    boolean SELF_DOWNLOAD = true;
	/* Log tag*/
    String TAG = "MintBrowserDownload";
   
    //通知栏检测结果 开始下载
    String ACTION_DOWNLOAD_START = "action_download_start";
    
    String CHANNEL_ID = "com.happy.browser.download";
}
