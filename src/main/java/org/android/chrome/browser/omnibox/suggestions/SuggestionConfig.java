/*
 * Holds the shared constants of the suggestion feature: the request source enum, suggestion
 * counts, the type strings that tag items sent to and received from the server, icon expiry, input
 * thresholds and per-network request wait defaults. It also has one lookup that maps a network
 * name to its wait default.
 */
package org.android.chrome.browser.omnibox.suggestions;

public class SuggestionConfig {
	public enum SuggestFromType {
		SEARCH_BOX, ADDRESS_BAR
	}
	
	public static final int MAX_SUGGEST_NUM = 10;
	public static final int REQUEST_SUGGEST_NUM = 4;

	public static final String SUGGESTION_SORT_RULE = "{\"l\":3,\"r\":[{\"f\":4,\"t\":3}]}";

	// 向服务器请求suggest数据项的类型
	public static final String TYPE_SEARCH_ENGIN = "search_engine";
	// 服务器返回的suggest数据项的类型
	public static final String TYPE_SUGGEST = "suggest";
	public static final String TYPE_SEARCH = "search";
	public static final String TYPE_ACCESS_WEBSITE = "website";
	/**
	 * Has the same value as TYPE_LABEL_APP, so a plain string comparison cannot tell an app item
	 * type from an app label.
	 */
	public static final String TYPE_ACCESS_APP = "app";
	public static final String TYPE_ACCESS_MUSIC = "music";
	public static final String TYPE_ACCESS_YELLOW = "yellow";
	public static final String TYPE_ACCESS_ALBUM = "album";
	public static final String TYPE_HISTORY = "history";
	public static final String TYPE_BOOKMARK = "bookmark";
	public static final String TYPE_LABEL_APP = "app";
	public static final String TYPE_LABEL_OFFICAL = "official";
	public static final String TYPE_LABEL_NAV = "nav";

	public static final String POPUP_SEARCH_ENGINE = "23832ed2-99d1-11e1-8027-973235729bb4";
	public static final String SEARCH_HISTORY = "57622ed2-ee31-11e1-9023-802735729bb4";

	/**
	 * Works out to 10 × 86,400,000 = 864,000,000 milliseconds, and the L suffix makes the product
	 * a long.
	 */
	public static final long DELETE_ICON_INTERVAL = 10 * 24 * 60 * 60 * 1000L; // 10
																				// days

	/*
	 * default config item of suggestion
	 */
	// 默认的输入时间间隔
	public static final int DEFAULT_SEARCH_INPUT_TIME_INTERVAL = 180;
	// 默认最少输入的字符数
	public static final int DEFAULT_SEARCH_MIN_INPUT_SIZE = 2;

	public static final int DEFAULT_MAX_WAIT_REQUEST_TIME_WIFI = 300;
	public static final int DEFAULT_MAX_WAIT_REQUEST_TIME_4G = 300;
	public static final int DEFAULT_MAX_WAIT_REQUEST_TIME_3G = 300;
	public static final int DEFAULT_MAX_WAIT_REQUEST_TIME_2G = 350;

	/**
	 * Matches the name exactly and case-sensitively. Only "2g" gets the longer 350 value, and any
	 * unrecognised name, such as "WIFI" or "5g", falls back to the wifi default of 300.
	 */
	public static int getDefaultMaxRequestTime(String network) {
		if (network.equals("wifi")) {
			return DEFAULT_MAX_WAIT_REQUEST_TIME_WIFI;
		}

		if (network.equals("4g")) {
			return DEFAULT_MAX_WAIT_REQUEST_TIME_4G;
		}

		if (network.equals("3g")) {
			return DEFAULT_MAX_WAIT_REQUEST_TIME_3G;
		}

		if (network.equals("2g")) {
			return DEFAULT_MAX_WAIT_REQUEST_TIME_2G;
		}

		return DEFAULT_MAX_WAIT_REQUEST_TIME_WIFI;
	}

}
