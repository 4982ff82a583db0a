package org.android.chrome.browser.search;

import android.content.Context;
import android.content.res.Resources;

import com.happy.browser.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.android.chrome.browser.BrowserSettings;

/**
 * The engines shipped with the app, used while no downloaded engine set exists. Each name in
 * search_bar_search_engines_default has an array "<name>_in_list" holding its label string name,
 * its icon name and its stored name, and an array "<name>" with its search data.
 */
public class DefaultSearchEnginesUtil {
    private static DefaultSearchEnginesUtil sInstance;

    private final Context mContext;
    private final String[] mNames;
    private final String[] mLabels;
    private final Map<String, String> mLabelToName = new LinkedHashMap<>();

    private DefaultSearchEnginesUtil(Context context) {
        mContext = context.getApplicationContext();
        Resources res = mContext.getResources();
        String packageName = mContext.getPackageName();
        mNames = res.getStringArray(R.array.search_bar_search_engines_default);
        mLabels = new String[mNames.length];
        for (int i = 0; i < mNames.length; i++) {
            String[] data = res.getStringArray(
                    res.getIdentifier(mNames[i] + "_in_list", "array", packageName));
            mLabels[i] = res.getString(res.getIdentifier(data[0], "string", packageName));
            mLabelToName.put(mLabels[i], data[2]);
        }
    }

    public static synchronized DefaultSearchEnginesUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DefaultSearchEnginesUtil(context);
        }
        return sInstance;
    }

    /**
     * True while there is no downloaded engine list.
     */
    public boolean isUseDefault() {
        return SearchEngineDataProvider.getInstance(mContext).getSearchEngines() == null;
    }

    public String[] getDefaultSearchEngineArray() {
        return mNames;
    }

    public String[] getDefaultSearchEngineLabels() {
        return mLabels;
    }

    /**
     * Stored names, in the order of the labels.
     */
    public List<String> getDefaultSearchEngineExtraList() {
        return new ArrayList<>(mLabelToName.values());
    }

    /**
     * Label shown to the user mapped to the name stored in settings.
     */
    public Map<String, String> getDefaultSearchEngineMap() {
        return mLabelToName;
    }

    public String getReportSearchEngine() {
        return BrowserSettings.getInstance().getSearchEngineName();
    }
}
