/*
 * Renders one omnibox suggestion row with an icon, a title and an optional subtitle, plus a
 * trailing group of action button, key-in arrow, auxiliary URL and rating bar, and turns taps on
 * them into actions. bindItem decides from a SuggestItem which controls show and stores the item
 * as view tags, which the click handlers later read back. Clicks are posted through the inherited
 * handler by OnClickImpl, then forwarded to the action listener as URL or key-in actions, used to
 * open installed apps, or fired as intents. On several of these paths the most-visited history is
 * updated unless incognito. Rows marked as most-visited also record where the touch went down, so
 * a long click can show a floating delete popup there; scrolling, a configuration change or
 * detaching removes it. onMeasure and onLayout place the children by hand, with a mirrored layout
 * path for right-to-left locales.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.util.LogUtil;
import calvovia.common.util.ViewUtils;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.report.ReportConstants;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.search.DefaultSearchEnginesUtil;

/**
 * The row is its own click, touch and long-click listener; the clicked view passed in selects the
 * behaviour.
 */
public class SuggestionViewItem extends SuggestionView implements View.OnClickListener,
        View.OnTouchListener, View.OnLongClickListener {
    private static final String LOGTAG = "SuggestionViewItem";

    /**
     * Compared with SuggestItem.extra in bindItem, getIconResourceDrawable and
     * onSuggestionViewClick to recognise most-visited history entries. Those rows get the key-in
     * arrow, history icons and the long-click delete popup instead of an action button.
     */
    public static final String MOST_VISITED_ITEM_FLAG =
            "509964hd9-hdaj30-7e38-90il-fejdw5uf45e25";
    /**
     * Secondary text line. bindItem sets it to GONE when the item has no subtitle, and both
     * onMeasure and onLayout branch on that visibility.
     */
    protected TextView mSubtile;
    protected FrameLayout mActionButtonLayout;
    protected Button mActionButton;
    protected ImageView mKeyInButton;
    protected TextView mAuxiliaryUrl;
    protected RatingBar mRatingBar;
    /**
     * One runnable is reused for every click on this row, so posting it again replaces a click
     * that has not run yet.
     */
    protected OnClickImpl mOnClickImpl;
    /**
     * Gap that onMeasure takes off the title width and that onLayout adds after the action button.
     */
    protected int mPadding;
    protected int mIconW;
    protected int mIconH;
    /**
     * Fixed row height. It is the measured height, caps the subtitle at half of it, and offsets
     * the delete popup.
     */
    protected int mHeight;
    private Context mContext;
    /**
     * Filled only by onTouch on ACTION_DOWN: X is the raw screen X and Y is the screen bottom of
     * the row. onLongClick places the popup with them.
     */
    private int mOnTouchActionDownX;
    private int mOnTouchActionDownY;
    // Popup window offering to delete a history record on long click
    private WindowManager mWindowManager = null;
    private TextView mItemDeleteView = null;
    private WindowManager.LayoutParams mItemDeleteViewWindowParams = null;
    private boolean mIsNightMode;
    /**
     * Extra start inset before the icon. It is read from a dimension here and can be replaced by
     * setLeftPadding; onLayout reads it on every pass.
     */
    protected int mLeftPadding = 0;
    /**
     * Action of the download service that startDownloadAppService starts. It is limited to the
     * package passed in there.
     */
    private static final String APP_DOWNLOAD_SERVICE =
            "com.xiaomi.market.service.AppDownloadInstallService";
    /**
     * Extra key added to every intent launched by loadApp; its value marks the browser as the
     * source.
     */
    private static final String INTENT_EXTRA_SOURCE = "source";
    private static final String MARKET_PACKAGE_NAME = "com.xiaomi.market";
    private static final String REF_BROWSER = "browser_suggestbutton";

    public SuggestionViewItem(Context context){
        super(context);
        mContext = context;
        // Inflates the row layout into this view. The rating bar and the auxiliary URL view are
        // not taken from it and stay null until first needed.
        inflate(context, R.layout.inner_suggestion_item_view, this);

        mIcon = (ImageView) findViewById(calvovia.ui.R.id.icon);
        mTitle = (TextView) findViewById(calvovia.ui.R.id.title);
        mSubtile = (TextView) findViewById(R.id.subtitle);
        mActionButtonLayout = (FrameLayout) findViewById(R.id.action_button_layout);
        mActionButton = (Button) mActionButtonLayout.findViewById(R.id.button);
        mKeyInButton = (ImageView) findViewById(R.id.key_in_button);
        mOnClickImpl = new OnClickImpl();

        setLongClickable(true);
        setOnClickListener(this);
        mActionButton.setOnClickListener(this);
        mActionButtonLayout.setOnClickListener(this);
        mKeyInButton.setOnClickListener(this);
        mPadding = context.getResources().getDimensionPixelSize(R.dimen.suggestion_item_padding);
        mIconW = context.getResources().getDimensionPixelSize(R.dimen.suggestion_icon_width);
        mIconH = context.getResources().getDimensionPixelSize(R.dimen.suggestion_icon_height);
        // getDimension returns a float, and the cast truncates it, while the other sizes use
        // getDimensionPixelSize, which rounds.
        mLeftPadding = (int) context.getResources().getDimension(
                R.dimen.suggestion_left_padding);
        mHeight = context.getResources().getDimensionPixelSize(R.dimen.suggestion_item_height);
    }

    @Override
    public void updateNightMode(boolean nightMode) {
        super.updateNightMode(nightMode);
        mIsNightMode = nightMode;
        mKeyInButton.setImageAlpha(isNightMode ? 75 : 255);
    }

    @Override
    public void bindItem(SuggestItem item) {
        super.bindItem(item);

        setTitle(item);
        setTitleTextColor(getTitleTextColor(isNightMode));

        if (TextUtils.isEmpty(item.subtitle)) {
            setUrlVisible(false);
        } else {
            setUrl(item);
            setSubtitleTextColor(getSubTitleTextColor(isNightMode));
        }

        setIcon(getIconResourceDrawable(item.type, item.image, item.extra));
        setIconImageAlpha(isNightMode ? 120 : 255);

        // Most-visited rows are the only rows that get the touch and long-click listeners, and
        // they are removed again for other rows. Only history rows record touch-down points and
        // offer deletion.
        if(! TextUtils.isEmpty(item.extra) && item.extra.equals(MOST_VISITED_ITEM_FLAG)){
            setActionButtonVisible(false);
            // The key-in tag holds the item: the key-in click reads its title, and the delete
            // popup passes it to onClearRecordItem.
            setKeyInButtonVisible(true);
            setKeyInButtonTag(item);
            setOnTouchListener(this);
            setOnLongClickListener(this);
        } else {
            setKeyInButtonVisible(false);
            // With no action text the row shows the key-in arrow instead of a button, like a
            // history row but without the long-click popup.
            if (item.actionUrl == null || TextUtils.isEmpty(item.actionUrl.text)) {
                setActionButtonVisible(false);
                setKeyInButtonVisible(true);
                setKeyInButtonTag(item);
            } else {
                setActionButtonVisible(true);
                setActionButtonBackgroundResource(getActionButtonResource(item.type));
                final float actionButtonAlpha = isNightMode ? 0.3f : 1.0f;
                setActionButtonAlpha(actionButtonAlpha);
                setActionButtonTag(item);
                // For an app that is already installed, the fixed "open" label replaces the label
                // sent with the item, and onActionButtonClick then opens the app directly.
                if ("app".equals(item.type)
                        && checkApkExist(mContext, item.appPackageName)) {
                    setActionButtonText(R.string.suggest_access_btn_open);
                } else {
                    setActionButtonText(item.actionUrl.text);
                }
            }
            setOnTouchListener(null);
            setOnLongClickListener(null);
        }

        if (item.auxiliaryUrl != null) {
            setAuxiliaryUrlVisible(true);
            setAuxiliaryUrl(item.auxiliaryUrl.text);
            setAuxiliaryUrlTag(item);

            setAuxiliaryUrlTextColor(mContext.getResources().getColor(isNightMode ?
            R.color.suggestion_detail_text_color_night : R.color.suggestion_detail_text_color));
        } else {
            setAuxiliaryUrlVisible(false);
        }

        // A positive score creates the rating bar lazily. A zero or negative score only hides a
        // bar that already exists.
        if (item.score > 0) {
            setScore(item.score);
            setRatingBarVisible(true);

            final float ratingBarAlpha = isNightMode ? 0.3f : 1.0f;
            setRatingBarAlpha(ratingBarAlpha);
        } else {
            setRatingBarVisible(false);
        }
    }

    /**
     * 设置孔开始距离屏幕的距离
     * @param padding
     */
    public void setLeftPadding(int padding) {
        mLeftPadding = padding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int height = mHeight;

        // Measure the icon.
        if (!isMeasured(mIcon)) {
            // OR-ing EXACTLY with the size builds the same spec as MeasureSpec.makeMeasureSpec for
            // any valid size. When isMeasured reports the icon as already measured, this step is
            // skipped.
            mIcon.measure(MeasureSpec.EXACTLY | mIconW, MeasureSpec.EXACTLY | mIconH);
        }

        int rightMargin = getPaddingRight();
        if (isVisible(mActionButton)) {
            mActionButtonLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            rightMargin += mActionButtonLayout.getMeasuredWidth();
        }

        if (isVisible(mKeyInButton)) {
            mKeyInButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            rightMargin += mKeyInButton.getMeasuredWidth();
        }

        if (isVisible(mRatingBar)) {
            mRatingBar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            rightMargin += mRatingBar.getMeasuredWidth();
        }

        if (isVisible(mAuxiliaryUrl)) {
            mAuxiliaryUrl.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            rightMargin += mAuxiliaryUrl.getMeasuredWidth();
        }

        // getLeft is the icon position from the last layout, so on the first measure it is 0.
        // Example: left 40 and icon width 60 give 100; with width 1080, a 200 px button and
        // mPadding 20, the title may use at most 760.
        int leftMargin = mIcon.getLeft() + mIconW;

        // Measure the title and url
        try {
            // A NullPointerException while measuring the title or subtitle is caught and ignored,
            // and measurement then goes on to setMeasuredDimension.
            mTitle.measure(MeasureSpec.AT_MOST |
                            (measuredWidth - rightMargin - leftMargin - mPadding),
                    MeasureSpec.UNSPECIFIED);
            if (isVisible(mSubtile)) {
                // The rating bar sits on the title line, so its width is given back to the
                // subtitle. The subtitle height is capped at half the row height (height >> 1).
                mSubtile.measure(MeasureSpec.AT_MOST
                                | (measuredWidth - leftMargin - rightMargin - mPadding +
                                (isVisible(mRatingBar) ? mRatingBar.getMeasuredWidth() : 0)),
                        MeasureSpec.AT_MOST | (height >> 1));
            }
        }catch (NullPointerException e){
            // ignored
        }

        // getItemHeight returns the height unchanged here; it is protected so a subclass can
        // change the row height.
        setMeasuredDimension(measuredWidth, getItemHeight(measuredWidth, height));
    }

    /**
     * make the SuggestionView response the user's touch on it.
     */
    private void setTouchDelegate(View view) {
        // Installs a TouchDelegate on the parent built from the hit rectangle of the view.
        Rect rect = new Rect();
        view.getHitRect(rect);
        // Doubles both vertical edges: a hit rectangle from 10 to 50 becomes 20 to 100, so the
        // area is moved and stretched downward.
        rect.top = rect.top << 1;
        rect.bottom = rect.bottom << 1;
        TouchDelegate delegate = new TouchDelegate(rect, view);
        // isInstance is false for a null parent and also for a parent that is not a View.
        if (View.class.isInstance(view.getParent())) {// just in case parent is
                                                      // null
            ((View) (view.getParent())).setTouchDelegate(delegate);
        }
    }

    @Override
    protected Drawable getIconResourceDrawable(String type, String image, String extra) {
        // For most-visited rows, app, music and yellow types look up a drawable named after the
        // type (for example "input_history_music"). getIdentifier returns 0 when no such drawable
        // exists, and the default history icon is used then.
        if(!(TextUtils.isEmpty(extra)) && extra.equals(MOST_VISITED_ITEM_FLAG)){
            String strPackageName = mContext.getPackageName();
            Resources res = mContext.getResources();
            if ("app".equals(type) || "music".equals(type) || "yellow".equals(type)) {
                int resId = res.getIdentifier("input_history_" + type, "drawable", strPackageName);
                if(resId > 0){
                    return mContext.getResources().getDrawable(resId);
                } else {
                    return mContext.getResources().getDrawable(R.drawable.input_history_default);
                }
            } else if("search".equals(type) || "website".equals(type)) {
                // Search and website history entries keep the icon that the superclass picks for
                // them.
                return super.getIconResourceDrawable(type, image, extra);
            } else {
                return mContext.getResources().getDrawable(R.drawable.input_history_default);
            }
        } else {
            return super.getIconResourceDrawable(type, image, extra);
        }
    }

    /**
     * start removes any pending post before posting again, so several clicks made before the
     * handler runs lead to one dispatch for the last view clicked.
     */
    private class OnClickImpl implements Runnable {
        private View view;

        public void start(View view) {
            this.view = view;
            mHandler.removeCallbacks(this);
            mHandler.post(this);
        }

        @Override
        public void run() {
            // A tap on the row itself sends the row tag. The action button and its frame both send
            // the tag stored on the button.
            if (view instanceof SuggestionViewItem) {
                onSuggestionViewClick(getTag());
            } else if (view == mActionButtonLayout || view == mActionButton) {
                onActionButtonClick(getActionButtonTag());
            } else if(view == mKeyInButton) {
                if(getKeyInButtonTag() instanceof SuggestItem){
                    // The key-in arrow passes only the item title to onKeyInAction. A tag that is
                    // not a SuggestItem does nothing.
                    String keyword = ((SuggestItem)getKeyInButtonTag()).title;
                    mActionListener.onKeyInAction(keyword);
                }
            } else if (view == mAuxiliaryUrl) {
                // The auxiliary URL is handled through the tag on its own view, which
                // setAuxiliaryUrlTag sets.
                onAuxiliaryUrlClick(mAuxiliaryUrl.getTag());
            }
        }
    }

    /**
     * An installed app is opened directly and the method returns early. Otherwise the action URL
     * is fired through loadApp, which falls back to onUrlAction if launching fails.
     */
    public void onActionButtonClick(Object tag) {
        if (tag instanceof SuggestItem){
            final SuggestItem suggestItem = (SuggestItem) tag;
            if ("app".equals(suggestItem.type)
                    && checkApkExist(mContext, suggestItem.appPackageName)) {
                openApp(suggestItem.appPackageName);
                if (!mIncognitoMode) {
                    MostVisitedDataProvider.updateMostVisitedHistory(mContext, suggestItem);
                }
                return;
            }

            SuggestItem.Url tagActionUrl = suggestItem.actionUrl;
            boolean isLoadSuccess = loadApp(suggestItem, tagActionUrl.url);
            if (isLoadSuccess) {
                // The download service is started only after the intent actually launched and only
                // when the action URL names the market package. It receives the package of the app
                // that is being suggested.
                if(MARKET_PACKAGE_NAME.equals(tagActionUrl.packageName)){
                    startDownloadAppService(tagActionUrl.packageName, suggestItem.appPackageName);
                }
            }
            // The history is updated whether or not the launch succeeded, but never in incognito
            // mode.
            if (!mIncognitoMode) {
            MostVisitedDataProvider.updateMostVisitedHistory(mContext, suggestItem);
            }
        }
    }

    private void openApp(String appPackageName) {
        Intent intent = new Intent();
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher activity, and
            // the method then returns without a message. If the call throws, the empty Intent
            // created first is kept and goes on to the resolve check.
            intent = mContext.getPackageManager().getLaunchIntentForPackage(appPackageName);
        } catch (Exception e) {
            LogUtil.e("open the app", e.toString());
        }

        if (intent == null) {
            return;
        }
        // If no activity resolves, a toast is shown instead of starting, and startActivity is not
        // called.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, R.string.suggest_open_app_failed, Toast.LENGTH_SHORT).show();
            if (LogUtil.enable()) {
                LogUtil.d(LOGTAG, "Failed to start " + intent.toUri(0));
            }
        }
    }

    private void startDownloadAppService(String packageName, String appPackageName) {
        Intent intent = new Intent(APP_DOWNLOAD_SERVICE);
        // Setting the package keeps the service intent from being fully implicit, which the
        // platform rejects for startService.
        intent.setPackage(packageName);
        intent.putExtra("packageName", appPackageName);
        intent.putExtra("type", 2);
        intent.putExtra("ref", REF_BROWSER);
        mContext.startService(intent);
    }

    public void onAuxiliaryUrlClick(Object tag) {
        if (tag instanceof SuggestItem) {
            SuggestItem suggestItem = (SuggestItem) tag;
            // Unlike the other click paths, an auxiliary URL click does not update the
            // most-visited history.
            loadApp(suggestItem, suggestItem.auxiliaryUrl.url);
        }
    }

    public void onSuggestionViewClick(Object tag){
        if (tag instanceof SuggestItem){
            SuggestItem suggestItem = (SuggestItem) tag;

            // 1 marks a click on a most-visited row. It only chooses the search method recorded
            // for the report below.
            int settingHide = 0;
            if(suggestItem.extra != null &&
                    suggestItem.extra.equals(MOST_VISITED_ITEM_FLAG)) {
                settingHide = 1;
            }

            // Website, search, suggestion and history types are navigated through the listener,
            // using the URL or, when that is empty, the title. Any other type needs a detailUrl;
            // without one the click does nothing.
            if("website".equals(suggestItem.type) || "search".equals(suggestItem.type)
                    || "suggest".equals(suggestItem.type) || "history".equals(suggestItem.type)) {
                String suggestionUrl = getSuggestionUrl(suggestItem);
                mActionListener.onUrlAction(suggestionUrl, suggestItem.type, suggestItem.extra);
                if (!mIncognitoMode){
                    MostVisitedDataProvider.updateMostVisitedHistory(mContext, suggestItem.title,
                        suggestItem.type, suggestionUrl);
                }
                //Report
                if(settingHide != 0) {
                    ReportConstants.setSearchMethod("history_keyword");
                } else {
                    ReportConstants.setSearchMethod("search_suglist");
                }
                // The report reads the engine, position and method from shared state, so
                // setSearchMethod must run before these values are read. search_word is the same
                // value as suggestionUrl.
                Map<String, String> params = new HashMap<String, String>();
                params.put("used_searchengine",
                        DefaultSearchEnginesUtil.getInstance(getContext())
                                .getReportSearchEngine());
                params.put("search_position",
                        ReportConstants.getSearchPosition());
                params.put("search_method",
                        ReportConstants.getSearchMethod());
                params.put("search_word",
                        getSuggestionUrl(suggestItem));
                BrowserReportUtils.report("search", params);
            } else {
                if (suggestItem.detailUrl != null) {
                    loadApp(suggestItem, suggestItem.detailUrl.url);
                    if (!mIncognitoMode) {
                        MostVisitedDataProvider.updateMostVisitedHistory(mContext, suggestItem);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when startActivity succeeds. An empty URL, a parse error or a launch
     * failure all call onUrlAction with the item URL, so the click still leads somewhere.
     */
    private boolean loadApp(SuggestItem suggestItem, String url) {
        if (TextUtils.isEmpty(url)) {
            mActionListener.onUrlAction(suggestItem.getUrl(), suggestItem.type, suggestItem.extra);
            return false;
        }
        final Intent intent;
        try {
            // Flags 0 parses the string as a URI or an intent: URI, and an invalid one throws
            // URISyntaxException.
            intent = Intent.parseUri(url, 0);
        } catch (URISyntaxException use) {
            mActionListener.onUrlAction(suggestItem.getUrl(), suggestItem.type, suggestItem.extra);
            return false;
        }

        if (intent == null) {
            mActionListener.onUrlAction(suggestItem.getUrl(), suggestItem.type, suggestItem.extra);
            return false;
        }

        // Only let the URL reach activities that accept browsable intents.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and selector stops the URI from naming an exact target or
        // swapping in another intent for matching, so the BROWSABLE category decides which
        // activities can receive it.
        intent.setComponent(null);
        intent.setSelector(null);

        // Mark the intent as launched from the browser.
        intent.putExtra(INTENT_EXTRA_SOURCE, "browser");

        try {
            mContext.startActivity(intent);
        } catch (RuntimeException e) {
            mActionListener.onUrlAction(suggestItem.getUrl(), suggestItem.type, suggestItem.extra);
            if (LogUtil.enable()) {
                LogUtil.d(LOGTAG, "Failed to start " + intent.toUri(0), e);
            }
            return false;
        }
        return true;
    }

    /**
     * An empty package name is false without asking the package manager.
     */
    protected boolean checkApkExist(final Context context, final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data, so such a package counts as present.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Example: a search suggestion with no URL sends its title text, which the listener then
     * receives as the URL.
     */
    private String getSuggestionUrl(SuggestItem suggestItem) {
        String url;
        if (TextUtils.isEmpty(suggestItem.getUrl())) {
            url = suggestItem.title;
        } else {
            url = suggestItem.getUrl();
        }
        return url;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (ViewUtils.isLayoutRtl(this)) {
            onLayoutForRTL();
            return;
        }

        // Layout the icon.
        int left = getPaddingLeft() + mLeftPadding;
        // Example: a row 120 tall with an icon 60 tall puts the icon from 30 to 90.
        mIcon.layout(left, (getHeight() - mIcon.getMeasuredHeight()) >> 1, left
                + mIcon.getMeasuredWidth(), (getHeight() + mIcon.getMeasuredHeight()) >> 1);

        // Layout the title and url
        int top = (getHeight() - mTitle.getMeasuredHeight()) >> 1;

        if (isVisible(mSubtile)) {
            int height = mSubtile.getMeasuredHeight() + mTitle.getMeasuredHeight();
            // + binds tighter than >>, so the value is (rowHeight + blockHeight) / 2. Example: row
            // 120, title 40, subtitle 30 gives a block of 70; the subtitle spans 65 to 95 and the
            // title 25 to 65.
            mSubtile.layout(mIcon.getRight(), (getHeight() + height >> 1) - mSubtile.getMeasuredHeight(),
                    mIcon.getRight() + mSubtile.getMeasuredWidth(),
                    (getHeight() + height >> 1));
            top = (getHeight() - height) >> 1;
        }

        mTitle.layout(mIcon.getRight(),
                top,
                mIcon.getRight() + mTitle.getMeasuredWidth(),
                top + mTitle.getMeasuredHeight());

        // The rating bar follows the measured right edge of the title and is centred on the title
        // line, not on the row.
        int ratingLeft = mTitle.getRight();

        // Layout rating bar
        if (isVisible(mRatingBar)) {
            mRatingBar.layout(ratingLeft, mTitle.getTop() +
                    ((mTitle.getMeasuredHeight() - mRatingBar.getMeasuredHeight()) >> 1),
                    ratingLeft + mRatingBar.getMeasuredWidth(), mTitle.getTop() +
                    ((mTitle.getMeasuredHeight() + mRatingBar.getMeasuredHeight()) >> 1));
        }

        // Trailing controls are placed from the right padding leftward: the action button
        // outermost, then mPadding, then the key-in arrow, then the auxiliary URL.
        int right = getPaddingRight();

        // Layout the action button if it is visible.
        if (isVisible(mActionButton)) {
            mActionButtonLayout.layout(getWidth() - right - mActionButtonLayout.getMeasuredWidth(),
                    (getHeight() - mActionButtonLayout.getMeasuredHeight()) >> 1,
                    getWidth() - right,
                    (getHeight() + mActionButtonLayout.getMeasuredHeight()) >> 1);
            right += mActionButtonLayout.getMeasuredWidth() + mPadding;
        }

        //Checked whether the key in button is visible or not,if yes , then layout key in button
        if (isVisible(mKeyInButton)) {
            mKeyInButton.layout(getWidth() - right -mKeyInButton.getMeasuredWidth(),
                    (getHeight() - mKeyInButton.getMeasuredHeight()) >> 1,
                    getWidth() - right,
                    (getHeight() + mKeyInButton.getMeasuredHeight()) >> 1);
            right += mKeyInButton.getMeasuredWidth();
        }

        //Checked whether the auxiliary url is visible or not,if yes , then layout auxiliary url
        if (isVisible(mAuxiliaryUrl)) {
            mAuxiliaryUrl.layout(getWidth() - right - mAuxiliaryUrl.getMeasuredWidth(),
                    (getHeight() - mAuxiliaryUrl.getMeasuredHeight()) >> 1,
                    getWidth() - right,
                    (getHeight() + mAuxiliaryUrl.getMeasuredHeight()) >> 1);
            right += mAuxiliaryUrl.getMeasuredWidth();
        }

    }

    /**
     * Mirror of onLayout. The icon sits at the right edge, and the title and subtitle end at its
     * left edge. The rating bar goes left of the title, and the trailing controls are placed left
     * to right from the start padding.
     */
    private void onLayoutForRTL() {
        // Layout the icon.
        int startPadding = getPaddingStart() + mLeftPadding;
        mIcon.layout(getWidth() - startPadding - mIcon.getMeasuredWidth(),
                (getHeight() - mIcon.getMeasuredHeight()) >> 1,
                getWidth() - startPadding,
                (getHeight() + mIcon.getMeasuredHeight()) >> 1);

        // Layout the title and url
        int top = (getHeight() - mTitle.getMeasuredHeight()) >> 1;

        if (isVisible(mSubtile)) {
            int height = mSubtile.getMeasuredHeight() + mTitle.getMeasuredHeight();
            mSubtile.layout(getWidth() - startPadding - mIcon.getMeasuredWidth() -
                            mSubtile.getMeasuredWidth(),
                    (getHeight() + height >> 1) - mSubtile.getMeasuredHeight(),
                    getWidth() - startPadding - mIcon.getMeasuredWidth(),
                    (getHeight() + height >> 1));
            top = (getHeight() - height) >> 1;
        }

        mTitle.layout(getWidth() - startPadding - mIcon.getMeasuredWidth() - mTitle.getMeasuredWidth(),
                top,
                getWidth() - startPadding - mIcon.getMeasuredWidth(),
                top + mTitle.getMeasuredHeight());

        // In right-to-left layout the left edge of the title is the right edge of the rating bar.
        int ratingLeft = mTitle.getLeft();

        // Layout rating bar
        if (isVisible(mRatingBar)) {
            mRatingBar.layout(ratingLeft - mRatingBar.getMeasuredWidth(),
                    mTitle.getTop() + ((mTitle.getMeasuredHeight() - mRatingBar.getMeasuredHeight()) >> 1),
                    ratingLeft, mTitle.getTop() +
                    ((mTitle.getMeasuredHeight() + mRatingBar.getMeasuredHeight()) >> 1));
        }

        int right = getPaddingStart();

        // Layout the action button if it is visible.
        if (isVisible(mActionButton)) {
            // The action button takes the outermost (leftmost) place here, and the key-in arrow
            // and auxiliary URL follow to its right.
            mActionButtonLayout.layout(right, (getHeight() - mActionButtonLayout.getMeasuredHeight()) >> 1,
                    right + mActionButtonLayout.getMeasuredWidth(),
                    (getHeight() + mActionButtonLayout.getMeasuredHeight()) >> 1);
            right += mActionButtonLayout.getMeasuredWidth() + mPadding;
        }

        //Checked whether the key in button is visible or not,if yes , then layout key in button
        if (isVisible(mKeyInButton)) {
            mKeyInButton.layout(right, (getHeight() - mKeyInButton.getMeasuredHeight()) >> 1,
                    right + mKeyInButton.getMeasuredWidth(),
                    (getHeight() + mKeyInButton.getMeasuredHeight()) >> 1);
            right += mKeyInButton.getMeasuredWidth();
        }

        //Checked whether the auxiliary url is visible or not,if yes , then layout auxiliary url
        if (isVisible(mAuxiliaryUrl)) {
            mAuxiliaryUrl.layout(right, (getHeight() - mAuxiliaryUrl.getMeasuredHeight()) >> 1,
                    right + mAuxiliaryUrl.getMeasuredWidth(),
                    (getHeight() + mAuxiliaryUrl.getMeasuredHeight()) >> 1);
            right += mAuxiliaryUrl.getMeasuredWidth();
        }
    }

    public void setUrl(SuggestItem suggestItem) {
        setUrlVisible(true);
        // sUserInputText is shared static state from SuggestionWrapper. Bolding applies only to
        // website subtitles that contain it, and only its first occurrence is marked.
        if (!TextUtils.isEmpty(SuggestionWrapper.sUserInputText) &&
                TextUtils.equals(suggestItem.type, "website") &&
                suggestItem.subtitle.contains(SuggestionWrapper.sUserInputText)) {
            SpannableString spanString = new SpannableString(suggestItem.subtitle);
            int len = suggestItem.subtitle.length();
            int spanlen = SuggestionWrapper.sUserInputText.length();
            int start = suggestItem.subtitle.indexOf(SuggestionWrapper.sUserInputText);
            int to = start + spanlen > len ? len - 1 : start + spanlen;
            if (start>= 0 && start < to) {
                spanString.setSpan(new StyleSpan(Typeface.BOLD), start, to,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mSubtile.setText(spanString);
        } else {
            mSubtile.setText(suggestItem.subtitle);
        }
    }

    @Override
    public void setTitleTextColor(int color){
        mTitle.setTextColor(color);
    }

    @Override
    public void setTitleTextColor(ColorStateList color){
        mTitle.setTextColor(color);
    }

    public void setSubtitleTextColor(int color){
        mSubtile.setTextColor(color);
    }

    public void setSubtitleTextColor(ColorStateList color){
        mSubtile.setTextColor(color);
    }

    public void setScore(float rating){
        // Creates the bar first, so a score can be set even before bindItem makes the bar visible.
        ensureRatingBarCreated();
        mRatingBar.setRating(rating);
    }

    /**
     * Hiding never creates the bar, so items without scores add no child.
     */
    public void setRatingBarVisible(boolean isVisible){
        if(isVisible){
            ensureRatingBarCreated();
            mRatingBar.setVisibility(View.VISIBLE);
        }else{
            if(mRatingBar != null){
                mRatingBar.setVisibility(View.GONE);
            }
        }
    }

    public void setRatingBarAlpha(float alpha){
        ensureRatingBarCreated();
        mRatingBar.setAlpha(alpha);
    }

    /**
     * Inflated with no parent and added as the last child the first time it is needed, then reused
     * for every later bind.
     */
    private void ensureRatingBarCreated(){
        if(mRatingBar == null){
            mRatingBar = (RatingBar)inflate(getContext(), R.layout.suggetsion_item_rating_bar, null);
            addView(mRatingBar);
        }
    }

    public void setAuxiliaryUrlVisible(boolean isVisible){
        if(isVisible){
            ensureAuxiliaryUrlTextViewCreated();
            mAuxiliaryUrl.setVisibility(View.VISIBLE);
        }else{
            if(mAuxiliaryUrl != null){
                mAuxiliaryUrl.setVisibility(View.GONE);
            }
        }
    }

    public void setAuxiliaryUrl(CharSequence aux){
        ensureAuxiliaryUrlTextViewCreated();
        mAuxiliaryUrl.setText(aux);
    }

    public void setAuxiliaryUrlTextColor(int color){
        ensureAuxiliaryUrlTextViewCreated();
        mAuxiliaryUrl.setTextColor(color);
    }

    public void setAuxiliaryUrlTextColor(ColorStateList color){
        ensureAuxiliaryUrlTextViewCreated();
        mAuxiliaryUrl.setTextColor(color);
    }

    private void ensureAuxiliaryUrlTextViewCreated(){
        if(mAuxiliaryUrl == null){
            mAuxiliaryUrl = (TextView)inflate(getContext(), R.layout.suggestion_item_auxiliaryurl_text_view, null);
            addView(mAuxiliaryUrl);
            // This view is not part of the inflated layout, so it registers the shared click
            // listener here. Its clicks then reach the auxiliary branch of OnClickImpl.
            mAuxiliaryUrl.setOnClickListener(this);
        }
    }

    public void setActionButtonText(CharSequence actionButtonText){
        mActionButton.setText(actionButtonText);
    }

    public void setActionButtonText(int actionButtonId){
        mActionButton.setText(actionButtonId);
    }

    public void setActionButtonBackground(int color){
        mActionButton.setBackgroundColor(color);
    }

    public void setActionButtonBackground(Drawable color){
        mActionButton.setBackground(color);
    }

    public void setActionButtonBackgroundResource(int resid){
        mActionButton.setBackgroundResource(resid);
    }

    public void setActionButtonAlpha(float alpha){
        mActionButton.setAlpha(alpha);
    }

    public void setActionButtonVisible(boolean isVisible){
        // GONE rather than INVISIBLE removes the control from the width sums in onMeasure and the
        // placement in onLayout, since both check isVisible.
        mActionButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setKeyInButtonVisible(boolean isVisible){
        mKeyInButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setUrlVisible(boolean isVisible){
        mSubtile.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setKeyInButtonTag(Object tag) {
        mKeyInButton.setTag(tag);
    }

    public Object getKeyInButtonTag(){
        return mKeyInButton.getTag();
    }

    public void setActionButtonTag(Object tag) {
        mActionButton.setTag(tag);
    }

    public void setActionButtonTag(int key, Object tag){
        mActionButton.setTag(key, tag);
    }

    public Object getActionButtonTag(){
        return mActionButton.getTag();
    }

    public void setAuxiliaryUrlTag(Object tag){
        ensureAuxiliaryUrlTextViewCreated();
        mAuxiliaryUrl.setTag(tag);
    }

    /**
     * Unlike the setter, this getter does not create the view and returns null when it was never
     * created.
     */
    public Object getAuxiliaryUrlTag (){
        if(mAuxiliaryUrl == null){
           return null;
        }else{
           return mAuxiliaryUrl.getTag();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(v instanceof SuggestionViewItem) {
            Resources res = mContext.getResources();
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                mItemDeleteView = new TextView(mContext);
                mItemDeleteViewWindowParams = new WindowManager.LayoutParams();
                mItemDeleteViewWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                mItemDeleteViewWindowParams.height = res.getDimensionPixelSize(R.dimen.suggestion_item_delete_window_height);
                mItemDeleteViewWindowParams.gravity = Gravity.START | Gravity.TOP;
                mItemDeleteViewWindowParams.format = PixelFormat.TRANSLUCENT;
                mItemDeleteViewWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

                mItemDeleteView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.suggest_item_delete_text_size));
                mItemDeleteView.setText(R.string.suggest_item_delete_text);
                mItemDeleteView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            // The touch-down point from onTouch is the screen X of the finger and the screen
            // bottom of the row, so by default the popup hangs below the row.
            mItemDeleteViewWindowParams.x = mOnTouchActionDownX;
            mItemDeleteViewWindowParams.y = mOnTouchActionDownY;
            boolean nightMode = BrowserSettings.getInstance().isNightModeEnabled();
            mItemDeleteView.setTextColor(nightMode ? res.getColor(R.color.suggestion_item_delete_text_color_night)
                    : res.getColor(R.color.suggestion_item_delete_text_color));
            // If the popup would end above the visible window height, it stays below with an
            // upward arrow. Without a listener, or when there is no room, it moves above the row.
            if (mWindowVisibleHeightChangeListener != null && mItemDeleteViewWindowParams.y +
                    mItemDeleteViewWindowParams.height < mWindowVisibleHeightChangeListener.getWindowVisibleHeight()) {
                mItemDeleteView.setPaddingRelative(0,res.getDimensionPixelSize(R.dimen.suggest_item_delete_text_arrow_up_padding),0,0);
                mItemDeleteView.setBackgroundResource(nightMode ? R.drawable.suggestion_item_delete_arrow_up_night
                        : R.drawable.suggestion_item_delete_arrow_up);
            } else {
                // Row top minus popup height. Example: a row bottom of 900, a row height of 120
                // and a popup height of 100 give y = 680.
                mItemDeleteViewWindowParams.y = mOnTouchActionDownY - mHeight - mItemDeleteViewWindowParams.height;
                mItemDeleteView.setPaddingRelative(0,res.getDimensionPixelSize(R.dimen.suggest_item_delete_text_arrow_down_padding),0,0);
                mItemDeleteView.setBackgroundResource(nightMode ? R.drawable.suggestion_item_delete_arrow_down_night
                        : R.drawable.suggestion_item_delete_arrow_down);
            }
            // Any touch reaching the popup closes it. Only a touch whose view-local coordinates
            // fall inside the popup bounds deletes the record stored in the key-in tag.
            mItemDeleteView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getX() > v.getLeft() && event.getX() < v.getRight()
                            && event.getY() > v.getTop()&& event.getY() < v.getBottom()) {
                        mActionListener.onClearRecordItem(getKeyInButtonTag());
                    }
                    if(mItemDeleteView.isAttachedToWindow()){
                        mWindowManager.removeView(mItemDeleteView);
                    }
                    return true;
                }
            });
            // A popup already showing for this row is moved to the new position instead of being
            // added a second time.
            if(mItemDeleteView.isAttachedToWindow()){
                 mWindowManager.updateViewLayout(mItemDeleteView, mItemDeleteViewWindowParams);
            }else {
                mWindowManager.addView(mItemDeleteView, mItemDeleteViewWindowParams);
            }
            // Registered on every long click so that scrolling the list dismisses the popup.
            setListOnSrcollCallback();
        }
        return true;
    }

    /**
     * setOnScrollListener keeps a single listener, so this replaces any scroll listener the parent
     * ListView had. The new listener removes the popup on each onScroll call.
     */
    public void setListOnSrcollCallback() {
        View v = (View)getParent();
        if(v != null && v instanceof ListView) {
            ((ListView)v).setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    if (mItemDeleteView != null) {
                        if (mItemDeleteView.isAttachedToWindow()) {
                            mWindowManager.removeView(mItemDeleteView);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Every clickable child routes here, and the action is deferred to the handler through
        // OnClickImpl.
        mOnClickImpl.start(v);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Removes the popup when the configuration changes, since its position was computed for
        // the previous layout.
        if(mItemDeleteView != null && mItemDeleteView.isAttachedToWindow()) {
            mWindowManager.removeView(mItemDeleteView);
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the floating window when the row leaves the window, so the popup does not
        // outlive the row.
        if(mItemDeleteView != null && mItemDeleteView.isAttachedToWindow()) {
             mWindowManager.removeView(mItemDeleteView);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final int[] locations = new int[2];
            if (v != null) {
                v.getLocationOnScreen(locations);
            }
            mOnTouchActionDownX = (int) event.getRawX();
            // locations[1] is the screen top of the row, so adding mHeight gives its bottom. If v
            // is null, the array stays at zero and Y becomes just mHeight.
            mOnTouchActionDownY = locations[1] + mHeight;
        }
        return false;
    }

    /**
     * Hook for the final measured height. This class returns mHeight unchanged, whatever the
     * width.
     */
    protected int getItemHeight(int width, int height) {
        return height;
    }
}
