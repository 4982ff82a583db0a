package org.android.chrome.browser.omnibox;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.utils.UrlUtils;

import org.android.chrome.browser.omnibox.suggestions.AutocompleteCoordinator;
import org.android.chrome.browser.omnibox.suggestions.MostVisitedDataProvider;
import org.android.chrome.browser.omnibox.suggestions.OmniboxSuggestionsList;
import org.android.chrome.browser.omnibox.suggestions.SearchHistoryDataProvider;
import org.android.chrome.browser.omnibox.view.AnimatorButton;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.toolbar.ToolbarDataProvider;
import org.android.chrome.browser.util.UrlUtilities;
import org.android.content_public.browser.LoadUrlParams;

/**
 * The address bar: the edit field with its icons and buttons (layout location_bar), joined to the
 * suggestion list through AutocompleteCoordinator. What the user enters is opened in the current
 * tab, as a URL or as a search on the current engine.
 */
public class LocationBarLayout extends FrameLayout implements LocationBar, View.OnClickListener,
        AutocompleteCoordinator.AutocompleteDelegate,
        OmniboxSuggestionsList.OmniboxSuggestionListEmbedder {

    /**
     * A window whose visible part is this much shorter than the screen has a keyboard over it.
     */
    private static final float KEYBOARD_HEIGHT_RATIO = 0.15f;

    protected UrlBar mUrlBar;
    protected UrlBarEditingTextStateProvider mUrlCoordinator;
    protected AnimatorButton mRightButton;
    protected ImageView mSearchIcon;
    protected ImageView mFaviAndLockIcon;
    protected ImageView mDeleteButton;
    protected ImageView mReaderButton;
    protected AutocompleteCoordinator mAutocompleteCoordinator;
    protected ToolbarDataProvider mToolbarDataProvider;

    private boolean mNativeLibraryReady;
    /**
     * A site typed into the bar whose search-history row still waits for the page title.
     */
    private String mTitleInput;

    public LocationBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.location_bar, this);
        mUrlBar = (UrlBar) findViewById(R.id.url_bar);
        mUrlCoordinator = mUrlBar;
        mRightButton = (AnimatorButton) findViewById(R.id.right_button);
        mSearchIcon = (ImageView) findViewById(R.id.search_icon);
        mFaviAndLockIcon = (ImageView) findViewById(R.id.favi_lock_icon);
        mDeleteButton = (ImageView) findViewById(R.id.delete_button);
        mReaderButton = (ImageView) findViewById(R.id.reader_button);

        mAutocompleteCoordinator = new AutocompleteCoordinator(this, this, this, mUrlBar);
        mUrlBar.setUrlTextChangeListener(mAutocompleteCoordinator);
        mUrlBar.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onUrlFocusChange(hasFocus);
            }
        });
        mUrlBar.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return mAutocompleteCoordinator.handleKeyEvent(keyCode, event);
            }
        });
        mUrlBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    return mAutocompleteCoordinator.handleKeyEvent(KeyEvent.KEYCODE_ENTER,
                            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                }
                return false;
            }
        });

        mRightButton.setOnClickListener(this);
        mSearchIcon.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);

        // Focus leaving the edit field lands on the bar itself instead of coming back.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Called by the toolbar that owns the bar, before the first suggestion request.
     */
    public void setToolbarDataProvider(ToolbarDataProvider toolbarDataProvider) {
        mToolbarDataProvider = toolbarDataProvider;
        mAutocompleteCoordinator.setToolbarDataProvider(toolbarDataProvider);
    }

    /**
     * There is no native library here: the bar is ready once it is attached to its window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mNativeLibraryReady) {
            mNativeLibraryReady = true;
            onNativeLibraryReady();
        }
    }

    public void onNativeLibraryReady() {
        mAutocompleteCoordinator.onNativeInitialized();
    }

    public Tab getCurrentTab() {
        return mToolbarDataProvider == null ? null : mToolbarDataProvider.getTab();
    }

    @Override
    public View getWindowDelegate() {
        return this;
    }

    @Override
    public boolean isUrlBarFocused() {
        return mUrlBar.hasFocus();
    }

    /**
     * While the bar is focused the change refreshes the suggestions; otherwise it only shows.
     */
    @Override
    public void setOmniboxEditingText(String text) {
        if (text == null) text = "";
        if (isUrlBarFocused()) {
            mUrlBar.setText(text);
        } else {
            mUrlBar.setTextWithoutNotify(text);
        }
        mUrlBar.setSelection(mUrlBar.getText().length());
        updateDeleteButtonVisibility();
    }

    public void setUrlBarTextEmpty() {
        setOmniboxEditingText("");
    }

    public void setUrlBarFocus(boolean focus) {
        if (focus) {
            mUrlBar.requestFocus();
        } else {
            hideKeyboard();
            mUrlBar.clearFocus();
        }
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mUrlBar, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUrlBar.getWindowToken(), 0);
    }

    public boolean isKeyboardShowing() {
        View root = getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        return root.getHeight() - visible.bottom > root.getHeight() * KEYBOARD_HEIGHT_RATIO;
    }

    public String getTextWithoutAutocomplete() {
        return mUrlBar.getTextWithoutAutocomplete();
    }

    public void hideSuggestions() {
        mAutocompleteCoordinator.hideSuggestions();
    }

    public void updateDeleteButtonVisibility() {
        boolean show = isUrlBarFocused() && !TextUtils.isEmpty(mUrlBar.getText());
        mDeleteButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void onUrlFocusChange(boolean hasFocus) {
        mAutocompleteCoordinator.onUrlFocusChanged(hasFocus);
        if (!hasFocus) {
            hideKeyboard();
        }
    }

    /**
     * The subclass puts the page's address or title in the bar. Here a site typed into the bar
     * gets the loaded page's title in the search history.
     */
    public void setUrlToPageUrl() {
        Tab tab = getCurrentTab();
        if (mTitleInput != null && tab != null && !tab.isLoading()
                && !TextUtils.isEmpty(tab.getTitle())) {
            SearchHistoryDataProvider.updateSearchUrlTitle(getContext(), mTitleInput,
                    tab.getTitle());
            mTitleInput = null;
        }
    }

    /**
     * The clear button empties the bar; the other buttons are handled by the subclass.
     */
    @Override
    public void onClick(View v) {
        if (v == mDeleteButton) {
            mUrlBar.setText("");
            updateDeleteButtonVisibility();
        }
    }

    @Override
    public void onDismiss() {
        setUrlBarFocus(false);
    }

    public void backKeyPressed() {
        hideSuggestions();
    }

    /**
     * Back while editing leaves editing instead of going back in the tab.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isUrlBarFocused()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backKeyPressed();
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean isHighlightedState() {
        return false;
    }

    protected boolean isNightMode() {
        return false;
    }

    @Override
    public void loadUrl(String query, int type, long id) {
        onAction(query, null, AutocompleteCoordinator.TYPED);
    }

    /**
     * Opens the entry in the current tab: a URL as it is, words as a search on the current
     * engine. Outside incognito, typed entries go to the search history and the recent inputs.
     */
    @Override
    public void onAction(String text, String suggestionStatus, String trigger) {
        Tab tab = getCurrentTab();
        if (tab == null || TextUtils.isEmpty(text)) return;
        String input = text.trim();
        String url = UrlUtilities.smartUrlFilter(input);
        if (TextUtils.isEmpty(url)) return;
        if (!tab.isIncognito()) {
            boolean isSearch = UrlUtils.isSearch(input);
            SearchHistoryDataProvider.addSearchUrl(getContext(), input, url, isSearch);
            mTitleInput = isSearch ? null : input;
            if (AutocompleteCoordinator.TYPED.equals(trigger)) {
                MostVisitedDataProvider.addSearchOrLoadUrlHistory(getContext(), input);
            }
        }
        setUrlBarFocus(false);
        tab.loadUrl(new LoadUrlParams(url));
    }

    /**
     * The bar has no inline completion.
     */
    @Override
    public void onSuggestionsChanged(String url) {
    }

    @Override
    public boolean didFocusUrlFromFakebox() {
        return false;
    }

    @Override
    public boolean isUrlFocusChangeInProgress() {
        return false;
    }

    @Override
    public void onSuggestionsHidden() {
    }

    @Override
    public void onUrlTextChanged() {
        updateDeleteButtonVisibility();
    }
}
