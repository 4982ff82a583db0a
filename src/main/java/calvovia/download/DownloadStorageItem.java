package calvovia.download;

import android.net.Uri;

import calvovia.common2.provider.BrowserContract;

/**
 * Column names and content URI for the browser's own download table. DOWNLOAD_ID holds the
 * matching row id in the system DownloadManager.
 */
public class DownloadStorageItem {

    public static final String _ID = "_id";

    public static final String UPDATE_TIME = "update_time";

    public static final String COLUMN_URI = "url";// The http url for the download file
    public static final String COLUMN_CREATE_TIMESTAMP = "createtime";// Create time
    public static final String COLUMN_ORDER_TIMESTAMP = "ordertime";// Used when list the downloads
    public static final String COLUMN_DOWNLOAD_TOTAL_SIZE = "downloadedsize";// Downloaded file size
    public static final String COLUMN_CURRENT_DOWNLOAD_SIZE = "currentdownloadsize";// Current downloaded file size
    public static final String COLUMN_BYTES_TOTAL = "totalsize";// The file total size in bytes
    public static final String COLUMN_LOCAL_FILENAME = "filename";
    public static final String COLUMN_LOCAL_URI = "localuri";// The full file path with the file name
    public static final String COLUMN_MIMETYPE = "mimetype";// The file mimetype
    public static final String COLUMN_REFERER = "referer";// The referer for the http url
    public static final String COLUMN_USER_AGENT = "useragent";// The Useragent for the http url
    public static final String COLUMN_EXTRA = "extra";
    public static final String COLUMN_COVER_URL = "coverurl";
    public static final String COLUMN_FILENAME_TAIL = "filenametail";
    public static final String COLUMN_STATUS = "status";

    public static final String DOWNLOAD_ID = "download_id"; // The id in downloadmanager

    /**
     * Cursor column indices follow this order, so reordering shifts every later index. The
     * remaining indices are status 7, current size 8, downloaded size 9, user agent 10, order time
     * 11, referer 12 and MIME type 13. Extra, cover URL and filename tail are not included.
     */
    public static final String[] PROJECTION_DOWNLOADINFO = new String[] {
            _ID,    //0
            COLUMN_CREATE_TIMESTAMP,//1
            UPDATE_TIME,            //2
            COLUMN_BYTES_TOTAL,     //3
            COLUMN_LOCAL_FILENAME,  //4
            COLUMN_LOCAL_URI,       //5
            COLUMN_URI,             //6
            COLUMN_STATUS,
            COLUMN_CURRENT_DOWNLOAD_SIZE,
            COLUMN_DOWNLOAD_TOTAL_SIZE,
            COLUMN_USER_AGENT,
            COLUMN_ORDER_TIMESTAMP,
            COLUMN_REFERER,
            COLUMN_MIMETYPE
    };

    public static final Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.AUTHORITY_URI, "downloadmanagement");

    private DownloadStorageItem() {

    }
}
