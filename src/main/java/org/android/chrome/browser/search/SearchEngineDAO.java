package org.android.chrome.browser.search;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The engines of the current set with their icon of one kind, reloaded when the set changes.
 */
public class SearchEngineDAO {
    private static final Map<SearchEngineDataProvider.IconType, SearchEngineDAO> sInstances =
            new LinkedHashMap<>();

    private final SearchEngineDataProvider.IconType mIconType;

    private SearchEngineDAO(SearchEngineDataProvider.IconType iconType) {
        mIconType = iconType;
    }

    public static synchronized SearchEngineDAO getInstance(Context context,
            SearchEngineDataProvider.IconType iconType) {
        SearchEngineDAO dao = sInstances.get(iconType);
        if (dao == null) {
            dao = new SearchEngineDAO(iconType);
            sInstances.put(iconType, dao);
        }
        return dao;
    }

    public synchronized void reloadEngines(Context context) {
        SearchEngineDataProvider provider = SearchEngineDataProvider.getInstance(context);
        String[] names = provider.getSearchEngines();
        if (names == null) return;
        for (String name : names) {
            // Loads the icon into the provider's pool, or queues its download.
            provider.getIconByType(name, mIconType);
        }
    }
}
