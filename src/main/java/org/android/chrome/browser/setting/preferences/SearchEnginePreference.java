/*
 * Builds the label and value lists for the default search engine choice when the preference is
 * constructed. The engine ids come from the external provider if the browser was launched from the
 * nav screen, and from the regular provider otherwise. If the defaults utility says to use
 * defaults, or the provider returns null, both lists come from that utility instead. Pairs with an
 * empty label or value are then dropped, and the two index-aligned lists are handed to
 * ListPreference.
 */
package org.android.chrome.browser.setting.preferences;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import miui.support.preference.ListPreference;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.search.DefaultSearchEnginesUtil;
import org.android.chrome.browser.search.ExternalSearchEngineDataProvider;
import org.android.chrome.browser.search.SearchEngineDataProvider;

/**
 * 默认搜索引擎的自定义Preference。
 */
public class SearchEnginePreference extends ListPreference {

    public SearchEnginePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        ArrayList<String> values = new ArrayList<String>();
        ArrayList<String> entries = new ArrayList<String>();

        DefaultSearchEnginesUtil defaultSearchEnginesUtil = DefaultSearchEnginesUtil.getInstance(context);
        boolean useDefault = defaultSearchEnginesUtil.isUseDefault();

        String[] searchEngines;
        if (BrowserSettings.isLaunchFromNavScreen()) {
            searchEngines = ExternalSearchEngineDataProvider.getInstance(context)
                    .getSearchEngines();
        } else {
            searchEngines = SearchEngineDataProvider.getInstance(context).getSearchEngines();
        }
        // Only null triggers the fallback: an empty array takes the else branch and leaves both
        // lists empty.
        if (useDefault || searchEngines == null) {
            // Labels and values from the defaults utility are paired by index. If their lengths
            // differ, the filter loop below stops at the shorter list, and the extra tail of the
            // longer list is kept unchecked.
            entries = new ArrayList<String>(
                    Arrays.asList(defaultSearchEnginesUtil.getDefaultSearchEngineLabels()));
            values = new ArrayList<String>(defaultSearchEnginesUtil.getDefaultSearchEngineExtraList());
        } else {
            // Each id becomes the stored value, and its title, read from the same provider that
            // supplied the ids, becomes the label, so entries[i] and values[i] describe the same
            // engine.
            for (String item : searchEngines) {
                if (BrowserSettings.isLaunchFromNavScreen()) {
                    entries.add(ExternalSearchEngineDataProvider.getInstance(context)
                            .getItemTitle(item));
                } else {
                    entries.add(SearchEngineDataProvider.getInstance(context).getItemTitle(item));
                }
                values.add(item);
            }
        }

        // Drop pairs whose label or value is empty
        Iterator<String> entriesIter = entries.iterator(), valuesIter = values.iterator();
        // Both iterators move in step and are removed together, which keeps the lists aligned. For
        // example, entries [A, "", C] with values [a, b, c] become [A, C] with [a, c].
        while (entriesIter.hasNext() && valuesIter.hasNext()) {
            String entry = entriesIter.next(), value = valuesIter.next();
            if (TextUtils.isEmpty(entry) || TextUtils.isEmpty(value)) {
                entriesIter.remove();
                valuesIter.remove();
            }
        }
        // ListPreference matches the label chosen at index i to the value stored at index i, so
        // the two arrays are built from the same filtered lists.
        setEntryValues(values.toArray(new CharSequence[values.size()]));
        setEntries(entries.toArray(new CharSequence[entries.size()]));
    }

}
