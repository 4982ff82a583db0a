/*
 * Keeps the homepage keyword data in memory and reloads it from the versioned keywords store. A
 * single instance reads the data in its constructor and registers itself for update callbacks.
 * Each update re-parses the whole JSON document into ServerData. It then replaces the keywords,
 * top keywords, page row count and the two analytics flags, and passes the new keywords to the one
 * registered listener. The Keyword and ServerData types hold the JSON parsing.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import calvovia.common.annotation.KeepAll;
import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common.util.JsonUtil;
import calvovia.common.util.LogUtil;
import calvovia.common2.provider.VersionableData;

import java.io.IOException;
import java.io.InputStreamReader;

import org.android.chrome.browser.update.KeywordsVersionableData;

public class HomepageKeywordsProvider implements KeywordsVersionableData.OnKeyWordsUpdateListener {
    private static final String NAME = HomepageKeywordsProvider.class.getName();
    private static final int DEFAULT_KEYWORD_PAGE_ROW = 2;

    private Context mContext = null;
    private Handler mHandler = null;
    private Keyword[] mKeywords = null;
    private Keyword[] mTopKeywords = null;
    private KeywordsListener mListener = null;
    private int mKeywordsPageRow;
    private boolean mIsKeywordShownAnalyticsEnabled;
    private boolean mIsKeywordClickAnalyticsEnabled;

    private static HomepageKeywordsProvider sInstance = null;

    /**
     * The application context is kept so the singleton does not hold an activity. The first load
     * happens synchronously here. mListener is still null at that point, so a caller that sets a
     * listener afterwards must read getKeywords for the initial data.
     */
    private HomepageKeywordsProvider(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(BrowserExecutorManager.getLooperForRunShortTime());
        KeywordsVersionableData.getInstance().setOnKeyWordsUpdateListener(this);
        updateKeywords();
    }

    /**
     * With forceCreate true, this always builds a fresh instance, which reloads the data,
     * registers itself as the update listener and starts with no KeywordsListener.
     */
    public static HomepageKeywordsProvider getInstance(Context context, boolean forceCreate) {
        if (forceCreate || sInstance == null) {
            sInstance = new HomepageKeywordsProvider(context);
        }
        return sInstance;
    }

    /**
     * Only one listener is held, so setting a new one replaces the previous listener.
     */
    public void setKeywordsListener(KeywordsListener mListener) {
        if (this.mListener != mListener) {
            this.mListener = mListener;
        }
    }

    /**
     * Removing the runnable first leaves at most one pending copy of it on the handler's queue.
     */
    private void postToBackgroundThread(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }

    private void removeFromBackgroundThread(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public Keyword[] getKeywords() {
        return mKeywords;
    }

    public Keyword[] getTopKeywords() {
        return mTopKeywords;
    }

    public boolean isKeywordShownAnalyticsEnabled() {
        return mIsKeywordShownAnalyticsEnabled;
    }

    public boolean isKeywordClickAnalyticsEnabled() {
        return mIsKeywordClickAnalyticsEnabled;
    }

    public int getPageRow() {
        return mKeywordsPageRow;
    }

    /**
     * Sends only the regular keywords. Top keywords, the page row count and the flags have to be
     * read through the getters.
     */
    private void notifyDataChange() {
        if (mListener != null) {
            mListener.onKeywordsChange(mKeywords);
        }
    }

    /**
     * Reloads synchronously on whichever thread delivers the update callback.
     */
    @Override
    public void onKeyWordsUpdate() {
        updateKeywords();
    }

    /**
     * All fields are assigned only after the whole document has parsed. If opening, parsing or
     * number conversion throws, the previous values and listener state stay as they were.
     */
    private void updateKeywords() {
        VersionableData.ZipInputStream inputStream = null;
        try {
            long start = System.currentTimeMillis();
            inputStream = KeywordsVersionableData.getInstance().getInputStream(mContext, "", false);
            ServerData data = ServerData.deserialize(new JsonReader(new InputStreamReader(inputStream.getInputStream(), "UTF-8")));
            mKeywords = data.keywords;
            mTopKeywords = data.topKeywords;
            mKeywordsPageRow = data.pageRow;
            mIsKeywordShownAnalyticsEnabled = data.isKeywordShownAnalyticsEnabled;
            mIsKeywordClickAnalyticsEnabled = data.isKeywordClickAnalyticsEnabled;

            notifyDataChange();

            if (LogUtil.enable()) {
                long end = System.currentTimeMillis();
                LogUtil.d(NAME, "init keyword cost " + (end - start));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                // The stream is closed on both the success and failure paths whenever it was
                // opened.
                inputStream.close();
            }
        }
    }

    public static interface KeywordsListener {
        public void onKeywordsChange(Keyword[] keywords);
    }

    private class UpdateKeywordAction implements Runnable {

        @Override
        public void run() {
            updateKeywords();
        }
    }

    /**
     * Fields are filled from the JSON keys by deserialize. row and column are never read from JSON
     * and are set only through the setters.
     */
    @KeepAll
    public static class Keyword {
        public String id;
        public String type;
        public String t;
        public String url;
        public boolean red;
        public String position;
        public String clickMonUrl;
        public String viewMonUrl;
        public String ex;
        public String row;
        public String column;

        private Keyword(String id, String type, String t, String url, boolean red, String position, String clickMonUrl, String viewMonUrl, String ex) {
            this.id = id;
            this.type = type;
            this.t = t;
            this.url = url;
            this.red = red;
            this.position = position;
            this.clickMonUrl = clickMonUrl;
            this.viewMonUrl = viewMonUrl;
            this.ex = ex;
        }

        public void setRow(String row) {
            this.row = row;
        }

        public void setColumn(String column) {
            this.column = column;
        }

        /**
         * Reads one JSON object. The key cate fills type, pos fills position, and unknown keys are
         * skipped. Missing keys leave null strings and red false.
         */
        public static Keyword deserialize(JsonReader reader) throws IOException {
            reader.beginObject();

            String id = null;
            String type = null;
            String t = null;
            String url = null;
            boolean red = false;
            String position = null;
            String clickMonUrl = null;
            String viewMonUrl = null;
            String ex = null;

            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("id")) {
                    id = reader.nextString();
                } else if (key.equals("cate")) {
                    type = reader.nextString();
                } else if (key.equals("t")) {
                    t = reader.nextString();
                } else if (key.equals("url")) {
                    url = reader.nextString();
                } else if (key.equals("red")) {
                    red = reader.nextBoolean();
                } else if (key.equals("pos")) {
                    position = reader.nextString();
                } else if (key.equals("clickMonUrl")) {
                    clickMonUrl = reader.nextString();
                } else if (key.equals("viewMonUrl")) {
                    viewMonUrl = reader.nextString();
                } else if (key.equals("ex")) {
                    ex = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            Keyword newKeyword = new Keyword(id, type, t, url, red, position, clickMonUrl, viewMonUrl, ex);
            return newKeyword;
        }

        /**
         * Adapts Keyword.deserialize to the factory that JsonUtil.deserializeArray uses to build
         * Keyword arrays.
         */
        public static class Factory extends JsonUtil.DeserializeFactory<Keyword> {

            @Override
            public Keyword deserialize(JsonReader reader) throws IOException {
                return Keyword.deserialize(reader);
            }
        }
    }

    /**
     * An immutable result of one parse. global_top becomes topKeywords, and the keys e and c
     * become the shown and click analytics flags.
     */
    @KeepAll
    public static class ServerData {
        public final String update_time;
        public final String hash;
        public final Keyword[] keywords;
        public final int pageRow;
        public final Keyword[] topKeywords;
        public final boolean isKeywordShownAnalyticsEnabled;
        public final boolean isKeywordClickAnalyticsEnabled;

        private ServerData(String update_time, String hash, Keyword[] keywords,
                           Keyword[] globalTopKeywords, int pageRow, boolean isKeywordShownAnalyticsEnabled, boolean isKeywordClickAnalyticsEnabled) {
            this.update_time = update_time;
            this.hash = hash;
            this.keywords = keywords;
            this.pageRow = pageRow;
            this.topKeywords = globalTopKeywords;
            this.isKeywordShownAnalyticsEnabled = isKeywordShownAnalyticsEnabled;
            this.isKeywordClickAnalyticsEnabled = isKeywordClickAnalyticsEnabled;
        }

        /**
         * Missing arrays stay null and missing flags stay false. Callers of getKeywords and
         * getTopKeywords can therefore get null.
         */
        public static ServerData deserialize(JsonReader reader) throws IOException {
            reader.beginObject();

            String updateTime = null;
            String hash = null;
            Keyword[] keywords = null;
            Keyword[] globalTopWords = null;
            int pageRow = 0;
            boolean isKeywordShownAnalyticsEnabled = false;
            boolean isKeywordClickAnalyticsEnabled = false;

            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("update_time")) {
                    updateTime = reader.nextString();
                } else if (key.equals("hash")) {
                    hash = reader.nextString();
                } else if (key.equals("keywords")) {
                    keywords = JsonUtil.deserializeArray(reader, new Keyword.Factory(), Keyword.class);
                } else if (key.equals("page_row")) {
                    // page_row arrives as a string. An empty string becomes 2, "3" becomes 3, and
                    // an absent key leaves 0. A non-numeric value throws NumberFormatException out
                    // of the whole parse.
                    String row = reader.nextString();
                    pageRow = TextUtils.isEmpty(row) ? DEFAULT_KEYWORD_PAGE_ROW : Integer.valueOf(row);
                } else if (key.equals("global_top")) {
                    globalTopWords = JsonUtil.deserializeArray(reader, new Keyword.Factory(), Keyword.class);
                } else if (key.equals("e")) {
                    isKeywordShownAnalyticsEnabled = reader.nextBoolean();
                } else if (key.equals("c")) {
                    isKeywordClickAnalyticsEnabled = reader.nextBoolean();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            ServerData newData = new ServerData(updateTime, hash, keywords, globalTopWords, pageRow, isKeywordShownAnalyticsEnabled, isKeywordClickAnalyticsEnabled);
            return newData;
        }
    }

}
