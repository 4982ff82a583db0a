/*
 * Fetches search suggestions for a typed prefix and controls location updates, all on one handler
 * bound to a long-running looper. startQuerySuggestionFromServer stores the prefix in a single
 * reusable runnable and reposts it, so only the latest pending query runs. The runnable makes a
 * synchronous GET, parses the sites array and turns each site into a SuggestItem. It hands the
 * list with its prefix and search id to the one MiuiSuggestionListener. Location start and stop
 * are queued as messages on the same handler.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import calvovia.common.annotation.KeepAll;
import calvovia.common.os.BuildInfo;
import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common.util.DataServerUtils;
import calvovia.common.util.JsonUtil;
import calvovia.common.util.LanguageUtil;
import calvovia.common2.utils.LocationUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiuiSuggestionProvider {
    private static final String NAME = MiuiSuggestionProvider.class.getName();
    private static final int STOP_LOCATION_TIME = 5 * 1000;
    private static final int REQUEST_LOCATE = 0;
    private static final int REMOVE_LOCATE = 1;
    /**
     * One instance is created lazily by getInstance and kept for the life of the process.
     */
    private static MiuiSuggestionProvider mInstance;
    private Handler mSuggestionHandler = null;
    private MiuiSuggestionListener mListener;
    private GetSuggestionFromServerAction mGetSuggestionFromServerAction = null;
    private Context mContext;
    private LocationUtil mLocation;
    private SuggestionResult mSuggestionResult;

    private MiuiSuggestionProvider(Context context) {
        mContext = context.getApplicationContext();
        // The location requests and the suggestion runnable share this looper, so they run one at
        // a time and in queue order.
        mSuggestionHandler = new Handler(BrowserExecutorManager.getLooperForRunLongTime()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REQUEST_LOCATE:
                        mLocation.initLocate();
                        break;
                    case REMOVE_LOCATE:
                        mLocation.stopLocate();
                        break;
                    default:
                        break;
                }
            }
        };

        this.mLocation = LocationUtil.getInstance(this.mContext);
        mGetSuggestionFromServerAction = new GetSuggestionFromServerAction();
    }

    public void setSuggestionFromServerListener(MiuiSuggestionListener listener) {
        mListener = listener;
    }

    /**
     * A null items array becomes an empty list, so the listener always receives a non-null list.
     */
    private void notifyDataChanged(CharSequence prefix, long searchId, SuggestItem[] items) {
        if (mListener != null) {
            List<SuggestItem> itemList = new ArrayList<>();
            if (items != null) {
                itemList.addAll(Arrays.asList(items));
            }

            mListener.onFinishGetDataFromServer(prefix, searchId, itemList);
        }
    }

    /**
     * Checks twice around a lock on the class-name string, so concurrent first calls build only
     * one instance.
     */
    public static MiuiSuggestionProvider getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NAME) {
                if (mInstance == null) {
                    mInstance = new MiuiSuggestionProvider(context);
                }
            }
        }

        return mInstance;
    }

    private void removeFromBackgroundThread(Runnable runnable) {
        mSuggestionHandler.removeCallbacks(runnable);
    }

    private void postToBackgroundThread(Runnable runnable) {
        mSuggestionHandler.post(runnable);
    }

    /**
     * The search id comes back unchanged with the results, so the caller can match them to its
     * query.
     */
    public void startQuerySuggestionFromServer(long searchId, CharSequence prefix) {
        mGetSuggestionFromServerAction.start(searchId, prefix);
    }

    /**
     * Removes only a query that has not started yet. A request already running still completes and
     * notifies the listener.
     */
    public void cancelQuerySuggestion() {
        removeFromBackgroundThread(mGetSuggestionFromServerAction);
    }

    private int getPlatform() {
        return 0;
    }

    /**
     * The first flag that is set picks the label, in the order alpha, dev, stable, and the default
     * is custom. An incremental of 123 on a stable build gives "123(stable)".
     */
    private String getSystemVersion() {
        String name = "custom";
        if (BuildInfo.IS_ALPHA_BUILD) {
            name = "alpha";
        } else if (BuildInfo.IS_DEVELOPMENT_VERSION) {
            name = "dev";
        } else if (BuildInfo.IS_STABLE_VERSION) {
            name = "stable";
        }

        return Build.VERSION.INCREMENTAL + "(" + name + ")";
    }

    /**
     * Runs on the handler's looper and blocks it during the request. If the request or the parse
     * throws, the exception is swallowed and the listener is not called.
     */
    private void getSuggestionFromServer(long searchId, CharSequence prefix) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", timestamp);
        data.put("version_code", String.valueOf(1));
        data.put("server_code", "100");
        data.put("r", LanguageUtil.region);
        data.put("l", LanguageUtil.language);
        data.put("version_name", "1.0");
        data.put("pkg", "calvovia.common");
        // The prefix is trimmed before it is sent, but the listener still receives the untrimmed
        // prefix.
        data.put("prefix", prefix.toString().trim());

        try {
            String suggestionResults = DataServerUtils.syncHttpRequestGet("", data);
            // The previous result is cleared before the new response is parsed. An empty response
            // then sets it to null.
            if (mSuggestionResult != null) {
                mSuggestionResult.clear();
            }

            SuggestItem[] items = null;
            if (!TextUtils.isEmpty(suggestionResults)) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(suggestionResults.getBytes("UTF-8"));
                mSuggestionResult = SuggestionResult.deserialize(new JsonReader(new InputStreamReader(inputStream, "UTF-8")));

                if (mSuggestionResult.result != null && mSuggestionResult.result.length > 0) {
                    items = new SuggestItem[mSuggestionResult.result.length];
                    for (int i = 0; i < mSuggestionResult.result.length; i++) {
                        String domain = mSuggestionResult.result[i].getDomain();
                        // A site with no domain is labelled search, and one with a domain is
                        // labelled website. A site with domain "" becomes a search item.
                        String type = TextUtils.isEmpty(domain) ? "search" : "website";
                        items[i] = new SuggestItem(mSuggestionResult.result[i].getName(), domain, type);
                    }
                }
            } else {
                mSuggestionResult = null;
            }

            MiuiSuggestionProvider.this.notifyDataChanged(prefix, searchId, items);

        } catch (Exception e) {
        }
    }

    /**
     * Drops any pending start request before sending a new one, so repeated calls queue only one
     * initLocate.
     */
    public void startLocate() {
        if (this.mSuggestionHandler.hasMessages(REQUEST_LOCATE)) {
            this.mSuggestionHandler.removeMessages(REQUEST_LOCATE);
        }
        this.mSuggestionHandler.sendEmptyMessage(REQUEST_LOCATE);
    }

    /**
     * Stopping is delayed by 5000 ms, and each call restarts that delay. A later startLocate does
     * not remove a pending stop message.
     */
    public void stopLocate() {
        if (this.mSuggestionHandler.hasMessages(REMOVE_LOCATE)) {
            this.mSuggestionHandler.removeMessages(REMOVE_LOCATE);
        }
        this.mSuggestionHandler.sendEmptyMessageDelayed(REMOVE_LOCATE, (long) STOP_LOCATION_TIME);
    }

    /**
     * One shared instance serves all queries. start overwrites its fields and reposts it, so
     * typing "a" and then "ab" before the first run starts fetches only "ab".
     */
    private class GetSuggestionFromServerAction implements Runnable {
        private CharSequence prefix;
        private long searchId;

        public GetSuggestionFromServerAction() {
        }

        public void start(long searchId, CharSequence prefix) {
            this.prefix = prefix;
            this.searchId = searchId;
            MiuiSuggestionProvider.this.removeFromBackgroundThread(this);
            MiuiSuggestionProvider.this.postToBackgroundThread(this);
        }

        public void run() {
            MiuiSuggestionProvider.this.getSuggestionFromServer(searchId, prefix);
        }
    }

    public interface MiuiSuggestionListener {
        void onFinishGetDataFromServer(CharSequence prefix, long searchId, List<SuggestItem> items);
    }

    @KeepAll
    public static class SuggestionResult {
        public SearchHistoryItem.SitesBean[] result;
        public String message;
        public String query;
        public int status = -1;

        private SuggestionResult(String mess, String query, int status, SearchHistoryItem.SitesBean[] sites) {
            this.message = mess;
            this.query = query;
            this.status = status;
            this.result = sites;
        }

        /**
         * Only the sites array is read from the response. Other keys are skipped.
         */
        public static SuggestionResult deserialize(JsonReader reader) throws IOException {
            reader.beginObject();

            //mess,query,status,不用读取
            SearchHistoryItem.SitesBean[] sites = null;

            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("sites")) {
                    sites = JsonUtil.deserializeArray(reader, new SearchHistoryItem.SitesBean.Factory(), SearchHistoryItem.SitesBean.class);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            SuggestionResult newSules = new SuggestionResult(null, null, -1, sites);
            return newSules;
        }

        /**
         * Resets to an empty message and query, status -1 and no sites.
         */
        public void clear() {

            this.message = "";
            this.query = "";
            this.status = -1;
            this.result = null;
        }
    }
}
