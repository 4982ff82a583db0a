/*
 * Loads trending search words from a versioned, zipped JSON file and rotates which one is offered.
 * Loading runs on an AsyncTask: initTopSearch parses in the background, and notifyUpdated installs
 * the result on the main thread, restoring the saved position unless the config is new. Rotation
 * requests go through cycleSearchWords, which posts a debounced message to CycleHandler on the
 * main looper. handlerCycleSearchWords then starts or clears a single RxJava interval timer whose
 * ticks call nextSearchWord. A weakly held listener is told of each change and decides whether
 * rotation may run, while mTopSearch and mTopSearchIndex hold the shared state.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import calvovia.common.util.Log;
import calvovia.common2.provider.VersionableData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.update.HomePageDataUpdator;
import org.android.chrome.browser.update.TopSearchVersionableData;

public class TopSearchProvider extends DataSetObservable {
    private static final String TAG = "TopSearchProvider";

    public static final String TOP_SEARCH_INDEX = "top_search_index";

    /**
     * Limit on a word's encoded length in bytes, not characters; filterWord applies it.
     */
    private static final int MAX_THRESHOLD_WORD_BYTE_LENGTH = 35;
    /**
     * Lower bound in seconds for the rotation period, applied by getCycleInterval.
     */
    private static final int MIN_CYCLE_INTERVAL = 3;

    private static final int MSG_CYCLE_SEARCH_WORDS = 257;

    private Context mContext;
    private TopSearch mTopSearch;
    /**
     * Position of the current word; getTopSearchWord takes it modulo the list size, and save
     * persists the position after it.
     */
    private int mTopSearchIndex = 0;
    private WeakReference<OnTopSearchChangeListener> mListenerRef;
    private Handler mHandler;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private static volatile TopSearchProvider sInstance;

    /**
     * Double-checked locking over the volatile field builds one instance per process; the context
     * passed on later calls is ignored.
     */
    public static TopSearchProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TopSearchProvider.class) {
                if (sInstance == null) {
                    sInstance = new TopSearchProvider(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Set once a config has parsed; while it is true, initTopSearch returns null, so nothing
     * reloads until the observer clears it.
     */
    private boolean mInited;

    private TopSearchProvider(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        // Bound to the main looper, so cycle messages and timer starts and stops run on the main
        // thread.
        mHandler = new CycleHandler(mContext.getMainLooper());
        HomePageDataUpdator.getInstance().registerObserver(observer);
        // The first load passes false so the index stored by save() is restored.
        initTopSearchOnMainThread(false);
    }
    
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if( mContext != null ){
                String lastVersionHash = TopSearchVersionableData.getInstance()
                        .getLastVersionHash(mContext);
                String currentVersionHash = TopSearchVersionableData.getInstance()
                        .getVersionHash(mContext);
                Log.i(TAG, "lastVersionHash: "+lastVersionHash+" ; currentVersionHash : "+currentVersionHash+" ; ");
                // Reloads only when a non-empty hash differs from the last one recorded; an
                // unchanged hash leaves the current words in place. The new hash is stored right
                // after the load is started, before parsing finishes.
                if (!TextUtils.isEmpty(currentVersionHash) && !TextUtils.equals(lastVersionHash, currentVersionHash)) {
                    // Cleared first, otherwise initTopSearch would return null at once and the new
                    // data would be skipped.
                    mInited = false;
                    // Passing true makes the new config start at index 0 instead of the saved
                    // position.
                    initTopSearchOnMainThread(true);
                    TopSearchVersionableData.getInstance().setLastVersionHash(mContext, currentVersionHash);
                }                
            }
        }
    };

    @SuppressLint("StaticFieldLeak")
    private void initTopSearchOnMainThread(final boolean hasNewConfig) {
        new AsyncTask<Void, Void, TopSearch>() {

            @Override
            protected TopSearch doInBackground(Void... params) {
                return initTopSearch(hasNewConfig);
            }

            @Override
            protected void onPostExecute(TopSearch topConfig) {
                // Runs on the main thread, so mTopSearch is only replaced there.
                notifyUpdated(topConfig);
            }

        }.execute();
    }

    @SuppressWarnings("deprecation")
    private TopSearch initTopSearch(boolean hasNewConfig) {
        // Returning null here makes notifyUpdated a no-op, keeping the current config.
        if (mInited) {
            return null;
        }

        TopSearch topConfig = null;

        VersionableData.ZipInputStream is = null;
        try {
            is = TopSearchVersionableData.getInstance().getInputStream(mContext, null, false);
            if (is == null) {
                // No data is available yet; mInited stays false so a later change notification can
                // retry.
                return null;
            }
            JsonReader reader = new JsonReader(new InputStreamReader(
                    is.getInputStream(), "UTF-8"));
            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(reader).getAsJsonObject();
            topConfig = new TopSearch();
            // A missing key makes get return null and the chained call throw, which lands in the
            // catch below and drops the whole config.
            topConfig.interval = root.get("interval").getAsInt();

            JsonArray enabledE = root.get("enabled").getAsJsonArray();
            if (enabledE != null && !enabledE.isJsonNull()) {
                topConfig.enabledSE = new ArrayList<String>();
                for (int i = 0; i < enabledE.size(); i++) {
                    String se = enabledE.get(i).getAsString();
                    // Engine names are lowercased so enableCurrentEngine can match them against
                    // the lowercased current engine name.
                    topConfig.enabledSE.add(se.toLowerCase());
                }
            }

            JsonArray hot = root.get("hot").getAsJsonArray();
            if (hot != null && !hot.isJsonNull()) {
                topConfig.searchWords = new ArrayList<>();
                for (int i = 0; i < hot.size(); i++) {
                    JsonObject object = hot.get(i).getAsJsonObject();

                    SearchWord word = new SearchWord();
                    word.name = object.get("name").getAsString();
                    word.source = object.get("source").getAsInt();
                    
                    // Words with names that are too long are dropped here, so indexes refer to the
                    // filtered list.
                    if(filterWord(word)){
                        topConfig.searchWords.add(word);
                    }                   
                }
            }
            // A new config restarts at the first word; otherwise the index persisted by save() is
            // reused even if the new list is shorter, which getTopSearchWord covers with a modulo.
            topConfig.index = hasNewConfig ? 0 : getTopSearchIndex();
            mInited = true;
        } catch (Exception e) {
            Log.d(TAG, "Failed to parse trending apps config source file");
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // A failure while closing is rethrown unchecked through sneakyThrow and
                    // replaces any value being returned.
                    throw sneakyThrow(e);
                }
            }
        }

        return topConfig;
    }
    
    private boolean filterWord(SearchWord word){
        if( word != null && word.name != null ){
            // getBytes uses the platform default charset, UTF-8 on Android, so a name of 35 ASCII
            // letters passes while 12 CJK characters (3 bytes each, 36 in all) fail.
            return word.name.getBytes().length <= MAX_THRESHOLD_WORD_BYTE_LENGTH;
        }
        return false;
    }

    private void notifyUpdated(TopSearch topConfig) {
        if (topConfig == null) {
            return;
        }

        mTopSearch = topConfig;
        mTopSearchIndex = topConfig.index;
        // Passing force false schedules a stop of any running timer; rotation starts again only
        // when something calls cycleSearchWords with force true.
        cycleSearchWords(false);

        OnTopSearchChangeListener listener = fetchListener();
        if (listener != null) {
            listener.onTopSearchChanged();
        }
    }

    private OnTopSearchChangeListener fetchListener() {
        if (mListenerRef == null) {
            return null;
        }

        return mListenerRef.get();
    }

    /**
     * Returns null when there are no words or the current search engine is not enabled in the
     * config.
     */
    public SearchWord getTopSearchWord() {
        if (!enableTopSearch()) {
            return null;
        }
        int length = mTopSearch.searchWords.size();
        // The modulo keeps a stale saved index in range: index 7 with 5 words yields word 2.
        SearchWord sw = mTopSearch.searchWords.get(mTopSearchIndex % length);
        report(sw);
        return sw;
    }

    private void report(SearchWord sw) {
        // Marks the word as shown; nextSearchWord clears all marks when the cycle wraps.
        if (sw != null && !sw.report) {
            sw.report = true;
        }
    }

    private boolean isLastSearchWord() {
        // True when the index sits on the final word; with 3 words that is index 2.
        return mTopSearchIndex == mTopSearch.getWordsSize() - 1;
    }

    private boolean enableTopSearch() {
        // Display and rotation need a config, at least one word, and the current search engine
        // listed under "enabled".
        return mTopSearch != null && !mTopSearch.isWordsEmpty()
                && mTopSearch.enableCurrentEngine();
    }

    private boolean allowCycleSearchWords() {
        OnTopSearchChangeListener listener = fetchListener();
        return listener != null && listener.allowCycleSearchWords();
    }

    private boolean isWordsEmpty() {
        return mTopSearch == null || mTopSearch.isWordsEmpty();
    }

    private void nextSearchWord() {
        // Once rotation is no longer allowed, each tick schedules a stop instead of advancing.
        if (!enableTopSearch() || !allowCycleSearchWords()) {
            cycleSearchWords(false);
            return;
        }
        boolean isLast = isLastSearchWord();
        // Wraps after the last word: with 3 words, index 2 becomes 0.
        mTopSearchIndex = isLast ? 0 : (mTopSearchIndex + 1);
        if (isLast) {
            // A new round starts, so every word's shown flag is reset.
            for (SearchWord w : mTopSearch.searchWords) {
                w.report = false;
            }
        }

        OnTopSearchChangeListener listener = fetchListener();
        if (listener != null) {
            listener.onTopSearchChanged();
        }
    }

    public void cycleSearchWords(boolean force) {
        cycleSearchWords(force, true);
    }

    public void cycleSearchWords(boolean force, boolean delay) {
        // Dropping a pending message means only the last request within the 50 ms window is acted
        // on.
        if (mHandler.hasMessages(MSG_CYCLE_SEARCH_WORDS)) {
            mHandler.removeMessages(MSG_CYCLE_SEARCH_WORDS);
        }
        Message msg = Message.obtain();
        msg.what = MSG_CYCLE_SEARCH_WORDS;
        msg.obj = new Pair<Boolean, Boolean>(force, delay);
        // The short delay coalesces bursts of start and stop requests into one.
        mHandler.sendMessageDelayed(msg, 50);
    }

    public void handlerCycleSearchWords(boolean force, boolean delay) {
        // A timer runs only for a forced request while words are enabled and the listener allows
        // it; every other call stops it.
        boolean startCycleSearchWords = force && enableTopSearch() && allowCycleSearchWords();

        if (startCycleSearchWords) {
            // A running timer is kept as is, so a second start request, and its delay flag, has no
            // effect.
            if( mDisposables.size()>0 ){
                return;
            }
            
            final int interval = getCycleInterval();
            // With delay the first tick comes after one interval, otherwise at once; for interval
            // 10 that gives ticks at 10, 20, 30 s or at 0, 10, 20 s. Ticks are observed on the
            // main thread, where nextSearchWord runs.
            mDisposables.add(Observable.interval(delay ? interval : 0, interval, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Long>() {
                
                @Override
                public void accept(Long aLong) throws Exception {
                    nextSearchWord();
                }
            }));
            
            Log.d(TAG, "cycleSearchWords, start cycle, delay: " + delay);
        }else{
            if( mDisposables.size() == 0 ){
                return;
            }
            // clear disposes the timer and empties the container, which lets the next start
            // request create a new one.
            mDisposables.clear();
            Log.d(TAG, "cycleSearchWords, stop cycle..");
        }
    }
    
    private int getCycleInterval() {
        if (mTopSearch != null) {
            // A config interval of 1 becomes 3 seconds, while 10 stays 10.
            return Math.max(mTopSearch.interval, MIN_CYCLE_INTERVAL);
        }
        return MIN_CYCLE_INTERVAL;
    }

    public void save() {
        if (isWordsEmpty()) {
            return;
        }
        
        // Stores the position after the current word so the next load starts one word further;
        // with 5 words and index 4 it stores 0.
        int index = isLastSearchWord() ? 0 : (mTopSearchIndex + 1);
        BrowserSettings.getInstance().setTopSearchIndex(index);
    }

    private int getTopSearchIndex() {
        return BrowserSettings.getInstance().getTopSearchIndex();
    }

    public void setOnTopSearchChangeListener(OnTopSearchChangeListener listener) {
        if (listener != null) {
            // Held weakly so the provider does not keep the listener alive; a null listener is
            // ignored and the previous one is kept.
            mListenerRef = new WeakReference<>(listener);
            // Called at once so the new listener can read the current word.
            listener.onTopSearchChanged();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * allowCycleSearchWords is asked when a timer would start and again on every tick.
     */
    public interface OnTopSearchChangeListener {

        void onTopSearchChanged();

        boolean allowCycleSearchWords();
    }

    /**
     * Parsed config: rotation period in seconds, starting index, lowercased enabled engine names
     * and the filtered words.
     */
    public class TopSearch {
        int interval;
        int index;
        List<String> enabledSE;
        List<SearchWord> searchWords;

        private int getWordsSize() {
            return searchWords == null ? 0 : searchWords.size();
        }

        private boolean isWordsEmpty() {
            return searchWords == null || searchWords.isEmpty();
        }

        private boolean enableCurrentEngine() {
            // Without an "enabled" list, no engine counts as enabled.
            if (enabledSE == null)
                return false;
            String currentSE = BrowserSettings.getInstance().getSearchEngineName().toLowerCase();
            return enabledSE.contains(currentSE);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("index: ").append(index);
            sb.append(", ");
            sb.append("interval: ").append(interval).append(", ");
            if (enabledSE != null && !enabledSE.isEmpty()) {
                sb.append("enabledSE: [");
                for (int i = 0; i < enabledSE.size(); i++) {
                    sb.append(enabledSE.get(i)).append(i < enabledSE.size() - 1 ? "," : "");
                }
                sb.append("], ");
            }
            if (searchWords != null && !searchWords.isEmpty()) {
                sb.append("searchWords: [");
                for (int i = 0; i < searchWords.size(); i++) {
                    sb.append(searchWords.get(i)).append(i < searchWords.size() - 1 ? "," : "");
                }
                sb.append("]");
            }
            sb.append("}");
            return sb.toString();
        }
    }

    public class SearchWord {
        public String name;
        public int source;
        /**
         * Set when getTopSearchWord hands the word out and cleared at the end of each round.
         */
        private boolean report;

        @Override
        public String toString() {
            return "{name: " + name + ", source: " + source + "}";
        }

    }

    /**
     * Unpacks the (force, delay) pair posted by cycleSearchWords and runs it on the main looper.
     */
    public class CycleHandler extends Handler {

        private CycleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CYCLE_SEARCH_WORDS) {
                Pair<Boolean, Boolean> pair = (Pair<Boolean, Boolean>) msg.obj;
                handlerCycleSearchWords(pair.first, pair.second);
            }
        }
    }
}
