/*
 * Manages the browser's overflow-menu overlays on the activity's content frame. These are a popup
 * menu window that is built on demand and whose callbacks run the menu actions, a custom menu and
 * a tools sheet that slide up over a dimming layer, and the find-on-page bar. A click on the
 * toolbar menu button opens or closes the menu. Back presses are offered first to the popup
 * window, then to the find bar, then to the sliding menus. mIsCustomMenuShowing is set when an
 * enter animation starts, and resetCustomMenuState clears it after detaching the views.
 * exitBrowser clears data as the settings ask, closes all tabs, moves the task to the back and
 * kills the process after a short delay.
 */
package org.android.chrome.browser.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.os.SystemUtil;
import calvovia.common2.provider.KVPrefs;
import calvovia.download.DownloadUtils;

import org.android.base.ApplicationStatus;
import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.BrowserUIHelper;
import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.FindOnPageBar;
import org.android.chrome.browser.bookmark.BookmarkAndHistoryActivity;
import org.android.chrome.browser.setting.BrowserSettingsActivity;
import org.android.chrome.browser.share.BrowserShareController;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.toolbar.BottomBar;

public class CustomMenuHandler {
    /**
     * Length in milliseconds of both the enter and the exit slide-and-dim animations.
     */
    private static final long CUSTOM_MENU_ANIMATION_DURATION = 300;
    /**
     * Milliseconds between sending the task to the back and killing the process in exitBrowser.
     */
    private static final int EXIT_BROWSER_MAX_DELAY = 600;

    /**
     * True from the moment an enter animation starts until resetCustomMenuState runs. It drives
     * the toggle in onToolBarMenuBtnClicked and the last step of handleBackPressed.
     */
    private boolean mIsCustomMenuShowing;
    /**
     * Set by showFindPageBar and cleared by hideFindOnPageBar. It stops a second find bar from
     * being added on top of the first.
     */
    boolean mFindOnPageBarShowing;
    /**
     * When true, initCustomMenu applies the portrait height limit and margins whatever the device
     * orientation is.
     */
    private boolean mIsInMultiWindowMode;
    private ChromeActivity mChromeActivity;

    private FindOnPageBar mFindOnPageBar;
    /**
     * The activity's android.R.id.content frame. It hosts the dim view, both sliding menus and the
     * find bar, and it is the view whose handler runs the delayed process kill.
     */
    private FrameLayout mMiuiContainer;
    private CustomMenuView mCustomMenu;
    private MenuWindow mMenuWindow;
    private ToolBoxMenuView mToolBoxMenu;
    private FrameLayout.LayoutParams mCustomMenuParams;
    private FrameLayout.LayoutParams mToolBoxMenuParams;
    /**
     * Height from the last initCustomMenu call, clamped to fit the window. The enter animation
     * starts the menu this far below its final spot, and the exit animation moves it back down by
     * the same amount.
     */
    private int mCustomMenuHeight;
    private int mToolBoxMenuHeight;

    /**
     * Full-size black layer that is added beneath a sliding menu. Touching it closes the menu, and
     * its drawable's alpha is animated to dim the page.
     */
    private ImageView mDimView;
    private Drawable mDimDrawable;

    private NightModeHandler mNightModeHandler;

    private MenuController mMenuController;

    public CustomMenuHandler(ChromeActivity activity) {
        mChromeActivity = activity;
        mMiuiContainer = (FrameLayout)mChromeActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        mNightModeHandler = new NightModeHandler(mChromeActivity);
        // The dim view is created once here and reused for every show. resetCustomMenuState
        // detaches it, so it can be added again next time.
        initDimView();
        mMenuController = new MenuController(mChromeActivity, new MenuController.IMenuHelper() {
            @Override
            public void enterFullScreenMode() {

            }

            @Override
            public void enterToolBoxMenuMode() {
                // Builds or reuses the tools sheet, refreshes its state for the current tab, then
                // slides it up over the dim layer.
                initToolBoxMenu();
                mToolBoxMenu.updateMenuState(mChromeActivity.getActivityTab());
                startMemuModeEnterAnimation(mToolBoxMenu, mToolBoxMenuParams, mToolBoxMenuHeight, true, null, null);
            }

            @Override
            public void exitBrowser() {
                CustomMenuHandler.this.exitBrowser();
            }

            @Override
            public Tab getCurrentTab() {
                return mChromeActivity.getActivityTab();
            }

            @Override
            public void showFindOnPageBar() {
                CustomMenuHandler.this.showFindPageBar();
            }
        });

    }

    /**
     * 显示在页面查找工具条
     */
    public void showFindPageBar() {
        // Returns at once while a bar is already showing, so repeated Find actions leave a single
        // bar.
        if (mFindOnPageBarShowing) {
            return;
        }
        // A new bar is built on each show. hideFindOnPageBar drops the reference so the next show
        // starts fresh.
        mFindOnPageBar = new FindOnPageBar(mChromeActivity, null);
        mFindOnPageBar.setCustomMenuHandler(this);
        // Push FindOnPageBar to miuiContainer
        mMiuiContainer.addView(mFindOnPageBar);

        Tab currentTab = mChromeActivity.getActivityTab();
        // With no active tab, the bar is shown without being bound to a tab.
        if (null != currentTab) {
            mFindOnPageBar.setTab(currentTab);
        }
        mFindOnPageBar.show();
        mFindOnPageBarShowing = true;
    }

    /**
     * 隐藏页面查找工具条
     */
    public void hideFindOnPageBar() {
        // Can be called when no bar exists. The flag and the reference are reset either way.
        if (mFindOnPageBar != null) {
            mFindOnPageBar.hide();
            mMiuiContainer.removeView(mFindOnPageBar);
        }
        mFindOnPageBarShowing = false;
        mFindOnPageBar = null;
    }

    public void onToolBarMenuBtnClicked() {
        // The same button opens and closes the menu. Opening is refused while
        // canEnterCustomMenuMode returns false.
        if (mIsCustomMenuShowing) {
            exitCustomMenuMode(true);
        } else if (canEnterCustomMenuMode()) {
            enterCustomMenuMode();
        }
    }

    private void enterCustomMenuMode() {
        // The popup window is built on the first open and kept afterwards, so these callbacks are
        // bound only once.
        if (mMenuWindow == null) {
            mMenuWindow = new MenuWindow(mChromeActivity, mChromeActivity.getTabContentContainer(), (BottomBar) mChromeActivity.getBottomBar(), new MenuClickCallback() {
                @Override
                public void doNoImage() {
                    // Flips the save-bandwidth (no image) setting to the opposite of its current
                    // value.
                    boolean currState = BrowserSettings.getInstance().isSaveBandwidthModeEnabled();
                    BrowserSettings.getInstance().setSaveBandwidthModeEnabled(!currState);
                }

                @Override
                public void toggleDayNightMode() {

                    // Reads the current night-mode value, then writes its inverse to both the
                    // settings and the system helper so the two stay in step.
                    boolean mIsNightMode = BrowserSettings.getInstance().isNightModeEnabled();
                    BrowserSettings.getInstance().setNightModeEnabled(!mIsNightMode);
                    SystemUtil.setForceNightMode(!mIsNightMode);
                }

                @Override
                public void toMe() {
                    // The account row: sign-in when signed out, the profile when signed in.
                    mMenuController.onCustomMenuSelected(mMenuWindow.getContentView().findViewById(R.id.account_layout));
                }

                @Override
                public void toSettingPage() {
                    Intent intent = new Intent(mChromeActivity, BrowserSettingsActivity.class);
                    // The extra holds a string resource id, an int, not the title text itself.
                    intent.putExtra("browser_preference_show_fragment_title", R.string.menu_preferences);
                    // The PREFERENCES_PAGE request code routes the settings screen's result back
                    // through onActivityResult.
                    mChromeActivity.startActivityForResult(intent, MenuController.PREFERENCES_PAGE);
                }

                @Override
                public void doExit(boolean isNeedSync) {
                    // Asks first while the exit dialog is enabled.
                    mMenuController.onClickActionMenuExit();
                }

                @Override
                public void doShare() {
                    BrowserShareController.shareCurrentPage(mChromeActivity, mChromeActivity.getActivityTab(), null, null, null, null, "menu");
                }

                @Override
                public void copyUrl() {
                    // Reads the URL straight from the active tab, so an active tab is required
                    // here.
                    String url = mChromeActivity.getActivityTab().getUrl();
                    ClipboardManager cmb = (ClipboardManager)mChromeActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(url);
                    Toast.makeText(mChromeActivity, R.string.copy_page_url_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void doScreenShot() {

                }

                @Override
                public void refreshPage() {
                    Tab tab = mChromeActivity.getActivityTab();
                    if (tab != null) {
                        tab.reload();
                    }
                }

                @Override
                public void find() {
                    showFindPageBar();
                }

                @Override
                public void toBookMarkPage() {
                    Intent intent = new Intent(mChromeActivity, BookmarkAndHistoryActivity.class);;
                    mChromeActivity.startActivity(intent);
                }
                @Override
                public void toAddBookmarkPage() {
                    mMenuController.collectionPages();
                }

                @Override
                public void toHomePage() {

                }

                @Override
                public void toHomeVideo() {

                }

                @Override
                public void toNews() {

                }

                @Override
                public void newsStreamGoBack() {

                }

                @Override
                public boolean isHomePage() {
                    // True only when the activity is set and its active tab reports that it is the
                    // home page.
                    return mChromeActivity != null && mChromeActivity.getActivityTab().isHome();
                }

                @Override
                public void toGif() {

                }

                @Override
                public void toVideoPage() {

                }

                @Override
                public void toDownloadPage() {
                    DownloadUtils.startDownloadListActivity(mChromeActivity);
                }

                @Override
                public void onMenuEditFinish() {

                }

                @Override
                public void toggleOverview() {

                }

                @Override
                public void exitNewsStreamMode() {

                }

                @Override
                public boolean canGoForward() {
                    // Forward navigation is reported as unavailable from this menu.
                    return false;
                }

                @Override
                public void goForward() {

                }

                @Override
                public void goBack() {

                }

                @Override
                public boolean canShare() {
                    Tab tab = mChromeActivity.getActivityTab();
                    // Sharing is offered only when there is an active tab and it is not the home
                    // page.
                    return tab != null && !tab.isHome();
                }

                @Override
                public void doForward() {

                }
            }, mChromeActivity.getToolbarManager());
        }
        // A second open request while the window is already showing closes it instead.
        if (!mMenuWindow.isShowing()) {
            mMenuWindow.doShow(mChromeActivity.getTabContentContainer());
        } else {
            mMenuWindow.doClose(false);
        }
    }

    private void enterMenuMode() {
        // Measures and sizes the custom menu, refreshes it for the current tab, then slides it up
        // vertically.
        initCustomMenu();
        mCustomMenu.updateMenuState(mChromeActivity.getActivityTab());
        startMemuModeEnterAnimation(mCustomMenu, mCustomMenuParams, mCustomMenuHeight, true, null, null);
    }

    /**
     * The dim view is added before the menu view so the menu draws above it. The showing flag is
     * set before the animation runs. menuHeight is the starting offset: for a height of 600,
     * translation goes from 600 to 0, so the menu rises from below its bottom-anchored place.
     */
    private void startMemuModeEnterAnimation(final View menuView, final FrameLayout.LayoutParams menuParams, int menuHeight, final boolean isVertical,final Runnable startRunnable, final Runnable endRunnable) {
        mIsCustomMenuShowing = true;
        mMiuiContainer.addView(mDimView);
        mMiuiContainer.addView(menuView, menuParams);

        ObjectAnimator menuViewUpAnimator;

        if (isVertical) {
            menuViewUpAnimator = ObjectAnimator.ofFloat(menuView, "translationY", new float[] {menuHeight, 0});
        } else {
            menuViewUpAnimator = ObjectAnimator.ofFloat(menuView, "translationX", new float[] {menuHeight, 0});
        }

        // Alpha runs from 0 to 156 out of 255, which leaves the page dimmed to roughly 61 percent
        // black.
        ObjectAnimator dimOutAnimator = ObjectAnimator.ofInt(mDimDrawable, "alpha", new int[] { 0, 156 });

        AnimatorSet pagePushAnimator = new AnimatorSet();
        pagePushAnimator.playTogether(menuViewUpAnimator, dimOutAnimator);
        pagePushAnimator.setDuration(CUSTOM_MENU_ANIMATION_DURATION);
        pagePushAnimator.setInterpolator(new DecelerateInterpolator());
        pagePushAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startRunnable != null) {
                    startRunnable.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (endRunnable != null) {
                    endRunnable.run();
                }
            }

            // A cancelled enter detaches everything and clears the flag. endRunnable does not run
            // in that case.
            @Override
            public void onAnimationCancel(Animator animation) {
                resetCustomMenuState();
            }
        });
        pagePushAnimator.start();
    }

    /**
     * Can be called repeatedly. Each view is removed only while it has a parent, and the flag is
     * cleared each time.
     */
    public void resetCustomMenuState() {
        if (mDimView != null && mDimView.getParent() != null) {
            mMiuiContainer.removeView(mDimView);
        }
        if (mCustomMenu != null && mCustomMenu.getParent() != null) {
            mMiuiContainer.removeView(mCustomMenu);
        }
        if (mToolBoxMenu != null && mToolBoxMenu.getParent() != null) {
            mMiuiContainer.removeView(mToolBoxMenu);
        }
        mIsCustomMenuShowing = false;
    }

    private void initCustomMenu() {
        if (mCustomMenu == null) {
            mCustomMenu = new CustomMenuView(mChromeActivity, this);
        }

        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the menu's natural
        // content height before clamping.
        mCustomMenu.measure(0, 0);
        mCustomMenuHeight = mCustomMenu.getMeasuredHeight();

        // If the current orientation is portrait or the activity is in
        // multi-window mode, use the portrait height limit and margins
        // for the custom menu.
        boolean useOrientationPortrait = mChromeActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || mIsInMultiWindowMode;

        // Uses the decor view's current height as the window height, which is 0 before the first
        // layout.
        int windowHeight = mChromeActivity.getWindow().getDecorView().getHeight();
        int margin = mChromeActivity.getResources().getDimensionPixelSize(R.dimen.custom_menu_margin);

        if (useOrientationPortrait) {
            int statusBarHeight = BrowserUIHelper.getStatusBarHeight();
            // Example: with a window of 1920, a status bar of 72 and a margin of 24, the limit is
            // 1920 - 72 - 48 = 1800, so a 2000-pixel menu is cut to 1800.
            int maxMenuHeight = windowHeight - statusBarHeight - margin * 2;
            if (mCustomMenuHeight > maxMenuHeight) {
                mCustomMenuHeight = maxMenuHeight;
            }
        } else {
            // In landscape, the height is clamped only while the title bar is visible. Only one
            // margin is subtracted because the bottom margin is 0 there.
            if (BrowserUIHelper.getTitleBar() != null && BrowserUIHelper.getTitleBar().getVisibility() == View.VISIBLE) {
                int titleBarHeight = BrowserUIHelper.getTitleBarHeight();
                int maxMenuHeightInLandscape = windowHeight - titleBarHeight - margin;
                if (mCustomMenuHeight > maxMenuHeightInLandscape) {
                    mCustomMenuHeight = maxMenuHeightInLandscape;
                }
            }
        }
        // Wraps the content width, uses the clamped height, and anchors the menu to the
        // bottom-right corner of the content frame.
        mCustomMenuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, mCustomMenuHeight, Gravity.RIGHT | Gravity.BOTTOM);
        mCustomMenuParams.rightMargin = margin;
        // In landscape the menu sits flush with the bottom edge. Portrait and multi-window mode
        // keep the bottom margin.
        mCustomMenuParams.bottomMargin = useOrientationPortrait ? margin : 0;
    }

    private void initDimView() {
        mDimView = new ImageView(mChromeActivity);
        mDimDrawable = new ColorDrawable(Color.BLACK);
        mDimView.setImageDrawable(mDimDrawable);
        mDimView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                // Every touch is consumed so the page underneath gets none. Only ACTION_DOWN
                // starts the exit, so one gesture triggers one exit.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    exitCustomMenuMode(true);
                }
                return true;
            }
        });
    }

    private boolean canEnterCustomMenuMode() {
        // The menu cannot open while the home view's quick-link page is in edit mode.
        return !mChromeActivity.getHomeView().getMiuiHome().isQuickLinkPageInEditMode();
    }

    private void initToolBoxMenu() {
        if (mToolBoxMenu == null) {
            mToolBoxMenu = new ToolBoxMenuView(mChromeActivity, this);
        }

        // The tools sheet's width and height come from fixed dimension resources instead of being
        // measured.
        mToolBoxMenuHeight = mChromeActivity.getResources().getDimensionPixelSize(R.dimen.toolbox_menu_height);
        int margin = mChromeActivity.getResources().getDimensionPixelSize(R.dimen.custom_menu_margin);
        mToolBoxMenuParams = new FrameLayout.LayoutParams(mChromeActivity.getResources().getDimensionPixelSize(R.dimen.toolbox_menu_width), mToolBoxMenuHeight);
        mToolBoxMenuParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mToolBoxMenuParams.rightMargin = margin;
        mToolBoxMenuParams.bottomMargin = margin;
    }

    public void exitCustomMenuMode(boolean doAnimation) {
        exitCustomMenuMode(doAnimation, null);
    }

    /**
     * Without animation, endRunnable runs before the views are detached. With animation, the order
     * depends on which menu is open.
     */
    public void exitCustomMenuMode(boolean doAnimation, Runnable endRunnable) {
        if (doAnimation) {
            exitCustomMenuModeWithAnimation(endRunnable);
        } else {
            if(endRunnable != null) {
                endRunnable.run();
            }
            resetCustomMenuState();
        }
    }

    private void exitCustomMenuModeWithAnimation(final Runnable endRunnable) {
        // Does nothing when no sliding menu is marked as showing. In that case endRunnable is not
        // run.
        if (!mIsCustomMenuShowing) {
            return;
        }

        // The custom menu is checked first. The tools sheet is handled only when the custom menu
        // is not attached.
        if (mCustomMenu != null && mCustomMenu.getParent() != null) {
            // isShown is false when the view or an ancestor is not visible. The animation is then
            // skipped and cleanup happens at once.
            if (!mCustomMenu.isShown()) {
                resetCustomMenuState();
                if (endRunnable != null) {
                    endRunnable.run();
                }
                return;
            }
            exitMenuMode(endRunnable);
        } else if (mToolBoxMenu.getParent() != null) {
            // Same shortcut as for the custom menu, but here endRunnable runs before the reset,
            // matching the order used by exitToolBoxMenuMode.
            if (!mToolBoxMenu.isShown()) {
                if (endRunnable != null) {
                    endRunnable.run();
                }
                resetCustomMenuState();
                return;
            }

            exitToolBoxMenuMode(endRunnable);
        }
    }

    private void exitMenuMode(final Runnable endRunnable) {
        // Passing false detaches the views first and then runs endRunnable.
        startMemuModeExitAnimation(mCustomMenu, mCustomMenuHeight, endRunnable, true, false);
    }

    private void exitToolBoxMenuMode(final Runnable endRunnable) {
        // Passing true runs endRunnable while the tools sheet is still attached, and then detaches
        // it.
        startMemuModeExitAnimation(mToolBoxMenu, mToolBoxMenuHeight, endRunnable, true, true);
    }

    /**
     * Only end values are given, so both animators start from the current values. The menu moves
     * down by menuHeight from where it is now, and the dim alpha falls to 0.
     */
    private void startMemuModeExitAnimation(View menuView, int menuHeight, final Runnable endRunnable,
            boolean isVertical, final boolean endRunnableBeforeResetCustomMenuState) {
        ObjectAnimator menuViewDownAnimator;

        if (isVertical) {
            menuViewDownAnimator = ObjectAnimator.ofFloat(menuView, "translationY", new float[] {menuHeight});
        } else {
            menuViewDownAnimator = ObjectAnimator.ofFloat(menuView, "translationX", new float[] {menuHeight});
        }

        ObjectAnimator dimInAnimator = ObjectAnimator.ofInt(mDimDrawable, "alpha", new int[] { 0 });

        AnimatorSet pagePushAnimator = new AnimatorSet();
        pagePushAnimator.playTogether(menuViewDownAnimator, dimInAnimator);
        pagePushAnimator.setDuration(CUSTOM_MENU_ANIMATION_DURATION);
        pagePushAnimator.setInterpolator(new DecelerateInterpolator());
        pagePushAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag only decides whether endRunnable runs before or after the views are
                // removed and the showing flag is cleared.
                if (endRunnableBeforeResetCustomMenuState) {
                    if(endRunnable != null) {
                        endRunnable.run();
                    }
                    resetCustomMenuState();
                } else {
                    resetCustomMenuState();
                    if (endRunnable != null) {
                        endRunnable.run();
                    }
                }
            }
        });
        pagePushAnimator.start();
    }

    /**
     * The selected item's action is deferred into the exit runnable, so it runs only after the
     * close animation finishes, or at once when there is nothing to animate.
     */
    public void onCustomMenuClicked(final View v) {
        exitCustomMenuMode(true, new Runnable() {
            @Override
            public void run() {
                mMenuController.onCustomMenuSelected(v);
            }
        });
    }

    /**
     * The tools sheet and the find bar are closed before the menu. Returns true when the back
     * press was consumed.
     */
    public boolean handleBackPressed() {
        // The popup window gets the first chance, so any inner sheet it has open is closed before
        // the find bar or a sliding menu.
        if (mMenuWindow != null && mMenuWindow.onBackKey()) {
            return true;
        }
        if(mFindOnPageBarShowing) {
            hideFindOnPageBar();
            return true;
        }
        if (mIsCustomMenuShowing) {
            exitCustomMenuMode(true);
            return true;
        }
        return false;
    }


    @SuppressLint("ApplySharedPref")
    public void exitBrowser() {
        // The application is marked as exited before any cleanup starts.
        ApplicationStatus.setIsExited(true);
        BrowserSettings settings = BrowserSettings.getInstance();
        if(settings.isClearCacheForExitEnabled()){
            settings.clearCache();
            settings.clearDatabases();
        }
        if(settings.isClearHistoryForExitEnabled()){
            settings.clearHistory();
            settings.clearVideoHistory();
        }
        // Call commit() rather than apply() to set pref value immediately
        BrowserSettings.getInstance().getPreferences().edit().putBoolean("no_crash_recovery", true).commit();
        // All tabs are closed before the task leaves the screen.
        mChromeActivity.getTabModelSelector().closeAllTabs();
        KVPrefs.setLastTabMiuiHome(true);
        // The app leaves the screen at once. The process is killed EXIT_BROWSER_MAX_DELAY
        // milliseconds later through the content frame's handler.
        mChromeActivity.moveTaskToBack(true);
        mMiuiContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                Process.killProcess(Process.myPid());
            }
        }, EXIT_BROWSER_MAX_DELAY);
    }

    public void onDestroy() {
        // Passes the destroy call on to the menu controller, which this handler created.
        mMenuController.onDestroy();
    }
}
