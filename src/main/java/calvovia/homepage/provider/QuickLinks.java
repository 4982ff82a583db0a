/*
 * Holds the shared string keys, type codes and layout counts for quick-link records as static
 * constants. The provider code compares a site's from_type against TYPE_SERVER and TYPE_USER to
 * split server-supplied links from user-added ones. The class only carries values and cannot be
 * instantiated.
 */
package calvovia.homepage.provider;

import android.net.Uri;

import calvovia.common2.constants.Constants;

public final class QuickLinks {

    public static final String AUTHORITY = "com.happy.browser.homepage.provider.quicklinks";
    /**
     * AUTHORITY_URI is taken from Constants rather than built from AUTHORITY, so changing one of
     * the two does not change the other.
     */
    public static final Uri AUTHORITY_URI = Constants.QuickLinks.AUTHORITY_URI;

    /**
     * Column and field keys for a quick-link record; renaming any of them changes the key that
     * stored rows and parsed data are matched on.
     */
    public static final String FROM_TYPE = "from_type";
    public static final String _ID = "_id";
    public static final String SITE_TYPE = "site_type";
    public static final String LOCAL_POSITION = "local_position";
    public static final String USER_POSITION = "user_position";
    public static final String APP_POSITION = "app_position";
    public static final String SITE_ID = "site_id";
    public static final String NAME = "name";
    public static final String ICON_URL = "icon_url";
    public static final String IS_DELETED = "is_deleted";
    public static final String RECOMMEND_APP = "recommend_app";
    public static final String RED_POINT = "red_point";
    public static final String IMP_TRACKING_URL = "imp_tracking_url";
    public static final String CLICK_TRACKING_URL = "click_tracking_url";
    public static final String PKG_NAME = "pkg_name";

    public static final String LINK_TYPE = "link_type";
    public static final String LINK_URL = "link_url";

    public static final String FOLDER_ID = "folder_id";
    public static final String FOLDER_NAME = "folder_name";
    public static final String FOLDER_SITE_RED_POINT = "folder_site_red_point";
    public static final String FOLDER_SITE_POSITION = "folder_site_position";
    public static final String ALLOW_DELETE = "allow_delete";
    public static final String GRID_TYPE = "grid_type";
    public static final String VERSION = "version";
    public static final String MODIFIED = "modified";
    public static final String VIRTUAL_APP = "virtual_app";
    public static final String SOURCE_ID = "sourceId";
    public static final String SOURCE_TAG = "sourceTag";

    //服务器是的数据类型
    public static final int TYPE_SERVER = 0;
    //用户添加的类型
    public static final int TYPE_USER = 1;

    /**
     * Values for the link_type key: a plain web address or a deep link.
     */
    public static final int LINK_WEB = 1;
    public static final int LINK_DEEPLINK = 2;

    /**
     * Values for the grid_type key; a folder entry uses 4, and all other entries use 1.
     */
    public static final int GRID_TYPE_DEFAULT = 1;
    public static final int GRID_TYPE_FOLDER = 4;

    /**
     * Items per grid row by orientation, for phones and for pads; in portrait both use 4.
     */
    public static final int ITEM_NUMS_PER_ROW_PORTRAIT = 4;
    public static final int ITEM_NUMS_PER_ROW_LANDSCAPE = 7;
    public static final int ITEM_NUMS_PER_ROW_PORTRAIT_PAD = 4;
    public static final int ITEM_NUMS_PER_ROW_LANDSCAPE_PAD = 6;


    /**
     * Private so the constants holder is never instantiated.
     */
    private QuickLinks() {

    }

}
