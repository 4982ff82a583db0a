/*
 * Hosts the tab overview screen (NavScreen) together with its bottom action bar, incognito toggle
 * text, incognito message, top mask and empty-incognito panel, and reacts to the NavScreen's
 * transition callbacks. onFinishInflate binds the child views, and setTabModelSelector and
 * setTabCreatorManager must be called before showNavScreen, hideNavScreen or any new-tab action,
 * because those dereference both without null checks. showNavScreen refreshes screenshots, picks a
 * layout mode and starts NavScreen.show; the NavScreen then calls startAppearing/endAppearing or
 * startDisappearing/endDisappearing, which forward to the optional EnterAndExitAnimListener.
 * mOrientation, mIsInMultiWindowMode and mLayoutState together drive updateLayout, and mIncognito
 * tracks which tab model is selected.
 */
package org.android.chrome.browser.navscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.android.base.ApiCompatibilityUtils;
import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.tabmodel.TabCreatorManager;
import org.android.chrome.browser.tabmodel.TabModel;
import org.android.chrome.browser.tabmodel.TabModelSelector;

public class NavScreenContainer extends FrameLayout implements
        NavScreen.TransitionListener, NavBottomBar.NavActionListener, View.OnClickListener {
    private int DELAY_EXIT_ANIMATION = 200;
    /**
     * Seeded from the selector in setTabModelSelector and changed afterwards only by
     * onTabModelChanged, whose equality guard makes repeated requests for the same mode no-ops.
     */
    private boolean mIncognito = false;
    private TextView mIncognitoMsg;
    /**
     * Last night-mode value applied to the bottom bar. It starts false, so the first showNavScreen
     * calls updateNightMode only when night mode is on.
     */
    private boolean mIsNightMode = false;
    private ImageView mNavTopMask;
    private TextView mIncognitoText;
    private TextView mIncognitoTime;
    private View mNavIncognitoLayout;
    private NavScreen mNavScreen;
    private NavBottomBar mNavBottomBar;
    private EnterAndExitAnimListener mEnterAndExitListener;

    private TabModelSelector mTabModelSelector;
    private TabCreatorManager mTabCreatorManager;

    private int mNormalTextColor;
    private int mIncognitoTextColor;
    private boolean mIsHeaderView = false;
    private BottomBarHandler mBottomBarHandler;
    private Dialog mCloseAllDialog;
    /**
     * Re-read on every showNavScreen and updated by onConfigurationChanged; updateLayout picks
     * portrait or landscape dimensions from it.
     */
    private int mOrientation;
    /**
     * Stays true on non-tablet devices, because only the tablet branch of showNavScreen clears it.
     */
    private boolean mConfigChanged = false; // 配置变化后置为true，平板模式下显示时据此刷新所有Tab截图
    /**
     * Null until the first showNavScreen, so before then updateLayout and startAppearing never
     * treat the state as vertical.
     */
    private NavScreen.LayoutState mLayoutState;
    /**
     * Milliseconds for the fade in hideWithAnim.
     */
    private static final int HIDE_NAV_TO_MASK_ANIMATION_DURATION = 200;
    /**
     * When true, updateLayout uses the portrait dimensions even in landscape.
     */
    boolean mIsInMultiWindowMode;
    public NavScreenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be null or left unset; every callback into it is null-checked.
     */
    public void setEnterAndExitAnimListener(EnterAndExitAnimListener listener) {
        mEnterAndExitListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        // bringToFront is called on the bar, then the mask, then the incognito text; each call
        // raises that view above the others, so the text ends up on top of the mask and the mask
        // on top of the bar. The two text colours are read once here and reused by every mode
        // toggle.
        super.onFinishInflate();
        mNavScreen = (NavScreen) findViewById(R.id.nav_screen);
        mNavScreen.setTransitionListener(this);
        mNavBottomBar = (NavBottomBar) findViewById(R.id.navBottomBar);
        mNavBottomBar.setNavActionListener(this);
        mNavBottomBar.bringToFront();
        mNavBottomBar.setOnClickListener(this);

        mNavTopMask = (ImageView) findViewById(R.id.nav_top_mask);
        mNavTopMask.bringToFront();

        mIncognitoText = (TextView) findViewById(R.id.nav_incognito_text);
        mIncognitoText.setOnClickListener(this);
        mIncognitoText.bringToFront();

        mIncognitoMsg = (TextView) findViewById(R.id.nav_incognito_msg);

        mNavIncognitoLayout = findViewById(R.id.nav_screen_incognito);
        mIncognitoTime = (TextView) findViewById(R.id.nav_screen_incognito_time);

        // 获取颜色资源
        Resources resources = getContext().getResources();
        mNormalTextColor = resources.getColor(R.color.nav_screen_normal_text_color);
        mIncognitoTextColor = resources.getColor(R.color.nav_screen_incognito_text_color);
    }

    public void setController() {
    }

    /**
     * The selector must not be null. The NavScreen receives the normal model (false), the
     * incognito model (true) and which of the two is currently selected.
     */
    public void setTabModelSelector(TabModelSelector tabModelSelector) {
        mTabModelSelector = tabModelSelector;
        mIncognito = mTabModelSelector.isIncognitoSelected();
        mNavScreen.setTabModel(mTabModelSelector.getModel(false),
                mTabModelSelector.getModel(true), mTabModelSelector.isIncognitoSelected());
    }

    public void setTabCreatorManager(TabCreatorManager tabCreatorManager) {
        mTabCreatorManager = tabCreatorManager;
    }

    public void showNavScreen() {
        boolean nightMode = BrowserSettings.getInstance().isNightModeEnabled();
        if (mIsNightMode != nightMode) {  // 夜间模式变化时才更新
            mIsNightMode = nightMode;
            updateNightMode(nightMode);
        }
        // The orientation is read fresh, since it may have changed while the container was hidden.
        mOrientation = getResources().getConfiguration().orientation;
        setVisibility(View.VISIBLE);
        // 刷新当前Tab的截图
        Tab tab  = mTabModelSelector.getCurrentTab();
        if (tab != null) {
            tab.forceUpdateScreenShot();
        }

        // 如果是平板模式强制更新截图信息
        if (DeviceUtils.isTabletMode()) {
            // On tablets, the first show after a configuration change refreshes every tab in the
            // current model once; clearing the flag limits later shows to the current tab.
            if (mConfigChanged) { // 如果配置变化了，强制刷新一次所有Tab的截图信息
                TabModel model = mTabModelSelector.getCurrentModel();
                if (model != null && model.getCount() > 0) {
                    for (int i = 0; i < model.getCount(); i++) {
                        tab = model.getTabAt(i);
                        tab.forceUpdateScreenShot();
                    }
                }
                mConfigChanged = false;
            }
        }

        // 根据屏幕方向和设备类型选择布局模式
        NavScreen.LayoutMode mode = (mOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                (DeviceUtils.isTabletMode() ? NavScreen.LayoutMode.LANDSCAPE_GRID : NavScreen.LayoutMode.LANDSCAPE) :
                        DeviceUtils.isTabletMode() ? NavScreen.LayoutMode.PORTRAIT_GRID : NavScreen.LayoutMode.PORTRAIT_PAVE);
        // Must be assigned before updateLayout below, which reads it to decide whether to show the
        // top mask.
        mLayoutState = getNavScreenLayoutState();
        mNavScreen.show(mode, mLayoutState);
        mNavScreen.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

        updateLayout();
    }

    /**
     * Only the exact setting string "0" gives the vertical state; null, empty or any other value
     * gives horizontal.
     */
    private NavScreen.LayoutState getNavScreenLayoutState() {
        NavScreen.LayoutState state = NavScreen.LayoutState.LAYOUT_STATE_HORIZONTAL;
        String navScreenStateSetting = BrowserSettings.getInstance().getNavScreenLayoutState();
        if (!TextUtils.isEmpty(navScreenStateSetting) && navScreenStateSetting.equals("0")) {
            state = NavScreen.LayoutState.LAYOUT_STATE_VERTICAL;
        }
        return state;
    }

    public void hideNavScreen(boolean animate) {
        // A pending close-all selection from a long click is restored before the screen leaves.
        if (mNavScreen.isInCloseAllTabsMode()) {
            mNavScreen.restoreTabsBeforeLongClick();
        }
        // While the empty-incognito panel is visible, a new tab is opened instead and this method
        // returns without hiding anything itself.
        if (mNavIncognitoLayout.getVisibility() == View.VISIBLE) {
            onOpenNewTab();
            return;
        }
        // Animated hiding is handed to NavScreen.dissappear. The immediate path makes the
        // container invisible first, so hideWithAnim sees it hidden, jumps its fade straight to
        // the end and fires onExitAnimStart synchronously, before endDisappearing fires
        // onExitAnimEnd.
        if (animate) {
            mNavScreen.dissappear();
        } else {
            setVisibility(View.INVISIBLE);
            mNavScreen.removeAllScreens();

            NavScreen.LayoutMode mode = mNavScreen.getScreenMode();
            Tab tab = mTabModelSelector.getCurrentTab();

            startDisappearing(mode, tab);

            endDisappearing(mode, tab);

            // Dismiss the Close All dialog.
            if (mCloseAllDialog != null && mCloseAllDialog.isShowing()) {
                mCloseAllDialog.dismiss();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Set on every configuration change, whether or not the screen is showing, for the tablet
        // screenshot refresh in showNavScreen.
        mConfigChanged = true;
        // While hidden, only the orientation is recorded; showNavScreen lays out again on the next
        // show.
        if (!showingNavScreen()) {
            mOrientation = newConfig.orientation;
            return;
        }
        if (mOrientation == newConfig.orientation) {
            return;
        }
        mOrientation = newConfig.orientation;
        updateLayout();
    }

    /**
     * Portrait and multi-window both use the portrait dimensions. The portrait branch only shows
     * the top mask (for the vertical state) and never hides it, while the landscape branch always
     * hides it.
     */
    private void updateLayout() {
        Resources resource = getContext().getResources();
        FrameLayout.LayoutParams textLp = (LayoutParams) mIncognitoText.getLayoutParams();
        FrameLayout.LayoutParams bottomLp = (LayoutParams) mNavBottomBar.getLayoutParams();
        FrameLayout.LayoutParams msgLp = (LayoutParams) mIncognitoMsg.getLayoutParams();
        int msgTopMargin;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT || mIsInMultiWindowMode) {
            if (mLayoutState == NavScreen.LayoutState.LAYOUT_STATE_VERTICAL) {
                mNavTopMask.setVisibility(View.VISIBLE);
            }
            textLp.topMargin = resource.getDimensionPixelSize(R.dimen.nav_top_incognito_text_top_margin_portrait);
            textLp.height = resource.getDimensionPixelSize(R.dimen.nav_top_incognito_text_height_portrait);
            bottomLp.height = resource.getDimensionPixelSize(R.dimen.nav_bottom_bar_height_portrait);
            int padding = resource.getDimensionPixelSize(R.dimen.nav_bottom_bar_padding_portrait);
            mNavBottomBar.setPaddingRelative(padding, 0, padding, 0);
            msgTopMargin = resource.getDimensionPixelSize(R.dimen.nav_incognito_msg_top_margin_text_portrait);
        } else {
            mNavTopMask.setVisibility(View.INVISIBLE);
            textLp.topMargin = resource.getDimensionPixelSize(R.dimen.nav_top_incognito_text_top_margin_landscape);
            textLp.height = resource.getDimensionPixelSize(R.dimen.nav_top_incognito_text_height_landscape);
            bottomLp.height = resource.getDimensionPixelSize(R.dimen.nav_bottom_bar_height_landscape);
            int padding = resource.getDimensionPixelSize(R.dimen.nav_bottom_bar_padding_landscape);
            mNavBottomBar.setPaddingRelative(padding, 0, padding, 0);
            msgTopMargin = resource.getDimensionPixelSize(R.dimen.nav_incognito_msg_top_margin_text_landscape);
        }
        // The message sits below the incognito text plus a gap, e.g. topMargin 40, height 30 and
        // gap 10 give a message top margin of 80 px.
        msgLp.topMargin = textLp.topMargin + textLp.height + msgTopMargin;
        mIncognitoText.setLayoutParams(textLp);
        mNavBottomBar.setLayoutParams(bottomLp);
        mIncognitoMsg.setLayoutParams(msgLp);
    }

    public boolean showingNavScreen() {
        return getVisibility() == View.VISIBLE;
    }

    public interface BottomBarHandler {
        Tab openNewTab(boolean incognito);

        void handleBack();

        void closeAllTab();
    }


    @Override
    public void startAppearing(NavScreen.LayoutMode mode, Tab tab) {
        if (mode == NavScreen.LayoutMode.PORTRAIT_PAVE
                && mLayoutState == NavScreen.LayoutState.LAYOUT_STATE_VERTICAL) {
            mNavTopMask.setVisibility(View.VISIBLE);
        }
        mNavBottomBar.setVisibility(View.VISIBLE);
        if (mEnterAndExitListener != null) {
            mEnterAndExitListener.onEnterAnimStart(tab);
        }
    }

    @Override
    public void endAppearing(NavScreen.LayoutMode mode, Tab tab) {
        // The incognito tip preference is cleared once the screen has fully appeared.
        if (KVPrefs.isNeedShowIncognitoTip()) {
            KVPrefs.setNeedShowIncognitoTip(false);
        }
        if (mEnterAndExitListener != null) {
            mEnterAndExitListener.onEnterAnimEnd(tab);
        }

    }

    @Override
    public void startDisappearing(NavScreen.LayoutMode mode, final Tab tab) {
        hideWithAnim(tab);
    }

    private void hideWithAnim(final Tab tab) {
        // Fades the mask, bottom bar and incognito message from alpha 1 to 0, accelerating, over
        // 200 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0)
                .setDuration(HIDE_NAV_TO_MASK_ANIMATION_DURATION);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mNavTopMask.setAlpha(value);
                mNavBottomBar.setAlpha(value);
                mIncognitoMsg.setAlpha(value);
            }
        });

        // At the end the views become GONE and their alpha returns to 1, so the next show, which
        // only changes visibility, shows them opaque. onExitAnimStart therefore fires when this
        // fade ends, not when it begins.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mNavTopMask.setVisibility(GONE);
                mNavBottomBar.setVisibility(GONE);
                mIncognitoMsg.setVisibility(GONE);
                // 恢复View Alpha
                mNavBottomBar.setAlpha(1.0f);
                mNavTopMask.setAlpha(1.0f);
                mIncognitoMsg.setAlpha(1.0f);
                // 通知监听者退出动画开始
                if (mEnterAndExitListener != null) {
                    mEnterAndExitListener.onExitAnimStart(tab);
                }
            }
        });
        valueAnimator.start();
        // When the container is already hidden, end() jumps to the final value and runs the end
        // listener synchronously inside this call.
        if (!showingNavScreen()) {
            valueAnimator.end();
        }
    }

    @Override
    public void endDisappearing(NavScreen.LayoutMode mode, Tab tab) {
        // Also reached directly from the immediate path of hideNavScreen, where the visibility
        // change and screen removal repeat harmlessly.
        setVisibility(View.INVISIBLE);
        mNavScreen.removeAllScreens();
        if (mEnterAndExitListener != null) {
            mEnterAndExitListener.onExitAnimEnd(tab);
        }
    }

    @Override
    public void startCloseAllTabs() {}

    @Override
    public void endCloseAllTabs() {}

    @Override
    public void onCloseNavTabView(NavTabView navTabView) {
    }

    @Override
    public void onStartDragNavTabView(NavTabView navTabView){
        // The bottom-bar buttons stay disabled for the whole drag and come back in
        // onEndDragNavTabView.
        mNavBottomBar.setAllButtonsEnable(false);
    }

    @Override
    public void onEndDragNavTabView(NavTabView navTabView) {
        mNavBottomBar.setAllButtonsEnable(true);
    }

    @Override
    public void onScrollScreen(boolean isHeaderView) {
        // Only records the flag; nothing else in this class reads it.
        if (mIsHeaderView == isHeaderView) {
            return;
        }
        mIsHeaderView = isHeaderView;
    }

    @Override
    public void showIncognitoLayout(boolean show) {
        // Showing the empty-incognito panel disables every bottom-bar button. The add-tab button
        // is re-enabled after that in both branches, so a new tab can still be opened.
        if (show) {
            mNavIncognitoLayout.setVisibility(View.VISIBLE);
            mNavIncognitoLayout.bringToFront();
            mNavBottomBar.setAllButtonsEnable(false);
        } else {
            mNavIncognitoLayout.setVisibility(View.GONE);
            mNavBottomBar.setAllButtonsEnable(true);
        }
        mNavBottomBar.setAddTabButtonEnable(true);
    }

    @Override
    public void updateIncogitoTime(String time) {
        mIncognitoTime.setText(time);
    }

    /**
     * Clears every tab view before opening a home-page tab.
     */
    public void remvoeAllScreenOpenNewTab() {
        mNavScreen.removeAllScreens();
        onOpenNewTab();
    }

    @Override
    public void onCloseAllTab() {
        closeAllTabs();
    }

    @Override
    public void onEnterIncognito() {
        // This toggles the mode. mIncognito already holds the new value when the message, the
        // incognito text and the status bar are updated below.
        onTabModelChanged(!mIncognito);
        // Same steps as the incognito-text branch of onClick. The cast requires the context to be
        // an Activity; the status bar is opaque black outside incognito.
        if (!mIncognito) {
            mIncognitoMsg.setVisibility(View.GONE);
        }
        mIncognitoText.setTextColor(mIncognito ? mIncognitoTextColor : mNormalTextColor);
        mIncognitoText.setCompoundDrawablesWithIntrinsicBounds(mIncognito ?
                R.drawable.ic_nav_screen_mode_incognito :
                R.drawable.ic_nav_screen_mode_normal, 0, 0, 0);
        // 更改状态栏颜色，隐身模式使用隐身背景色，否则为黑色
        ApiCompatibilityUtils.setStatusBarColor(((Activity) getContext()).getWindow(),
               mIncognito ? ApiCompatibilityUtils.getColor(getResources(), R.color.nav_container_incognito_bg_color) :
                       0xFF000000);
    }

    private void handleCloseAllTabs() {
        // The model's mode is read before its tabs are closed. The same model is then selected
        // again, so the home-page tab from onOpenNewTab opens in that mode.
        boolean isIncognito = mTabModelSelector.getCurrentModel()
                .isIncognito();
        mTabModelSelector.getCurrentModel().closeAllTabs();
        mNavScreen.removeAllScreens();
        mTabModelSelector.selectModel(isIncognito);
        onOpenNewTab();
    }

    @Override
    public void onStartChangeTabModel(boolean isIncognito) {
        // Keeps the bottom bar drawn above the NavScreen's content while the model switch runs.
        mNavBottomBar.bringToFront();
    }

    @Override
    public void onEndChangeTabModel(boolean isIncognito) {
    }

    @Override
    public void closeAllTabs() {
        handleCloseAllTabs();
    }

    @Override
    public int getIncognitoBottom() {
        // Bottom edge of the incognito text relative to this container; 0 before the first layout
        // pass.
        return mIncognitoText.getBottom();
    }

    @Override
    public int getNavBottomBarHeight() {
        // 0 until the bar has been laid out.
        return mNavBottomBar.getHeight();
    }

    public interface EnterAndExitAnimListener {
        // 进入导航动画开始
        void onEnterAnimStart(Tab tab);
        // 进入导航动画结束
        void onEnterAnimEnd(Tab tab);
        // 退出导航动画开始
        void onExitAnimStart(Tab tab);
        // 退出导航动画结束
        void onExitAnimEnd(Tab tab);
    }

    @Override
    public void onHideNavScreen() {
        hideNavScreen(true);
    }

    @Override
    public void onOpenNewTab() {
        // Opens the home page in whichever model the selector has selected, then adds the new
        // tab's view to the NavScreen.
        Tab tab = mTabCreatorManager.getTabCreator(mTabModelSelector.isIncognitoSelected())
                .launchUrl(BrowserSettings.getInstance().getHomePage(),
                        TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW);
        mNavScreen.addTab(tab);
    }

    @Override
    public void onClick(View v) {
        // Only the incognito text is handled here. A click on the bottom bar does nothing, but
        // having a listener makes the bar clickable, so touches on it do not reach the views
        // below.
        if (v == mIncognitoText) {
            onTabModelChanged(!mIncognito);
            if (!mIncognito) {
                mIncognitoMsg.setVisibility(View.GONE);
            }
            mIncognitoText.setTextColor(mIncognito ? mIncognitoTextColor : mNormalTextColor);
            mIncognitoText.setCompoundDrawablesWithIntrinsicBounds(mIncognito ?
                    R.drawable.ic_nav_screen_mode_incognito :
                    R.drawable.ic_nav_screen_mode_normal, 0, 0, 0);
            // 更改状态栏颜色，隐身模式使用隐身背景色，否则为黑色
            ApiCompatibilityUtils.setStatusBarColor(((Activity) getContext()).getWindow(),
                    mIncognito ? ApiCompatibilityUtils.getColor(getResources(), R.color.nav_container_incognito_bg_color) :
                            0xFF000000);
        }
    }

    public void onTabModelChanged(boolean isIncognito) {
        // Does nothing when the requested mode is already current. Otherwise it updates the flag,
        // the selector and the NavScreen, then reports a mode_switch event. For example, switching
        // from normal with true sends status "on".
        if (mIncognito == isIncognito) {
            return;
        }
        mIncognito = isIncognito;
        mTabModelSelector.selectModel(isIncognito);
        mNavScreen.changeTabModel(isIncognito);
        Map<String, String> kvs = new HashMap<String, String>();
        kvs.put("mode_type", "incognito_mode");
        kvs.put("status", isIncognito ? "on" : "off");
        BrowserReportUtils.report("mode_switch", kvs);
    }

    public void onLayoutModeChanged() {
        // 切换视图模式
        mNavScreen.toggleLayoutMode();
        mNavScreen.getScreenMode();
    }

    public void updateNightMode(boolean isNightMode) {
        // Sets the bar's background from the day or night colour resource, then lets the bar
        // update its own children.
        Resources resource = getContext().getResources();
        if (isNightMode) {  // 更新背景
            mNavBottomBar.setBackgroundColor(resource.getColor(R.color.nav_bottom_bar_background_color_night));
        } else {
            mNavBottomBar.setBackgroundColor(resource.getColor(R.color.nav_bottom_bar_background_color));
        }
        mNavBottomBar.updateNightMode(isNightMode);
    }

    @Override
    public void openNewTab() {
        onOpenNewTab();
    }

    @Override
    public void showNavIncognitoMsg(boolean show) {
        mIncognitoMsg.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public boolean isNavIncognitoMsgShow() {
        return mIncognitoMsg.getVisibility() == View.VISIBLE;
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // While hidden, the new flag is stored without a relayout, since showNavScreen relays out.
        // The NavScreen is still notified in both cases.
        if (showingNavScreen()) {
            if (mIsInMultiWindowMode == isInMultiWindowMode) {
                return;
            }
            mIsInMultiWindowMode = isInMultiWindowMode;
            updateLayout(); // 刷新布局
        } else {
            mIsInMultiWindowMode = isInMultiWindowMode;
        }
        mNavScreen.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    public void setStateBasedOnModel() {
        // Returns early when called before setTabModelSelector.
        if (mTabModelSelector == null) return;

        mTabModelSelector.getModel(true).getComprehensiveModel().getCount();
        mTabModelSelector.isIncognitoSelected();
    }
}
