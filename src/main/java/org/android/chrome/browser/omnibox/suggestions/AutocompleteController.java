/*
 * Supplies omnibox suggestion lists to an Android Filter-based adapter. Empty input builds a local
 * list (hot words, URL operation, clear-record row, most visited) inside performFiltering and
 * publishes it. Other input starts an asynchronous SuggestionWrapper query, whose answer returns
 * through onSuggestionDataReadly. Both paths end in resetResults, which applies the list to the
 * shared mResults on the UI thread through copyFrom. copyFrom reorders the rows and fires
 * onAutoComplete. Ad visibility callbacks then insert or remove a "trendingapps" row in that same
 * mResults.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import calvovia.common.util.ContextUtils;
import calvovia.common.util.Log;
import calvovia.common.util.LogUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteController implements Filterable,
        SuggestionWrapper.SuggestionWrapperListener,
        TrendingAppsAdsProvider.OnAdsShowChangeListener {
    private static final String TAG = "cr_Autocomplete";
    /**
     * Holds whichever thread first initializes this class, so isUiThreadCurrent only identifies
     * the UI thread if the class is first loaded there.
     */
    private static Thread UI_THREAD = Thread.currentThread();
    /**
     * Receives onAutoComplete from SuggestionResult.autoComplete; the other callbacks are not
     * invoked in this class.
     */
    final CompletionListener mListener;
    /**
     * One instance mutated in place by copyFrom and onAdsShowChanged, so a list obtained from
     * getResults reflects later updates.
     */
    private SuggestionResult mResults;
    private SuggestionConfig.SuggestFromType mType = SuggestionConfig.SuggestFromType.ADDRESS_BAR;
    /**
     * Last constraint sent to SuggestionWrapper; onSuggestionDataReadly compares against it to
     * drop stale answers.
     */
    private String mInputString;
    private Keywords mKeyWords = null;
    private ResetResultAction mResetResultAction;
    /**
     * Read by buildMostVisitedHistory to decide whether an "urloperation" row is added to the
     * empty-input list.
     */
    private boolean showUrlOperationView = false;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected Context mContext = ContextUtils.getApplicationContext();
    public interface CompletionListener {
        void onAutoComplete(String autocompletion);

        void onSearch(String query);

        void onKeyIn(String topItem);

        void onSelect(String url, String uri, String type);
    }

    public AutocompleteController(CompletionListener listener) {
        mListener = listener;
        mResetResultAction = new ResetResultAction();
        mResults = new SuggestionResult();
    }

    @Override
    public Filter getFilter() {
       // Each call returns a new SuggestFilter; all of them share this controller's state.
       return new SuggestFilter();
    }

    @Override
    public void onSuggestionDataReadly(List<SuggestItem> suggestItems, String inputString) {
        // Typing "ab" then "abc" sets mInputString to "abc" first, so a late answer for "ab" is
        // discarded here. While mInputString is still null, every answer is dropped.
        if (!inputString.equals(mInputString))
          return;
        // The wrapped list is not copied; convertItems later clears and refills this same list.
        SuggestionResult result = new SuggestionResult(suggestItems);
        resetResults(result);
    }

    public void startZeroSuggest(String omniboxText, String url, String title,
            boolean focusedFromFakebox) {
    }

    public void startCachedZeroSuggest() {
    }

    public void stop(boolean clear) {
    }

    public void resetSession() {
    }

    public void deleteSuggestion(int position, int type) {
    }

    private final boolean isUiThreadCurrent() {
        return Thread.currentThread() == UI_THREAD;
    }

    /**
     * Hands the result to the shared Runnable, which applies it immediately or posts it to the
     * main looper.
     */
    public void resetResults(SuggestionResult result) {
        mResetResultAction.start(result);
    }

    public List<SuggestItem> getResults() {
        Log.d(TAG, "getResults..");
        // Lazily recreates an empty result so callers never receive null from this method.
        if (mResults == null)
            mResults = new SuggestionResult();
        return mResults.getResult();
    }

    protected class SuggestFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Log.d(TAG, "performFiltering, constraint: " + constraint);
            FilterResults results = new FilterResults();
            // Runs on the Filter's worker thread; the empty-input branch answers synchronously,
            // the other branch answers later through the listener callback.
            if (TextUtils.isEmpty(constraint) && !shouldProcessEmptyQuery()) {
                SuggestionWrapper.clearUserInputText();
                // Resetting to "" makes any in-flight answer for earlier text fail the equality
                // check in onSuggestionDataReadly.
                mInputString = "";
                SuggestionResult result = buildMostVisitedHistory();
                results.count = result.getLineCount();
                results.values = result;

                // Registering here routes later ad visibility changes to onAdsShowChanged, which
                // edits the already published list.
                TrendingAppsAdsProvider.getInstance().filterInvalid().checkNeedShowAd().setOnAdsShowChangeListener(AutocompleteController.this);
                return results;
            }
            else {
                mInputString = constraint.toString();
                SuggestionWrapper.getInstance(mContext).setSuggestionWrapperListener(AutocompleteController.this);
                SuggestionWrapper.getInstance(mContext).setType(mType);
                SuggestionWrapper.getInstance(mContext).startQuery(constraint);
                // Suggestions arrive asynchronously through onSuggestionDataReadly.
                results.count = 1;
                // A null value makes publishResults skip resetResults, so the asynchronous answer
                // alone updates the list.
                results.values = null;
                return results;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The instanceof test also rejects the null values from the query branch.
            if (results.values instanceof SuggestionResult) {
                resetResults((SuggestionResult)results.values);
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return super.convertResultToString(resultValue);
        }

        /**
         * Returning true would send an empty constraint down the query branch instead of building
         * the local list.
         */
        protected boolean shouldProcessEmptyQuery() {
            return false;
        }
    }

    /**
     * Every mutator except setLinecount keeps linecount equal to items.size().
     */
    public class SuggestionResult {
        private List<SuggestItem> items;
        private int linecount;

        private boolean isShowAds = false;

        private boolean isShowUrloperation = false;

        public SuggestionResult() {
            items = new ArrayList<SuggestItem>();
            linecount = 0;
        }

        /**
         * Keeps the caller's list reference; a null list throws from size().
         */
        public SuggestionResult(List<SuggestItem> suggestItems) {
            this.items = suggestItems;
            linecount = this.items.size();
        }

        public List<SuggestItem> getResult() {
            return items;
        }

        public void setResult(List<SuggestItem> suggestItems) {
            this.items = suggestItems;
            linecount = this.items.size();
        }

        public void addItem(SuggestItem suggestItem) {
            Log.d(TAG, "addItem..");
            this.items.add(suggestItem);
            linecount = this.items.size();
        }

        public void addItem(int index, SuggestItem suggestItem) {
            Log.d(TAG, "addItem..");
            this.items.add(index, suggestItem);
            linecount = this.items.size();
        }

        public void removeItem(SuggestItem suggestItem) {
            this.items.remove(suggestItem);
            linecount = this.items.size();
        }

        public int getLineCount() {
            return linecount;
        }

        /**
         * Unlike getLineCount, this reads the list directly and tolerates a null list.
         */
        public int getSize() {
            return items == null ? 0 : items.size();
        }

        public SuggestItem getItem(int position) {
            return items.get(position);
        }

        public void setLinecount(int linecount) {
            this.linecount = linecount;
        }

        public boolean isShowAds() {
            return isShowAds;
        }

        public boolean isShowUrloperation() {
            return isShowUrloperation;
        }

        public void setShowAds(boolean showAds) {
            isShowAds = showAds;
        }

        public void setShowUrloperation(boolean showUrloperation) {
            isShowUrloperation = showUrloperation;
        }

        /**
         * Clears its own list before copying, so the list object handed out by getResults stays
         * the same. convertItems also empties and refills the source result's list.
         */
        public void copyFrom(SuggestionResult result) {
            Log.d(TAG, "copyFrom..");
            this.items.clear();
            if (result != null && result.items != null) {
                this.items.addAll(convertItems(result.items));
            }
            linecount = items.size();
            autoComplete();
        }

        /**
         * Picks the first row, skipping a leading "fastsearch" row, and prefers its subtitle over
         * its title. A value with a scheme is reduced to its host. A value without a scheme passes
         * unchanged. A string URI rejects becomes "" and fires no callback, as does a null host.
         */
        private void autoComplete() {
            if (0 == linecount) {
                return;
            }
            // A lone "fastsearch" row has no following row to complete from.
            if (1 == linecount) {
                if (TextUtils.equals(items.get(0).type, "fastsearch")) {
                    return;
                }
            }
            int firstIndex = TextUtils.equals(items.get(0).type, "fastsearch") ? 1 : 0;
            String url = items.get(firstIndex).subtitle;
            if (TextUtils.isEmpty(url)) {
                url = items.get(firstIndex).title;
            }
            try {
                URI origin = new URI(url);
                if (origin.getScheme() != null) {
                    url = origin.getHost();
                }
            } catch (Exception e) {
                url = "";
            }
            if (!TextUtils.isEmpty(url)) {
                mListener.onAutoComplete(url);
            }
        }

        public void clear() {
            items.clear();
            linecount = 0;
        }

        /**
         * Sorts rows by view type. URL-operation, hot-words and clear-record rows are pulled
         * aside; when several share a type, the last one wins. All other rows are kept in order,
         * capped at ten. The input list is then rebuilt as URL operation, then ad placeholder or
         * hot words, then clear-record header, then regular rows. Example: twelve regular rows
         * plus a hot-words row with ads off give the hot-words row followed by the first ten
         * regular rows.
         */
        private List<SuggestItem> convertItems(List<SuggestItem> suggestItems) {
            List<SuggestItem> results = new ArrayList<>();
            SuggestItem entityItem = null;
            SuggestItem trendingItem = null;
            SuggestItem headerItem = null;
            SuggestionViewFactory factory = SuggestionViewFactory.getInstance();
            for (final SuggestItem item : suggestItems) {
                switch (factory.getViewType(item.type, item.docType, null)) {
                    case SuggestionViewFactory.SUGGESTION_VIEW_URL_OPERATION_TYPE:
                        entityItem = item;
                        break;
                    case SuggestionViewFactory.SUGGESTION_VIEW_HOT_WORDS_TYPE:
                        trendingItem = item;
                        break;
                    case SuggestionViewFactory.SUGGESTION_VIEW_CLEAR_RECORD_TYPE:
                        headerItem = item;
                        break;
                    default:
                        results.add(item);
                        break;
                }
            }
            // Clearing must wait until the loop above finishes iterating this list; results holds
            // the kept rows meanwhile.
            suggestItems.clear();
            if (results.size() > 10) {
                // subList is a view, but addAll below copies its elements into suggestItems.
                results = results.subList(0, 10);
            }
            boolean isShowUrloperation = entityItem != null;
            setShowUrloperation(isShowUrloperation);
            if (isShowUrloperation) {
                suggestItems.add(entityItem);
            }
            boolean showAds = needShowAds();
            boolean trendingClosed = checkAds();


            // When ads are wanted but checkAds is false, neither the ad placeholder nor the
            // hot-words row is added.
            setShowAds(showAds && trendingClosed);
            if (showAds) {
                if (trendingClosed) {
                    SuggestItem trendingSug = new SuggestItem();
                    trendingSug.type = "trendingapps";
                    suggestItems.add(trendingSug);
                }
            } else if (trendingItem != null) {
                suggestItems.add(trendingItem);
            }
            if (headerItem != null){
                suggestItems.add(headerItem);
            }
            suggestItems.addAll(results);
            return suggestItems;
        }
    }

    /**
     * One Runnable is reused, and start overwrites its result. A queued run therefore applies only
     * the latest result.
     */
    private class ResetResultAction implements Runnable {
        private SuggestionResult result;
        public void start(SuggestionResult result) {
            this.result = result;
            // On the UI thread the copy runs inline, so the result is applied before start
            // returns.
            if (isUiThreadCurrent())
                run();
            else {
                // Removing the earlier post first keeps at most one pending copy in the main
                // queue.
                mHandler.removeCallbacks(this);
                mHandler.post(this);
            }
        }

        @Override
        public void run() {
            // copyFrom clears the list before converting, so an exception here can leave mResults
            // empty or partly filled. It is logged only when LogUtil is enabled.
            try {
                mResults.copyFrom(result);
            } catch (Exception e) {
                if (LogUtil.enable()) {
                    LogUtil.d(TAG, "e " + e);
                }
            }
        }
    }

    private void setShowUrlOperationView(boolean isShowUrlOperationView) {
        showUrlOperationView = isShowUrlOperationView;
    }

    public void showUrlOperationView() {
        setShowUrlOperationView(true);
    }

    public void hideUrlOperationView() {
        setShowUrlOperationView(false);
    }

    /**
     * Builds the empty-input list in the order hot words, URL operation, clear record, most
     * visited. The later copyFrom reorders this so the URL-operation row comes first.
     */
    protected SuggestionResult buildMostVisitedHistory() {
        List<SuggestItem> suggestItems = new ArrayList<SuggestItem>();
        // Created once and refreshed from the provider on every call.
        if (mKeyWords == null)
            mKeyWords = new Keywords();
        mKeyWords.buildHotWords();
        if (mKeyWords != null && mKeyWords.getLength() > 0) {
            SuggestItem hotword = new SuggestItem();
            hotword.type = "hotwords";
            suggestItems.add(hotword);
        }
        if (showUrlOperationView) {
            SuggestItem ui = new SuggestItem();
            ui.type = "urloperation";
            suggestItems.add(ui);
        }
        SuggestItem clearItem = new SuggestItem();
        clearItem.type = "clearrecord";
        List<SuggestItem> mostVistedSugItems = MostVisitedDataProvider.getMostVisited(mContext);
        // The clear-record row is added only when there is at least one most-visited entry to
        // clear.
        if (mostVistedSugItems != null && mostVistedSugItems.size() > 0){
            suggestItems.add(clearItem);
            suggestItems.addAll(mostVistedSugItems);
        }
        SuggestionResult results = new SuggestionResult(suggestItems);
        return results;
    }

    private boolean needShowAds() {
        return TrendingAppsAdsProvider.getInstance().isNeedShowAd();
    }

    private boolean checkAds() { return TrendingAppsAdsProvider.getInstance().checkAds(); }

    @Override
    public void onAdsShowChanged(boolean showAds) {
        if (this.mResults == null) {
            return;
        }

        SuggestItem adsSug = null;
        // Closing does nothing unless an ad row is marked shown. The flag is reset only if a
        // "trendingapps" row was actually found.
        if (!showAds) { // close ads view
            if (!this.mResults.isShowAds()) {
                return;
            }

            for (SuggestItem item : this.mResults.getResult()) {
                if (TextUtils.equals(item.type, "trendingapps")) {
                    adsSug = item;
                    break;
                }
            }
            if (adsSug != null) {
                mResults.removeItem(adsSug);
                mResults.setShowAds(false);
            }
        } else { // open ads view
            if (this.mResults.isShowAds()) {
                return;
            }
            // Matches the order convertItems builds. For a list starting with an "urloperation"
            // row, the ad goes to index 1, otherwise it goes to the top.
            int index = this.mResults.isShowUrloperation() ? 1 : 0;
            SuggestItem item = new SuggestItem();
            item.type = "trendingapps";
            this.mResults.addItem(index, item);
            this.mResults.setShowAds(true);
        }
    }

    /**
     * Caches keyword data copied from HomepageKeywordsProvider by buildHotWords, plus a paging
     * window given by keywordsIndex and curKeywordsNum.
     */
    public class Keywords {
        private HomepageKeywordsProvider.Keyword[] keywords;
        private HomepageKeywordsProvider.Keyword[] topKeywords;
        private int pageRow;
        private int keywordsIndex;
        private int curKeywordsNum;
        private boolean isKeywordShownAnalyticsEnabled;
        private boolean isKeywordClickAnalyticsEnabled;
        private boolean isShownAnalytics;

        public Keywords() {
            keywords = null;
            topKeywords = null;
            keywordsIndex = 0;
            curKeywordsNum = 0;
            pageRow = 0;
        }

        public void updateHotWords() {
            if (keywords != null && keywords.length > 0) {
                // Moves the window past the keywords just shown, wrapping around. With ten
                // keywords, index 8 and four shown, the new index is (8 + 4) % 10 = 2. An empty or
                // missing keyword array leaves everything unchanged.
                keywordsIndex = (keywordsIndex + curKeywordsNum) % keywords.length;
                curKeywordsNum = 0;
                isShownAnalytics = false;
            }
        }

        public void buildHotWords() {
            HomepageKeywordsProvider provider = HomepageKeywordsProvider.getInstance(mContext, false);
            keywords = provider.getKeywords();
            topKeywords = provider.getTopKeywords();
            pageRow = provider.getPageRow();
            isKeywordShownAnalyticsEnabled = provider.isKeywordShownAnalyticsEnabled();
            isKeywordClickAnalyticsEnabled = provider.isKeywordClickAnalyticsEnabled();
        }

        /**
         * Returns null when no keywords are loaded. Otherwise i must lie in 0..length-1.
         */
        public HomepageKeywordsProvider.Keyword getKeywordAt(int i) {
            HomepageKeywordsProvider.Keyword result = null;
            if (keywords != null && keywords.length > 0)
                result = keywords[i];
            return result;
        }

        public boolean isKeywordShownAnalyticsEnabled() {
            return isKeywordShownAnalyticsEnabled;
        }

        public boolean isKeywordClickAnalyticsEnabled() {
            return isKeywordClickAnalyticsEnabled;
        }

        public int getKeyWordsPageRow() {
            return pageRow;
        }

        public void setKeyWordsIndex(int keywordsIndex) {
            this.keywordsIndex = keywordsIndex;
        }

        public void setCurKeyWordsNum(int curKeywordsNum) {
            this.curKeywordsNum = curKeywordsNum;
        }

        public int getKeyWordsIndex() {
            return keywordsIndex;
        }

        public int getCurKeyWordsNum() {
            return curKeywordsNum;
        }

        public HomepageKeywordsProvider.Keyword[] getTopKeywords() {
            return topKeywords;
        }

        public boolean isShownAnalytics() {
            return isShownAnalytics;
        }

        public void setShownAnalytics(boolean shownAnalytics) {
            isShownAnalytics = shownAnalytics;
        }

        /**
         * Zero before buildHotWords has loaded keywords or when the provider returned none.
         * buildMostVisitedHistory uses this to decide whether to add the hot-words row.
         */
        public int getLength() {
            if (keywords == null)
                return 0;
            return keywords.length;
        }
    }
}
