package org.android.chrome.browser.omnibox.suggestions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Filter;
import android.widget.ListAdapter;

import com.happy.browser.R;

import calvovia.common.util.LogUtil;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.report.ReportConstants;
import calvovia.common2.utils.UrlUtils;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.chrome.browser.fastsearch.FastSearchDataProvider;
import org.android.chrome.browser.omnibox.UrlBar;
import org.android.chrome.browser.omnibox.UrlBarEditingTextStateProvider;
import org.android.chrome.browser.search.DefaultSearchEnginesUtil;
import org.android.chrome.browser.toolbar.ToolbarDataProvider;
import org.android.chrome.browser.util.KeyNavigationUtil;
import org.android.ui.UiUtils;

/**
 * "Glue" class that implements the interactions between the autocomplete auxiliary classes such
 * that later they are not embedded into the {@link UrlBar}.
 */
public class AutocompleteCoordinator implements UrlBar.UrlTextChangeListener, Filter.FilterListener{

    /** The dropdown list containing omnibox suggestions */
    private OmniboxSuggestionsList mSuggestionList;

    /**
     * Interface between {@link AutocompleteCoordinator} and the rest of the toolbar.
     */
    public interface AutocompleteDelegate {

        /**
         * Triggers loading of a query.
         * @param query  A query to be searched for.
         * @param type The load type.
         * @param id An identifier or timestamp associated with the load.
         */
        void loadUrl(String query, int type, long id);

        /**
         * The text in the omnibox has changed, and autocomplete suggestions need to be updated.
         * @param url  The text for which suggestions should be retrieved.
         */
        void onSuggestionsChanged(String url);

        /** Returns whether the URL bar has focus. */
        boolean isUrlBarFocused();

        /** Returns true if the URL bar is focused in an unedited state. */
        boolean isHighlightedState();

        /** Hides the keyboard if it is currently visible. */
        void hideKeyboard();

        /**
         * Did we focus the URL bar from the fake Search Box?
         */
        boolean didFocusUrlFromFakebox();

        /**
         * Whether url focus change is in progress, or just {@link UrlBar#isFocused()}.
         */
        boolean isUrlFocusChangeInProgress();

        /** The user did something that should result in taking them out of overlay mode. */
        void onDismiss();

        /**
         * The suggestions have been hidden. Does not fire if no suggestions were showing
         * when they are hidden.
         */
        void onSuggestionsHidden();

        void onUrlTextChanged();

        void setOmniboxEditingText(String text);

        void onAction(String when, String type, String extra);
    }

    // Delay before requesting suggestions after the text changes.
    private static final long OMNIBOX_SUGGESTION_START_DELAY_MS = 30;

    private static final String TAG = "cr_Autocomplete";
    public static final String TYPED = "browser-type"; 
    public static final String SUGGESTED = "browser-suggest";
    public static final String SEARCH = "browser-search";
    public static final String SEARCH_BAR = "browser-search-bar";
    public static final String SEARCH_NOTIFICATION_BAR = "browser-search-notification-bar";
    public static final String SEARCH_BOOTTOM = "browser-search-bottom";
    public static final String INPUT_SEARCH_WORD = "browser_input_search_word";
    public static final String SEARCH_HISTORY = "509964hd9-hdaj30-7e38-90il-fejdw5uf45e25";

    /*
     * Constants for the origin of a search.
     */
    public static final int SEARCH_NONE = 0x1;
    public static final int ADDRESSBAR_FLAG = 0x2;
    public static final int SEARCHBAR_FLAG = 0x4;
    public static final int SEARCHBAR_BOTTOM_FLAG = 0x8;
    protected int mSearchFromFlag = SEARCH_NONE;

    private DeferredOnSelectionRunnable mDeferredOnSelection;

    private final ViewGroup mParent;
    private final Context mContext;
    private final UrlBarEditingTextStateProvider mUrlBarEditingTextProvider;

    // List of runnable that have been deferred until native code has been initialized.
    private final List<Runnable> mDeferredNativeRunnables = new ArrayList<>();

    private final AutocompleteDelegate mDelegate;
    private final OmniboxSuggestionsList.OmniboxSuggestionListEmbedder mSuggestionListEmbedder;
    private boolean mNativeInitialized;

    // Tracking which elements of the Omnibox are visible.
    private boolean mSuggestionsShown;
    private boolean mSuggestionModalShown;

    // Parent for the suggestions list view and omnibox indicators.
    private ViewGroup mOmniboxResultsContainer;

    /**
     * The timestamp (using {@link SystemClock#elapsedRealtime}) at which the current omnibox
     * edit session started, or -1 if none.
     */
    private long mNewOmniboxEditSessionTimestamp = -1;

    private ToolbarDataProvider mToolbarDataProvider;

    private boolean mShowCachedZeroSuggestResults;

    private boolean mIgnoreOmniboxItemSelection = true;
    private boolean mHasStartedNewOmniboxEditSession;
    private String mUrlTextAfterSuggestionsReceived;

    /**
     * Handler bound to the thread that builds this coordinator. The data-set observer posts its
     * container updates here so they run on a later turn of the message loop, not inside the
     * adapter's change notification.
     */
    private Handler mHandler = new Handler();
    private Runnable mRequestSuggestions;
    private Runnable mShowSuggestions;
    private boolean mPopupCanBeUpdated = true;
    private boolean mShouldPreventOmniboxAutocomplete;

    /**
     * Manages the interface between the autocomplete system and the filtering and selecting UI.
     */
    private SuggestionAdapter mSuggestionListAdapter;

    private PopupDataSetObserver mObserver;

    /**
     * The Filter of the suggestion adapter.
     */
    private Filter mFilter;

    /**
     * Registered on the suggestion adapter. It holds the coordinator only weakly, so the
     * registration alone does not keep the coordinator alive. Each change posts one update that
     * reads the adapter count when it runs.
     */
    private static class PopupDataSetObserver extends DataSetObserver {

        private final WeakReference<AutocompleteCoordinator> mViewReference;

        private PopupDataSetObserver(AutocompleteCoordinator view) {
            mViewReference = new WeakReference<>(view);
        }

        @Override
        public void onChanged() {
            AutocompleteCoordinator view = mViewReference.get();
            if (view == null || view.mSuggestionListAdapter == null) return;
            view.mHandler.post(updateRunnable);
        }

		private final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                AutocompleteCoordinator view = mViewReference.get();
                if (view == null) return;
                final ListAdapter adapter = view.mSuggestionListAdapter;
                // The adapter can be replaced or cleared between posting and running, so it is
                // read again here.
                if (adapter == null) return;
                view.updateOmniboxResultsContainer(adapter.getCount());
            }
        };
        
    }

    public AutocompleteCoordinator(ViewGroup parent, AutocompleteDelegate delegate,
            OmniboxSuggestionsList.OmniboxSuggestionListEmbedder suggestionListEmbedder,
            UrlBarEditingTextStateProvider urlBarEditingTextProvider) {
        mParent = parent;
        mContext = parent.getContext();
        mDelegate = delegate;
        mSuggestionListEmbedder = suggestionListEmbedder;
        mUrlBarEditingTextProvider = urlBarEditingTextProvider;
        SuggestionAdapter.CompletionListener listener = new SuggestionAdapter.CompletionListener(){
            public void onSelect(String value, String extra, String type) {
                finishInput(value, type, SUGGESTED);
            }

            public void onSearch(String value) {

            }

            public void onKeyIn(String key) {
                mDelegate.setOmniboxEditingText(key);
            }

            public void onAutoComplete(String complete) {
                mDelegate.onSuggestionsChanged(complete);
            }
        };

        setAdapter(new SuggestionAdapter(mContext, listener));
    }

    /**
     * One observer is created and reused. It is unregistered from the old adapter before the
     * switch so the old adapter stops driving this popup. Passing null clears the filter, and
     * filtering then does nothing.
     */
    public void setAdapter(SuggestionAdapter adapter){
        if (mObserver == null) {
            mObserver = new PopupDataSetObserver(this);
        } else if (mSuggestionListAdapter != null) {
            mSuggestionListAdapter.unregisterDataSetObserver(mObserver);
        }
        mSuggestionListAdapter = adapter;
        if (mSuggestionListAdapter != null) {
            mFilter = mSuggestionListAdapter.getFilter();
            adapter.registerDataSetObserver(mObserver);
            mSuggestionListAdapter.setWindowVisibleHeightListener(new SuggestionView.WindowVisibleHeightChangeListener() {
                @Override
                public int getWindowVisibleHeight() {
                    // Bottom edge of the visible display frame in window coordinates. With a 1920
                    // px tall window and an 800 px soft keyboard it comes out near 1120, so the
                    // suggestions can size themselves above the keyboard.
                    Rect rect = new Rect();
                    mSuggestionListEmbedder.getWindowDelegate().
                            getWindowVisibleDisplayFrame(rect);
                    return rect.bottom;
                }
            });
            mSuggestionListAdapter.setOnFastSearchClickListener(new FastSearchView.
                    OnFastSearchClickListener(){
                @Override
                public void onFastSearchClick(View view){
                    hideSuggestions();
                    FastSearchDataProvider.FastSearchItem fastSearch =
                            (FastSearchDataProvider.FastSearchItem)view.getTag();
                    // Uses the typed text without the inline completion. Every "{searchTerms}" in
                    // the rule is replaced with its encoded form; for example, the rule
                    // "s?q={searchTerms}" with "cat" gives "s?q=cat".
                    String searchWord = mUrlBarEditingTextProvider.getTextWithoutAutocomplete();
                    String url = fastSearch.rule.replace("{searchTerms}", Uri.encode(searchWord));
                    finishInput(url, null, AutocompleteCoordinator.TYPED);

                    String searchEngine = fastSearch.title;
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("search_word", searchWord);
                    data.put("searchengine", searchEngine);
                    BrowserReportUtils.report("quick_search",data);
                }
            });
        } else {
            mFilter = null;
        }
    }

    public SuggestionAdapter getAdapter(){
        return mSuggestionListAdapter;
    }

    /**
     * Filtering runs asynchronously and reports back through onFilterComplete. With no filter the
     * request is dropped.
     */
    private void performFiltering(CharSequence constraint, int preloadMode) {
        if (mFilter == null) return;
        mFilter.filter(constraint, this);
    }

    public boolean enoughToFilter(){
        return true;
    }

    @Override
    public void onFilterComplete(int count){
        updateOmniboxResultsContainer(count);
    }

    public int getSuggestionCount(){
        return 0;
    }

    public boolean isAlwaysVisible(){
        return true;
    }

    public void markPopupCanBeUpdated(){
        mPopupCanBeUpdated = true;
    }

    /**
     * Shows the list only while both the URL bar and the window have focus. If the window has lost
     * focus, focus is cleared from the parent instead. While isAlwaysVisible returns true the
     * first branch is always taken, even for a count of 0, so the hide branch is not reached.
     */
    private void updateOmniboxResultsContainer(int count) {
        if (mShouldPreventOmniboxAutocomplete) return;
        if (mParent.getWindowVisibility() == View.GONE) return;

        boolean visible = isAlwaysVisible();
        if ((count > 0 || visible) && enoughToFilter()) {
            if (mDelegate.isUrlBarFocused() && mParent.hasWindowFocus()) {
                if(mPopupCanBeUpdated) {
                    showSuggestions();
                }
            } else if (!mParent.hasWindowFocus()) {
                mParent.clearFocus();
            }
        } else if (!visible && isSuggestionsListShown()) {
            hideSuggestions();
            // Hiding re-arms the popup so the next result can show it again.
            mPopupCanBeUpdated = true;
        }
    }

    public void setShowCachedZeroSuggestResults(boolean showCachedRequest) {
    }

    /**
     * Show cached results of ZeroSuggest immediately if available.
     */
    public void showCachedZeroSuggestResultsIfAvailable() {}

    /**
     * Sets the tool bar data provider for the toolbar.
     * @param toolbarDataProvider Provider of toolbar data.
     */
    public void setToolbarDataProvider(ToolbarDataProvider toolbarDataProvider) {
        mToolbarDataProvider = toolbarDataProvider;
    }

    /**
     * Sets whether autocomplete requests and suggestion updates should be suppressed.
     */
    public void setShouldPreventOmniboxAutocomplete(boolean shouldPreventAutocomplete) {
        mShouldPreventOmniboxAutocomplete = shouldPreventAutocomplete;
    }

    /**
     * Called when native has loaded.
     */
    public void onNativeInitialized() {
        // The flag is set before posting so the deferred work sees native as ready. Runnables are
        // posted in the order added, not run inline, and the list is cleared so each runs once.
        mNativeInitialized = true;
        for (Runnable deferredRunnable : mDeferredNativeRunnables) {
            mParent.post(deferredRunnable);
        }
        mDeferredNativeRunnables.clear();
    }

    /**
     * @return True if the suggestions list is being shown.
     */
    public boolean isSuggestionsListShown() {
        return mSuggestionsShown;
    }

    /**
     * @return True if the suggestions list is being shown as a modal dialog.
     */
    public boolean isSuggestionModalShown() {
        return mSuggestionModalShown;
    }

    /**
     * @return The container for search result suggestions.
     */
    public View getSuggestionContainerView() {
        return mOmniboxResultsContainer;
    }

    private static abstract class DeferredOnSelectionRunnable implements Runnable {
        protected final int mPosition;
        protected boolean mShouldLog;

        public DeferredOnSelectionRunnable(int position) {
            mPosition = position;
        }

        public void setShouldLog(boolean log) {
            mShouldLog = log;
        }

        public boolean shouldLog() {
            return mShouldLog;
        }
    }

    /**
     * Lazy and idempotent. The container is inflated first because showing the list adds it to
     * that container. The list starts GONE so the first show sees it as hidden and attaches it.
     */
    private void initSuggestionList() {
        if (mSuggestionList != null) return;
        mSuggestionList = new OmniboxSuggestionsList(mContext, mSuggestionListEmbedder);

        initOmniboxResultsContainer();
        mSuggestionList.setVisibility(View.GONE);
        mSuggestionList.setAdapter(mSuggestionListAdapter);
        mSuggestionList.setClipToPadding(false);
    }

    private void setSuggestionsListVisibility(boolean visible) {
        // The flag is updated even before the list exists, so isSuggestionsListShown reports the
        // requested state.
        if (mSuggestionsShown == visible) return;
        mSuggestionsShown = visible;

        if (mSuggestionList != null) {
            boolean showingList = mSuggestionList.getVisibility() == View.VISIBLE;

            if (visible && !showingList) {
                // Selection changes are ignored again each time the list opens, until key
                // navigation moves the selection.
                mIgnoreOmniboxItemSelection = true;
                // Hiding detaches the list from its parent, so it has to be re-attached before it
                // is shown.
                if (mSuggestionList.getParent() == null) {
                    mOmniboxResultsContainer.addView(mSuggestionList);
                }
                mSuggestionList.show();
                updateSuggestionListLayoutDirection();
            } else if (!visible && showingList) {
                mSuggestionList.setVisibility(View.GONE);
                UiUtils.removeViewFromParent(mSuggestionList);
            }
        }

        maybeShowOmniboxResultsContainer();
    }

    public void updateSuggestionListLayoutDirection() {}

    /**
     * A ViewStub can be inflated only once and leaves the hierarchy after inflating, so the null
     * check must stay ahead of the lookup.
     */
    private void initOmniboxResultsContainer() {
        if (mOmniboxResultsContainer != null) return;

        ViewStub stub = (ViewStub) mParent.getRootView()
                .findViewById(R.id.omnibox_results_container_stub);
        mOmniboxResultsContainer = (ViewGroup) stub.inflate();

        mOmniboxResultsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the background outside the suggestions dismisses the omnibox.
                mDelegate.onDismiss();
            }
        });
    }

    /**
     * Show omnibox results container, if needed.
     */
    public void maybeShowOmniboxResultsContainer() {
        // The container is hidden only when neither the list is shown nor the URL bar is focused.
        if (!isSuggestionsListShown() && !mDelegate.isUrlBarFocused()) {
            updateOmniboxResultsContainerVisibility(false);
        } else {
            initOmniboxResultsContainer();
            updateOmniboxResultsContainerVisibility(true);
        }
    }

    /**
     * Show or hide omnibox results container.
     */
    public void updateOmniboxResultsContainerVisibility(boolean visible) {
        if (mOmniboxResultsContainer == null) return;

        // Only update visibility if it has changed.
        if ((mOmniboxResultsContainer.getVisibility() == View.VISIBLE) == visible) return;

        if (visible) {
            mOmniboxResultsContainer.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the container keeps its layout space.
            mOmniboxResultsContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void clearSuggestions(final boolean notifyAutocomplete) {
    }

    /**
     * Handles key navigation in the suggestion list and the enter key in the omnibox.
     * @return True if the event was consumed.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Moving down past the last item is consumed without moving. With 3 items and item 2
        // selected, 2 < 2 fails and the key is swallowed; with 0 items, -1 < -1 fails the same
        // way. The first move down from no selection lands on item 0.
        if (KeyNavigationUtil.isGoDown(event) && mSuggestionList != null
                && mSuggestionList.isShown()) {
            int numItems = mSuggestionListAdapter.getCount();
            if (mSuggestionList.getSelectedItemPosition() < numItems - 1) {
                if (numItems > 0) mIgnoreOmniboxItemSelection = false;
                if (mSuggestionList.getSelectedItemPosition() == -1) {
                    boolean success = mSuggestionList.onKeyDown(keyCode, event);
                    mSuggestionList.setSelection(0);
                    return success;
                } else {
                    boolean result = mSuggestionList.onKeyDown(keyCode, event);
                    return result;
                }
            }
            return true;
        } else if (KeyNavigationUtil.isGoUp(event) && mSuggestionList != null
                && mSuggestionList.isShown()) {
            if (mSuggestionList.getSelectedItemPosition()!= 0
                    && mSuggestionListAdapter.getCount() > 0) {
                mIgnoreOmniboxItemSelection = false;
            }
            return mSuggestionList.onKeyDown(keyCode, event);
        } else if (KeyNavigationUtil.isGoRight(event) && mSuggestionList != null
                && mSuggestionList.isShown()
                && mSuggestionList.getSelectedItemPosition() != -1) {
            SuggestItem item = mSuggestionListAdapter.getItem(
                    mSuggestionList.getSelectedItemPosition());
            if(item != null){
                mDelegate.setOmniboxEditingText(item.getUrl());
                onTextChangedForAutocomplete();
                mSuggestionList.setSelection(0);
            }
            return true;
        } else if (KeyNavigationUtil.isEnter(event) && mParent.getVisibility() == View.VISIBLE) {

            mDelegate.hideKeyboard();
            // Takes the text including the inline completion, so Enter accepts the completion.
            // Before native is ready the load is queued, but the search is reported right away.
            final String urlText = mUrlBarEditingTextProvider.getTextWithAutocomplete();
            if (mNativeInitialized) {
            	finishInput(urlText, null, TYPED);
            } else {
                mDeferredNativeRunnables.add(new Runnable() {
                    @Override
                    public void run() {
                        finishInput(urlText, null, TYPED);
                    }
                });
            }

            reportSearch(urlText);

            return true;
        } 
        return false;
    }

    private void reportSearch(String word){
        Map<String, String> data = new HashMap<String, String>();
        data.put("used_searchengine", DefaultSearchEnginesUtil.getInstance(mContext).
                getReportSearchEngine());
        data.put("search_position", ReportConstants.getSearchPosition());
        data.put("search_method", ReportConstants.getSearchMethod());
        data.put("search_word", word);
        BrowserReportUtils.report("search", data);
    }

    /** {@inheritDoc} */
    @Override
    public void onTextChangedForAutocomplete() {
        Log.w(TAG, "onTextChangedForAutocomplete");
        // While suppressed nothing happens, and the delegate is not told of the change either.
        if (mShouldPreventOmniboxAutocomplete) return;
        // Cancels the previous pending request, so quick typing within the start delay sends one
        // query. Typing "a", "b", "c" inside 30 ms queries only "abc".
        cancelPendingAutocompleteStart();

        // An edit session starts once, after native is ready. It ends when zero suggest starts or
        // when focus is lost.
        if (!mHasStartedNewOmniboxEditSession && mNativeInitialized) {
            mNewOmniboxEditSessionTimestamp = SystemClock.elapsedRealtime();
            mHasStartedNewOmniboxEditSession = true;
        }

        if (!mParent.isInTouchMode() && mSuggestionList != null)
            mSuggestionList.setSelection(0);
        stopAutocomplete(false);

        // If the text is empty, skip requesting auto complete results, and just start zero suggest
        // which would asynchronously display its own results when it completes.
        if (TextUtils.isEmpty(mUrlBarEditingTextProvider.getTextWithoutAutocomplete())){
            Log.w(TAG, "onTextChangedForAutocomplete: url is empty");
            startZeroSuggest();
        } else {
            mRequestSuggestions = new Runnable() {
                @Override
                public void run() {
                    // Reads the text when the request runs, not when it is posted, so it reflects
                    // the latest edit.
                    String url = mUrlBarEditingTextProvider.getTextWithoutAutocomplete();

                    mUrlBarEditingTextProvider.shouldAutocomplete();

                    // Cleared before any early return so cancelPendingAutocompleteStart does not
                    // try to remove a runnable that has already run.
                    mRequestSuggestions = null;

                    // Requires setToolbarDataProvider to have been called before the first request
                    // runs.
                    if (!mToolbarDataProvider.hasTab()) {
                        Log.w(TAG, "onTextChangedForAutocomplete: no tab");
                        return;
                    }

                    if (mUrlBarEditingTextProvider.getSelectionStart()
                            == mUrlBarEditingTextProvider.getSelectionEnd()) {
                        mUrlBarEditingTextProvider.getSelectionStart();
                    }

                    // When the URL bar is focused but unedited, zero suggest is shown instead of
                    // matches for the text.
                    if (mDelegate.isHighlightedState()) {
                        startZeroSuggest();
                    } else {
                        startAutocompleteForQuery(url);
                    }

                }
            };

            // Before native is ready the request is queued and later posted without the delay.
            if (mNativeInitialized) {
                mParent.postDelayed(mRequestSuggestions, OMNIBOX_SUGGESTION_START_DELAY_MS);
            } else {
                mDeferredNativeRunnables.add(mRequestSuggestions);
            }
        }

        mDelegate.onUrlTextChanged();
    }

    /**
     * Hides the suggestions and hands the entered text to the delegate.
     * @param initUrl The entered url or search text.
     * @param suggestionStatus Extra information about the selected suggestion, may be null.
     * @param suggestionTrigger How the input was made.
     */
    public void finishInput(String initUrl, String suggestionStatus, String suggestionTrigger) {
		// Suggestions and the keyboard are hidden before any branch, including those that return
		// early.
		String url = initUrl;

        boolean empty = TextUtils.isEmpty(url);

        hideSuggestions();
        mDelegate.hideKeyboard();
        if(empty){
            mDelegate.onDismiss();
        }else{
            // Handle wtai urls.
            if (url.startsWith("wtai://wp/")) {
                if(url.startsWith("wtai://wp/mc;")) {
                    // Start a call to the number after the prefix.
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(
                            "tel:"+url.
                                    substring("wtai://wp/mc;".length())));
                    mContext.startActivity(intent);
                    return;
                }else if(url.startsWith("wtai://wp/sd;") || url.startsWith("wtai://wp/ap;")){
                    return;
                }
            }else if (url.startsWith("rtsp://")) {
                Intent intent;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    if (LogUtil.enable())
                        LogUtil.w("Browser", "Bad rtsp URI " + url + ": "+ e.getMessage());
                    return;
                }
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component lets intent resolution pick the handler rather than any
                // component named in the URI. The cast below requires mContext to be an Activity.
                intent.setComponent(null);
                try {
                    ((Activity) mContext).startActivityIfNeeded(intent, -1);
                    return;
                } catch (ActivityNotFoundException ex) {
                    // ignore the error. If no application can handle the URL,
                    // eg about:blank, assume the browser can handle it.
                }
            }
            // In incognito, search text is turned into a search URL. If that gives null, input
            // ends with nothing loaded.
            if(mToolbarDataProvider.isIncognito()) {
                if(UrlUtils.isSearch(url)){
                    url = UrlUtils.composeSearchUrl(url);
                    if(url == null){
                        return;//url isn't legal
                    }
                }
            }
            mDelegate.onAction(url, suggestionStatus, suggestionTrigger);
        }
    }

    /**
     * Called to start autocomplete with an empty query and the current URL.
     */
    public void startZeroSuggest() {
        // Without window focus nothing changes, and the edit session is not reset either.
        if (!mParent.hasWindowFocus()) return;

        mHasStartedNewOmniboxEditSession = false;
        mNewOmniboxEditSessionTimestamp = -1;
        if (mNativeInitialized && mDelegate.isUrlBarFocused()) {
            performFiltering("", 0);
        }
    }

    public void updateVisualsForState(boolean showModeChanged) {
        if (mSuggestionList != null) {
            mSuggestionList.refreshPopupBackground();
        }
    }

    /**
     * Clears the omnibox suggestions popup.
     */
    public void hideSuggestions() {
        // Cancels a pending delayed show so it cannot reopen the list after this hide.
        if (mShowSuggestions != null) mParent.removeCallbacks(mShowSuggestions);

        stopAutocomplete(true);

        setSuggestionsListVisibility(false);
        clearSuggestions(true);
    }

    /**
     * Called to show the omnibox suggestions popup.
     */
    public void showSuggestions() {
        // The list is created on first show.
        initSuggestionList();

        // Cancel any pending show.
        if (mShowSuggestions != null) mParent.removeCallbacks(mShowSuggestions);

        // Show the suggestion list by default.
        mShowSuggestions = new Runnable() {
            @Override
            public void run() {
                setSuggestionsListVisibility(true);
                mShowSuggestions = null;
            }
        };
        // Show immediately unless a url focus change is in progress, in which case
        // post a delayed action that will do it.
        if (!mDelegate.isUrlFocusChangeInProgress()) {
            mShowSuggestions.run();
        } else {
            mParent.postDelayed(mShowSuggestions,   250);
        }
    }

    /**
     * Stop any in progress autocomplete queries.
     * @param clearResults Currently unused.
     */
    public void stopAutocomplete(boolean clearResults) {
        cancelPendingAutocompleteStart();
    }

    /**
     * Cancels any pending autocomplete activity.
     */
    @VisibleForTesting
    public void cancelPendingAutocompleteStart() {
        if (mRequestSuggestions != null) {
            // A pending request is either queued for native init or posted to the view. It is
            // dropped from the list if it is there, otherwise removed from the view's callbacks.
            if (!mDeferredNativeRunnables.remove(mRequestSuggestions)) {
                mParent.removeCallbacks(mRequestSuggestions);
            }
            mRequestSuggestions = null;
        }
    }

    /**
     * Begins an autocomplete query for a specific string.  The string is interpreted as if the
     * user had typed it manually and all autocompletions/suggestions should be based on that.
     * @param query The query to start the search based on.
     */
    public void startAutocompleteForQuery(String query) {
        // A pending delayed request must not run after this explicit query.
        stopAutocomplete(false);
        performFiltering(query, 0);
    }

    /**
     * To be called when the URL is focused or unfocused.
     */
    public void onUrlFocusChanged(boolean hasFocus) {
        // Losing focus ends the edit session. The zero suggest call below still runs but only
        // filters while the URL bar is focused.
        if (!hasFocus) {
            mHasStartedNewOmniboxEditSession = false;
            mNewOmniboxEditSessionTimestamp = -1;
            hideSuggestions();
        }

        if (mNativeInitialized) {
            startZeroSuggest();
        } else {
            // The text is checked when the runnable runs after native init, so text typed in the
            // meantime prevents zero suggest.
            mDeferredNativeRunnables.add(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(mUrlBarEditingTextProvider.getTextWithAutocomplete())) {
                        startZeroSuggest();
                    }
                }
            });
        }
    }

    public void updateNightMode(boolean isNightMode){
        if(mSuggestionListAdapter != null) {
            mSuggestionListAdapter.updateNightMode(isNightMode);
        }
        if(mSuggestionList != null) {
            mSuggestionList.updateNightMode(isNightMode);
        }
    }

    private void findMatchAndLoadUrl(String url, long focusTimeMs) {

    }
}
