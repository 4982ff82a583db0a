package org.android.chrome.browser.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Looks an engine up by name: first in the downloaded engine set, then in the shipped string
 * array of the same name (label, keyword, favicon_uri, search_uri, encoding, suggest_uri).
 */
public class SearchEngines {

    public static SearchEngineInfo getSearchEngineInfo(Context context, String name) {
        if (TextUtils.isEmpty(name)) return null;
        String[] data = SearchEngineDataProvider.getInstance(context).getSearchEngineContent(name);
        if (data == null) {
            Resources res = context.getResources();
            int id = res.getIdentifier(name, "array", context.getPackageName());
            if (id == 0) return null;
            data = res.getStringArray(id);
        }
        return new SearchEngineInfo(data);
    }

    /**
     * The engine to search with, or null when the name is unknown.
     */
    public static SearchEngine get(Context context, String name) {
        SearchEngineInfo info = getSearchEngineInfo(context, name);
        return info == null ? null : new SearchEngine(info);
    }
}
