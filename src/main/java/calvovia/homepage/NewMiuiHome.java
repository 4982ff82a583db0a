/*
 * Builds the browser home screen as an IndicatedViewPager whose pages are fragments handed out by
 * the inner HomePagerAdapter, and gives that pager to the host as the root view. Page events reach
 * this object through a NewMiuiPageListener that wraps it, so onPageSelected runs only after
 * scrolling has settled. show and hide toggle the download page's visibility hint and pass the
 * tab's shown state to the news-flow fragment through notifyHomePageShowStatusChanged. The host
 * drives the lifecycle: onCreate registers for night-mode updates and starts the quick-link data
 * load, and onDestroy unregisters, drops pending handler posts and releases the host API.
 */
package calvovia.homepage;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import calvovia.common.util.Tools;
import calvovia.common2.fragment.BaseFragment;
import calvovia.common2.report.ReportConstants;
import calvovia.common2.transaction.Interface.INightModeChanged;
import calvovia.common2.transaction.runtime.ObserverManager;
import calvovia.homepage.provider.QuickLinksDataProvider;
import calvovia.homepage.view.base.IndicatedViewPager;
import calvovia.ui.widget.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewMiuiHome implements ViewPager.OnPageChangeListener, IndicatedViewPager.IndicatedViewPagerListener, IMiuiHome, INightModeChanged {

    public static final String TAG = "NewMiuiHome";
    /**
     * Pager positions. While the adapter's mShowNewsFlow is false, position 0 holds the
     * quick-links page and position 1 holds the download page.
     */
    public static final int BROWSER_QUICKLINK_PAGE = 0;
    public static final int BROWSER_HOMEPAGE_PAGE = 1;

    public static final int DEFAULT_PAGE = BROWSER_QUICKLINK_PAGE;
    private static final int FRAGMENT_ITEM_INDEX_NEWSFEED = 0;
    private static final int FRAGMENT_ITEM_INDEX_QUICKLINK = 1;

    /**
     * Milliseconds that showInfoFlowAndLoadingUrl waits before checking whether the news-flow
     * fragment is visible.
     */
    private static final int OPEN_INFOFLOW_AND_LOAD_URL_DELAY = 300;
    /**
     * -1 is MATCH_PARENT for both width and height, so a view given these params fills its
     * FrameLayout parent.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(-1, -1);

    private final Activity mActivity;
    private HomePageHostApi mHomePageHostApi;
    protected int mOrientation;
    /**
     * Created on the constructing thread, so the delayed tracking post and the first-drawn post
     * run on that thread's looper; onDestroy clears both.
     */
    private Handler mHandler = new Handler();
    private int mBottomBarHeight = 0;
    /**
     * Set by the feed through setInfoflowInTouch and cleared on every hide that gets past its
     * showing check.
     */
    private boolean mInfoflowInTouch = false;
    /**
     * Last shown state passed to notifyHomePageShowStatusChanged; notifyPageSelected does nothing
     * while it is false.
     */
    private boolean mIsTabShow = true;
    private boolean mIsReportStartPage = false;
    /**
     * Cleared by show, so it stays true only between setIsPreShowing(true) and the next show.
     */
    private boolean mIsPreShowing;

    private IndicatedViewPager mViewPager;
    private BrowserQuickLinksPage mQuickLinksPageFragment;
    private BrowserHomeNewsFlowFragment mBrowserHomeNewsFlowFragment;
    private HomeDownloadFragment mDownloadFragment;
    private HomePagerAdapter mHomePagerAdapter;
    /**
     * True until the first show call, and reported through isFirstShow.
     */
    private boolean mIsFirstShow = true;

    /**
     * Item the pager held right after setup, which is 0 because initialize sets item 0 just before
     * reading it.
     */
    private int mFirstVisiblePage;

    private boolean mNeedToAutoResetViewPager;
    /**
     * Created by the first addChangeSitesAndNewsListener call and null until then. Each entry,
     * duplicates included, gets onPageChanged in the order it was added.
     */
    private List<ChangeSitesAndNewsListener> mChangeSitesAndNewsListeners;

    /**
     * All views, fragments and the adapter are built here, so the activity must already have a
     * window when this runs.
     */
    NewMiuiHome(Activity activity, HomePageHostApi homePageHostApi) {
        mActivity = activity;
        mHomePageHostApi = homePageHostApi;
        initialize(mActivity);
    }

    /**
     * Display state read once in initialize; onWindowFocusChanged compares the current full-screen
     * mode against this snapshot.
     */
    boolean mIsFullScreenDisplayMode;
    boolean mHasNavBar;

    private void initialize(final Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        FrameLayout androidContent = (FrameLayout) decorView.findViewById(android.R.id.content);
        mIsFullScreenDisplayMode = Tools.isFullScreenDisplayMode(mActivity.getApplicationContext());
        mHasNavBar = Tools.hasNavigationBar(mActivity.getApplicationContext());
        mViewPager = new IndicatedViewPager(activity);
        mViewPager.setFocusable(true);
        mViewPager.setFocusableInTouchMode(true);

        // The three fragments must exist before setAdapter, because the pager asks the adapter for
        // pages and getItem returns these fields.
        mQuickLinksPageFragment = new BrowserQuickLinksPage(this);
        mBrowserHomeNewsFlowFragment = new BrowserHomeNewsFlowFragment(this);
        mDownloadFragment = new HomeDownloadFragment();

        // Sets the pager's own item count to 1, independent of the adapter's getCount of 2.
        resetViewPagerItemCount();

        mHomePagerAdapter = new HomePagerAdapter(mActivity.getFragmentManager());
        mViewPager.setAdapter(mHomePagerAdapter);
        // Position 0 is the quick-links page in the adapter's default layout.
        mViewPager.setCurrentItem(0);

        mFirstVisiblePage = mViewPager.getCurrentItem();

        // Wrapping this in NewMiuiPageListener holds back onPageSelected until the scroll state is
        // idle, while scroll and state callbacks pass straight through.
        mViewPager.setOnPageChangeListener(new NewMiuiPageListener(this));
        mViewPager.setIndicatedViewPagerListener(this);
    }

    public HomePageHostApi getHomePageHostApi() {
        return mHomePageHostApi;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public BrowserHomeNewsFlowFragment getBrowserHomeNewsFlowFragment() {
        return mBrowserHomeNewsFlowFragment;
    }

    public BrowserQuickLinksPage getQuickLinksPageFragment() {
        return mQuickLinksPageFragment;
    }

    private void resetViewPagerItemCount() {
        mViewPager.setItemCount(1);
    }

    /**
     * Returns the adapter to its default layout, then notifyDataSetChanged makes the pager call
     * getItemPosition again. The quick-links page stays at 0, and the download page, answered with
     * POSITION_NONE, is dropped and created again. The layout request and the head-card padding
     * update follow so the feed can recompute its top padding.
     */
    public void updateInfoFlow() {
        mHomePagerAdapter.resetHomePageSetting();
        resetViewPagerItemCount();
        mHomePagerAdapter.notifyDataSetChanged();
        mViewPager.requestLayout();

        notifyCustomHeadCardHeightChanged();
        BrowserQuickLinksPage quickLinksPage = getQuicklinksPage();
    }

    public void lazyInitPages() {
    }

    /**
     * Scrolls smoothly only while the home page is showing; when it is hidden, the jump is
     * immediate.
     */
    public void setCurrentItem(int item) {
        boolean shouldAnimate = isShowing();
        mViewPager.setCurrentItem(item, shouldAnimate);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    public int getCurrentItem() {
        // Without a pager, position 0 (the quick-links page) is reported.
        if(mViewPager == null)return 0;
        return mViewPager.getCurrentItem();
    }

    @Override
    public void exitQuickLinksPageEditMode() {
        if(mQuickLinksPageFragment != null) {
            mQuickLinksPageFragment.exitEditMode(true);
        }
    }

    @Override
    public boolean isFirstShow() {
        return mIsFirstShow;
    }

    @Override
    public void show() {
        mIsFirstShow = false;
        mViewPager.enableChangePage(true);
        mIsPreShowing = false;

        Fragment mFragment = mHomePagerAdapter.getItem(mViewPager.getCurrentItem());

        if (mBrowserHomeNewsFlowFragment != null) {
            notifyHomePageShowStatusChanged(true);
        }

        if (mQuickLinksPageFragment != null) {
            // The quick-links page is told whether it is the current page, and the download page
            // below gets a visible hint only when it is the current one.
            mQuickLinksPageFragment.show(mFragment == mQuickLinksPageFragment);
        }

        if (mDownloadFragment != null) {
            if (getCurrentFragment() == mDownloadFragment) {
                mDownloadFragment.setUserVisibleHint(true);
            }
        }

        // After 500 ms a view of the quick-link page is tracked, whatever page is current by then;
        // onDestroy drops this post if it is still pending.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trackPageView(BROWSER_QUICKLINK_PAGE);
            }
        }, 500);
    }

    /**
     * Returns null when the adapter has no fragment for the current position or when that fragment
     * is not a BaseFragment.
     */
    public BaseFragment getCurrentFragment() {
        Fragment fragment = mHomePagerAdapter.getItem(getCurrentItem());
        if (fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    @Override
    public void hide() {
        // Returns early when the pager is detached or not visible, so the download hint and onHide
        // fire only on a change from shown to hidden.
        if (!isShowing()) return;

        reLayoutHomepages();

        if (mDownloadFragment != null) {
            if (getCurrentFragment() == mDownloadFragment) {
                mDownloadFragment.setUserVisibleHint(false);
            }
        }

        notifyHomePageShowStatusChanged(false);
        mInfoflowInTouch = false;
    }

    /**
     * Sets the search-bar report position for each page. Position 0 tracks quick links and reports
     * "searchBar_speed_dail"; position 1 tracks sites and reports "searchBar_feed" inside the info
     * flow or "searchBar_topsite" outside it. Any other position does nothing.
     */
    private void trackPageView(int position) {
        if (position == BROWSER_QUICKLINK_PAGE) {
            if (mQuickLinksPageFragment != null)
                mQuickLinksPageFragment.trackQuickLinkView();
            ReportConstants.setSearchPosition("searchBar_speed_dail");
        }

        if (position == BROWSER_HOMEPAGE_PAGE) {
            if (mBrowserHomeNewsFlowFragment != null)
                mBrowserHomeNewsFlowFragment.trackSiteView();
            ReportConstants.setSearchPosition(isInInfoFlow() ? "searchBar_feed" : "searchBar_topsite");

        }
    }

    @Override
    public boolean isShowing() {
        // Counts as showing only when the pager is attached to a parent and is itself VISIBLE; the
        // visibility of its ancestors is not checked.
        return mViewPager != null && mViewPager.getParent() != null && mViewPager.getVisibility() == View.VISIBLE;
    }

    public void notifyCustomHeadCardHeightChanged() {
        if (mBrowserHomeNewsFlowFragment != null) {
            mBrowserHomeNewsFlowFragment.onPaddingTopChange();
        }
    }

    public BrowserQuickLinksPage getQuicklinksPage() {
        return mQuickLinksPageFragment;
    }

    public void resetHomepage() {
        int item = getCurrentItem();
        switch (item) {
            case BROWSER_QUICKLINK_PAGE:

                if (mBrowserHomeNewsFlowFragment != null)
                    break;
            case BROWSER_HOMEPAGE_PAGE:
                if (mQuickLinksPageFragment != null)
                    break;
            default:
                break;
        }
    }

    @Override
    public void onFirstDrawn() {
        if (mHomePagerAdapter != null) {
            // Posting moves notifyDataSetChanged to a later turn of the handler's looper instead
            // of running it inside this callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHomePagerAdapter.notifyFirstDrawn();
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Focus goes to the quick-link page only after a scroll settles on item 0.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:

                int item = mViewPager.getCurrentItem();
                switch (item) {
                    case BROWSER_QUICKLINK_PAGE:
                        // The fragment is created in initialize, so it needs no null check here.
                        mQuickLinksPageFragment.requesetFocus();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Reached through NewMiuiPageListener, so position is the settled page. Registered listeners
     * hear it first, in the order added, and the quick-links page hears it after them.
     */
    @Override
    public void onPageSelected(int position) {
        if (mChangeSitesAndNewsListeners != null) {
            for (ChangeSitesAndNewsListener listener : mChangeSitesAndNewsListeners) {
                listener.onPageChanged(position);
            }
        }

        if (mQuickLinksPageFragment != null)
            mQuickLinksPageFragment.onPageSelected(position);

        if (position != BROWSER_HOMEPAGE_PAGE) {
            BrowserHomeNewsFlowFragment fragment = mBrowserHomeNewsFlowFragment;
        }
    }

    public void setBottomBarHeight(int h) {
        mBottomBarHeight = h;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void updateOrientation(boolean force) {
        updateViewPager(force);
        notifyCustomHeadCardHeightChanged();
    }

    private void updateViewPager(boolean force) {
        IndicatedViewPager viewPager = mViewPager;
    }

    public void setPaddingTop(int paddingTop) {
    }

    public void setCanTranslate(boolean canTranslate) {
    }
    
    public void setIsPreShowing(boolean isPreShowing) {
        mIsPreShowing = isPreShowing;
    }

    /**
     * Returns early when there is no feed fragment or while the tab is hidden. Position 1 shows
     * the feed and reports "searchBar_topsite"; any other position hides it and reports
     * "searchBar_speed_dail".
     */
    private void notifyPageSelected(int position) {
        if (mBrowserHomeNewsFlowFragment == null || !mIsTabShow) {
            return;
        }

        if (position != BROWSER_HOMEPAGE_PAGE) {
            mBrowserHomeNewsFlowFragment.onHide();
            ReportConstants.setSearchPosition("searchBar_speed_dail");
        } else {
            mBrowserHomeNewsFlowFragment.onShow();
            ReportConstants.setSearchPosition("searchBar_topsite");
        }
    }

    public void captureFirstWebviewCard() {
        BrowserHomeNewsFlowFragment fragment = mBrowserHomeNewsFlowFragment;
    }

    public void cancelCaptureFirstWebviewCard() {
        BrowserHomeNewsFlowFragment fragment = mBrowserHomeNewsFlowFragment;
    }

    public void enableChangePage(boolean enable) {
        if (mViewPager != null) {
            mViewPager.enableChangePage(enable);
        }
    }

    public void setInfoflowInTouch(boolean in) {
        mInfoflowInTouch = in;
    }

    public boolean isInfoflowInTouch() {
        return mInfoflowInTouch;
    }

    public void notifyControllerOfInfoFlowChange(boolean isInInfoFlow, boolean animation) {
    }

    public void notifyLayoutOfInfoFlowChange(boolean isInInfoFlow, boolean animation) {
        if (mBrowserHomeNewsFlowFragment != null) {
            mBrowserHomeNewsFlowFragment.notifyLayoutOfInfoFlowChange(isInInfoFlow, animation);
        }
    }

    public void beginExitInfoFlow(int newIndex) {
        if (mBrowserHomeNewsFlowFragment != null) {
            mBrowserHomeNewsFlowFragment.beginExitInfoFlow(newIndex);
        }
    }

    public void refreshInfoFlow() {
        if (mBrowserHomeNewsFlowFragment != null) {
            mBrowserHomeNewsFlowFragment.refreshInfoFlow();
        }
    }

    public boolean isInInfoFlow() {
        if (mBrowserHomeNewsFlowFragment != null) {
            return mBrowserHomeNewsFlowFragment.isInInfoFlow();
        }
        return false;
    }

    public boolean goBackInInfoFlow() {
        if (mBrowserHomeNewsFlowFragment != null) {
            return mBrowserHomeNewsFlowFragment.goBackInInfoFlow();
        }
        return false;
    }

    public boolean goBackInInfoFlow(boolean translation) {
        if (!isInInfoFlow()) {
            return false;
        }

        return false;
    }

    @Override
    public void onIndicatedViewPagerSearchClick() {
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    /**
     * Jumps to position 1 without smooth scrolling before handing the url to the private helper,
     * whose own position check then finds the page already selected.
     */
    public void showInfoflowAndLoadingUrl(String url) {

        if (mViewPager.getCurrentItem() != BROWSER_HOMEPAGE_PAGE ) {
            mViewPager.setCurrentItem(BROWSER_HOMEPAGE_PAGE, false);
        }

        showInfoFlowAndLoadingUrl(url);
    }

    /**
     * Fixed at 2, the adapter's count in its default layout.
     */
    public int getAllItemNum() {
        return 2;
    }

    public boolean isInNewsFeedTab() {
        return false;

    }

    private void showInfoFlowAndLoadingUrl(final String url) {
        if (mViewPager != null && mViewPager.getCurrentItem() != BROWSER_HOMEPAGE_PAGE) {

            mViewPager.setCurrentItem(BROWSER_HOMEPAGE_PAGE, false);
        }

        if (mBrowserHomeNewsFlowFragment != null) {
            // Runs OPEN_INFOFLOW_AND_LOAD_URL_DELAY ms later on the handler; onDestroy removes it
            // if it is still pending.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mBrowserHomeNewsFlowFragment.isVisible()) {
                        return;
                    }
                }
            }, OPEN_INFOFLOW_AND_LOAD_URL_DELAY);
        }
    }

    public void updatePositionForAnimation(float position, boolean isBack) {
    }

    public void startAnimationForBackForward(boolean isBack) {
    }

    public void stopAnimationForBackForward(boolean isBack, boolean result) {
    }

    /**
     * The flag is stored even when the feed is not the current page. onShow or onHide is forwarded
     * only when the adapter's item at the current position is the feed fragment, which never
     * happens in the default layout where mShowNewsFlow is false.
     */
    public void notifyHomePageShowStatusChanged(boolean isTabShow) {
        mIsTabShow = isTabShow;
        if (mBrowserHomeNewsFlowFragment != null && mBrowserHomeNewsFlowFragment == mHomePagerAdapter.getItem(mViewPager.getCurrentItem())) {
            if (isTabShow) {
                mBrowserHomeNewsFlowFragment.onShow();
            } else {
                mBrowserHomeNewsFlowFragment.onHide();
            }
        }
    }

    public void reLayoutHomepages() {

    }

    public void onSoftBoardStatusChanged(boolean isSoftBoardOpen) {
    }


    /**
     * Back is consumed in a fixed order: an open folder window is closed first, then quick-links
     * edit mode is left. Returning false lets the host handle back itself.
     */
    @Override
    public boolean onBackPressed() {
        if (mQuickLinksPageFragment != null && mQuickLinksPageFragment.isShowFolderWindow()) {
            mQuickLinksPageFragment.detachFolderFromWindow();
            return true;
        }
        if (isQuickLinkPageInEditMode()) {
            exitQuickLinksPageEditMode();
            return true;
        }
        return false;

    }

    /**
     * Edit mode counts only while the quick-links page is the current page. With the download page
     * current, this returns false even if the quick-links page is still editing.
     */
    @Override
    public boolean isQuickLinkPageInEditMode() {
        if (mQuickLinksPageFragment != null && mHomePagerAdapter != null) {
            if (mHomePagerAdapter.getItem(mViewPager.getCurrentItem()) == mQuickLinksPageFragment) {
                return mQuickLinksPageFragment.isInEditMode();
            }
        }
        return false;
    }

    public void addChangeSitesAndNewsListener(ChangeSitesAndNewsListener changeSitesAndNewsListener) {
        if(mChangeSitesAndNewsListeners == null) {
            mChangeSitesAndNewsListeners = new ArrayList<ChangeSitesAndNewsListener>();
        }

        mChangeSitesAndNewsListeners.add(changeSitesAndNewsListener);
    }

    @Override
    public void onCreate() {
        // This registration pairs with the unregister in onDestroy, so updateNightMode stops
        // arriving after destroy.
        ObserverManager.register(INightModeChanged.class, this);
        // Starts the quick-link data load through the provider's shared instance, using the
        // application context rather than the activity.
        QuickLinksDataProvider.getInstance(mActivity.getApplicationContext()).loadData(false);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        resetViewPagerStatus();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // From here on, getHomePageHostApi returns null.
        mHomePageHostApi = null;
        ObserverManager.unregister(INightModeChanged.class, this);
        // Passing null removes every pending callback and message on this handler, including the
        // delayed tracking post and the first-drawn post.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * isShowing stays false until the host attaches this view to a parent.
     */
    @Override
    public View getHomePageRootView() {
        return mViewPager;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Acts only when focus is gained and only when the full-screen mode differs from the
        // snapshot in mIsFullScreenDisplayMode; the navigation-bar flag is then read again.
        if (hasFocus && mIsFullScreenDisplayMode != Tools.isFullScreenDisplayMode(mActivity.getApplicationContext())) {
            mBrowserHomeNewsFlowFragment.onFullScreenStatusChanged();
            mHasNavBar = Tools.hasNavigationBar(mActivity.getApplicationContext());
        }
    }

    public void changeAppQuickLinksPanelStatus(boolean isShow) {
        if (mQuickLinksPageFragment != null) {
            mQuickLinksPageFragment.updateAdxSiteState(isShow);
        }
        if (mBrowserHomeNewsFlowFragment != null) {
            mBrowserHomeNewsFlowFragment.updateAdxSiteState(isShow);
        }
    }
    
    public void showIntoInfoFlowGuide(boolean show) {
        if (mViewPager != null) {
            mViewPager.showIntoInfoFlowGuide(show);
        }
    }

    public void changeInfoFlowStatus(boolean isInfoFlow) {
        if (mViewPager != null) {
            mViewPager.changeInfoFlowStatus(isInfoFlow);
        }
    }

    private void resetViewPagerStatus() {
        if(mViewPager == null)return;
    }

    /**
     * Two layouts, chosen by mShowNewsFlow: the feed at 0 and quick links at 1, or quick links at
     * 0 and the download page at 1. resetHomePageSetting selects the second layout. Positions
     * outside a layout return null; in the feed layout getCount is 3 while getItem(2) returns
     * null.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        private boolean mShowNewsFlow;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            resetHomePageSetting();
        }

        private void resetHomePageSetting() {
            mShowNewsFlow = false;
        }

        @Override
        public Fragment getItem(int position) {
            if (mShowNewsFlow) {
                if (position == 0) {
                    return mBrowserHomeNewsFlowFragment;
                } else if (position == 1) {
                    return mQuickLinksPageFragment;
                }
            } else {
                if (position == 0) {
                    return mQuickLinksPageFragment;
                } else if (position == 1) {
                    return mDownloadFragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return mShowNewsFlow ? 3 : 2;
        }

        /**
         * Ids follow the fragment, not the position. Quick links is 0 and the feed is 1 in either
         * layout, while the download page or a null item is -1. For example, getItem(1) in the
         * default layout is the download page, so getItemId(1) is -1.
         */
        @Override
        public long getItemId(int position) {
            Fragment fragment = getItem(position);
            if (fragment == null) {
                return -1;
            } else if (fragment == mBrowserHomeNewsFlowFragment) {
                return 1;
            } else if (fragment == mQuickLinksPageFragment) {
                return 0;
            }
            return -1;
        }

        /**
         * In the feed layout the feed is pinned at 0 and everything else at 1. In the default
         * layout quick links stays at 0, and the download page gets POSITION_NONE, so ViewPager
         * destroys and recreates it on each notifyDataSetChanged. Any other object stays where it
         * is.
         */
        @Override
        public int getItemPosition(Object object) {
            if (mShowNewsFlow) {
                return (object == mBrowserHomeNewsFlowFragment) ? 0 : 1;
            } else {
                if (object == mQuickLinksPageFragment) {
                    return 0;
                } else if (object == mDownloadFragment) {
                    return POSITION_NONE;
                } else {
                    return POSITION_UNCHANGED;
                }
            }
        }

        /**
         * Called from onFirstDrawn through the handler; the data-set change makes the pager run
         * getItemPosition again.
         */
        public void notifyFirstDrawn() {
            notifyDataSetChanged();
        }
    }


    /**
     * Position 1 is the download page in the adapter's default layout; the switch happens without
     * animation.
     */
    @Override
    public void showDownload() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(BROWSER_HOMEPAGE_PAGE, false);
        }
    }

    public void stopBannerPoll() {
        if (mBrowserHomeNewsFlowFragment != null) {
            mBrowserHomeNewsFlowFragment.stopBannerPoll();
        }
    }

    public void startBannerPoll() {
        if (mBrowserHomeNewsFlowFragment != null) {
            mBrowserHomeNewsFlowFragment.startBannerPoll();
        }
    }

    /**
     * Called through the INightModeChanged registration made in onCreate.
     */
    @Override
    public void updateNightMode(boolean isNightMode) {
        if(mViewPager != null){
            mViewPager.updateNightMode(isNightMode);
        }
    }

    /**
     * onPageChanged is delivered from onPageSelected once the pager has settled.
     */
    public interface ChangeSitesAndNewsListener {
        void onHeadTabClick(int position);

        void onPageChanged(int position);
    }

}
