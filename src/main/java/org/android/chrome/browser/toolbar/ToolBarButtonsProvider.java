/*
 * Loads toolbar button definitions from a versioned JSON array on a background AsyncTask. It
 * downloads any icon files that are missing and decodes them into a static bitmap pool keyed by
 * each icon URL's last path segment. It then passes the parsed list to registered listeners on the
 * main thread. A DataSetObserver on HomePageDataUpdator reruns the load with change detection
 * whenever the data version hash moves. The mInited flag blocks repeat loads until destroy() or
 * that observer clears it, and per-button MD5 hashes kept in BrowserSettings decide the red-dot
 * flags.
 */
package org.android.chrome.browser.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.happy.browser.R;

import calvovia.common.img.ImageUtils;
import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common.util.ImageDownloadCallable;
import calvovia.common.util.Log;
import calvovia.common.util.MD5;
import calvovia.common2.provider.VersionableData;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.update.HomePageDataUpdator;
import org.android.chrome.browser.update.ToolBarButtonsVersionableData;

/**
 * Toolbar按钮提供者，包含了解析一次性化的CMS解析过程以及下载图片后的图片池管理
 */
public class ToolBarButtonsProvider extends DataSetObservable {
    private static final String LOGTAG = "ToolBarButtonsProvider";
    private Context mContext;
    /**
     * Plain HashSet, so a listener registered twice is called once; notifyUpdated walks it from
     * onPostExecute.
     */
    private Set<Listener> mListeners = new HashSet<>();

    /**
     * Set only at the end of a fully successful load; while true, initToolBarButtonsItem returns
     * null at once and listeners get no callback.
     */
    private volatile boolean mInited;

    /**
     * Keyed by castUrlToHash of the icon URL; it is cleared before each reload's decoding step and
     * in destroy().
     */
    private static final ConcurrentHashMap<String, Bitmap> sImagePool = new ConcurrentHashMap<>();
    @SuppressLint("StaticFieldLeak")
    private static volatile ToolBarButtonsProvider sInstance;

    private ToolBarButtonsProvider(Context context) {
        // The application context is kept because the singleton outlives any Activity.
        mContext = context.getApplicationContext();
        HomePageDataUpdator.getInstance().registerObserver(observer);
    }

    /**
     * Double-checked locking on the volatile sInstance; the context passed after the first call is
     * ignored.
     */
    public static ToolBarButtonsProvider getInstance(Context context) {
        if (null == sInstance) {
            synchronized (ToolBarButtonsProvider.class) {
                if (null == sInstance) {
                    sInstance = new ToolBarButtonsProvider(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Loads with isChanged false, so no button hashes or red-dot flags are written.
     */
    public void init() {
        initToolBarButtonsItemOnMainThread(false);
    }

    /**
     * Clearing mInited lets the next init() reload and refill the pool.
     */
    public void destroy() {
        mInited = false;
        sImagePool.clear();
    }

    @SuppressLint("StaticFieldLeak")
    private void initToolBarButtonsItemOnMainThread(final boolean isChanged) {
        new AsyncTask<Void, Void, ToolBarButtonsItem>() {

            @Override
            protected ToolBarButtonsItem doInBackground(Void... params) {
                return initToolBarButtonsItem(isChanged);
            }

            @Override
            protected void onPostExecute(ToolBarButtonsItem result) {
                notifyUpdated(result);
            }
        }.execute();
    }

    public class ToolBarButtonsItem {
        public List<ToolBarButtonItem> buttonItems = new ArrayList<>();
    }

    /**
     * One button entry; each icon field is a URL whose final path segment is both its pool key and
     * its downloaded file name.
     */
    public class ToolBarButtonItem {
        public String url;
        public String dayIcon;
        public String nightIcon;
        public String horizontalDayIcon;
        public String horizontalNightIcon;
        public int buttonType;
        public int buttonLinkType;
        public int showRedDot;
        public List<String> impTrackUrl;
        public List<String> clickTrackUrl;
    }

    /**
     * Synchronized, so overlapping tasks run in turn, and one that starts after a successful load
     * sees mInited and returns null.
     */
    private synchronized ToolBarButtonsItem initToolBarButtonsItem(boolean isChanged) {
        if (mInited) return null;

        VersionableData.ZipInputStream stream = null;
        try {
            // With no data stream the method returns null without setting mInited, so a later call
            // tries again.
            stream = ToolBarButtonsVersionableData.getInstance().getInputStream(mContext, null, false);
            if (stream == null) return null;

            JsonReader jsonReader = new JsonReader(new InputStreamReader(stream.getInputStream(), "UTF-8"));
            JsonArray dataArray = new JsonParser().parse(jsonReader).getAsJsonArray();
            List<String> urls = new ArrayList<>();
            ToolBarButtonsItem toolBarButtonsItem = new ToolBarButtonsItem();
            if (dataArray != null && dataArray.size() > 0) {
                for (int i = 0; i < dataArray.size(); i++) {
                    ToolBarButtonItem toolBarButtonItem = new ToolBarButtonItem();
                    // Every key is read with get(...).getAs..., so one missing key throws, and the
                    // catch below abandons the whole load with mInited still false.
                    JsonObject itemObject = dataArray.get(i).getAsJsonObject();

                    toolBarButtonItem.buttonType = itemObject.get("buttonType").getAsInt();
                    toolBarButtonItem.buttonLinkType = itemObject.get("buttonLinkType").getAsInt();
                    toolBarButtonItem.showRedDot = itemObject.get("showRedDot").getAsInt();
                    toolBarButtonItem.url = itemObject.get("url").getAsString();
                    toolBarButtonItem.dayIcon = itemObject.get("dayIcon").getAsString();
                    toolBarButtonItem.nightIcon = itemObject.get("nightIcon").getAsString();
                    toolBarButtonItem.horizontalDayIcon = itemObject.get("horizontalDayIcon").getAsString();
                    toolBarButtonItem.horizontalNightIcon = itemObject.get("horizontalNightIcon").getAsString();
                    toolBarButtonItem.impTrackUrl = ArrayToList(itemObject.get("impTrackUrl").getAsJsonArray());
                    toolBarButtonItem.clickTrackUrl = ArrayToList(itemObject.get("clickTrackUrl").getAsJsonArray());
                    toolBarButtonsItem.buttonItems.add(toolBarButtonItem);

                    // Four URLs per button are queued for download, in the same order as the
                    // fields.
                    urls.add(toolBarButtonItem.dayIcon);
                    urls.add(toolBarButtonItem.nightIcon);

                    urls.add(toolBarButtonItem.horizontalDayIcon);
                    urls.add(toolBarButtonItem.horizontalNightIcon);

                    Log.i(LOGTAG, "cms button type " + toolBarButtonItem.buttonType);

                    //检测按钮是否有更新
                    if (isChanged) {
                        //hash是整个按钮等信息的hash，不仅仅是按钮的url
                        String hash = MD5.MD5_16(itemObject.toString());
                        // The hash covers the whole JSON object and is stored per buttonType, so a
                        // change to any field counts. The hash and red-dot flag are rewritten only
                        // when it differs: reloading identical data writes nothing and leaves an
                        // earlier flag in place. Entries that share a buttonType share one stored
                        // slot.
                        String localToolBarButtonHash = BrowserSettings.getInstance().getToolBarButtonHash(toolBarButtonItem.buttonType);
                        if (!TextUtils.equals(hash, localToolBarButtonHash)) {
                            BrowserSettings.getInstance().setToolBarButtonHash(hash, toolBarButtonItem.buttonType);
                            //showRedDot为1时，需要提示
                            BrowserSettings.getInstance().setToolBarButtonNeedNotify(toolBarButtonItem.showRedDot == 1, toolBarButtonItem.buttonType);
                        }
                    }
                }
            }

            // Clearing here stops bitmaps from the previous version from being served under the
            // same key.
            sImagePool.clear();

            ThreadPoolExecutor threadPoolExecutor = BrowserExecutorManager.coreTaskExecutor();
            List<Future> futures = new ArrayList<>();
            for (String url : urls) {
                // Only URLs with no file yet are downloaded, each saved under its hash name in the
                // versionable image folder.
                if (hasBitmapFile(url)) continue;
                ImageDownloadCallable callable = new ImageDownloadCallable(mContext, castUrlToHash(url), ToolBarButtonsVersionableData.getInstance().getVersionableImageFileFolder(mContext).getAbsolutePath(), url, null);
                Future future = threadPoolExecutor.submit(callable);
                futures.add(future);
            }
            // Blocks until every download ends; a failed one is only printed, and that icon then
            // has no file, so getBitmap returns null for it.
            for (Future future : futures) {
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }

            // Vertical day and night icons are decoded at the bottom-button size and horizontal
            // icons at the top-button size, warming the pool before listeners are told.
            int bottomIconSize = mContext.getResources().getDimensionPixelSize(R.dimen.toolbar_bottom_btn_size);
            int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.toolbar_top_btn_size);
            for (ToolBarButtonItem item : toolBarButtonsItem.buttonItems) {
                getBitmap(item.dayIcon, bottomIconSize, bottomIconSize);
                getBitmap(item.nightIcon, bottomIconSize, bottomIconSize);
                getBitmap(item.horizontalDayIcon, iconSize, iconSize);
                getBitmap(item.horizontalNightIcon, iconSize, iconSize);
            }

            mInited = true;
            return toolBarButtonsItem;
        } catch (Exception e) {
            Log.d(LOGTAG, "Failed to parse toolbar buttons source file");
            e.printStackTrace();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return null;
    }

    /**
     * Copies non-empty string elements; a null or empty array gives an empty list. If any element
     * can't be read as a string, the whole list is dropped, so ["u1", {}] yields [].
     */
    private ArrayList ArrayToList(JsonArray arr) {
        ArrayList list = new ArrayList();
        if (arr != null && arr.size() > 0) {
            try {
                for (int i = 0; i < arr.size(); i++) {
                    String url = arr.get(i).getAsString();
                    if (!TextUtils.isEmpty(url)) {
                        list.add(url);
                    }
                }
                return list;
            } catch (Exception e) {
                list.clear();
                return list;
            }
        }
        return list;
    }

    private void notifyUpdated(ToolBarButtonsItem toolBarButtonsItem) {
        if (toolBarButtonsItem == null) return;
        for (Listener listener : mListeners) {
            listener.onToolBarButtonsLoadComplete(toolBarButtonsItem);
        }
    }

    /**
     * True only when the versioned data gives a path for the URL's key and a file exists there.
     */
    private boolean hasBitmapFile(String bitmapUrl) {
        String bitmapPath = getBitmapFilePath(castUrlToHash(bitmapUrl));
        return !TextUtils.isEmpty(bitmapPath) && new File(bitmapPath).exists();
    }

    /**
     * The pool is checked first and the file is decoded only on a miss, so width and height matter
     * only to the first caller per key. Returns null for an empty URL, a missing file or a failed
     * decode.
     */
    public Bitmap getBitmap(String bitmapUrl, int width, int height) {
        String urlHash = castUrlToHash(bitmapUrl);
        if (urlHash == null) return null;
        Bitmap bitmap = sImagePool.get(urlHash);
        if (bitmap == null && hasBitmapFile(bitmapUrl)) {
            try {
                bitmap = ImageUtils.loadImageSync(mContext,
                        "file://" + getBitmapFilePath(urlHash), width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                sImagePool.put(urlHash, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Opens the image entry for this key only to read its base URL, then closes it; returns null
     * when there is no entry or on any exception.
     */
    private String getBitmapFilePath(String bitmapHash) {
        String path = null;
        try {
            VersionableData.ZipInputStream inputStream = ToolBarButtonsVersionableData.getInstance().getInputStream(mContext, bitmapHash, true);
            if (inputStream != null) {
                path = inputStream.getBaseUrl();
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    private String castUrlToHash(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) return null;
        if (imageUrl.endsWith("/")) {
            imageUrl = imageUrl.substring(0, imageUrl.length() - 1);
        }
        return imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
    }

    /**
     * Called on the main thread with each successful load.
     */
    public interface Listener {
        void onToolBarButtonsLoadComplete(ToolBarButtonsItem toolBarButtonsItem);
    }

    public void registerListener(Listener listener) {
        this.mListeners.add(listener);
    }

    public void unRegisterListener(Listener listener) {
        this.mListeners.remove(listener);
    }

    /**
     * Reloads only when the current version hash is non-empty and differs from the last one
     * applied, e.g. last "a" and current "b". mInited is reset first so the synchronized load
     * isn't skipped, and "b" is recorded right after the task starts, so the same version doesn't
     * trigger twice.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (null != mContext) {
                String last = ToolBarButtonsVersionableData.getInstance().getLastVersionHash(mContext);
                String current = ToolBarButtonsVersionableData.getInstance().getVersionHash(mContext);
                Log.i(LOGTAG, "lastVersionHash: " + last + " ; currentVersionHash : " + current + " ; ");
                if (!TextUtils.isEmpty(current) && !TextUtils.equals(last, current)) {
                    mInited = false;
                    initToolBarButtonsItemOnMainThread(true);
                    ToolBarButtonsVersionableData.getInstance().setLastVersionHash(mContext, current);
                }
            }
        }
    };
}
