/*
 * Holds the string and numeric constants shared by the app's content providers, intents and URL
 * handling: column names, MIME types and content URIs for history, bookmarks, images, shortcuts,
 * quick links and video tables, plus query parameter names, scheme hosts and package names. Every
 * Uri field is built at class initialization from an authority string, either by parsing it or by
 * appending a path segment, so changing an AUTHORITY moves every URI derived from it. Fields in
 * the nested interfaces are implicitly public static final; the two index fields at the top are
 * the only static fields left reassignable.
 */
package calvovia.common2.constants;

import android.net.Uri;
import android.provider.BaseColumns;

import java.io.PrintWriter;

public class Constants {

    /**
     * Not final, so any code can reassign these indexes, and readers always see the current value
     * rather than one inlined at compile time.
     */
    public static int QUICK_LINK_FRAGMENT_INDEX = 1;
    public static int NEWS_FLOW_FRAGMENT_INDEX = 0;

    /**
     * Contract for the main provider: its authority, per-table column names, MIME types and
     * content URIs.
     */
    public interface BrowserContract {

        /**
         * FileProvider.getUriForFile only succeeds when given the same authority string the
         * FileProvider is declared with.
         */
        String FILE_PROVIDER_AUTHORITY = "com.happy.browser.fileprovider";

        String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";

        String IS_INVALIDATE_DIRTY = "is_invalidate_dirty";

        String AUTHORITY = "com.happy.browser";

        String LEGACY_AUTHORITY = "happbrowser";

        /**
         * If a cursor from this projection is read by position, index 0 is _id, 5 is title and 9
         * is user_entered, so reordering entries shifts those indexes.
         */
        String[] HISTORY_PROJECTION = new String[]{
                "_id", "url", "visits", "date", "bookmark", "title", "favicon", "thumbnail",
                "touch_icon", "user_entered",
        };

        /**
         * Root for the content URIs below; History.CONTENT_URI, for example, is this URI with the
         * segment history appended.
         */
        Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

        /**
         * Shared through interface inheritance by History, Bookmarks and Shortcuts.
         */
        interface CommonColumns {
            String _ID = "_id";
            String TITLE = "title";
            String URL = "url";
            String DATE_CREATED = "created";
        }

        interface HistoryDelete {
            /**
             * Follows the Android cursor MIME convention: the dir type describes a set of rows,
             * the item type a single row.
             */
            String CONTENT_TYPE = "vnd.android.cursor.dir/browser-history-delete";
            String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/browser-history-delete";

            Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.AUTHORITY_URI, "history_delete");
        }

        interface HistoryColumns {
            /**
             * The constant name and the column differ: last-visit time lives in the column named
             * date, the same string BookmarkColumns.DATE uses.
             */
            String DATE_LAST_VISITED = "date";
            String VISITS = "visits";
            String USER_ENTERED = "user_entered";
        }

        interface ImageColumns {
            String FAVICON = "favicon";
            String THUMBNAIL = "thumbnail";
            String TOUCH_ICON = "touch_icon";
        }

        /**
         * Reaches Bookmarks through SyncColumns, so Bookmarks exposes SYNC1 to SYNC5 too.
         */
        interface BaseSyncColumns {
            String SYNC1 = "sync1";
            String SYNC2 = "sync2";
            String SYNC3 = "sync3";
            String SYNC4 = "sync4";
            String SYNC5 = "sync5";
        }

        interface SyncColumns extends BaseSyncColumns {
            String VERSION = "version";
            String SOURCE_ID = "sourceid";

            String DIRTY = "dirty";
            String ACCOUNT_NAME = "account_name";
            String ACCOUNT_TYPE = "account_type";
            String DATE_MODIFIED = "modified";
        }

        /**
         * A class rather than an interface; by implementing BaseColumns it also exposes _ID and
         * _COUNT, and its strings match entries of HISTORY_PROJECTION.
         */
        class BookmarkColumns implements BaseColumns {
            public static final String BOOKMARK = "bookmark";

            public static final String VISITS = "visits";

            public static final String DATE = "date";

            public static final String CREATED = "created";

            public static final String URL = "url";

            public static final String TITLE = "title";

            public static final String FAVICON = "favicon";

            public static final String USER_ENTERED = "user_entered";

            public static final String THUMBNAIL = "thumbnail";

            public static final String TOUCH_ICON = "touch_icon";
        }

        /**
         * Merges three column sets whose names are all distinct, so no inherited field is
         * ambiguous.
         */
        interface History extends CommonColumns, HistoryColumns, ImageColumns {
            String CONTENT_TYPE = "vnd.android.cursor.dir/browser-history";
            String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/browser-history";

            Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.AUTHORITY_URI, "history");
        }

        interface Bookmarks extends CommonColumns, ImageColumns, SyncColumns {
            String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/bookmark";
            String CONTENT_TYPE = "vnd.android.cursor.dir/bookmark";

            /**
             * Codes for the TYPE column: 1 is a plain bookmark and 2 to 5 are folder kinds.
             */
            int BOOKMARK_TYPE_BOOKMARK = 1;
            int BOOKMARK_TYPE_FOLDER = 2;
            int BOOKMARK_TYPE_BOOKMARK_BAR_FOLDER = 3;
            int BOOKMARK_TYPE_OTHER_FOLDER = 4;
            int BOOKMARK_TYPE_MOBILE_FOLDER = 5;

            String TYPE = "type";
            String PARENT = "parent";
            String PARENT_SOURCE_ID = "parent_source";
            String POSITION = "position";

            String INSERT_AFTER = "insert_after";
            String INSERT_AFTER_SOURCE_ID = "insert_after_source";

            String IS_DELETED = "deleted";

            String IS_FOLDER = "folder";

            Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.AUTHORITY_URI, "bookmarks");

            /**
             * Query parameter names, not columns: acct_type and acct_name differ from the
             * account_type and account_name columns in SyncColumns.
             */
            String PARAM_ACCOUNT_TYPE = "acct_type";
            String PARAM_ACCOUNT_NAME = "acct_name";
            String QUERY_PARAMETER_SHOW_DELETED = "show_deleted";

            /**
             * Appended to Bookmarks.CONTENT_URI, so it ends in bookmarks/folder.
             */
            Uri CONTENT_URI_DEFAULT_FOLDER = Uri.withAppendedPath(CONTENT_URI, "folder");

        }

        /**
         * History and bookmarks read together through one path of the provider.
         */
        interface Combined {
            Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.AUTHORITY_URI, "combined");
        }

        interface Images extends ImageColumns {
            /**
             * Column url_key, not url; Images does not extend CommonColumns, so this URL and
             * CommonColumns.URL never collide yet name different columns.
             */
            String URL = "url_key";

            String DATA = "data";
            String TYPE = "type";
            /**
             * The codes are 1, 4 and 2 with no 3, so they cannot be handled as a contiguous range.
             */
            int IMAGE_TYPE_FAVICON = 1;
            int IMAGE_TYPE_TOUCH_ICON = 4;
            int IMAGE_TYPE_PRECOMPOSED_TOUCH_ICON = 2;

            String CONTENT_TYPE = "vnd.android.cursor.dir/images";
            String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/images";

            Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.AUTHORITY_URI, "images");
        }

        /**
         * Inherits _ID, TITLE, URL, DATE_CREATED and the three image columns alongside its own
         * task and alert fields.
         */
        interface Shortcuts extends CommonColumns, ImageColumns {
            String CONTENT_TYPE = "vnd.android.cursor.dir/shortcut";
            String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/shortcut";

            String IS_VISITED = "visited";
            String TASK_TYPE = "task_type";

            String TASK_ID = "task_Id";

            String ALERT_MSG = "alert_msg";

            String ALERT_INDEX = "alert_index";

            String IS_DELETED = "deleted";

            Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.AUTHORITY_URI, "shortcuts");
        }


    }

    /**
     * Extra tables under BrowserContract.AUTHORITY_URI; their sync columns use camel case
     * (sourceId, sourceTag), unlike the snake-case SyncColumns names.
     */
    public interface BrowserProvider2 {

        interface BaseInfo {

            String _ID = "_id";

            String VERSION = "version";

            String SOURCE_ID = "sourceId";

            String SOURCE_TAG = "sourceTag";

            String DIRTY = "dirty";

            String IS_DELETED = "deleted";

        }

        /**
         * Gets _ID, VERSION, SOURCE_ID, SOURCE_TAG, DIRTY and IS_DELETED from BaseInfo.
         */
        interface BookShelf extends BaseInfo {

            String BOOK_ID = "bookId";

            String BOOK_VALUE = "bookValue";

            Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.AUTHORITY_URI, "bookshelf");
        }

        interface VideoInfo extends BaseInfo {

            /**
             * Each value is in dotted Table.COLUMN form rather than a bare column name.
             */
            String FLAG = "MiuiVideoInfoTable.FLAG";

            String URL = "MiuiVideoInfoTable.URL";

            String MEDIA_ID = "MiuiVideoInfoTable.MEDIAID";

            String MEDIA_NAME = "MiuiVideoInfoTable.MEDIA_NAME";

            String POSTER_URL = "MiuiVideoInfoTable.POSTER_URL";

            String SET_COUNT = "MiuiVideoInfoTable.SET_COUNT";

            String SET_NOW = "MiuiVideoInfoTable.SET_NOW";

            String DURATION_TIME = "MiuiVideoInfoTable.DURATION_TIME";

            String CURRENT_TIME = "MiuiVideoInfoTable.CURRENT_TIME";

            String UPDATE_TIME = "MiuiVideoInfoTable.UPDATE_TIME";

            Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.AUTHORITY_URI, "video_info");
        }

        /**
         * Declares its own CONTENT_URI, which hides the inherited VideoInfo one, so
         * VideoHistory.CONTENT_URI points at video_history while its columns are those of
         * VideoInfo plus VISIT_TIME.
         */
        interface VideoHistory extends VideoInfo {

            String VISIT_TIME = "MiuiVideoHistoryTable.VISIT_TIME";


            Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.AUTHORITY_URI, "video_history");
        }

    }

    /**
     * Uses its own authority, separate from BrowserContract, with AUTHORITY_URI derived from it at
     * the end.
     */
    public interface OldQuickLinks {

        String AUTHORITY = "com.happy.browser.quicklinks";

        String _ID = "_id";

        String LOCAL_POSITION = "position";

        String SERVER_POSITION = "server_position";

        String URL = "url";

        String CLICK_URL = "click_url";

        String VIEW_URL = "view_url";

        String TITLE = "title";

        String TYPE = "type";

        String SITEID = "site_id";

        String VERSION = "version";

        String PROPERTY = "property";

        String THUMB_URL = "thumb_url";

        String BG_URL = "bg_url";

        String VERSION_HASH = "version_hash";

        String LAST_TIME = "last_time";

        String MODIFIED = "modified";

        String UNACCESSED = "unaccessed";

        String IS_DELETED = "deleted";

        String MARK_ADD_TO_DESK = "markAddToDesk";

        /**
         * Origin codes: 0 for server-supplied entries, 1 for user-added ones; QuickLinks reuses
         * the same pair.
         */
        int TYPE_SERVER = 0;

        int TYPE_USER = 1;

        int PROPERTY_DEFAULT = 0;

        int PROPERTY_NO_DELETE = 100;

        int PROPERTY_NO_MOVE = 1000;

        String SDK = "sdk";

        String SOURCE_ID = "sourceId";

        String SOURCE_TAG = "sourceTag";

        String KEY_APP_FORCE_TIME = "app_force_time";

        String EXTEND_COLUMN_1 = "extend_column_1";

        String EXTEND_COLUMN_2 = "extend_column_2";

        String EXTEND_COLUMN_3 = "extend_column_3";

        /**
         * Items per grid row: 4 in portrait, 7 in landscape on phones; on tablets landscape is
         * portrait plus two, 4 + 2 = 6.
         */
        int ITEM_NUMS_PER_ROW_PORTRAIT = 4;

        int ITEM_NUMS_PER_ROW_LANDSCAPE = 7;

        int ITEM_NUMS_PER_ROW_PORTRAIT_PAD = 4;

        int ITEM_NUMS_PER_ROW_LANDSCAPE_PAD = ITEM_NUMS_PER_ROW_PORTRAIT_PAD + 2;

        /**
         * Parent ids distinguish entries outside a folder (0) from those inside one (1).
         */
        int QUICKLINK_APP_NOT_FOLDER_PID = 0;

        int QUICKLINK_APP_FOLDER_PID = 1;

        String QUICKLINK_NOTIFICATION = "com.android.browser.QuicklinkNotification";

        long QUICKLINK_PUSH_TIME = -1;

        String KEY_DATA = "data";

        String KEY_ADD_ICON = "add_icon";

        String KEY_APP = "app";

        String KEY_QUICKLINKS = "quicklinks";

        String KEY_VERSION_CODE = "versionCode";

        String KEY_UPDATED_SITES = "updated_sites";

        /**
         * Built from this interface's AUTHORITY, so it does not share a root with
         * BrowserContract.AUTHORITY_URI.
         */
        Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    }

    /**
     * A third authority, distinct from both BrowserContract and OldQuickLinks.
     */
    public interface QuickLinks {

        String AUTHORITY = "com.happy.browser.homepage.provider.quicklinks";

        String _ID = "_id";

        String SITE_ID = "site_id";

        String VERSION = "version";

        String NAME = "name";

        String IMP_TRACKING_URL = "imp_tracking_url";

        String CLICK_TRACKING_URL = "click_tracking_url";

        String FROM_TYPE = "from_type";

        String USER_POSITION = "user_position";

        String SOURCE_ID = "sourceId";

        String SOURCE_TAG = "sourceTag";

        String FOLDER_NAME = "folder_name";

        String APP_POSITION = "app_position";

        String FOLDER_ID = "folder_id";

        String FOLDER_SITE_POSITION = "folder_site_position";

        String VIRTUAL_APP = "virtual_app";

        String RECOMMEND_APP = "recommend_app";

        String ALLOW_DELETE = "allow_delete";

        String GRID_TYPE = "grid_type";

        String MODIFIED = "modified";

        String ICON_URL = "icon_url";

        String RED_POINT = "red_point";

        String FOLDER_SITE_RED_POINT = "folder_site_red_point";

        String PKG_NAME = "pkg_name";

        String LINK_URL = "link_url";

        String LINK_TYPE = "link_type";

        String SITE_TYPE = "site_type";

        /**
         * Here the deletion column is is_deleted, whereas every other table in this class uses
         * deleted, so IS_DELETED maps to different strings per interface.
         */
        String IS_DELETED = "is_deleted";

        String LOCAL_POSITION = "local_position";

        int TYPE_SERVER = 0;

        int TYPE_USER = 1;


        /**
         * Link kinds start at 1, so a 0 value matches neither.
         */
        int LINK_WEB = 1;

        int LINK_DEEPLINK = 2;


        Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    }

    /**
     * Both URIs append a table name to QuickLinks.AUTHORITY_URI, so the new table and the old one
     * are reached through the same authority.
     */
    public interface QuickLinksDatabaseHelper {

        String TABLE_QUICK_LINKS = "homepage_quick";

        String OLD_TABLE_QUICKLINKS = "homepage";

        Uri QUICKLINK_URI = Uri.withAppendedPath(QuickLinks.AUTHORITY_URI, TABLE_QUICK_LINKS);

        Uri OLD_QUICKLINK_URI = Uri.withAppendedPath(QuickLinks.AUTHORITY_URI, OLD_TABLE_QUICKLINKS);
    }

    public interface ParamConstants {

        /**
         * Each entry is a bare origin, scheme plus host with no path or trailing slash, and one
         * uses http, so an exact string comparison only matches origins in that same form.
         */
        String[] UN_LIMITED_ORIGINS = new String[]{
                "https://nav.browser.miui.com",
                "https://hot.browser.miui.com",
                "https://webapp.browser.miui.com",
                "http://dushu.xiaomi.com",
        };
    }

    /**
     * Parts of the app's custom-scheme links: the scheme, host names, paths that begin with a
     * slash, and query parameter names.
     */
    public interface MiSchemeIntent {
        String SCHEME_MI_BROWSER = "mibrowser";

        String HOST_DEFAULT = "home";

        String HOST_INFOFLOW = "infoflow";

        String HOST_QUICKLINK = "quicklink";

        String HOST_QUICK_SEARCH = "quicksearch";

        String PATH_PWA = "/pwa";

        String PATH_WEBAPP = "/webapp";

        String PARAM_ENTER_NEWS_COMMENT_MODE = "enter_news_comment_mode";

        String PARAM_INFOFLOW_CHANNEL = "channel";


        String PARAM_QUERY = "query";

        String PARAM_WEB_URL = "web_url";

        String PARAM_APPID = "appid";

        String PARAM_FROM = "from";

        String PARAM_ENGINE = "engine";

        String PARAM_FORCE_TOUCH = "force_touch";

        String PARAM_VENDOR = "vendor";
    }

    /**
     * A class, unlike its sibling interfaces, so each constant needs an explicit public static
     * final.
     */
    public static class URL {


        public static final String MARKET_URI = "http://app.mi.com/details?id=com.xiaomi.scanner&back=true";

        public static final String AMAZON_CLOUD_CONFIG_URL = "https://api.setting.intl.miui.com/setting/v1/config";


        public static void dumpUrl(PrintWriter pw) {
        }

        public static void refreshURL(boolean isTest) {
        }
    }

    public interface PackageInfos {

        String MI_GAME_CENTER_PACKAGE_NAME = "com.xiaomi.gamecenter";

        String MIUI_MARKET_PACKAGE_NAME = "com.xiaomi.market";

        /**
         * A URI scheme, unlike the two package names above it.
         */
        String MI_GAME_CENTER_SCHEME = "migamecenter";
    }

    /**
     * A query parameter name plus the two values defined for it.
     */
    public interface BottomBarState {

        String PARAMETER_NAME_BOTTOM_BAR = "_miui_bottom_bar";

        String BOTTOM_BAR_VALUE_DOWNLOAD = "download";

        String BOTTOM_BAR_VALUE_SHARE = "share";
    }

    /**
     * The same choice in two forms: string values for the PARAM_NAME parameter, and int codes
     * where 0 means unspecified.
     */
    public interface RequestedOrientation {

        String PARAM_NAME = "_miui_orientation";

        String VALUE_PORTRAIT = "portrait";

        String VALUE_LANDSCAPE = "landscape";

        int UNSPECIFIED = 0;

        int PORTRAIT = 1;

        int LANDSCAPE = 2;

    }

    /**
     * Inside Constants this nested name hides android.content.Intent, so code here needing the
     * platform class must use its full name.
     */
    public interface Intent {

        String SEND_FEEDBACK_INTENT_ACTION = "miui.intent.action.BUGREPORT";

        String SEND_FEEDBACK_INTENT_PARAM_PACKAGE = "packageName";

        String ACTION_SCAN_BARCODE = "android.intent.action.scanbarcode";

        String NEW_ACTION_SCAN_BARCODE = "miui.intent.action.scanbarcode";
    }

    /**
     * Both refs are REF_PREFIX joined with a suffix at compile time, so editing the prefix changes
     * both.
     */
    public interface REF {
        String REF_PREFIX = "miuibrowser";
        String APK_DOWNLOAD_APP_STORE_REF = REF_PREFIX + "_apk_download";
        String APK_GO_APP_STORE_POPUP_REF = REF_PREFIX + "_popup";
    }

    /**
     * Holds only the region key name.
     */
    public static class MiStartReportParams {

        public static final String REGION_STR = "region";

    }
}
