/*
 * Defines intent extra keys under the com.happy.share.extra prefix, plus integer share-type codes.
 */
package org.android.chrome.browser.share;

public class ShareIntent {

    /**
     * share in BrowserShareController puts the share URL under this key on every intent it sends.
     */
    public static final String EXTRA_URL = "com.happy.share.extra.url";
    public static final String EXTRA_WEB_PAGE_URL = "com.happy.share.extra.web_page_url";

    public static final String EXTRA_SERVER_SHARE_JSON = "com.happy.share.extra.server_share_json";
    public static final String EXTRA_SERVER_SHARE_TEXT = "com.happy.share.extra.server_share_text";
    public static final String EXTRA_SERVER_SHARE_APPEND_TEXT = "com.happy.share.extra.server_share_append_text";
    public static final String EXTRA_SERVER_SHARE_TYPE = "com.happy.share.extra.server_share_type";
    public static final String EXTRA_SERVER_SHARE_APP_NAME = "com.happy.share.extra.server_share_app_name";
    public static final String EXTRA_SERVER_SHARE_TEMPLATE = "com.happy.share.extra.server_share_template";

    public static final String EXTRA_IMAGE_URL = "com.happy.share.extra.image_url";
    public static final String EXTRA_IMAGE_BACKGROUND = "com.happy.share.extra.image_background";
    public static final String EXTRA_IMAGE_WIDTH = "com.happy.share.extra.image_width";
    //shareType
    public static final int VALUE_SHARE_TYPE_ADVANCED = 0;
    /**
     * The five share-type codes are the distinct values 0 to 4, with ADVANCED at 0.
     */
    public static final int VALUE_SHARE_TYPE_IMAGE_URL = 1;
    public static final int VALUE_SHARE_TYPE_WEB_PAGE_URL = 2;
    public static final int VALUE_SHARE_TYPE_LOCAL_IMAGE = 3;

    /**
     * TEXT takes the highest code, 4.
     */
    public static final int VALUE_SHARE_TYPE_TEXT = 4;
}
