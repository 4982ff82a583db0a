package org.android.chrome.browser.search;

import android.content.Context;

/**
 * Keeps the name of the server's default engine in the app's preferences.
 */
public class SearchEngineContentProvider {
    private static final String PREFS = "search_engine_content";
    private static final String KEY_DEFAULT_ENGINE = "default_search_engine";

    public void update(Context context, String engine) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_DEFAULT_ENGINE, engine).apply();
    }
}
