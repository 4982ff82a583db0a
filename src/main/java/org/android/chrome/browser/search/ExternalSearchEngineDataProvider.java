package org.android.chrome.browser.search;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import calvovia.common.util.LogUtil;
import calvovia.common2.provider.VersionableData;

import java.io.InputStreamReader;

import org.android.chrome.browser.update.ExternalSearchEngineVersionableData;

/**
 * The engine set used when the browser was launched from the nav screen, read from
 * ExternalSearchEngineVersionableData in the same format as the regular set.
 */
public class ExternalSearchEngineDataProvider extends SearchEngineDataProvider {
    private static final String TAG = "ExternalSearchEngineDataProvider";
    private static ExternalSearchEngineDataProvider sInstance;

    private ExternalSearchEngineDataProvider(Context context) {
        super(context);
    }

    public static synchronized ExternalSearchEngineDataProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExternalSearchEngineDataProvider(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Parses once; a missing stream or a parse error leaves the set as it was.
     */
    public synchronized void initExternalEngineSet() {
        if (mInitialized) return;
        VersionableData.ZipInputStream stream = null;
        try {
            stream = ExternalSearchEngineVersionableData.getInstance()
                    .getInputStream(mContext, null, false);
            if (stream != null) {
                JsonReader reader = new JsonReader(
                        new InputStreamReader(stream.getInputStream(), "UTF-8"));
                mEngineSet = SearchEngineSet.deserialize(reader);
                mInitialized = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "external engine set failed", e);
        } finally {
            if (stream != null) stream.close();
        }
    }

    @Override
    public String[] getSearchEngines() {
        initExternalEngineSet();
        return mEngineSet == null ? null : mEngineSet.search_engines;
    }

    @Override
    public String getItemTitle(String item) {
        initExternalEngineSet();
        if (mEngineSet == null || mEngineSet.data == null || !mEngineSet.data.containsKey(item)) {
            return item;
        }
        String title = mEngineSet.data.get(item).getTitle();
        return TextUtils.isEmpty(title) ? item : title;
    }
}
