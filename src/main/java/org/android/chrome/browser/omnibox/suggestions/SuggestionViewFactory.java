/*
 * Maps a suggestion's type string and document type to either a new suggestion view or an integer
 * view type, so a list can choose and recycle rows by kind. createSuggestionView and getViewType
 * test the same conditions in the same order, so the view built for an input always matches the
 * type number reported for it. A change to one chain must be made to the other as well.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import org.android.chrome.browser.qrcode.UrlOperationView;

/**
 * 创建{@link BaseSuggestionView}
 *
 */
public class SuggestionViewFactory {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SuggestionViewFactory mInstance;

	public static SuggestionViewFactory getInstance() {
		if (mInstance == null) {
			mInstance = new SuggestionViewFactory();
		}
		return mInstance;
	}

	// 普通建议
	public static final int SUGGESTION_VIEW_ITEM_TYPE = 0;
	// 热门链接
	public static final int SUGGESTION_VIEW_HOT_WORDS_TYPE = 1;
	// 清除搜索记录
	public static final int SUGGESTION_VIEW_CLEAR_RECORD_TYPE = 2;
	// 特殊建议
	public static final int SUGGESTION_VIEW_ITEM_SPECIAL_TYPE = 3;
	// 网址导航
	public static final int SUGGESTION_VIEW_WEBSITE_NAV_TYPE = 4;
	// 官方网站
	public static final int SUGGESTION_VIEW_OFFICIAL_WEBSITE_TYPE = 5;
	// url操作
	public static final int SUGGESTION_VIEW_URL_OPERATION_TYPE = 6;
	// 快搜
	public static final int SUGGESTION_VIEW_FAST_SEARCH_TYPE = 7;
	// 最火应用
	public static final int SUGGESTION_VIEW_TRENDING_APPS_TYPE = 8;

	/**
	 * Number of distinct view type values, covering 0 through 8 above.
	 */
	public static final int SUGGESTION_TYPE_COUNT = 9;

	// 建议类型
	// 清除搜索记录
	public static final String SUGGESTION_VIEW_CLEAR_RECORD = "clearrecord";
	// URL操作
	public static final String SUGGESTION_VIEW_URL_OPERATION = "urloperation";
	// 热门链接
	public static final String SUGGESTION_VIEW_HOT_WORDS = "hotwords";
	// 快搜云搜
	public static final String SUGGESTION_VIEW_FAST_SEARCH = "fastsearch";
	// 最火应用
	public static final String SUGGESTION_VIEW_TRENDING_APPS = "trendingapps";

	// 与doc_type配合匹配的类型
	// 特殊建议
	public static final String SUGGESTION_VIEW_DOC_TYPE_APP = "spec";
	// 网址导航
	public static final String SUGGESTION_VIEW_WEBSITE_NAV = "nav";
	// 官方网站
	public static final String SUGGESTION_VIEW_OFFICIAL_WEBSITE = "official";
	// 应用下载
	public static final String SUGGESTION_VIEW_APP = "app";

	/**
	 * Returns null for a null or empty sugType. Otherwise the first matching test wins, and
	 * anything unmatched falls back to a plain SuggestionViewItem. Order matters where docType is
	 * involved: sugType "app" with docType "nav" hits the nav test first and yields
	 * SuggestionViewWebsiteNav, while "app" with "spec" yields SuggestionViewItemSpec. The
	 * listener parameter is not passed to any view built here.
	 */
	public View createSuggestionView(String sugType, String docType, Context context,
			BaseSuggestionView.SuggestionActionListener listener) {
		if (TextUtils.isEmpty(sugType)) {
			return null;
		}

		// The five fixed kinds are matched on sugType alone, so docType never overrides them; for
		// example "hotwords" with docType "nav" still gives the hot-words view.
		if (sugType.equals(SUGGESTION_VIEW_HOT_WORDS))
			return new SuggestionViewHotWords(context);
		else if (sugType.equals(SUGGESTION_VIEW_CLEAR_RECORD))
			return new SuggestionViewClearRecord(context);
		else if (sugType.equals(SUGGESTION_VIEW_URL_OPERATION))
			return new UrlOperationView(context);
		else if (sugType.equals(SUGGESTION_VIEW_FAST_SEARCH))
			return new FastSearchView(context);
		else if (sugType.equals(SUGGESTION_VIEW_TRENDING_APPS))
			return new TrendingAppsView(context);
		else if (sugType.equals(SUGGESTION_VIEW_WEBSITE_NAV) || SUGGESTION_VIEW_WEBSITE_NAV.equals(docType))
			return new SuggestionViewWebsiteNav(context);
		else if (sugType.equals(SUGGESTION_VIEW_APP) && SUGGESTION_VIEW_DOC_TYPE_APP.equals(docType))
			return new SuggestionViewItemSpec(context);
		else if (sugType.equals(SUGGESTION_VIEW_OFFICIAL_WEBSITE) || SUGGESTION_VIEW_OFFICIAL_WEBSITE.equals(docType))
			return new SuggestionViewOfficalWebsite(context);
		else
			return new SuggestionViewItem(context);

	}

	/**
	 * Mirrors createSuggestionView branch by branch, except that an empty sugType gives
	 * SUGGESTION_VIEW_ITEM_TYPE here where the factory returns null.
	 */
	public int getViewType(String sugType, String docType, Context context) {
		if (TextUtils.isEmpty(sugType))
			return SUGGESTION_VIEW_ITEM_TYPE;

		if (sugType.equals(SUGGESTION_VIEW_HOT_WORDS))
			return SUGGESTION_VIEW_HOT_WORDS_TYPE;

		if (sugType.equals(SUGGESTION_VIEW_CLEAR_RECORD))
			return SUGGESTION_VIEW_CLEAR_RECORD_TYPE;

		if (sugType.equals(SUGGESTION_VIEW_URL_OPERATION))
			return SUGGESTION_VIEW_URL_OPERATION_TYPE;

		if (sugType.equals(SUGGESTION_VIEW_FAST_SEARCH))
			return SUGGESTION_VIEW_FAST_SEARCH_TYPE;

		if (sugType.equals(SUGGESTION_VIEW_TRENDING_APPS))
			return SUGGESTION_VIEW_TRENDING_APPS_TYPE;

		if (sugType.equals(SUGGESTION_VIEW_WEBSITE_NAV) || SUGGESTION_VIEW_WEBSITE_NAV.equals(docType))
			return SUGGESTION_VIEW_WEBSITE_NAV_TYPE;

		if (sugType.equals(SUGGESTION_VIEW_APP) && SUGGESTION_VIEW_DOC_TYPE_APP.equals(docType))
			return SUGGESTION_VIEW_ITEM_SPECIAL_TYPE;

		if (sugType.equals(SUGGESTION_VIEW_OFFICIAL_WEBSITE) || SUGGESTION_VIEW_OFFICIAL_WEBSITE.equals(docType))
			return SUGGESTION_VIEW_OFFICIAL_WEBSITE_TYPE;

		return SUGGESTION_VIEW_ITEM_TYPE;
	}
}
