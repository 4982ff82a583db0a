package org.android.chrome.browser.search;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One engine's fields in the order of SearchEngineDataProvider's content array: label, keyword,
 * favicon_uri, search_uri, encoding, suggest_uri. The URIs hold "{searchTerms}" where the query
 * goes.
 */
public class SearchEngineInfo {
    private static final int FIELD_KEYWORD = 1;
    private static final int FIELD_SEARCH_URI = 3;
    private static final int FIELD_ENCODING = 4;
    private static final String PARAMETER_SEARCH_TERMS = "{searchTerms}";

    private final String[] mSearchEngineData;

    public SearchEngineInfo(String[] data) {
        mSearchEngineData = data;
    }

    public String getFieldKeyword() {
        return mSearchEngineData[FIELD_KEYWORD];
    }

    /**
     * The name of the search URI's query parameter that carries the terms, e.g. "q" for
     * "https://example.com/search?q={searchTerms}"; null when none does.
     */
    public String getQueryParameterNameForSearchTerms() {
        String searchUri = mSearchEngineData[FIELD_SEARCH_URI];
        if (TextUtils.isEmpty(searchUri)) return null;
        Uri uri = Uri.parse(searchUri);
        if (uri.isOpaque()) return null;
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            if (value != null && value.contains(PARAMETER_SEARCH_TERMS)) {
                return name;
            }
        }
        return null;
    }

    /**
     * The search URI with the query encoded in the engine's encoding (UTF-8 when it names none),
     * or null when the engine has no search URI.
     */
    public String getSearchUriForQuery(String query) {
        String searchUri = mSearchEngineData[FIELD_SEARCH_URI];
        if (TextUtils.isEmpty(searchUri)) return null;
        String encoding = mSearchEngineData[FIELD_ENCODING];
        if (TextUtils.isEmpty(encoding)) encoding = "UTF-8";
        try {
            return searchUri.replace(PARAMETER_SEARCH_TERMS, URLEncoder.encode(query, encoding));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
