/*
 * Holds string keys and values for share configuration, app identifiers and auth settings for the
 * share services, and request codes. BrowserShareController passes SHARE_CONFIG_VALUE_SHARE_WEB
 * and SHARE_CONFIG_VALUE_SHARE_IMAGE as the shareType argument of share.
 */
package org.android.chrome.browser.share;

public class ShareConstants {
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";

    public static final String SHARE_CONFIG_KEY_FILE_PATH = "file_path";
    public static final String SHARE_CONFIG_KEY_SHARE_TYPE = "share_key_type";

    public static final String SHARE_CONFIG_KEY_QQ_APP_ID = "qq_app_id";
    public static final String SHARE_CONFIG_KEY_WECHAT_APP_ID = "wechat_app_id";
    public static final String SHARE_CONFIG_KEY_WEIBO_APP_KEY = "weibo_app_key";
    public static final String SHARE_CONFIG_KEY_WEIBO_SCOPE = "weibo_scope";
    public static final String SHARE_CONFIG_KEY_WEIBO_REDIRECT_URL = "weibo_redirect_url";

    public static final String SHARE_CONFIG_KEY_APP_NAME = "app_name";
    public static final String SHARE_CONFIG_KEY_APP_PACKAGE_NAME = "app_package_name";
    public static final String SHARE_CONFIG_KEY_MILIAO_APP_ID = "miliao_app_id";
    public static final String SHARE_CONFIG_KEY_MILIAO_VIP_ID = "miliao_vip_id";
    public static final String SHARE_CONFIG_KEY_EDITOR_ENDNOTE = "endnote";
    @Deprecated
    public static final String SHARE_CONFIG_KEY_XIAOMI_SERVICE_ID = "xiaomi_service_id";

    /**
     * share compares shareType with IMAGE using case-sensitive equals. WEB, MUSIC or any other
     * string therefore produces a text/plain share.
     */
    public static final String SHARE_CONFIG_VALUE_SHARE_WEB = "WEB";
    public static final String SHARE_CONFIG_VALUE_SHARE_IMAGE = "IMAGE";
    public static final String SHARE_CONFIG_VALUE_SHARE_MUSIC = "MUSIC";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";


    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";


    /**
     * Evaluates to 65536.
     */
    public static final int MAX_WECHAT_BITMAP_SIZE = 64 * 1024;

    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * The parts are joined at compile time into one comma-separated list with no spaces between
     * scopes.
     */
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final int WEIBO_SDK_AUTH_REQUEST_CODE = 0x80CD;

    public static final int MIUI_WEIBO_AUTH_REQUEST_CODE = 100;
}
