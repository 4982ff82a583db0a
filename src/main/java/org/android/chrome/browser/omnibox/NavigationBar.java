/*
 * Implements the omnibox bar on top of LocationBarLayout, keeping a three-state edit mode (normal,
 * highlighted, edited) in step with the current tab, URL bar focus, typed text and night mode.
 * Focus changes reach onUrlFocusChange, which calls enterEditState or changedState; those run the
 * enter and exit transitions and call updateRightButton, which picks the right button's icon or
 * label from mState, loading state and text. Text edits go from a TextWatcher into a 100 ms
 * debounced handler message that toggles the delete button. When unfocused, the bar shows a
 * stripped URL or the search keywords pulled from a search result URL. Observers are registered in
 * onNativeLibraryReady, and onDestroy drops pending handler work and the watcher.
 */
package org.android.chrome.browser.omnibox;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.happy.browser.R;

import calvovia.common.threadpool.BackgroundHandler;
import calvovia.common.util.Log;
import calvovia.common.util.LogUtil;
import calvovia.common.util.WeakHandler;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.report.ReportConstants;
import calvovia.common2.transaction.Interface.INightModeChanged;
import calvovia.common2.transaction.runtime.ObserverManager;
import calvovia.common2.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.android.base.ApiCompatibilityUtils;
import org.android.base.ApplicationStatus;
import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.fastsearch.FastSearchDataProvider;
import org.android.chrome.browser.omnibox.suggestions.TopSearchProvider;
import org.android.chrome.browser.search.DefaultSearchEnginesUtil;
import org.android.chrome.browser.search.ExternalSearchEngineDataProvider;
import org.android.chrome.browser.search.OnSearchEngineChangedListener;
import org.android.chrome.browser.search.SearchEngineDataProvider;
import org.android.chrome.browser.search.SearchEngineSelector;
import org.android.chrome.browser.search.SearchEngineSwitchUtil;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.util.ViewUtils;

public class NavigationBar extends LocationBarLayout implements INightModeChanged, OnSearchEngineChangedListener {
    private static final String TAG = "NavigationBar";

    private static final String MIUI_PREFIX = "";

    /**
     * NORMAL is the unfocused display. HIGHLIGHTED is entered from enterEditState when the bar
     * holds the page's full URL and the URL operation view is shown. EDITED is used when the bar
     * is empty, when it holds search keywords, or after the first text change while highlighted.
     */
    public enum State {
        STATE_NORMAL, STATE_HIGHLIGHTED, STATE_EDITED
    }

    private static final float ANIMATION_DECELERATION = 1.6f;
    private static final int ROTATE_ANIMATION_DURATION = 150;

    private static final int TRANS_ANI_DURATION_RIGHT_PART = 400;

    /**
     * What field of the debounced text-change message; its obj is a Boolean that is true when text
     * was inserted at offset 0 and false when text starting at offset 0 was removed.
     */
    private static final int MSG_ON_TEXT_CHANGED = 1001;

    /**
     * Computed by checkWebSiteMode, where a phishing or security warning page takes priority over
     * incognito; changeBgStyle and updateDrawables read it.
     */
    public enum WebsiteMode {
        NORMAL, INCOGNITO, PHISH
    }

    private SearchEngineSelector mSearchEngineSelector;

    private Context mContext;

    private TextWatcher mWatcher;

    /**
     * When true, updateRightButton sets Cancel, Go or Search labels on the right button; when
     * false it uses the forward icon in those same branches.
     */
    private boolean mIsRightButtonText;

    private ValueAnimator mRightViewAnim;
    private ValueAnimator mRightViewExitAni;

    private Drawable mLockIconSecureLight;
    private Drawable mLockIconSecureDark;
    private Drawable mLockIconMixedLight;
    private Drawable mLockIconMixedDark;
    private Drawable mGenericFavicon;

    /**
     * Written only through changedState and read by nearly every display method, so a state change
     * must go through changedState for animations and the operation view to follow.
     */
    private State mState = State.STATE_NORMAL;

    private WebsiteMode mWebsiteMode = WebsiteMode.NORMAL;

    /**
     * Set by changeBgStyle and the style methods alongside the background resource, and read by
     * getUrlDrawable.
     */
    private int mUrlDrawableResId;

    /**
     * Changed only by updateOrientation, which forces it to true in multi-window mode; it decides
     * whether the keyboard is hidden before the search engine selector is shown and whether
     * suggestions are hidden on stop.
     */
    private boolean mIsLandscape = false;

    /**
     * Read from a dimension resource in onFinishInflate.
     */
    private int mRightViewTransValue;
    private int backgroundColor;

    private boolean mIsNightMode;

    /**
     * The debounced message carries the insert/remove flag; the delete button follows that flag
     * directly, while cycleSearchWords gets its inverse.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_ON_TEXT_CHANGED) {
                rightViewAnimOnTextChanged((Boolean) msg.obj);

                cycleSearchWords(!(Boolean)msg.obj);
            }

            return true;
        }
    });

    /**
     * mRightButton comes from the superclass, so the initial forward icon (mirrored for
     * right-to-left resources) can be set as soon as super has run.
     */
    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        mRightButton.setImageResource(getForwardNewIconResource());
    }

    /**
     * Clearing with a null token removes every pending message and posted runnable on the handler,
     * including the 300 ms focus runnable from rightViewEnterAnimation, so none of them runs after
     * teardown.
     */
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mUrlBar.removeTextChangedListener(mWatcher);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Resources res = getResources();
        // Icons are resolved once here so updateFavLockIcon can switch between the cached light
        // and dark variants without reloading them.
        mRightViewTransValue = res.getDimensionPixelOffset(R.dimen.right_view_translation_x_on_text_changed);
        mGenericFavicon = ApiCompatibilityUtils.getDrawable(res, R.drawable.ic_search_custom_input);
        mLockIconSecureLight = ApiCompatibilityUtils.getDrawable(res, R.drawable.ic_secure_holo_dark);
        mLockIconSecureDark = ApiCompatibilityUtils.getDrawable(res, R.drawable.ic_secure_holo_dark_night);
        mLockIconMixedLight = ApiCompatibilityUtils.getDrawable(res, R.drawable.ic_secure_partial_holo_dark);
        mLockIconMixedDark = ApiCompatibilityUtils.getDrawable(res, R.drawable.ic_secure_partial_holo_dark_night);

        mWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits starting at offset 0 are considered. Typing "a" into an empty bar
                // gives start 0, before 0, count 1, so true is posted; replacing "abc" with
                // nothing gives start 0, before 3, count 0, so false is posted. Edits in the
                // middle of the text post nothing.
                if (start == 0) {
                    if (count > 0 && before == 0) {
                        handlerOnTextChanged(true);
                    } else if (count == 0 && before > 0) {
                        handlerOnTextChanged(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first real edit of a highlighted URL moves the bar to EDITED, which hides
                // the URL operation view.
                if (getState() == State.STATE_HIGHLIGHTED) {
                    changedState(State.STATE_EDITED);
                }

                if (isUrlBarFocused()) {
                    showQuickInputOrFastSearch();
                }
            }
        };

        mUrlBar.addTextChangedListener(mWatcher);

        // The setting is read early so the first layout uses the right colors;
        // onNativeLibraryReady applies it again through updateNightMode.
        mIsNightMode = BrowserSettings.getInstance().isNightModeEnabled();

        setClickable(true);

        // The returned instance is not kept; the call is made only for its effect of obtaining the
        // provider with the application context.
        FastSearchDataProvider.getInstance(ApplicationStatus.getApplicationContext());

        // The icon bitmap is fetched on a background thread, and updateSearchEngine posts the
        // resulting view update back to this view's thread.
        BackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                onSearchEngineChanged();
            }
        });
    }

    /**
     * Gaining focus from NORMAL starts editing through enterEditState; losing focus from any other
     * state returns to NORMAL. In both cases the delete button and background are refreshed
     * afterwards so they match the new focus.
     */
    @Override
    public void onUrlFocusChange(boolean focused) {
        super.onUrlFocusChange(focused);

        if (focused) {
            if (mState == State.STATE_NORMAL)
                enterEditState();
        } else {
            if (mState != State.STATE_NORMAL)
                changedState(State.STATE_NORMAL);
        }

        updateDeleteButtonVisibility();
        changeBgStyle();
    }

    /**
     * Any pending text-change message is replaced, so only the last change within 100 ms takes
     * effect; typing a character and clearing the bar 80 ms later delivers only the false message.
     */
    private void handlerOnTextChanged(boolean isInput) {
        Message msg = Message.obtain();
        msg.what = MSG_ON_TEXT_CHANGED;
        msg.obj = isInput;

        if (mHandler.hasMessages(MSG_ON_TEXT_CHANGED)) {
            mHandler.removeMessages(MSG_ON_TEXT_CHANGED);
        }

        mHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Does nothing when the bar is unfocused. The two early returns skip a visibility change that
     * would leave the delete button as it already is.
     */
    private void rightViewAnimOnTextChanged(boolean hasTyping) {
        if (!isUrlBarFocused()) {
            return;
        }

        if (mRightViewAnim != null) {
            mRightViewAnim.cancel();
        }

        if (hasTyping && mDeleteButton.getVisibility() == View.VISIBLE) return;
        if (!hasTyping && mDeleteButton.getVisibility() != View.VISIBLE) return;

        mDeleteButton.setVisibility(hasTyping ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether current displayed page is miui speed dial page or not.
     *
     * @return true if on speed dial page
     */
    private boolean isShowingMiuiHome() {
        Tab currentTab = getCurrentTab();
        return currentTab != null && currentTab.isHome();
    }

    /**
     * Search keywords are taken from the current tab's URL; a non-empty result means the page is a
     * search result page.
     */
    private boolean isOnSearchResultPage() {
        if (getCurrentTab() == null) {
            return false;
        } else {
            String keywords = pickSearchKeyWords(getCurrentTab().getUrl());
            return !TextUtils.isEmpty(keywords);
        }
    }

    /**
     * Takes keywords already extracted by the caller, and still reports false when there is no tab
     * or the tab URL is null.
     */
    private boolean isOnSearchResultPage(String keywords) {
        if (getCurrentTab() == null) {
            return false;
        } else {
            if (getCurrentTab().getUrl() == null)
                return false;
            else
                return !TextUtils.isEmpty(keywords);
        }
    }

    /**
     * Labels come from the default engine array when default engines are in use; otherwise from
     * the external provider when launched from the navigation screen, or from
     * SearchEngineDataProvider.
     */
    private String[] getSearchEngineLabels() {
        DefaultSearchEnginesUtil util = DefaultSearchEnginesUtil.getInstance(mContext.getApplicationContext());
        if (util.isUseDefault()) {
            return util.getDefaultSearchEngineArray();
        } else {
            if (BrowserSettings.isLaunchFromNavScreen())
                return ExternalSearchEngineDataProvider.getInstance(mContext).getSearchEngines();
            else
                return SearchEngineDataProvider.getInstance(mContext).getSearchEngines();
        }
    }

    /**
     * The text is trimmed and lowercased first; anything UrlUtils does not treat as a search query
     * counts as a URL.
     */
    private boolean isInputUrl() {
        String text = mUrlBar.getEditableText().toString().trim().toLowerCase();
        return !UrlUtils.isSearch(text);
    }

    /**
     * The from argument is only logged. In NORMAL the button shows stop while loading, the forward
     * icon on the home page, and otherwise the refresh or search icon. In HIGHLIGHTED and EDITED
     * it shows a label or the forward icon chosen from focus and text. The stop icon is used in
     * HIGHLIGHTED only when the bar holds text, and in EDITED it is never used.
     */
    private void updateRightButton(String from) {
        Log.d(TAG, "updateRightButton, from: " + from);
        final int stopIcon = R.drawable.ic_stop;

        boolean isLoading = getCurrentTab() != null && getCurrentTab().isLoading();

        if (this.mState == State.STATE_NORMAL) {
            mRightButton.setVisibility(View.VISIBLE);
            if (isLoading) {
                mRightButton.setImageResource(mIsNightMode ? R.drawable.ic_stop_night : stopIcon);
            } else if (isShowingMiuiHome()) {
                mRightButton.setImageResource(getForwardNewIconResource());
            } else {
                setRightButtonRefreshIcon();
            }

            // On the home page the favicon/lock slot is swapped for the search engine icon.
            if (isShowingMiuiHome() && mFaviAndLockIcon.getVisibility() == VISIBLE) {
                mSearchIcon.setVisibility(VISIBLE);
                mFaviAndLockIcon.setVisibility(GONE);
            }
        } else if (this.mState == State.STATE_HIGHLIGHTED) {
            mRightButton.setVisibility(View.VISIBLE);
            // An empty bar in text mode gets Cancel; in icon mode it gets the forward icon.
            if (mUrlBar.getText().length() == 0) {
                if (mIsRightButtonText) {
                    mRightButton.setText(getResources().getString(R.string.navigationbar_rightbutton_actiontext_cancle));
                } else {
                    mRightButton.setImageResource(getForwardNewIconResource());
                }
            } else {
                if (isLoading) {
                    mRightButton.setImageResource(mIsNightMode ? R.drawable.ic_stop_night : stopIcon);
                } else {
                    if (isUrlBarFocused()) {
                        if (mIsRightButtonText) {
                            if (isInputUrl()) {
                                String editingUrl = mUrlBar.getEditableText().toString();
                                // The whole editable text is compared to the current URL, so an
                                // unchanged URL offers Cancel and any edited URL offers Go.
                                if (editingUrl.equals(mToolbarDataProvider.getCurrentUrl())) {
                                    mRightButton.setText(getResources().getString(R.string.navigationbar_rightbutton_actiontext_cancle));
                                } else {
                                    mRightButton.setText(getResources().getString(R.string.navigationbar_rightbutton_actiontext_go));
                                }
                            } else {
                                mRightButton.setText(getResources().getString(R.string.navigationbar_rightbutton_actiontext_search));
                            }
                        } else {
                            mRightButton.setImageResource(getForwardNewIconResource());
                        }
                    } else {
                        if (mIsRightButtonText) {
                            mRightButton.setText(getResources().getString(R.string.navigationbar_rightbutton_actiontext_cancle));
                        } else {
                            mRightButton.setImageResource(getForwardNewIconResource());
                        }
                    }
                }
            }
        } else {
            // EDITED state. An empty bar in icon mode leaves the button as it was, and unlike
            // HIGHLIGHTED a URL equal to the current page still offers Go.
            if (mUrlBar.getText().length() == 0) {
                if (mIsRightButtonText) {
                    mRightButton.setText(getResources().getString(R.string.navigationbar_rightbutton_actiontext_cancle));
                }
            } else {
                if (isUrlBarFocused()) {
                    if (mIsRightButtonText) {
                        if (isInputUrl()) {
                            mRightButton.setText(getResources().getString(R.string.navigationbar_rightbutton_actiontext_go));
                        } else {
                            mRightButton.setText(getResources().getString(R.string.navigationbar_rightbutton_actiontext_search));
                        }
                    } else {
                        mRightButton.setImageResource(getForwardNewIconResource());
                    }
                } else {
                    if (mIsRightButtonText) {
                        mRightButton.setText(getResources().getString(R.string.navigationbar_rightbutton_actiontext_cancle));
                    } else {
                        mRightButton.setImageResource(getForwardNewIconResource());
                    }
                }
            }
        }
    }

    /**
     * Uses the search icon when keywords can be pulled from the current URL, and the refresh icon
     * otherwise.
     */
    private void setRightButtonRefreshIcon() {
        if (isOnSearchResultPage()) {
            mRightButton.setImageResource(R.drawable.icon_custom_input_view_right_search);
        } else {
            mRightButton.setImageResource(R.drawable.ic_refresh);
        }
    }

    /**
     * The direction comes from a boolean resource, not from the view's layout direction.
     */
    private int getForwardNewIconResource() {
        return isRTL() ? R.drawable.ic_forward_new_rtl : R.drawable.ic_forward_new;
    }

    /**
     * Behaviour depends on mState, and nothing happens without a tab. In NORMAL a non-empty bar is
     * reset to the tab's own URL. In HIGHLIGHTED the argument is inserted at mUrlCoordinator's
     * selection start, unless the bar is empty or its cursor is at 0, in which case it replaces
     * the text and moves the cursor to the end. In EDITED it is inserted at the bar's cursor.
     */
    public void setUrlText(String url) {
        Tab tab = getCurrentTab();
        if (tab != null) {
            if (mState == State.STATE_NORMAL) {
                if (mUrlBar.getEditableText().length() != 0) {
                    setOmniboxEditingText(tab.getUrl());
                }
            } else if (mState == State.STATE_HIGHLIGHTED) {
                int index = mUrlCoordinator.getSelectionStart();
                if (mUrlBar.getEditableText().length() != 0) {
                    if (mUrlBar.getSelectionStart() != 0) {
                        mUrlBar.getText().insert(index, url);
                    } else {
                        setOmniboxEditingText(url);
                        mUrlBar.setSelection(mUrlBar.getText().length());
                    }
                } else {
                    setOmniboxEditingText(url);
                    mUrlBar.setSelection(mUrlBar.getText().length());
                }
            } else if (mState == State.STATE_EDITED) {
                int index = mUrlBar.getSelectionStart();
                mUrlBar.getText().insert(index, url);
            }
        }
    }

    /**
     * Surrounding whitespace is trimmed, so "abc " is returned as "abc".
     */
    public String getUrlText() {
        return mUrlBar.getText().toString().trim();
    }

    private boolean isLandscape() {
        return mIsLandscape;
    }


    /**
     * A new load shows the favicon or lock slot in place of the search icon. Running icon
     * animations are cleared before visibility is forced, so a rotation in progress does not carry
     * on over the new state.
     */
    public void onProgressStarted() {
        updateFavLockIcon();
        mReaderButton.setVisibility(View.GONE);
        mDeleteButton.setVisibility(View.GONE);
        mSearchIcon.clearAnimation();
        mFaviAndLockIcon.clearAnimation();
        mSearchIcon.setVisibility(View.GONE);
        mFaviAndLockIcon.setVisibility(View.VISIBLE);
        updateRightButton("onProgressStarted");
    }

    public void onProgressStopped() {
        updateRightButton("onProgressStopped");
    }

    /**
     * After the superclass sets the page URL, the text is replaced with the display form from
     * setDisplayTitle.
     */
    @Override
    public void setUrlToPageUrl() {
        super.setUrlToPageUrl();

        setDisplayTitle(getCurrentTab());
    }

    /**
     * Changes the text only while the bar is unfocused and in NORMAL, so text the user is editing
     * is never overwritten. Home gets an empty bar with the hint color, a tab without a URL shows
     * its title, a search result page shows its keywords, and any other page shows the stripped
     * URL. The raw URL is stored as the bar's tag, and the cursor moves to 0 so the start of a
     * long value stays visible.
     */
    void setDisplayTitle(Tab tab) {
        if (tab == null) {
            setUrlBarTextEmpty();
        } else if (!isUrlBarFocused() && mState == State.STATE_NORMAL) {
            String url = tab.getUrl();
            mUrlBar.setTag(url);
            if (tab.isHome()) {
                setUrlBarTextEmpty();
                mUrlBar.setHintTextColor(mIsNightMode ? getResources().getColor(R.color.url_hint_color_night) : getResources().getColor(R.color.url_hint_color));
            } else if (TextUtils.isEmpty(url)) {
                setOmniboxEditingText(tab.getTitle());
            } else {
                String keywords = pickSearchKeyWords(url);
                if (isOnSearchResultPage(keywords)) {
                    setOmniboxEditingText(keywords);
                } else {
                    setOmniboxEditingText(stripUrl(url));
                }

            }
            mUrlBar.setSelection(0);
        }
    }

    /**
     * Null passes straight through. A failed decode is swallowed and the undecoded string goes on
     * to UrlUtils.stripUrl.
     */
    private String stripUrl(String url) {
        if (url == null) return null;

        if (url.startsWith(MIUI_PREFIX)) {
            url = url.substring(MIUI_PREFIX.length());
            try {
                url = java.net.URLDecoder.decode(url, "UTF-8");
            } catch (Exception ignored) {
            }
        }
        return UrlUtils.stripUrl(url);
    }

    /**
     * The argument is only checked for null; the host and query are always read from the current
     * tab's URL. Each engine label whose trimmed, lowercased form occurs in the host sets the
     * parameter name, so the last matching label wins. Null is returned when there is no tab, the
     * tab URL is empty or it has no host.
     */
    private String pickSearchKeyWords(String url) {
        if (url == null) return null;
        if (getCurrentTab() != null) {
            String orgUrl = getCurrentTab().getUrl();
            if (TextUtils.isEmpty(orgUrl)) return null;
            Uri uri = Uri.parse(orgUrl);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) return null;

            String queryParNameForSearchTermsMap = "";

            String[] curSupportedSearchEngines = getSearchEngineLabels();
            if (curSupportedSearchEngines != null && curSupportedSearchEngines.length > 0) {
                for (String curSearchEngine : curSupportedSearchEngines) {
                    if (!TextUtils.isEmpty(curSearchEngine) && host.contains(curSearchEngine.trim().toLowerCase())) {
                        queryParNameForSearchTermsMap = SearchEngineSwitchUtil.getInstance(mContext).getQueryParameterNameForSearchTermsMap(curSearchEngine);
                    }
                }
            }

            // The lookup may give null; it is normalized to empty so the fallback test below
            // handles both cases alike.
            if (queryParNameForSearchTermsMap == null) {
                queryParNameForSearchTermsMap = "";
            }

            String matchUrl = uri.getQueryParameter(queryParNameForSearchTermsMap);
            if (TextUtils.isEmpty(queryParNameForSearchTermsMap) || TextUtils.isEmpty(matchUrl)) {
                if (host.contains("yahoo.com")) {
                    matchUrl = uri.getQueryParameter("p");
                } else if (host.contains("yandex.ru")) {
                    matchUrl = uri.getQueryParameter("text");
                } else {
                    matchUrl = uri.getQueryParameter("q");
                }
            }

            return matchUrl;
        } else {
            return null;
        }
    }

    /**
     * The right button actions are tried in order. While loading it stops the page, first hiding
     * an open suggestion list when in portrait and focused. In NORMAL off the home page it
     * reloads. In HIGHLIGHTED with untrimmed text equal to its trimmed form it leaves editing.
     * Otherwise it navigates to the typed text without autocomplete, or else to a hint other than
     * the default one, or, in NORMAL, just focuses the bar.
     */
    @Override
    public void onClick(View v) {
        if (v == mRightButton) {
            if (getCurrentTab() != null && getCurrentTab().isLoading()) {
                if (!isLandscape() && isUrlBarFocused() && isPopupShowing()) {
                    hideSuggestions();
                }
                getCurrentTab().stopLoading();
            } else if (mState == State.STATE_NORMAL && !isShowingMiuiHome()) {
                if (getCurrentTab() != null) {
                    getCurrentTab().reload();
                }
            } else if (mState == State.STATE_HIGHLIGHTED && mUrlBar.getEditableText().toString().equals(getUrlText())) {
                onClearButtonClick();
            } else {
                if (!TextUtils.isEmpty(getTextWithoutAutocomplete())) {
                    goForward(getTextWithoutAutocomplete());
                } else if (!TextUtils.isEmpty(mUrlBar.getHint()) && !TextUtils.equals(mUrlBar.getHint(), mContext.getString(R.string.url_hint))) {
                    goForward(mUrlBar.getHint().toString());
                } else if (mState == State.STATE_NORMAL) {
                    setUrlBarFocus(true);
                }
            }
        } else if (mSearchIcon == v) {
            // The selector is created on first use and reused; updateSearchEngine may also have
            // created it already.
            if (mSearchEngineSelector == null) {
                mSearchEngineSelector = new SearchEngineSelector(getContext());
            }

            if (mIsLandscape) hideKeyboard();

            mSearchEngineSelector.show(mSearchIcon, true, mIsNightMode);
        } else {
            super.onClick(v);
        }
    }

    public void goForward(String url) {
        if (TextUtils.isEmpty(url)) return;
        // The text goes to the autocomplete coordinator with no post data and the "browser-type"
        // tag, and the search is reported afterwards.
        mAutocompleteCoordinator.finishInput(url, /* postData=*/ null, "browser-type");
        reportSearch(url);
    }

    /**
     * The position depends on whether the home page is showing. The method and position are stored
     * in ReportConstants first and then read back into the event map, so they stay set for later
     * readers; search_word carries the submitted text.
     */
    private void reportSearch(final String url) {
        ReportConstants.setSearchMethod("search_bar");
        ReportConstants.setSearchPosition(isShowingMiuiHome() ? "searchBar_speed_dail" : "searchBar_website");
        Map<String, String> values = new HashMap<>();
        DefaultSearchEnginesUtil searchEngineLabelUtil = DefaultSearchEnginesUtil.getInstance(mContext);
        values.put("used_searchengine", searchEngineLabelUtil.getReportSearchEngine());
        values.put("search_position", ReportConstants.getSearchPosition());
        values.put("search_method", ReportConstants.getSearchMethod());
        values.put("search_word", url);
        BrowserReportUtils.report("search", values);
    }

    public void dismissSearchEngineSelector() {
        if (mSearchEngineSelector != null) {
            mSearchEngineSelector.dismiss();
        }
    }


    /**
     * Leaves editing by way of checkUrlInputFocus, which drops focus, resets the state and
     * restores the display text.
     */
    public void onClearButtonClick() {
        checkUrlInputFocus(isLandscape());
    }

    /**
     * mState is set to newState at the end in every case. NORMAL acts only when leaving another
     * state, hiding the operation view when leaving HIGHLIGHTED. HIGHLIGHTED always reruns the
     * enter transition and shows the operation view. EDITED hides the operation view; from EDITED
     * it refocuses and reopens the keyboard, from NORMAL it runs the enter transition, and from
     * HIGHLIGHTED it runs no transition.
     */
    public void changedState(State newState) {
        Log.d(TAG, "changedState, new state: " + newState + ", old state: " + mState + ", isSoftInputShowing: " + isKeyboardShowing());

        if (LogUtil.enable()) LogUtil.v(TAG, "onStateChanged state:" + newState);
        switch (newState) {
            case STATE_NORMAL:
                if (mState != State.STATE_NORMAL) {
                    if (mState == State.STATE_HIGHLIGHTED) {
                        hideUrlOperationView();
                    }
                    // mState is updated before the transition runs, because updateRightButton and
                    // the delayed focus runnable read it.
                    mState = newState;
                    exitUrlEditWithAnimation();
                }
                break;
            case STATE_HIGHLIGHTED:
                mState = newState;
                enterUrlEditWithAnimation();
                updateRightButton("changedState");
                showUrlOperationView();
                break;
            case STATE_EDITED:
                if (mState == State.STATE_HIGHLIGHTED) {
                    hideUrlOperationView();
                } else {
                    hideUrlOperationView();
                }
                if (mState == State.STATE_EDITED) {
                    if (!isUrlBarFocused()) {
                        setUrlBarFocus(true);
                    }
                    if (!isKeyboardShowing())
                        showKeyboard();
                }
                if (mState == State.STATE_NORMAL) {
                    mState = newState;
                    enterUrlEditWithAnimation();
                }
                break;
        }
        mState = newState;
    }

    private void showQuickInputOrFastSearch() {
    }

    private void cycleSearchWords(boolean goneRightButton) {
    }

    /**
     * A missing word or an empty name falls back to the default hint string; onClick treats that
     * default hint as "no hint".
     */
    public void onTopSearchChanged(TopSearchProvider.SearchWord word) {
        boolean hintEmpty = word == null || TextUtils.isEmpty(word.name);
        mUrlBar.setHint(hintEmpty ? getResources().getString(R.string.url_hint) : word.name);
    }

    /**
     * Runs on a background thread when called from onFinishInflate; the bitmap lookup happens on
     * the calling thread and the view update is posted.
     */
    @Override
    public void onSearchEngineChanged() {
        Bitmap searchEngineBitmap = SearchEngineDataProvider.getInstance(mContext)
                .getCurrentIconByType(SearchEngineDataProvider.IconType.SEARCH_ENGINE);
        updateSearchEngine(searchEngineBitmap);
    }

    /**
     * The parameter is the engine icon bitmap. The update is posted to this view's thread; a null
     * bitmap shows the generic search icon.
     */
    public void updateSearchEngine(final Bitmap url) {
        post(new Runnable() {

            @Override
            public void run() {
                Resources res = getContext().getResources();
                Drawable searchEngineIcon = url != null ?
                        new BitmapDrawable(res, url) :
                        res.getDrawable(R.drawable.ic_search_custom_input);
                mSearchIcon.setImageDrawable(searchEngineIcon);

                if (mSearchEngineSelector == null) {
                    mSearchEngineSelector = new SearchEngineSelector(mContext);
                }
            }
        });
    }

    /**
     * A running exit animation is cancelled first; its cancel listener clears mRightViewExitAni.
     */
    private void enterUrlEditWithAnimation() {
        if (mRightViewExitAni != null) {
            mRightViewExitAni.cancel();
        }

        mReaderButton.setVisibility(View.GONE);

        rightViewEnterAnimation();
    }

    /**
     * updateRightButton runs first, then the forward icon is set over whatever it chose. After 300
     * ms, through mHandler so onDestroy can drop it, the bar takes focus and the keyboard opens if
     * the state is still not NORMAL and the bar is shown; the delete button appears only in
     * HIGHLIGHTED.
     */
    private void rightViewEnterAnimation() {
        rotateSearchFavIcon();
        updateRightButton("rightViewEnterAnimation");
        mRightButton.setImageResource(getForwardNewIconResource());
        mUrlBar.setHintTextColor(mIsNightMode ? getResources().getColor(R.color.url_hint_color_edit_mode_night) : getResources().getColor(R.color.url_hint_color_edit_mode));

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == State.STATE_NORMAL) return;
                if (mUrlBar.isShown()) {
                    mUrlBar.requestFocus();
                    showKeyboard();
                    if (mState == State.STATE_HIGHLIGHTED) {
                        mDeleteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 300);
    }

    /**
     * Does nothing without a tab. On the home page the exit is driven by a 400 ms decelerating
     * animator from 0 to the url_right_width dimension: the icon swap, delete button and hint
     * color change when it starts, and translation reset and right button update happen when it
     * ends. On any other page the same steps run at once.
     */
    public void exitUrlEditWithAnimation() {
        Tab currentTab = getCurrentTab();
        if (currentTab == null) {
            return;
        }
        boolean curPadViewStyle = currentTab.isHome();
        if (curPadViewStyle) {
            int dis = getResources().getDimensionPixelOffset(R.dimen.url_right_width);
            Animator.AnimatorListener mRightViewExitAniListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    rotateSearchFavIcon();
                    mDeleteButton.setVisibility(View.GONE);
                    mUrlBar.setHintTextColor(mIsNightMode ? getResources().getColor(R.color.url_hint_color_night) : getResources().getColor(R.color.url_hint_color));
                    mRightButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mRightButton.setTranslationX(0);
                    updateRightButton("exitUrlEditWithAnimation");
                    mRightViewExitAni = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mRightViewExitAni = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };

            mRightViewExitAni = new ValueAnimator();
            mRightViewExitAni.setIntValues(0, dis);
            mRightViewExitAni.setDuration(TRANS_ANI_DURATION_RIGHT_PART);
            mRightViewExitAni.setInterpolator(new DecelerateInterpolator(ANIMATION_DECELERATION));
            mRightViewExitAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                }
            });

            mRightViewExitAni.addListener(mRightViewExitAniListener);
            mRightViewExitAni.start();
        } else {
            rotateSearchFavIcon();
            mDeleteButton.setVisibility(View.GONE);
            mUrlBar.setHintTextColor(mIsNightMode ? getResources().getColor(R.color.url_hint_color_night) : getResources().getColor(R.color.url_hint_color));
            mDeleteButton.setVisibility(View.GONE);
            updateRightButton("exitUrlEditWithAnimation");
        }
    }

    private Drawable getUrlDrawable() {
        return getResources().getDrawable(mUrlDrawableResId);
    }

    /**
     * An empty bar becoming visible triggers cycleSearchWords with true.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (TextUtils.isEmpty(mUrlBar.getEditableText()) && visibility == View.VISIBLE) {
            cycleSearchWords(true);
        }
    }

    /**
     * Posted so that leaving edit mode runs after the current dismissal has finished.
     */
    @Override
    public void onDismiss() {
        post(new Runnable() {
            @Override
            public void run() {
                checkUrlInputFocus(isLandscape());
            }
        });
    }

    /**
     * Drops focus and the keyboard, returns to NORMAL, then restores the unfocused text directly
     * instead of through setDisplayTitle: an empty bar on the home page, the keywords on a search
     * result page, and otherwise the stripped URL. The right button is updated only when a tab
     * exists.
     */
    private void checkUrlInputFocus(boolean keepFocus) {
        setUrlBarFocus(false);
        hideKeyboard();

        if (mState != State.STATE_NORMAL) {
            changedState(State.STATE_NORMAL);
        }

        Tab tab = getCurrentTab();
        if (tab != null) {
            if (tab.isHome()) {
                setUrlBarTextEmpty();
            } else {
                String url = tab.getUrl();
                String keywords = pickSearchKeyWords(url);
                if (isOnSearchResultPage(keywords)) {
                    setOmniboxEditingText(keywords);
                } else {
                    setOmniboxEditingText(stripUrl(url));
                }
            }
            updateRightButton("checkUrlInputFocus");
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        backgroundColor = color;
    }

    /**
     * The flag is stored before updateDrawables, which reads it, and it is passed on to the right
     * button and the autocomplete coordinator.
     */
    @Override
    public void updateNightMode(boolean isNightMode) {
        mIsNightMode = isNightMode;

        mRightButton.updateRightMode(isNightMode);
        updateDrawables();
        mAutocompleteCoordinator.updateNightMode(mIsNightMode);
    }

    @Override
    protected boolean isNightMode() {
        return mIsNightMode;
    }

    /**
     * SECURE shows the secure lock, MIXED and BAD_CERTIFICATE share the partial lock, and every
     * other state shows the tab favicon or the generic icon. At night the favicon alpha is 122 out
     * of 255, roughly half opacity.
     */
    private void updateFavLockIcon() {
        if (mFaviAndLockIcon == null) return;

        Tab currentTab = getCurrentTab();
        if (currentTab == null) {
            return;
        }

        Drawable drawable = null;
        Tab.SecurityState securityState = currentTab.getSecurityState();

        switch (securityState) {
            case SECURITY_STATE_SECURE:
            case SECURITY_STATE_MIXED:
            case SECURITY_STATE_BAD_CERTIFICATE:
                if (securityState == Tab.SecurityState.SECURITY_STATE_SECURE) {
                    drawable = mIsNightMode ? mLockIconSecureDark : mLockIconSecureLight;
                } else {
                    drawable = mIsNightMode ? mLockIconMixedDark : mLockIconMixedLight;
                }
                break;
            default:
                drawable = getFaviconDrawable(currentTab.getFavicon());
                drawable.setAlpha(mIsNightMode ? 122 : 255);
                break;
        }

        mFaviAndLockIcon.setImageDrawable(drawable);
    }

    public State getState() {
        return mState;
    }

    @Override
    public boolean isHighlightedState() {
        return mState == State.STATE_HIGHLIGHTED;
    }

    public boolean isPopupShowing() {
        return mAutocompleteCoordinator.isSuggestionsListShown();
    }

    /**
     * After the superclass handles the key, editing is left and the right button is refreshed.
     */
    @Override
    public void backKeyPressed() {
        super.backKeyPressed();

        checkUrlInputFocus(isLandscape());
        updateRightButton("dispatchKeyEventPreIme");
    }

    /**
     * Makes the bar visible before focusing it, and focuses only when not already focused;
     * clearing the text and opening the keyboard are each optional.
     */
    void startEditingUrl(boolean clearUrlEdit, boolean showKeyboard) {
        setVisibility(VISIBLE);
        if (!isUrlBarFocused()) {
            setUrlBarFocus(true);
        }
        if (clearUrlEdit) {
            setUrlBarTextEmpty();
        }

        if (showKeyboard) {
            showKeyboard();
        }
    }

    /**
     * The mode is reset to NORMAL first, so with no tab it stays NORMAL.
     */
    public void checkWebSiteMode() {
        mWebsiteMode = WebsiteMode.NORMAL;
        Tab currentTab = getCurrentTab();
        if (currentTab != null) {
            if (currentTab.isPhishOrSecurityWarningPage()) {
                mWebsiteMode = WebsiteMode.PHISH;
            } else if (currentTab.isIncognito()) {
                mWebsiteMode = WebsiteMode.INCOGNITO;
            }
        }
    }

    /**
     * Observers are registered only once the native library is ready, and night mode is applied
     * again so every dependent view picks it up.
     */
    @Override
    public void onNativeLibraryReady() {
        super.onNativeLibraryReady();

        ObserverManager.register(INightModeChanged.class, this);
        ObserverManager.register(OnSearchEngineChangedListener.class, this);

        updateNightMode(mIsNightMode);
    }

    /**
     * The hint color depends on both focus and night mode; the text, icon alpha, right button
     * alpha, delete icon and reader icon depend on night mode and website mode. The lock icon,
     * right button and background are then refreshed from the same state.
     */
    private void updateDrawables() {
        Resources res = getResources();
        boolean isNightMode = mIsNightMode;

        mUrlBar.setHintTextColor(isUrlBarFocused() ? (isNightMode ? res.getColor(R.color.url_hint_color_edit_mode_night) : res.getColor(R.color.url_hint_color_edit_mode))
                : (isNightMode ? res.getColor(R.color.url_hint_color_night) : res.getColor(R.color.url_hint_color)));
        mUrlBar.setTextColor(isNightMode ? res.getColor(R.color.url_color_night) : res.getColor(R.color.url_color));

        mSearchIcon.setImageAlpha(isNightMode ? 75 : 255);

        mRightButton.setAlpha(isNightMode ? 0.3f : 1.0f);

        mDeleteButton.setImageResource(isNightMode ? R.drawable.ic_clear_url_night : R.drawable.ic_clear_url_new);

        if (mWebsiteMode == WebsiteMode.NORMAL) {
            mReaderButton.setImageResource(R.drawable.reading_mode);
        } else {
            mReaderButton.setImageResource(R.drawable.reading_mode_special);
        }
        updateFavLockIcon();
        updateRightButton("updateDrawables");
        changeBgStyle();
    }

    /**
     * Only an unfocused bar is restyled: empty text gets the normal style and any text gets the
     * search style.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isUrlBarFocused()) {
            if (TextUtils.isEmpty(mUrlBar.getText())) {
                changeToNormalStyle();
            } else {
                changeToSearchStyle();
            }
        }
    }

    private Drawable getFaviconDrawable(Bitmap icon) {
        if (icon == null) {
            return mGenericFavicon;
        } else {
            return new BitmapDrawable(getResources(), icon);
        }
    }

    /**
     * Multi-window always counts as landscape. An unchanged value returns early, so the background
     * is restyled only on a real change.
     */
    public void updateOrientation(boolean isLandscape) {
        if (ApiCompatibilityUtils.isInMultiWindowMode((Activity) mContext)) {
            isLandscape = true;
        }
        if (mIsLandscape == isLandscape)
            return;
        this.mIsLandscape = isLandscape;
        changeBgStyle();
    }

    public void onContentViewChanged() {
        setUrlToPageUrl();
        changeBgStyle();
        rotateSearchFavIcon();
    }

    /**
     * The website mode is recomputed first. In NORMAL mode a focused bar gets the focus style, and
     * an unfocused one gets the search style off the home page or the normal style on it. PHISH
     * uses the phish background whatever the focus. INCOGNITO uses the focus or search style and
     * never the normal one.
     */
    public void changeBgStyle() {
        checkWebSiteMode();
        if (mWebsiteMode == WebsiteMode.NORMAL) {
            if (isUrlBarFocused()) {
                changeToFocusStyle();
            } else {
                if (!isShowingMiuiHome()) {
                    changeToSearchStyle();
                } else  {
                    changeToNormalStyle();
                }
            }
        } else if (mWebsiteMode == WebsiteMode.PHISH) {
            setBackgroundResource(mIsNightMode ? R.drawable.bg_input_view_phish_night : R.drawable.bg_input_view_phish_normal);
            mUrlDrawableResId = mIsNightMode ? R.drawable.bg_input_view_phish_night_drawable : R.drawable.bg_input_view_phish_drawable;
        } else if (mWebsiteMode == WebsiteMode.INCOGNITO) {
            if (isUrlBarFocused()) {
                changeToFocusStyle();
            } else {
                changeToSearchStyle();
            }
        }
    }

    public void changeToFocusStyle() {
        setBackgroundResource(mIsNightMode ? R.drawable.bg_custom_input_view_focused_night : R.drawable.bg_custom_input_view_focused);
    }

    /**
     * In landscape this style also resets the right button to the forward icon.
     */
    public void changeToNormalStyle() {
        setBackgroundResource(mIsNightMode ? R.drawable.bg_custom_input_view_normal_night : R.drawable.bg_custom_input_view_normal);
        mUrlDrawableResId = mIsNightMode ? R.drawable.bg_custom_input_view_night_drawable : R.drawable.bg_custom_input_view_drawable;
        if (isLandscape()) {
            mRightButton.setImageResource(getForwardNewIconResource());
        }
    }

    public void changeToSearchStyle() {
        setBackgroundResource(mIsNightMode ? R.drawable.bg_custom_input_view_search_night : R.drawable.bg_custom_input_view_search);
        mUrlDrawableResId = mIsNightMode ? R.drawable.bg_custom_input_view_search_night_drawable : R.drawable.bg_custom_input_view_search_drawable;
    }

    private boolean isRtoL() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * With text and a tab: on a search result page the keywords are kept and the state goes to
     * EDITED; otherwise the text is replaced with the tab's full, unstripped URL and the state
     * goes to HIGHLIGHTED. An empty bar goes straight to EDITED. With text but no tab nothing
     * changes.
     */
    public void enterEditState() {
        if (mUrlBar.getEditableText().length() != 0) {
            Tab currentTab = getCurrentTab();
            if (currentTab != null) {
                if (isOnSearchResultPage()) {
                    setOmniboxEditingText(mUrlBar.getText().toString());
                    changedState(State.STATE_EDITED);
                } else {
                    setOmniboxEditingText(currentTab.getUrl());
                    changedState(State.STATE_HIGHLIGHTED);
                }
            }
        } else {
            changedState(State.STATE_EDITED);
        }
    }

    public void showUrlOperationView() {
        mAutocompleteCoordinator.getAdapter().showUrlOperationView();
    }

    public void hideUrlOperationView() {
        mAutocompleteCoordinator.getAdapter().hideUrlOperationView();
    }

    private boolean isRTL() {
        return getResources().getBoolean(R.bool.is_right_to_left);
    }

    /**
     * The search engine icon is brought forward when the bar is focused or the home page is
     * showing; otherwise the favicon/lock icon is.
     */
    private void rotateSearchFavIcon() {
        if (isUrlBarFocused()) {
            rotateIcon(mFaviAndLockIcon, mSearchIcon);
        } else {
            if (isShowingMiuiHome()) {
                rotateIcon(mFaviAndLockIcon, mSearchIcon);
            } else {
                rotateIcon(mSearchIcon, mFaviAndLockIcon);
            }
        }
    }

    /**
     * Returns early when fromView is hidden and toView is already visible, because the views
     * already show the target. The pivot is half the favicon height in pixels.
     */
    private void rotateIcon(final View fromView, final View toView) {
        float centerPoint = getResources().getDimensionPixelOffset(R.dimen.favicon_icon_height) / 2;
        if (!ViewUtils.isVisible(fromView) && ViewUtils.isVisible(toView))
            return;

        Rotate3dAnimationUtil.rotateView(fromView, toView, centerPoint, -90, 0, 0, 90);
    }
}
