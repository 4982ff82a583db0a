package org.android.chrome.browser.fastsearch;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import calvovia.common.util.LogUtil;
import calvovia.common2.provider.VersionableData;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.android.chrome.browser.update.FastSearchVersionableData;
import org.android.chrome.browser.update.HomePageDataUpdator;

/**
 * Quick-search entries (an icon and a rule with "{searchTerms}") read from the downloaded
 * fastsearch.json: {"data":[{"title":..,"icon":..,"rule":..}, ...]}. Icons are the files of the
 * data set's image folder named after the last path segment of their URL.
 */
public class FastSearchDataProvider {
    private static final String TAG = "FastSearchDataProvider";

    private static FastSearchDataProvider sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Bitmap> mBitmaps = new HashMap<>();
    private List<FastSearchItem> mItems = new ArrayList<>();
    private boolean mInitialized;

    public static class FastSearchItem {
        public String title;
        public String icon;
        public String rule;
    }

    public interface Listener {
        void onFastSearchLoadComplete(List<FastSearchItem> items);
    }

    private FastSearchDataProvider(Context context) {
        mContext = context.getApplicationContext();
        HomePageDataUpdator.getInstance().registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mInitialized = false;
                initFastSearchOnMainThread();
            }
        });
    }

    public static synchronized FastSearchDataProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FastSearchDataProvider(context);
        }
        return sInstance;
    }

    public void registerListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Reads the data once and tells the listeners on the main thread.
     */
    public void initFastSearchOnMainThread() {
        if (!mInitialized) {
            mItems = readItems();
            mInitialized = true;
        }
        final List<FastSearchItem> items = mItems;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onFastSearchLoadComplete(items);
                }
            }
        });
    }

    public List<FastSearchItem> getItems() {
        return mItems;
    }

    /**
     * No quick-search entries ship with the app.
     */
    public List<FastSearchItem> getDefaultItems() {
        return new ArrayList<>();
    }

    public Bitmap getBitmap(String icon) {
        if (TextUtils.isEmpty(icon)) return null;
        Bitmap bitmap = mBitmaps.get(icon);
        if (bitmap != null) return bitmap;
        String name = icon.endsWith("/") ? icon.substring(0, icon.length() - 1) : icon;
        name = name.substring(name.lastIndexOf('/') + 1);
        VersionableData.ZipInputStream stream = null;
        try {
            stream = FastSearchVersionableData.getInstance().getInputStream(mContext, name, true);
            if (stream != null) {
                bitmap = BitmapFactory.decodeStream(stream.getInputStream());
                if (bitmap != null) mBitmaps.put(icon, bitmap);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "icon " + name + " failed", e);
        } finally {
            if (stream != null) stream.close();
        }
        return bitmap;
    }

    private List<FastSearchItem> readItems() {
        List<FastSearchItem> items = new ArrayList<>();
        VersionableData.ZipInputStream stream = null;
        try {
            stream = FastSearchVersionableData.getInstance().getInputStream(mContext, null, false);
            if (stream == null) return items;
            JsonReader reader = new JsonReader(new InputStreamReader(stream.getInputStream(), "UTF-8"));
            reader.beginObject();
            while (reader.hasNext()) {
                if (!"data".equals(reader.nextName())) {
                    reader.skipValue();
                    continue;
                }
                reader.beginArray();
                while (reader.hasNext()) {
                    FastSearchItem item = new FastSearchItem();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        if ("title".equals(key)) {
                            item.title = reader.nextString();
                        } else if ("icon".equals(key)) {
                            item.icon = reader.nextString();
                        } else if ("rule".equals(key)) {
                            item.rule = reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    if (!TextUtils.isEmpty(item.rule)) items.add(item);
                }
                reader.endArray();
            }
            reader.endObject();
        } catch (Exception e) {
            LogUtil.e(TAG, "fast search data failed", e);
        } finally {
            if (stream != null) stream.close();
        }
        return items;
    }
}
