/*
 * Loads a versioned JSON description of search engines, serves per-engine fields and icons from
 * it, and keeps downloaded icons in step with it. The JSON is parsed lazily into mEngineSet by
 * initEngineSet, which the getters trigger while mInitialized is false; clearEngineSet or a
 * version change resets that flag so the next access re-parses. getBitmap resolves icons in this
 * order: a static in-memory pool, an image file stored with the versioned data, a named local
 * drawable, then a fixed default drawable, and a miss schedules a one-time download. When
 * HomePageDataUpdator reports a new data version or a language change, the observer reloads the
 * set and downloads missing images in the background. Back on the main thread it then reapplies
 * the default engine and notifies both the DataSetObservable observers and the registered
 * OnUpdateListeners.
 */
package org.android.chrome.browser.search;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.happy.browser.R;

import calvovia.common.annotation.KeepAll;
import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common.util.DownloadCallback;
import calvovia.common.util.ImageDownloadCallable;
import calvovia.common.util.JsonUtil;
import calvovia.common.util.LogUtil;
import calvovia.common2.provider.VersionableData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.update.HomePageDataUpdator;
import org.android.chrome.browser.update.SearchEngineVersionableData;

/**
 *  This class provides the resource which is used to display in
 *  search UI's search engine list.
 *  The resouece include the search engine name and the search engine icon.
 *
 *  If the search engine download data does not exist,
 *  local drawable resources are used as the default resource.
 *  otherwise, it will construct the resource list using the download icon
 */
/*
 * What is the jsonp format for search engine content
 *
 *   jsonp format :
 * { data:
 *      { item_name: {
 *                        "label" : <name>,
 *                        "keyword" : <keyword>,
 *                        "search_uri" : <query uri format>,
 *                        "favicon_uri" : <icon uri>,
 *                        "encoding" : <search text encoding>,
 *                        "suggest_uri" :<search suggestion uri format>
 *                    }
 *      },
 *  default_search_engine:
 *      {
 *        "name" : item_name
 *      },
 *  search_engines: array {item_name1, ..., item_nameN}
 * }
 *
 *
 * The return content format is :
 *
 *      content value array: { <label> , <keyword>, <favicon_uri>,
 *                                <search_uri>, <encoding>, <suggest_uri> }
 *
 */
public class SearchEngineDataProvider
        extends DataSetObservable {
    private static final String LOGTAG = SearchEngineDataProvider.class.getCanonicalName();

    /**
     * Drawable name prefixes: getIconByType appends an engine name or title and lowercases the
     * result before looking the name up with getIdentifier, so "ic_search_engine_" plus title
     * "Foo" becomes "ic_search_engine_foo".
     */
    public static final String STR_SEARCH_ENGINGE_START = "ic_search_engine_";
    public static final String STR_SEARCH_LOGO_START = "ic_search_logo_";
    public static final String STR_SEARCH_ENGINGE_HEAD_START = "ic_search_engine_head_";
    public static final String QUICK_SEARCH_BOX = "quick_search_box";
    public static final String QUICK_SEARCH_PACKAGE_NAME = "com.android.quicksearchbox";
    public static final String STR_SEARCH_ENGINGE_WHITE_START = "ic_search_engine_white_";

    /**
     * Holds the "default_search_engine" object of the JSON; only its "name" key is read.
     */
    @KeepAll
    protected static class DefaultSearchEngineData {
        public final String name;

        private DefaultSearchEngineData(String name) {
            this.name = name;
        }
        /**
         * Expects the reader positioned at an object and consumes it fully, skipping unknown keys;
         * name stays null when the key is absent.
         */
        public static DefaultSearchEngineData deserialize(JsonReader reader) throws IOException {
            String name = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if (nextName.equals("name")) {
                    name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return new DefaultSearchEngineData(name);
        }
    }

    /**
     *       "Name of search engine" : {
     *        "label" : <display name>,
     *        "keyword" : <keyword>,
     *        "search_uri" : <query uri format>,
     *        "favicon_uri" : "",
     *        "encoding" : "utf-8",
     *        "suggest_uri" : ""
     *     },
     */
    @KeepAll
    protected static class SearchEngineItem {
        /**
         * Shared across all items and overwritten by every deserialize call with the current
         * default locale, such as "en_US", or "en" when the country is empty, or null when the
         * language is empty.
         */
        public static String info;
        public final String encoding;
        public final String favicon_uri;
        public final String keyword;
        public final String label;
        public final String search_uri;
        public final String suggest_uri;
        public final String title;
        public final String ic_search_engine;
        public final String ic_search_logo;
        public final String miui_search_logo;
        public final String ic_search_engine_white;
        public final String img;
        public final String extra;
        public final int show_suggest_app;
        /**
         * Keys missing from the JSON leave the String fields null, show_suggest_app 0 and
         * specified false.
         */
        public final boolean specified;

        private SearchEngineItem(
                String encoding,
                String favicon_uri,
                String keyword,
                String label,
                String search_uri,
                String suggest_uri,
                String title,
                String ic_search_engine,
                String ic_search_logo,
                String miui_search_logo,
                String ic_search_engine_white,
                String img,
                String extra,
                int show_suggest_app,
                boolean specified) {
            this.encoding = encoding;
            this.favicon_uri = favicon_uri;
            this.keyword = keyword;
            this.label = label;
            this.search_uri = search_uri;
            this.suggest_uri = suggest_uri;
            this.title = title;
            this.ic_search_engine = ic_search_engine;
            this.ic_search_logo = ic_search_logo;
            this.miui_search_logo = miui_search_logo;
            this.ic_search_engine_white = ic_search_engine_white;
            this.img = img;
            this.extra = extra;
            this.show_suggest_app = show_suggest_app;
            this.specified = specified;
        }
        public String getTitle(){
            return title;
        }
        /**
         * Returns a new array on each call in the fixed order label, keyword, favicon_uri,
         * search_uri, encoding, suggest_uri; callers index into it by position.
         */
        public String[] toContent() {
            return new String[] {
                    label,
                    keyword,
                    favicon_uri,
                    search_uri,
                    encoding,
                    suggest_uri
            };
        }

        /**
         * Reads one engine object; the locale is recomputed into the static info before parsing,
         * so info reflects the locale at the most recent parse.
         */
        public static SearchEngineItem deserialize(JsonReader reader) throws IOException {
            String encoding = null;
            String favicon_uri = null;
            String keyword = null;
            String label = null;
            String search_uri = null;
            String suggest_uri = null;
            String title = null;
            String ic_search_engine = null;
            String ic_search_logo = null;
            String miui_search_logo = null;
            String ic_search_engine_white = null;
            String img = null;
            String extra = null;
            int show_suggest_app = 0;
            boolean specified = false;
            String lang = Locale.getDefault().getLanguage();
            String countryCode = Locale.getDefault().getCountry();
            if (lang != null && lang.length() > 0) {
                if (countryCode != null && countryCode.length() > 0) {
                    info = lang + "_" + countryCode;
                } else {
                    info = lang;
                }
            } else {
                info = null;
            }
            reader.beginObject();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if (nextName.equals("encoding")) {
                    encoding = reader.nextString();
                } else if (nextName.equals("favicon_uri")) {
                    favicon_uri = reader.nextString();
                } else if (nextName.equals("keyword")) {
                    keyword = reader.nextString();
                } else if (nextName.equals("label")) {
                    label = reader.nextString();
                } else if (nextName.equals("search_uri")) {
                    search_uri = reader.nextString();
                } else if (nextName.equals("suggest_uri")) {
                    suggest_uri = reader.nextString();
                } else if (nextName.equals("title")) {
                    title = reader.nextString();
                } else if (nextName.equals("ic_search_engine_v7")){
                    ic_search_engine =reader.nextString();
                } else if (nextName.equals("ic_search_logo")){
                    ic_search_logo =reader.nextString();
                } else if(nextName.equals("miui_search_logo")){
                    miui_search_logo =reader.nextString();
                } else if ("ic_search_engine_white".equals(nextName)) {
                    ic_search_engine_white = reader.nextString();
                } else if ("img".equals(nextName)) {
                    img = reader.nextString();
                } else if ("extra".equals(nextName)){
                    extra = reader.nextString();
                } else if ("show_suggest_app".equals(nextName)) {
                    // nextInt and nextBoolean throw if the JSON holds another token type, and the
                    // IOException ends the whole set parse.
                    show_suggest_app = reader.nextInt();
                } else if ("specified".equals(nextName)) {
                    specified = reader.nextBoolean();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return new SearchEngineItem(encoding,favicon_uri,keyword,label,
                    search_uri,suggest_uri,title,ic_search_engine,ic_search_logo,miui_search_logo,
                    ic_search_engine_white, img, extra, show_suggest_app, specified);
        }
        /**
         * Lets JsonUtil build the name-to-item map for the "data" key by calling back into
         * SearchEngineItem.deserialize for each value.
         */
        public static class Factory extends JsonUtil.DeserializeFactory<SearchEngineItem> {
            @Override
            public SearchEngineItem deserialize(JsonReader reader) throws IOException {
                return SearchEngineItem.deserialize(reader);
            }
        }
    }

    /**
     * Root object of the versioned JSON; a null data map or null arrays mean the key was absent.
     */
    @KeepAll
    protected static class SearchEngineSet {
        public final HashMap<String, SearchEngineItem> data;
        public final DefaultSearchEngineData default_search_engine;
        public final String[] search_engines;
        public final String[] title_bar_search_engines;
        public final int specifiedCount;
        public final int unSpecifiedCount;
        public final boolean googleDivide;
        public final boolean switchHeader;

        private SearchEngineSet(
                HashMap<String, SearchEngineItem> data,
                DefaultSearchEngineData default_search_engine,
                String[] search_engines,
                String[] title_bar_search_engines,
                int specifiedCount,
                int unSpecifiedCount,
                boolean googleDivide,
                boolean switchHeader) {
            this.data = data;
            this.default_search_engine = default_search_engine;
            this.search_engines = search_engines;
            this.title_bar_search_engines = title_bar_search_engines;
            this.specifiedCount = specifiedCount;
            this.unSpecifiedCount = unSpecifiedCount;
            this.googleDivide = googleDivide;
            this.switchHeader = switchHeader;
        }
        public static SearchEngineSet deserialize(JsonReader reader) throws IOException {
            HashMap<String, SearchEngineItem> data = null;
            DefaultSearchEngineData default_search_engine = null;
            String[] search_engines = null;
            String[] title_bar_search_engines = null;
            int specifiedCount = 0;
            int unSpecifiedCount = 0;
            // googleDivide defaults to true and switchHeader to false when their keys are absent,
            // matching the fallbacks of isGoogleDivide and isSwitchHeader.
            boolean googleDivide = true;
            boolean switchHeader = false;
            reader.beginObject();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if (nextName.equals("data")) {
                    data = JsonUtil.deserializeMap(reader, new SearchEngineItem.Factory());
                } else if (nextName.equals("default_search_engine")) {
                    default_search_engine = DefaultSearchEngineData.deserialize(reader);
                } else if (nextName.equals("search_engines")) {
                    search_engines = JsonUtil.deserializeArray(reader);
                } else if(nextName.equals("title_bar_search_engines")){
                    title_bar_search_engines = JsonUtil.deserializeArray(reader);
                } else if(nextName.equals("specifiedCount")){
                    specifiedCount = reader.nextInt();
                } else if(nextName.equals("unSpecifiedCount")){
                    unSpecifiedCount = reader.nextInt();
                } else if(nextName.equals("googleDivide")) {
                    googleDivide = reader.nextBoolean();
                } else if(nextName.equals("switchHeader")) {
                    switchHeader = reader.nextBoolean();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return new SearchEngineSet(data, default_search_engine, search_engines, title_bar_search_engines,
                    specifiedCount, unSpecifiedCount, googleDivide, switchHeader);
        }
    }

    /**
     * Null until the first successful parse; a failed reload leaves the previous set in place.
     */
    protected SearchEngineSet mEngineSet;
    protected Context mContext;

    protected SearchEngineDataProvider() {
    }

    protected SearchEngineDataProvider(Context context) {
        // Keeps the application context so the singleton never holds an Activity; the observer
        // field is already set here because instance field initializers run before the constructor
        // body.
        mContext = context.getApplicationContext();
        HomePageDataUpdator.getInstance().registerObserver(observer);
    }

    public interface OnUpdateListener {
        void onSearchEngineDataUpdated();

        void onSearchEngineIconUpdated();
    }

    /**
     * URLs already handed to submitDownloadIcon; an entry is never removed, so each URL is
     * requested at most once per provider instance even if its download fails.
     */
    private HashSet<String> mDownloadedUrls = new HashSet<String>();
    /**
     * False until initEngineSet parses successfully; cleared by the observer, clearEngineSet and
     * downloadImageInAsync to force a re-parse.
     */
    protected boolean mInitialized = false;
    private static SearchEngineDataProvider mInstance;
    /**
     * A HashSet, so registering the same listener twice keeps one entry and notification order is
     * not defined.
     */
    protected Set<OnUpdateListener> mOnUpdateListeners = new HashSet<OnUpdateListener>();
    private SearchEngineContentProvider mSearchEngineContentProvider;

    public void registOnUpdateListener(OnUpdateListener listener) {
        mOnUpdateListeners.add(listener);
    }

    public void unRegistOnUpdateListener(OnUpdateListener listener) {
        if (listener == null) return;
        mOnUpdateListeners.remove(listener);
    }

    /**
     * Tells OnUpdateListeners that the engine data changed; separate from
     * DataSetObservable.notifyChanged, which goes to DataSetObservers.
     */
    public void notifyUpdated() {
        for (OnUpdateListener listener : mOnUpdateListeners) {
            listener.onSearchEngineDataUpdated();
        }
    }

    public void notifyIconUpdated() {
        for (OnUpdateListener listener : mOnUpdateListeners) {
            listener.onSearchEngineIconUpdated();
        }
    }

    /**
     * Lazily creates the single provider on first call; later calls ignore their context argument.
     */
    public static SearchEngineDataProvider getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SearchEngineDataProvider(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Each value selects, in getIconByType, which item field supplies the download URL, which
     * drawable name prefix is tried, and which default drawable is used.
     */
    public static enum IconType {
        SEARCH_ENGINE,
        SEARCH_LOGO,
        MIUI_SEARCH_LOGO,
        SEARCH_ENGINE_WHITE,
        SEARCH_ENGINE_HEAD,
    }

    /**
     * Static cache keyed by icon URL, shared by every instance; entries are added by getBitmap and
     * download callbacks and this class never removes them.
     */
    private final static Map<String, Bitmap> sImagePool = new HashMap<String, Bitmap>(30);


/**
 * Registered with HomePageDataUpdator in the constructor; runs whenever the updater reports a data
 * change.
 */
DataSetObserver observer = new DataSetObserver() {

    @Override
    public void onChanged() {
        if (mContext != null) {
            String preVersionHash = SearchEngineVersionableData.getInstance().getLastVersionHash(mContext);
            String curVersionHash = SearchEngineVersionableData.getInstance().getVersionHash(mContext);
            boolean languageChanged = SearchEngineVersionableData.getInstance().isLanguageChanged();
            // Java precedence makes this (non-empty new hash that differs from the last one) OR
            // languageChanged, so a language change reloads even when the hash is unchanged or
            // empty.
            if (!TextUtils.isEmpty(curVersionHash)
                    && !TextUtils.equals(preVersionHash, curVersionHash) || languageChanged) {
                // The reset makes the background task and any getter re-parse the new data;
                // notifyUpdated fires right away, before the asynchronous image download
                // completes.
                mInitialized = false;
                downloadImageInAsync();
                // Recording the hash here keeps a repeated notification for the same version from
                // reloading again.
                SearchEngineVersionableData.getInstance().setLastVersionHash(mContext, curVersionHash);
                SearchEngineVersionableData.getInstance().setLanguageChanged(false);
                notifyUpdated();
            }
          }
        }
    };

    /**
     * Looks up uri in the pool, then in the versioned data under the file name castUrlToHash
     * derives; a missing or empty file schedules a download, and the call falls back to
     * localResourceId when it is non-zero and finally to defaultDrawId.
     */
    public Bitmap getBitmap(String uri, int localResourceId, int defaultDrawId) {
        Bitmap bitmap = sImagePool.get(uri);
        if (bitmap == null) {
            byte[] bitmapBytes = getData(castUrlToHash(uri));
            if (bitmapBytes == null || bitmapBytes.length == 0) {
                // The download result is not awaited; this call still returns a local or default
                // drawable, and a later call picks up the cached image.
                submitDownloadIcon(uri);
            } else {
                bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                if (bitmap != null) {
                    sImagePool.put(uri, bitmap);
                }
            }
        }
        // getIdentifier returns 0 for an unknown drawable name, so callers pass its result
        // straight through and a 0 skips this step.
        if (bitmap == null && localResourceId != 0) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), localResourceId);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultDrawId);
        }
        return bitmap;
    }

    public String getSearchEngine() {
        return BrowserSettings.getInstance().getSearchEngineName();
    }

    /**
     * Returns null when no engine name is stored in BrowserSettings.
     */
    public Bitmap getCurrentIconByType(IconType type) {
        String engine = getSearchEngine();
        if (!TextUtils.isEmpty(engine)) {
            return getIconByType(engine, type);
        }
        return null;
    }

    /**
     * Returns the item's title field, which the drawable names in getIconByType are also built
     * from; null when no engine is set or it is not in the loaded data.
     */
    public String getCurrentSearchEnglishName() {
        String engine = getSearchEngine();
        if (!TextUtils.isEmpty(engine) && isEngineLoad(engine)) {
            return mEngineSet.data.get(engine).title;
        }
        return null;
    }

    /**
     * For a loaded engine the downloaded URL comes from the item and the local drawable name from
     * its title; otherwise an empty URL is passed and the drawable name is built from the raw
     * name.
     */
    public Bitmap getIconByType(String name, IconType type) {
        boolean isInvalid = false;
        // isEngineLoad may parse the data set as a side effect on the calling thread.
        if (TextUtils.isEmpty(name) || !isEngineLoad(name)) {
            isInvalid = true;
        }
        Bitmap bm = null;
        switch (type) {
            case SEARCH_ENGINE:
                bm = isInvalid ? getBitmap("", mContext.getResources().getIdentifier(
                        (STR_SEARCH_ENGINGE_START + name).toLowerCase(),
                        "drawable", mContext.getPackageName()),
                        R.drawable.ic_search_custom_input) : getBitmap(
                        mEngineSet.data.get(name).ic_search_engine, mContext.getResources()
                                .getIdentifier(
                                        (STR_SEARCH_ENGINGE_START + mEngineSet.data.get(name).title)
                                                .toLowerCase(), "drawable", mContext
                                                .getPackageName()),
                        R.drawable.ic_search_custom_input);
                break;
            case SEARCH_LOGO:
                bm = isInvalid ? getBitmap("", mContext.getResources().getIdentifier(
                        (STR_SEARCH_LOGO_START + name).toLowerCase(),
                        "drawable", mContext.getPackageName()),
                        R.drawable.ic_search_logo_default) : getBitmap(
                        mEngineSet.data.get(name).ic_search_logo, mContext.getResources()
                                .getIdentifier(
                                        (STR_SEARCH_LOGO_START + mEngineSet.data.get(name).title)
                                                .toLowerCase(), "drawable", mContext
                                                .getPackageName()),
                        R.drawable.ic_search_logo_default);
                break;
            // Shares the ic_search_logo_ drawable prefix with SEARCH_LOGO but reads the
            // miui_search_logo URL and has its own default drawable.
            case MIUI_SEARCH_LOGO:
                bm = isInvalid ? getBitmap("", mContext.getResources().getIdentifier(
                        (STR_SEARCH_LOGO_START + name).toLowerCase(),
                        "drawable", mContext.getPackageName()),
                        R.drawable.miui_search_logo_default) : getBitmap(
                        mEngineSet.data.get(name).miui_search_logo, mContext.getResources()
                        .getIdentifier(
                                        (STR_SEARCH_LOGO_START + mEngineSet.data.get(name).title)
                                                .toLowerCase(), "drawable", mContext
                                                .getPackageName()),
                        R.drawable.miui_search_logo_default);
                break;
            case SEARCH_ENGINE_WHITE:
                bm = isInvalid ? getBitmap("", mContext.getResources().getIdentifier(
                        (STR_SEARCH_ENGINGE_WHITE_START + name).toLowerCase(),
                        "drawable", mContext.getPackageName()),
                        R.drawable.ic_search_engine_white_default) : getBitmap(
                        mEngineSet.data.get(name).ic_search_engine_white, mContext.getResources()
                                .getIdentifier(
                                        (STR_SEARCH_ENGINGE_WHITE_START + mEngineSet.data.get(name).title)
                                                .toLowerCase(), "drawable", mContext
                                                .getPackageName()),
                        R.drawable.ic_search_engine_white_default);
                break;
            // The head image URL comes from the item's img field.
            case SEARCH_ENGINE_HEAD:
                bm = isInvalid ? getBitmap("", mContext.getResources().getIdentifier(
                        (STR_SEARCH_ENGINGE_HEAD_START + name).toLowerCase(),
                        "drawable", mContext.getPackageName()),
                        R.drawable.custom_head_card_default_bg) : getBitmap(
                        mEngineSet.data.get(name).img, mContext.getResources().getIdentifier(
                                (STR_SEARCH_ENGINGE_HEAD_START + mEngineSet.data.get(name).title)
                                        .toLowerCase(), "drawable", mContext.getPackageName()),
                        R.drawable.custom_head_card_default_bg);

                break;
            default:
                break;
        }
        return bm;
    }


    /**
     * Goes through the singleton rather than this instance and always uses the currently stored
     * engine name.
     */
    public Bitmap getCurrentSearchEngineHeadLogo() {
        return SearchEngineDataProvider.getInstance(mContext).getIconByType(
                BrowserSettings.getInstance().getSearchEngineName(),
               IconType.SEARCH_ENGINE_HEAD);

    }

    /**
     * Downloads into the versioned image folder under the name castUrlToHash gives, the same name
     * getData reads back; duplicate URLs return before a second task is queued.
     */
    private void submitDownloadIcon(String url) {
        File localImageFolder = SearchEngineVersionableData.getInstance()
                .getVersionableImageFileFolder(mContext);
        final String filePath = localImageFolder.getAbsolutePath();
        if (mDownloadedUrls.contains(url)) {
            return;
        }
        mDownloadedUrls.add(url);

        final String iconUrl = url;
        ImageDownloadCallable callable = new ImageDownloadCallable(mContext,
                castUrlToHash(url), localImageFolder.getAbsolutePath(), url, new DownloadCallback() {

                    @Override
                    public void onSuccessed() {
                        // Runs after the file is written; if decoding fails a null is stored, and
                        // the pool then counts as a miss in getBitmap.
                        Bitmap bitmap = BitmapFactory.decodeFile(
                                new File(filePath, castUrlToHash(iconUrl)).getAbsolutePath());
                        sImagePool.put(iconUrl, bitmap);
                        // DataSetObserver notification so views can redraw with the new icon.
                        notifyChanged();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
        BrowserExecutorManager.postForLongTimeTasks(callable);
    }

    /**
     * Synchronized on this, while initEngineSet locks on LOGTAG; when launched from the nav screen
     * it initializes ExternalSearchEngineDataProvider instead of calling initEngineSet, and then
     * checks this instance's mEngineSet.
     */
    private synchronized boolean isEngineLoad(String name) {
        if (!mInitialized) {
            if(BrowserSettings.isLaunchFromNavScreen()) {
                ExternalSearchEngineDataProvider.getInstance(mContext).initExternalEngineSet();
            } else {
                initEngineSet();
            }
        }
        return (mEngineSet != null && mEngineSet.data.containsKey(name));
    }


    /**
     * Reads the whole named entry into memory in 4 KB chunks; returns null when no stream is
     * available or an IOException occurs, and always closes the stream in finally.
     */
    private byte[] getData(String fileName) {
        VersionableData.ZipInputStream stream = null;
        try {
            stream = SearchEngineVersionableData.getInstance().getInputStream(mContext, fileName, true);
            if (stream != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                while ((length = stream.getInputStream().read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                return outputStream.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return null;
    }

    /**
     * Returns null when the engine is unknown; otherwise a fresh array in toContent order.
     */
    public String[] getSearchEngineContent(String name) {
        if (isEngineLoad(name)) {
            String[] searchContent = mEngineSet.data.get(name).toContent();
            return searchContent;
        }
        return null;
    }

    /**
     * Creates the content-provider helper on first use and reuses it afterwards.
     */
    public void saveDefaultSearchEngineToDB(String name) {
        if (mSearchEngineContentProvider == null) {
            mSearchEngineContentProvider = new SearchEngineContentProvider();
        }
        mSearchEngineContentProvider.update(mContext, name);

    }

    /**
     * Reapplies the server's default engine to BrowserSettings at most once per distinct default
     * name, keeping the user's own choice when it is still offered.
     */
    protected void updateSearchEngine() {

        // Without a parsed set, a default entry or a context there is nothing to compare, so
        // settings are left unchanged.
        if (mEngineSet == null || mEngineSet.default_search_engine == null
                || mContext == null) {
            return;
        }
        try {
            BrowserSettings.getInstance().checkIsOnlyGoogleSearchEngine();
            SearchEngineDAO.getInstance(mContext, SearchEngineDataProvider.IconType.MIUI_SEARCH_LOGO).reloadEngines(mContext);
            String defaultSearchEngine = mEngineSet.default_search_engine.name;
            // An empty default name leaves the stored selection untouched.
            if(TextUtils.isEmpty(defaultSearchEngine)) {
                return;
            }
            String oldDefaultSearchEngine = SearchEngineVersionableData.getInstance().getOldSearchEngine(mContext);
            // Same default as last time, so the user's current selection is left alone; this also
            // keeps repeated reloads from overriding it.
            if(TextUtils.equals(defaultSearchEngine, oldDefaultSearchEngine)) {
                return;
            }
            // Recorded before deciding, so the comparison above is against the newest server
            // default from now on.
            SearchEngineVersionableData.getInstance().setOldSearchEngine(mContext, defaultSearchEngine);
            String localSearchEngine = BrowserSettings.getInstance().getSearchEngineNameFromPref();
            // Outcome: the user keeps their engine only when a search_engine preference exists or
            // equals the default, the default was modified, and the engine is still listed
            // (case-insensitively); every other path sets the new default.
            if (BrowserSettings.getInstance().containsPrefKey("search_engine")
                    || defaultSearchEngine.equals(localSearchEngine)) {
                if(BrowserSettings.getInstance().isDefaultSearchEngineModified()) {
                    // keep the user's choice only if it is still in the engine list
                    String[] data = mEngineSet.search_engines;
                    boolean isExist = false;
                    if(data != null) {
                        for(String item: data) {
                            if(!TextUtils.isEmpty(item) && item.equalsIgnoreCase(localSearchEngine)) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if(!isExist) {
                        BrowserSettings.getInstance().setSearchEngineName(defaultSearchEngine);
                    }
                } else {
                    BrowserSettings.getInstance().setSearchEngineName(defaultSearchEngine);
                }
            } else {
                BrowserSettings.getInstance().setSearchEngineName(defaultSearchEngine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the main JSON entry, requested by passing a null file name, into mEngineSet under a
     * lock on LOGTAG, rechecking mInitialized inside so concurrent callers parse once.
     */
    private void initEngineSet() {
        synchronized (LOGTAG) {
            if (mInitialized) {
                return;
            }
            VersionableData.ZipInputStream stream = null;
            try {
                stream = SearchEngineVersionableData.getInstance()
                        .getInputStream(mContext, null, false);
                if (stream != null) {
                    InputStream inputStream = stream.getInputStream();
                    JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
                    mEngineSet = SearchEngineSet.deserialize(reader);
                    // Set only after a successful parse, so a missing stream or an exception
                    // leaves the flag false and the next getter retries.
                    mInitialized = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
    }

    /**
     * Forces a reload path without touching the version hash: flags the settings for update,
     * starts the background reload and download, clears the language flag and notifies listeners.
     */
    public void resetEngineSet() {
        BrowserSettings.setShouldUpdateSearchEngine(true);
        downloadImageInAsync();
        SearchEngineVersionableData.setLanguageChanged(false);
        notifyUpdated();
        BrowserSettings.getInstance().getSearchEngine();
    }

    /**
     * Returns the parsed array itself, not a copy, so callers must not modify it.
     */
    public String[] getSearchEngines() {
        if(!mInitialized) {
            initEngineSet();
        }
        if (mEngineSet != null && mEngineSet.search_engines != null) {
            return mEngineSet.search_engines;
        } else {
            // With no usable list but a recorded local version, the version record and update time
            // are cleared in SearchEngineVersionableData.
            if(mContext != null && !TextUtils.isEmpty(SearchEngineVersionableData.getInstance().getLocalVersion(mContext))) {
                SearchEngineVersionableData.getInstance().removeLocalVersion(mContext);
                SearchEngineVersionableData.getInstance().resetUpdateTime(mContext);
            }
        }
        return null;
    }

    /**
     * Maps a name to the spelling used in the engine list, so "FOO" returns "Foo" when "Foo" is
     * listed; with no match or no list the input is returned unchanged.
     */
    public String getEngineNameIgnoreCase(String engine) {
        String[] searchEngines = getSearchEngines();
        if(searchEngines != null) {
            for(String item : searchEngines) {
                if(!TextUtils.isEmpty(item) && item.equalsIgnoreCase(engine)) {
                    return item;
                }
            }
        }
        return engine;
    }

    /**
     * Only clears the flag; the old mEngineSet stays readable until the next parse replaces it.
     */
    public void clearEngineSet() {
        mInitialized = false;
    }

    public String[] getTitleBarSearchEngine() {
        if(!mInitialized) {
            initEngineSet();
        }
        if(mEngineSet != null && mEngineSet.title_bar_search_engines != null) {
            return mEngineSet.title_bar_search_engines;
        } else {
            return null;
        }
    }

    public String getDefaultSearchEngineName() {
        if(!mInitialized) {
            initEngineSet();
        }
        if(mEngineSet != null && mEngineSet.default_search_engine != null) {
            return mEngineSet.default_search_engine.name;
        } else {
            return null;
        }
    }

    /**
     * Yields 0 both when the key was absent and when no set could be parsed.
     */
    public int getSpecifiedCount() {
        if(!mInitialized) {
            initEngineSet();
        }
        if(mEngineSet != null && mEngineSet.specifiedCount != 0) {
            return mEngineSet.specifiedCount;
        } else {
            return 0;
        }
    }

    public int getUnspecifiedCount() {
        if(!mInitialized) {
            initEngineSet();
        }
        if(mEngineSet != null && mEngineSet.unSpecifiedCount != 0) {
            return mEngineSet.unSpecifiedCount;
        } else {
            return 0;
        }
    }

    /**
     * Falls back to true, the same default the parser uses when the key is missing.
     */
    public boolean isGoogleDivide() {
        if(!mInitialized) {
            initEngineSet();
        }
        if(mEngineSet != null) {
            return mEngineSet.googleDivide;
        }
        return true;
    }

    public boolean isSwitchHeader() {
        if(!mInitialized) {
            initEngineSet();
        }
        if(mEngineSet != null) {
            return mEngineSet.switchHeader;
        }
        return false;
    }

    /**
     * Builds names from engineName alone: "foo" gives {"search_foo", "ic_search_engine_foo",
     * "foo"}; the loaded set is initialized but not consulted.
     */
    public String[] getSearchResource(String engineName) {
        if(!mInitialized) {
            initEngineSet();
        }
        return new String[] {
                "search_" + engineName,
                STR_SEARCH_ENGINGE_START + engineName,
                engineName
        };
    }

    /**
     * Returns the item's title when one is present, otherwise the key passed in, including for
     * unknown engines.
     */
    public String getItemTitle(String item) {
        String label = item;
        if(!isEngineLoad(item)) {
            return label;
        }
        try {
            String title = mEngineSet.data.get(item).getTitle();
            if(!TextUtils.isEmpty(title)) {
                label = title;
            }
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "Failed to getItemTitle");
            e.printStackTrace();
        }
        return label;
    }

    public String getExtra(String item) {
        String extra = null;
        if(!isEngineLoad(item)) {
            return extra;
        }
        try {
            extra = mEngineSet.data.get(item).extra;
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "Failed to getExtra");
            e.printStackTrace();
        }
        return extra;
    }

    public String getSearchUri(String item) {
        String searchUri = null;
        if(!isEngineLoad(item)) {
            return searchUri;
        }
        try {
            searchUri = mEngineSet.data.get(item).search_uri;
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "Failed to getExtra");
            e.printStackTrace();
        }
        return searchUri;
    }

    /**
     * False for unknown engines or when the JSON omitted "specified".
     */
    public boolean isSpecified(String item) {
        boolean specified = false;
        if(!isEngineLoad(item)) {
            return specified;
        }
        try {
            specified = mEngineSet.data.get(item).specified;
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "Failed to getExtra");
            e.printStackTrace();
        }
        return specified;
    }

    /**
     * Only a stored value of exactly 1 counts as true; 0, 2 or an absent key give false.
     */
    public boolean getShowSuggestApp(String item) {
        boolean showSuggestApp = false;
        if(!isEngineLoad(item)) {
            return showSuggestApp;
        }
        try {
            showSuggestApp = mEngineSet.data.get(item).show_suggest_app == 1;
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "Failed to getShowSuggestApp");
            e.printStackTrace();
        }
        return showSuggestApp;
    }

    /**
     * Returns the first entry whose key, label or search_uri contains scheme as a substring;
     * HashMap iteration order is unspecified, so with several matches which one is returned is not
     * fixed.
     */
    public String getMiBrowserSchemeEngine(String scheme) {
        if(!mInitialized) {
            initEngineSet();
        }
        if(mEngineSet == null || mEngineSet.data == null || TextUtils.isEmpty(scheme)) {
            return null;
        }
        for(String engine: mEngineSet.data.keySet()) {
            SearchEngineItem searchEngineItem = mEngineSet.data.get(engine);
            // A null item ends the search with null rather than moving on to the remaining
            // entries.
            if(searchEngineItem == null) {
                return null;
            }
            if(engine.contains(scheme)
                || (!TextUtils.isEmpty(searchEngineItem.label) && searchEngineItem.label.contains(scheme))
                || (!TextUtils.isEmpty(searchEngineItem.search_uri) && searchEngineItem.search_uri.contains(scheme))) {
                return engine;
            }
        }
        return null;
    }

    /**
     * Derives the stored image file name from a URL: one trailing slash is dropped, then
     * everything after the last slash is kept, so "a/b/logo.png/" gives "logo.png"; a string with
     * no slash is returned whole and null or empty input gives null.
     */
    protected String castUrlToHash(final String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        String url = uri;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        url = url.substring(url.lastIndexOf("/") + 1);
        return url;
    }

    /**
     * Re-parses the data set and fetches every referenced image not yet in the image folder on a
     * background thread, then updates the default engine and notifies observers on the main
     * thread.
     */
    private void downloadImageInAsync() {
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                // Forcing the flag false makes initEngineSet re-read the data even if an earlier
                // parse succeeded.
                mInitialized = false;
                initEngineSet();
                if (mEngineSet != null && mEngineSet.data != null
                        && mEngineSet.data.values().size() != 0) {
                    File localImageFolder = SearchEngineVersionableData.getInstance()
                            .getVersionableImageFileFolder(mContext);
                    String[] downloadedImages = localImageFolder.list();
                    HashSet<String> downloadedImageMark = new HashSet<String>();
                    if (downloadedImages != null) {
                        downloadedImageMark.addAll(Arrays.asList(downloadedImages));
                    }
                    // Keyed by derived file name, so two URLs ending in the same file name
                    // collapse to one download, the later URL winning.
                    HashMap<String, String> downloadQueue = new HashMap<String, String>();
                    for (SearchEngineItem searchEngineItem : mEngineSet.data
                            .values()) {
                        String hash = castUrlToHash(searchEngineItem.ic_search_engine);
                        if (!TextUtils.isEmpty(hash) && !downloadedImageMark.contains(hash)) {
                            downloadQueue.put(hash, searchEngineItem.ic_search_engine);
                        }
                        String logoHash = castUrlToHash(searchEngineItem.ic_search_logo);
                        if (!TextUtils.isEmpty(logoHash) && !downloadedImageMark.contains(logoHash)) {
                            downloadQueue.put(logoHash, searchEngineItem.ic_search_logo);
                        }
                        String miuiLogoHash = castUrlToHash(searchEngineItem.miui_search_logo);
                        if (!TextUtils.isEmpty(miuiLogoHash) && !downloadedImageMark.contains(miuiLogoHash)) {
                            downloadQueue.put(miuiLogoHash, searchEngineItem.miui_search_logo);
                        }
                        String whiteHash = castUrlToHash(searchEngineItem.ic_search_engine_white);
                        if (!TextUtils.isEmpty(whiteHash)
                                && !downloadedImageMark.contains(whiteHash)) {
                            downloadQueue.put(whiteHash, searchEngineItem.ic_search_engine_white);
                        }
                        String imgHash = castUrlToHash(searchEngineItem.img);
                        if (!TextUtils.isEmpty(imgHash) && !downloadedImageMark.contains(imgHash)) {
                            downloadQueue.put(imgHash, searchEngineItem.img);
                        }
                    }
                    try {
                        if (downloadQueue.size() > 0) {
                            // With an unbounded LinkedBlockingQueue a ThreadPoolExecutor never
                            // grows past its core size, so at most 2 downloads run at a time; core
                            // threads may time out after 1 second idle.
                            ThreadPoolExecutor tpe = new ThreadPoolExecutor(2, 3, 1, TimeUnit.SECONDS,
                                    new LinkedBlockingQueue<Runnable>());
                            // long time download thread pool
                            tpe.allowCoreThreadTimeOut(true);
                            List<Future<Boolean>> imageResults = new ArrayList<>();
                            Future<?> result;
                            for (String imageName : downloadQueue.keySet()) {
                                String url = downloadQueue.get(imageName);
                                ImageDownloadCallable callable = new ImageDownloadCallable(mContext,
                                        imageName, localImageFolder.getAbsolutePath(), url, null);
                                result = tpe.submit(callable);
                                if (result != null) {
                                    imageResults.add((Future<Boolean>) result);
                                }
                            }

                            // Blocks this background thread until every download finishes, so
                            // onPostExecute sees the complete image set; individual failures are
                            // logged and do not stop the wait.
                            for (Future<Boolean> imageResult : imageResults) {
                                try {
                                    imageResult.get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }
                            }

                            tpe.shutdown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            // Runs on the main thread; nav-screen launches skip the settings update and
            // notifications.
            protected void onPostExecute(Boolean result) {
                if(BrowserSettings.isLaunchFromNavScreen()) {
                    return;
                }
                updateSearchEngine();
                SearchEngineSwitchUtil.getInstance(mContext).initSearchEngineSwitchUtil();
                notifyChanged();
                // Notifies icon listeners registered on the singleton instance obtained for
                // mContext.
                SearchEngineDataProvider.getInstance(mContext).notifyIconUpdated();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
