/*
 * Holds constants for the address-bar and search-box suggestion feature: result counts, server
 * wait times per network type, input throttling thresholds, list item type tags and a display
 * interval. getDefaultMaxRequestTime is the only logic, mapping a network type string to one of
 * the wait constants.
 */
package calvovia.common2.suggestion;

public class SuggestionConfig {
    public static final int MAX_SUGGEST_NUM = 10;
    public static final int REQUEST_SUGGEST_NUM = 4;

    /**
     * 在地址栏输入之后，等待服务器suggestion响应的时间
     */
    public static final int DEFAULT_MAX_WAIT_REQUEST_TIME_WIFI = 300;
    /**
     * The 4G and 3G waits equal the wifi value; only 2G waits longer, 350 against 300.
     */
    public static final int DEFAULT_MAX_WAIT_REQUEST_TIME_4G = 300;
    public static final int DEFAULT_MAX_WAIT_REQUEST_TIME_3G = 300;
    public static final int DEFAULT_MAX_WAIT_REQUEST_TIME_2G = 350;


    /**
     * 地址栏输入时请求服务器suggestion的时间间隔
     */
    public static final int DEFAULT_SEARCH_INPUT_TIME_INTERVAL = 180;

    /**
     * 地址栏输入时，当输入字符达到该个数，才请求服务器suggestion
     */
    public static final int DEFAULT_SEARCH_MIN_INPUT_SIZE = 2;

    /**
     * 获取默认等待时间
     */
    public static int getDefaultMaxRequestTime(String netType) {
        // Matching is exact and case-sensitive, and a null netType throws NullPointerException;
        // "2g" gives 350, while "2G" or an unknown type such as "5g" falls back to the wifi value
        // 300.
        if (netType.equals("wifi")) {
            return DEFAULT_MAX_WAIT_REQUEST_TIME_WIFI;
        }
        if (netType.equals("4g")) {
            return DEFAULT_MAX_WAIT_REQUEST_TIME_4G;
        }
        if (netType.equals("3g")) {
            return DEFAULT_MAX_WAIT_REQUEST_TIME_3G;
        }
        if (netType.equals("2g")) {
            return DEFAULT_MAX_WAIT_REQUEST_TIME_2G;
        }
        return DEFAULT_MAX_WAIT_REQUEST_TIME_WIFI;
    }

    public enum SuggestFromType {
        SEARCH_BOX,//sb
        ADDRESS_BAR,//ab
    }

    /**
     * Stored as raw JSON text; nothing in this class parses it.
     */
    public static final String SUGGESTION_SORT_RULE = "{\"l\":3,\"r\":[{\"f\":4,\"t\":3}]}";

    /**
     * suggestion 列表项内容类型
     */

    public static final String TYPE_SEARCH = "search";//当前搜索内容
    public static final String TYPE_HISTORY = "history";//历史记录
    public static final String TYPE_BOOKMARK = "bookmark";//网页浏览器书签
    public static final String TYPE_SUGGEST = "suggest";//搜索推荐

    public static final String TYPE_LABEL_OFFICAL = "official";//官网
    public static final String TYPE_LABEL_NAV = "nav";//导航
    public static final String TYPE_LABEL_APP = "app";//应用


    public static final String TYPE_SEARCH_ENGIN = "search_engine";//搜索引擎选项
    public static final String TYPE_ACCESS_WEBSITE = "website";//官网
    /**
     * Same string as TYPE_LABEL_APP, so comparing values alone cannot tell a label tag from an
     * access type.
     */
    public static final String TYPE_ACCESS_APP = "app";//APP
    public static final String TYPE_ACCESS_MUSIC = "music";//Music
    public static final String TYPE_ACCESS_ALBUM = "album";//Album
    public static final String TYPE_ACCESS_YELLOW = "yellow";//黄页卡片

    public static final String POPUP_SEARCH_ENGINE = "23832ed2-99d1-11e1-8027-973235729bb4";
    public static final String SEARCH_HISTORY = "57622ed2-ee31-11e1-9023-802735729bb4";

    /**
     * 删除icon的显示间隔，10天（毫秒）
     */
    public static final long DELETE_ICON_INTERVAL = 864000000;
}
