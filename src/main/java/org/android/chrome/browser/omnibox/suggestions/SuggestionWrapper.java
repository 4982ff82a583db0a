/*
 * Gathers suggestions for one typed input from three providers (local history and bookmarks, a
 * server source and a search engine) and hands one merged list to a single listener. startQuery
 * first checks caches keyed by a source prefix plus the input, starts provider queries only on a
 * miss, and arms a 500 ms timeout so a list is still delivered when the server source is slow. The
 * provider callbacks post to a main-looper Handler, where they store their list in the shared
 * result fields and cache it; the server and search callbacks also call merge, which posts again
 * and builds the final list. Each cache is an LRU first level of at most 30 entries that moves
 * evicted entries into a map of soft references.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import calvovia.common.annotation.KeepAll;
import calvovia.common.util.LogUtil;
import calvovia.common.util.NetworkUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SuggestionWrapper
        implements SearchSuggestionProvider.SearchSuggestionListener,
                   MiuiSuggestionProvider.MiuiSuggestionListener,
                   SearchHistoryDataProvider.SuggestionListener {
    /**
     * Used both as the log tag and as the lock object in getInstance.
     */
    private static final String NAME =
            "org.android.chrome.browser.omnibox.suggestions.SuggestionWrapper";
    /**
     * Milliseconds after startQuery before the timeout message merges without server results.
     */
    private static final long DELAY_TIME_OUT = 500;
    private static final int MSG_MIUI_TIME_OUT = 1;

    /**
     * Size limit of each first-level cache: the 31st entry forces the least recently used one out.
     */
    private final int MAX_CAPACITY = 30;
    /**
     * The prefixes keep sources apart inside shared maps, e.g. input "ab" is cached as "miui_ab"
     * and "search_ab" in mFirstLevelCache and as "history_bookmark_ab" in mHistoryFirstLevelCache.
     */
    private final String HISTORY_BOOKMARK_SUFF  = "history_bookmark_";
    private final String MIUI_SUGGEST_SUFF  = "miui_";
    private final String SEARCH_SUGGEST_SUFF  = "search_";
    private SearchHistoryDataProvider mSuggestionDataProvider = null;

    private Context mContext;
    private static SuggestionWrapper mInstance;
    private List<SuggestItem> mMiuiResults = null;
    private List<SuggestItem> mSearchResults = null;
    private List<SuggestItem> mDefaultSuggest = null;
    /**
     * Holds the text of the latest startQuery call until clearUserInputText resets it.
     */
    public static String sUserInputText = "";
    private SuggestionConfig.SuggestFromType mType = SuggestionConfig.SuggestFromType.ADDRESS_BAR;
    private SuggestionWrapperListener mSuggestionWrapperListener = null;
    private MiuiSuggestionProvider mMiuiSuggestionProvider = null;
    private SearchSuggestionProvider mSearchSuggestionProvider = null;
    /**
     * Upper bound on local items in an ADDRESS_BAR merge.
     */
    private int mLocalSuggestionNum = 4;

    /**
     * Receives entries evicted from mFirstLevelCache; it has no size limit, and an entry whose
     * referent the garbage collector cleared stays as a key but reads as a miss.
     */
    HashMap<CharSequence, SoftReference<SuggestItemArray>> mSecondLevelCache = new HashMap<>();
    /**
     * The third constructor argument true makes this an access-ordered LinkedHashMap, so the
     * eldest entry is the least recently read or written, and each get in getDataFromCache
     * refreshes an entry's position.
     */
    private HashMap<CharSequence, SuggestItemArray> mFirstLevelCache = new LinkedHashMap<CharSequence, SuggestItemArray>(
            15, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<CharSequence, SuggestItemArray> eldest) {
            // Trace: putting the 31st key makes size() 31 > 30, so the eldest entry is copied into
            // the soft map and removed here, leaving 30.
            if (size() > MAX_CAPACITY) {
                mSecondLevelCache.put(eldest.getKey(),
                        new SoftReference<>(
                                eldest.getValue()));
                return true;
            }
            return false;
        }
    };


    /**
     * History counterpart of mSecondLevelCache, emptied by clearHistoryCache and pruned by
     * removeHistoryCache.
     */
    HashMap<CharSequence, SoftReference<SuggestItemArray>> mHistorySecondLevelCache = new HashMap<>();
    /**
     * Same LRU rule as mFirstLevelCache, for local history and bookmark results.
     */
    private HashMap<CharSequence, SuggestItemArray> mHistoryFirstLevelCache = new LinkedHashMap<CharSequence, SuggestItemArray>(
            15, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<CharSequence, SuggestItemArray> eldest) {
            if (size() > MAX_CAPACITY) {
                mHistorySecondLevelCache.put(eldest.getKey(),
                        new SoftReference<>(
                                eldest.getValue()));
                return true;
            }
            return false;
        }
    };

    /**
     * Receives the merged list together with the input text it was built for; it is called from
     * merge on the main looper.
     */
    public interface SuggestionWrapperListener {
        public void onSuggestionDataReadly(List<SuggestItem> result, String userInput);
    }

    /**
     * Runs the provider callbacks' updates, the timeout and every merge on the main thread, in the
     * order they were posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // The server source did not answer within 500 ms, so the merge uses no server list
                // and whatever search and local results are current.
                case MSG_MIUI_TIME_OUT: {
                    Bundle data = (Bundle) msg.obj;
                    long searchId =
                            data.getLong("searchId");

                    CharSequence sequence =
                            data.getCharSequence("sequence");
                    merge(null, mSearchResults,
                            mDefaultSuggest, searchId, sequence);
                } break;
            }
        }
    };

    /**
     * Keeps the application context so the wrapper does not hold on to the caller's context, and
     * registers itself with all three providers so their results return through the onFinish
     * callbacks.
     */
    private SuggestionWrapper(Context context) {
        mContext = context.getApplicationContext();
        mSearchResults = new ArrayList<>();
        mMiuiResults = new ArrayList<>();
        mDefaultSuggest = new ArrayList<>();


        mMiuiSuggestionProvider = MiuiSuggestionProvider.getInstance(context);

        mSearchSuggestionProvider = SearchSuggestionProvider.getInstance(context);

        mSuggestionDataProvider = SearchHistoryDataProvider.getInstance(context) ;

        mMiuiSuggestionProvider.setSuggestionFromServerListener(this);
        mSearchSuggestionProvider.setSearchSuggestionListener(this);
        mSuggestionDataProvider.setSuggestListener(this);
    }

    /**
     * Server results arrive here with the searchId and input they were requested for.
     */
    @Override
    public void onFinishGetDataFromServer(final CharSequence charSequence,
            final long searchId, final List<SuggestItem> suggestItems) {
        if (LogUtil.enable() && suggestItems != null) {
            LogUtil.d(NAME, "onFinishGetDataFromServer : " + charSequence + ", result size is " + suggestItems.size());
        }
        // Cancels the pending timeout first so it cannot deliver a second merge lacking these
        // results.
        mHandler.removeMessages(MSG_MIUI_TIME_OUT);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMiuiResults = suggestItems;
                merge(mMiuiResults, mSearchResults,
                        mDefaultSuggest, searchId, charSequence);
                if (mMiuiResults != null && mMiuiResults.size() > 0) {
                    // Only a non-empty list is cached, so an empty answer is asked for again on
                    // the next identical input.
                    String key = MIUI_SUGGEST_SUFF + String.valueOf(charSequence);
                    putIntoCache(key, new SuggestItemArray(searchId, mMiuiResults));
                }
            }
        });

    }

    /**
     * Search engine results do not touch the timeout, which guards only the server source.
     */
    @Override
    public void onFinishGetDataFromSearchEngine(final CharSequence charSequence, final long searchId,
            final List<SuggestItem> suggestItems) {
        if (LogUtil.enable() && suggestItems != null) {
            LogUtil.d(NAME, "onFinishGetDataFromSearchEngine : " + charSequence + ", result size is "
                    + suggestItems.size());
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSearchResults = suggestItems;
                merge(mMiuiResults, mSearchResults, mDefaultSuggest,
                        searchId, charSequence);
                if (mSearchResults != null && mSearchResults.size() > 0) {
                    String key = SEARCH_SUGGEST_SUFF + String.valueOf(charSequence);;
                    putIntoCache(key, new SuggestItemArray(searchId, mSearchResults));
                }
            }
        });

    }

    /**
     * Local results are stored and cached but not merged here; the next merge picks them up
     * because it reads mDefaultSuggest when its runnable runs.
     */
    @Override
    public void onFinishGetDataFromLocal(final CharSequence charSequence,
            final List<SuggestItem> suggestItems) {
        LogUtil.d(NAME, "onFinishGetDataFromLocal");

		mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDefaultSuggest = suggestItems;
                if (mDefaultSuggest != null && mDefaultSuggest.size() > 0) {
                	String key = HISTORY_BOOKMARK_SUFF + String.valueOf(charSequence);;
                    // Cached with searchId 0, since history results are not tied to one query.
                    putHistoryIntoCache(key, new SuggestItemArray(0, mDefaultSuggest));
                }
            }
        });
    }

    /**
     * Double-checked creation; the context of the first caller decides the providers' context.
     */
    public static SuggestionWrapper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NAME) {
                if (mInstance == null) {
                    mInstance = new SuggestionWrapper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Only one listener is held; setting a new one replaces the old one.
     */
    public void setSuggestionWrapperListener(SuggestionWrapperListener listener) {
        if (mSuggestionWrapperListener != listener) {
            mSuggestionWrapperListener = listener;
        }
    }

    public static void removeSuggestionWrapperListener() {
        if (mInstance != null) {
            mInstance.mSuggestionWrapperListener = null;
        }
    }

    private void notifyDataReady(List<SuggestItem> results, String userInput) {
        if (mSuggestionWrapperListener != null) {
            mSuggestionWrapperListener.onSuggestionDataReadly(results, userInput);
        }
    }

    /**
     * The mode decides whether startQuery consults local history and how merge builds the list.
     */
    public final void setType(SuggestionConfig.SuggestFromType type) {
        if (mType != type) {
            mType = type;
        }
    }

    /**
     * The bundle carries the query's searchId and input to the handler, and removing any earlier
     * pending timeout leaves only the latest query's timeout able to fire.
     */
    private void sendTimeoutMessage(long searchId, CharSequence sequence) {
        Bundle bundle = new Bundle();
        bundle.putLong("searchId", searchId);
        bundle.putCharSequence("sequence", sequence);
        Message msg = Message.obtain();
        msg.what = MSG_MIUI_TIME_OUT;
        msg.obj = bundle;

        mHandler.removeMessages(MSG_MIUI_TIME_OUT);
        mHandler.sendMessageDelayed(msg, DELAY_TIME_OUT);
    }

    /**
     * Queries local history and bookmarks, then the cached or remote
     * suggestions, and merges the results.
     *
     * @param userInputWord
     */
    void startQuery(CharSequence userInputWord) {
        sUserInputText = (String) userInputWord.toString();
        // The timestamp identifies this query through the providers and the cached entries.
        long searchId = System.currentTimeMillis();
        switch (mType) {
            case ADDRESS_BAR:
                // A history cache hit is replayed through onFinishGetDataFromLocal so cached and
                // fresh results take the same path.
                SuggestItemArray itemArray = getHistoryFromCache(HISTORY_BOOKMARK_SUFF + userInputWord);
                if (itemArray == null || itemArray.items == null || itemArray.items.size() == 0) {
                    mSuggestionDataProvider
                            .querySuggestionsByWord(userInputWord);
                } else {
                    onFinishGetDataFromLocal(userInputWord, itemArray.items);
                }
                break;
            case SEARCH_BOX:
            default:
                break;
        }
        // The timeout is armed before the cache checks and cancelled below on a server cache hit
        // or when offline.
        sendTimeoutMessage(searchId, userInputWord);
        SuggestItemArray miuiItemArray = getDataFromCache(MIUI_SUGGEST_SUFF+userInputWord);
        SuggestItemArray searchItemArray = getDataFromCache(SEARCH_SUGGEST_SUFF+userInputWord);

        // 0 means the network is available; bit 2 (value 4) marks the offline case.
        int mask = 0;
        if (!NetworkUtil.hasNetwork(mContext)) {
            mHandler.removeMessages(MSG_MIUI_TIME_OUT);
            mask = (0x1 << 2);
        }

        if (LogUtil.enable()) {
            LogUtil.d(NAME, "start query flag is " + mask);
        }

        switch (mask) {
            case 0: {
                mMiuiResults = null;
                if (miuiItemArray != null) {
                    mMiuiResults = miuiItemArray.items;
                    mHandler.removeMessages(MSG_MIUI_TIME_OUT);
                } else if(userInputWord.length() <= 20){
                    mMiuiSuggestionProvider.startQuerySuggestionFromServer(searchId, userInputWord);
                }

                if (searchItemArray != null) {
                    mSearchResults = searchItemArray.items;
                    // A search cache hit merges at once; a server answer still pending merges
                    // again when it arrives.
                    merge(mMiuiResults, mSearchResults, mDefaultSuggest, searchId, userInputWord);
                }
                else{
                    // A cache hit assigns the cached list itself, so a fresh list replaces the
                    // current one instead of clearing it.
                    mSearchResults = new ArrayList<>();
                    mSearchSuggestionProvider.startQuerySearchSuggestion(searchId, userInputWord);
                }

            } break;
            // no network: merge only what is cached
            case (0x1 << 2): {
                // Offline, only cached server and search lists are merged and no remote query
                // starts, though ADDRESS_BAR mode may already have started a local history query
                // above.
                merge(miuiItemArray == null ? null : miuiItemArray.items,
                        searchItemArray == null ? null : searchItemArray.items,
                        mDefaultSuggest, searchId, userInputWord);
            } break;
        }
    }

    /**
     * Empties both history levels, so the next ADDRESS_BAR query asks the local provider again.
     */
    public void clearHistoryCache() {
        mHistoryFirstLevelCache.clear();
        mHistorySecondLevelCache.clear();
    }

    private void putHistoryIntoCache(String key, SuggestItemArray value) {
        // Stores a copy of the list, so later changes to the source list do not alter the cached
        // entry; the copy constructor leaves searchId at 0.
        value = new SuggestItemArray(value);
        if (!mHistoryFirstLevelCache.containsValue(value)) {
            mHistoryFirstLevelCache.put(key, value);
        }
    }

    /**
     * Removes cached history for each proper prefix of url, e.g. "abc" removes the keys for "a"
     * and "ab" from both history levels.
     */
    void removeHistoryCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (int i = 1; i < url.length(); i++) {
                mHistoryFirstLevelCache.remove(HISTORY_BOOKMARK_SUFF + url.substring(0, i));
                mHistorySecondLevelCache.remove(HISTORY_BOOKMARK_SUFF + url.substring(0, i));
            }
        }
    }

    /**
     * Looks in the LRU level first, then the soft level; a soft hit is returned without being
     * moved back into the first level.
     */
    private SuggestItemArray getHistoryFromCache(CharSequence key) {
        if (mHistoryFirstLevelCache.containsKey(key)) {
            return mHistoryFirstLevelCache.get(key);
        } else if (mHistorySecondLevelCache.containsKey(key)) {
            SoftReference<SuggestItemArray> softReference = mHistorySecondLevelCache.get(key);
            if (softReference.get() != null) {
                return softReference.get();
            }
        }

        return null;
    }

    private void putIntoCache(String key, SuggestItemArray value) {
        // Same copying as putHistoryIntoCache, for server and search results.
        value = new SuggestItemArray(value);
        if (!mFirstLevelCache.containsValue(value)) {
            mFirstLevelCache.put(key, value);
        }
    }

    /**
     * Same two-level lookup as getHistoryFromCache, over the server and search caches.
     */
    private SuggestItemArray getDataFromCache(CharSequence key) {
        if (mFirstLevelCache.containsKey(key)) {
            return mFirstLevelCache.get(key);
        } else if (mSecondLevelCache.containsKey(key)) {
            SoftReference<SuggestItemArray> softReference = mSecondLevelCache.get(key);
            if (softReference.get() != null) {
                return softReference.get();
            }
        }

        return null;
    }

    public static void clearUserInputText() {
        sUserInputText = "";
    }

    private void merge(final List<SuggestItem> miuiSuggestData,
            final List<SuggestItem> searchSuggestData, final List<SuggestItem> localSuggestData,
            final long searchId, final CharSequence userInputWord) {

        // Posting makes the list build after any callback updates already queued on the handler.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                List<SuggestItem> totalDatas = new ArrayList<SuggestItem>();

                // A null or empty input is reported to the listener as "".
                String userInput = TextUtils.isEmpty(userInputWord)?"":userInputWord.toString();

                // Every caller passes mDefaultSuggest; it is read again here because the local
                // results of this input are posted before this runs, after the call was made.
                List<SuggestItem> defaultSuggestions = mDefaultSuggest;
                switch (mType) {
                    case ADDRESS_BAR: {
                        // In ADDRESS_BAR mode the local list must not be null. At most
                        // mLocalSuggestionNum (4) local items are kept, e.g. 7 history hits become
                        // the first 4.
                        int localSuggestSize = defaultSuggestions.size();
                        if (localSuggestSize > mLocalSuggestionNum) {
                            defaultSuggestions = defaultSuggestions.subList(0, mLocalSuggestionNum);
                        }
                        totalDatas.addAll(defaultSuggestions);

                        // add miui suggestion items
                        if (miuiSuggestData != null && miuiSuggestData.size() != 0) {
                            totalDatas.addAll(miuiSuggestData);
                        }

                        // add search suggestion items
                        if (searchSuggestData != null && searchSuggestData.size() > 0) {
                            totalDatas.addAll(searchSuggestData);
                        }

                        // Local items come first, so on a duplicate URL the local entry stays and
                        // the later remote one is dropped.
                        dropTheSameUrlData(totalDatas);
                    }

                        break;
                    // SEARCH_BOX lists server items except those of type "website", then search
                    // items, with no local items and no duplicate removal.
                    case SEARCH_BOX: {
                        int effectiveMiuiSize = 0;
                        // add miui suggestion items
                        if (miuiSuggestData != null) {
                            boolean isFirst = false;
                            for (SuggestItem info : miuiSuggestData) {
                                if ("website".equals(info.type)) {
                                    continue;
                                }

                                if (!isFirst) {
                                    effectiveMiuiSize = 1;
                                    isFirst = true;
                                }
                                totalDatas.add(info);
                            }
                        }
                        // add search suggestion items
                        if (searchSuggestData != null) {
                            totalDatas.addAll(searchSuggestData);
                            searchSuggestData.size();
                        }
                    }break;

                }

                notifyDataReady(totalDatas, userInput);
            }
        });
    }

    /**
     * Removes later items whose URL, or title when the URL is empty, was already seen, keeping the
     * first occurrence; null items and items with neither value are left in place.
     */
    private void dropTheSameUrlData(List<SuggestItem> totalDatas) {
        ArrayList<String> url = new ArrayList<String>();
        Iterator<SuggestItem> iterator = totalDatas.iterator();
        while (iterator.hasNext()) {
            SuggestItem suggestItem = iterator.next();
            if(suggestItem == null) {
                continue;
            }
            String itemUrl = suggestItem.getUrl();
            if(TextUtils.isEmpty(itemUrl)) {
                itemUrl = suggestItem.title;
            }
            if(TextUtils.isEmpty(itemUrl)) {
                continue;
            }
            if(url.contains(itemUrl)){
                iterator.remove();
            } else {
                url.add(itemUrl);
            }
        }
    }

    /**
     * Pairs a result list with the searchId of the query that produced it.
     */
    private class SuggestItemArray {
        public long searchId;
        public List<SuggestItem> items;

        SuggestItemArray(long id, List<SuggestItem> data) {
            searchId = id;
            items = data;
        }

        /**
         * Makes a shallow copy of the item list; searchId keeps its default of 0.
         */
        SuggestItemArray(SuggestItemArray array) {
            items = new ArrayList<>(array.items);
        }
    }




    @KeepAll
    private class SuggestionRule {
        private class Rule {
            public int f;
            public int t;
        }
        public Rule[] r;
        public int l;
    }


}
