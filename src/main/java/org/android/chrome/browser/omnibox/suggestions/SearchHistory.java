package org.android.chrome.browser.omnibox.suggestions;

import android.net.Uri;

/**
 * Contract for the search-history provider and its table. PROJECTION order must match the INDEX_
 * constants.
 */
public final class SearchHistory {
	private SearchHistory() {
	}

	/**
	 * The path matches AUTHORITY and TABLE_NAME below.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.happy.browser.searchhistory/searchhistory");

	public static final String AUTHORITY = "com.happy.browser.searchhistory";
	public static final String TABLE_NAME = "searchhistory";

	public static final String _ID = "_id";
	public static final String URL = "url";
	public static final String INPUT = "input";

	public static final String TITLE = "title";

	public static final String TYPE = "type";

	public static final String LAST_TIME = "last_time";

	public static final String DEFAULT_SORT_ORDER = "engine";

	static final String[] PROJECTION = { _ID, INPUT, TITLE, URL, TYPE,
			LAST_TIME };

	/**
	 * The index of the row ID.
	 */
	static final int INDEX_ID = 0;

	/**
	 * The index of the input column.
	 */
	public static final int INDEX_INPUT = 1;

	/**
	 * The index of the title column.
	 */
	static final int INDEX_TITLE = 2;

	/**
	 * The index of the URL column.
	 */
	public static final int INDEX_URL = 3;

	/**
	 * The index of the TYPE column.
	 */
	static final int INDEX_TYPE = 4;

	/**
	 * SearchHistoryDBHelper creates LAST_TIME as a LONG column.
	 */
	static final int INDEX_LAST_TIME = 5;
}
