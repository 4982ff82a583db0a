/*
 * Constants for the download module: status, error, network-change, file-type and action codes,
 * key strings, timeouts, resume limits, debug flags and save-path sorting options. Sets that form
 * their own namespace sit in nested classes.
 */
package calvovia.download2;

public class DownloadConstants {
	public static final String ACTION_DOWNLOAD_STATUS = "com.android.browser.download.status";
	/** 下载状态 */
	public static final int STATUS_WAITING = 0; // 等待中
	public static final int STATUS_DOWNLOADING = 1; // 下载中
	public static final int STATUS_PAUSING = 2; // 暂停中
	public static final int STATUS_COMPLETED = 3; // 下载完成
	public static final int STATUS_ERROR = 4; // 下载出错
	public static final int STATUS_DELETED = 5; // 已删除
	public static final int STATUS_PAUSED = 6; // 已暂停
	public static final int STATUS_REDOWNLOADING = 7; // 重新下载
	public static final int STATUS_ADDED = 8; // 刚刚添加
	/**
	 * STATUS_REDOWNLOADING (7) and STATUS_RESTART (9) share the same note but are different
	 * values, so code must compare against the one it means.
	 */
	public static final int STATUS_RESTART = 9; // 重新下载

	/** 下载过程中的错误码 */
	public static final int NO_ERROR = 0;
	/**
	 * Error codes start at 1 and leave 4 unassigned; NO_ERROR is 0.
	 */
	public static final int ERROR_FAILED = 1;
	public static final int ERROR_IO = 2;
	public static final int ERROR_NETWORK = 3;
	public static final int ERROR_URL_INVALID = 5;
	public static final int ERROR_URL_REDIRECT = 6;
	public static final int ERROR_OUT_OF_MEMORY = 7;
	public static final int ERROR_OUT_OF_DISK = 8;
	public static final int ERROR_FILE_FAILED = 9;
	public static final int ERROR_TIMEOUT = 10;
	public static final int ERROR_SERVER_FAILURE = 11;

	/** 网络状态 **/
	// Wifi切换到移动网络
	public static final int NETWORK_WIFI_TO_MOBILE = 0x1;
	// Wifi切换到没有网络
	public static final int NETWORK_WIFI_TO_NONE = 0x2;
	// 移动网络切换到无网络
	public static final int NETWORK_MOBIE_TO_NONE = 0x3;
	// 无网络切换到WIFI
	public static final int NETWORK_NONE_TO_WIFI = 0x4;
	// 无网络切换到移动网络
	public static final int NETWORK_NONE_TO_MOBILE = 0x5;
	/**
	 * The network-change codes run from 1 to 6 and are not bit flags; OR-ing them collides, for
	 * example 1|2 equals 3.
	 */
	public static final int NETWORK_MOBILE_TO_WIFI = 0x6;

	/**
	 * File types run from 1 to 15. UNKNOWN is 14, not the last value, because VCF follows it at
	 * 15.
	 */
	public static class DownloadType {
		public static final int APK = 0x1;
		public static final int PICTURE = 0x2;
		public static final int MUSIC = 0x3;
		public static final int VIDEO = 0x4;
		public static final int TXT = 0x5;
		public static final int HTML = 0x6;
		public static final int ZIP = 0x7;
		public static final int GZIP = 0x8;
		public static final int RAR = 0x9;
		public static final int EXCEL = 0x0A;
		public static final int WORD = 0x0B;
		public static final int PPT = 0x0C;
		public static final int PDF = 0x0D;
		public static final int UNKNOWN = 0x0E;
		public static final int VCF = 0x0F;
	}

	/**
	 * Action codes are not declared in numeric order. They run from 0x03 to 0x12 with 0x0F unused.
	 */
	public static class Action{
		public static final int ADD = 0x03; // 新下载任务加入, // service_action
		public static final int RESUME = 0x05;
		public static final int PAUSE = 0x04;
		public static final int TASK_END = 0x0B; // 任务完成或者出错退出
		public static final int DELETE = 0x06;
		public static final int PAUSE_ALL = 0x07;
		public static final int RESUME_ALL = 0x08;
		public static final int FREEZE = 0x09;
		public static final int THAW = 0x0A;
		public static final int REDOWNLOAD = 0x0D;
		public static final int REMOVE_ALL = 0x0C;
		public static final int NETWORK_ERROR=0x0E;
		public static final int RESUME_ALL_NETWORKCHANGED=0x10;
		public static final int RECOVER=0x11;
		public static final int UPDATE_TASKINFOS=0x12;
	}
    //通知栏样式,默认为系统样式 写死
    public static final int NOTIFICATION_SYSTEM = 0;
    //自定义样式
    public static final int NOTIFICATION_CUSTOM = 1;
	/** 信息key */
	public static final String KEY_ID = "id";
	public static final String KEY_ID_LIST = "download_id_list";
	public static final String KEY_STATUS = "download_status";
	public static final String KEY_ERROR_CODE = "error_code";
	public static final String KEY_ITEM = "download_item";
	public static final String KEY_ITEM_LIST = "download_item_list";
	public static final String KEY_TASK_ITEM = "download_task_item";
	public static final String KEY_IS_DELETE_FILE = "is_delete_file";
	public static final String KEY_NETWORK_IN_MOBILE = "network_in_mobile";
	public static final String KEY_WIFI_NO_CONNECTION = "wifi_no_connection";
	public static final String KEY_MOBILE_NO_CONNECTION = "mobile_no_connection";
	public static final String KEY_IS_SUPPORT_CONTINUE = "continue_download";
	public static final String KEY_IS_CLEAR_DOWNLOAD = "is_clear_download";
	public static final String KEY_TOTAL_SIZE = "total_size";
	public static final String KEY_DOWNLOADED_SIZE = "downloaded_size";
	public static final String KEY_DOWNLOAD_SPEED = "download_speed";
	/**
	 * Holds the separator " / " rather than a key name, despite the KEY_ prefix.
	 */
	public static final String KEY_DIVIDE = " / ";
	public static final String KEY_IN_MOBILE_SUPPORT_DOWNLOAD = "in_mobile_can_download";
	public static final String KEY_DOWNLOAD_REDIRECT = "redirect";
	public static final String KET_LOCAL_URI = "localuri";
	public static final String KET_DOWNLOAD_FILENAME = "filename";

	// Action

	public static final String KEY_ACTION = "service_action";
	public static final String BAIDU_PCS_DOWNLOAD = "baidupcs.com";

	/**
	 * Read and connect timeouts in milliseconds, that is 20 s and 15 s.
	 */
	public static final int HTTP_READ_MAX_TIMEOUT = 20000; // ms
	public static final int HTTP_CONNECTED_MAX_TIMEOUT = 15000; // ms

	public static final int RESUME_MAXTIMES_WHEN_ERROR_IN_BAIDUYUN = 9;

	public static final int RESUME_MAXTIMES_WHEN_ERROR = 3;
	/** 插件启动参数 **/
	public static final boolean AUTO_START_ON_LOGIN = false;

	/** 是否调试模式 **/
	static final boolean DEBUG = true;
	/** 是否进入慢速模式 **/
	static final boolean SLOW_MODE = false;

	public static class DownloadInternet {
		public static final String KEY_INTERNET_ONLY_WIFI = "key_internet_only_wifi";
	}

	/**
	 * Two sort modes, plus a SimpleDateFormat-style pattern that uses a 24-hour clock (HH).
	 */
	public static interface SeleteSavePathConstants{
		public final static int SORT_BY_WORD = 0x1;
		public final static int SORT_BY_TIME = 0x2;
		public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	}


	/** 文件后缀 **/
	public static final String TEMP_SUFFIX = ".download";


}
