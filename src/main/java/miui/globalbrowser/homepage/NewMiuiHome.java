/*
 * Builds and drives the browser home page: an IndicatedViewPager of a quick-links page and a
 * news-flow page, served by an inner fragment adapter. The constructor wires the pager, the
 * adapter and a NewMiuiPageListener that holds page selections until scrolling is idle. onCreate
 * registers for night-mode changes and loads quick-link data; onDestroy undoes that and drops
 * pending handler tasks. show and hide pass visibility to the page fragments. Back presses are
 * consumed first by an open folder window, then by quick-link edit mode. The adapter's news-flow
 * flag is only ever set false, so one page is shown.
 */
package miui.globalbrowser.homepage;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import miui.globalbrowser.common.util.Tools;
import miui.globalbrowser.common_business.report.ReportConstants;
import miui.globalbrowser.common_business.transaction.Interface.INightModeChanged;
import miui.globalbrowser.common_business.transaction.runtime.ObserverManager;
import miui.globalbrowser.homepage.provider.QuickLinksDataProvider;
import miui.globalbrowser.homepage.view.base.IndicatedViewPager;
import miui.globalbrowser.ui.widget.FragmentPagerAdapter;

public class NewMiuiHome implements ViewPager.OnPageChangeListener, INightModeChanged, IMiuiHome,
        IndicatedViewPager.IndicatedViewPagerListener {
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private final Activity mActivity;
    /**
     * Bound to the looper of the thread that constructs this object; it runs the delayed tracking
     * from show and the first-drawn notification, and onDestroy clears both.
     */
    private Handler mHandler = new Handler();
    private IndicatedViewPager mViewPager;
    private HomePageHostApi mHomePageHostApi;
    private int mBottomBarHeight = 0;
    private int mFirstVisiblePage;
    private boolean mInfoflowInTouch = false; // page change 手势是否进入info flow
    /**
     * Last value passed to notifyHomePageShowStatusChanged.
     */
    private boolean mIsTabShow = true;
    private boolean mIsReportStartPage = false;
    /**
     * Stays true until the first call to show.
     */
    private boolean mIsFirstShow = true;
    private BrowserQuickLinksPage mQuickLinksPageFragment;
    private BrowserHomeNewsFlowFragment mBrowserHomeNewsFlowFragment;
    private HomePagerAdapter mHomePagerAdapter;
    boolean mIsFullScreenDisplayMode;
    boolean mHasNavBar;
    /**
     * While this is null, onPageSelected skips listener dispatch.
     */
    private List<ChangeSitesAndNewsListener> mChangeSitesAndNewsListeners;
    private boolean mIsPreShowing;

    public interface ChangeSitesAndNewsListener {
        void onPageChanged(int index);
    }

    /**
     * Package-private; the host obtains instances through MiuiHomeFactory, and the activity's
     * window must already exist.
     */
    NewMiuiHome(Activity activity, HomePageHostApi homePageHostApi) {
        mActivity = activity;
        mHomePageHostApi = homePageHostApi;
        FrameLayout container = (FrameLayout) (mActivity.getWindow()
                .getDecorView().findViewById(android.R.id.content));
        mIsFullScreenDisplayMode = Tools.isFullScreenDisplayMode(mActivity.getApplicationContext());
        mHasNavBar = Tools.hasNavigationBar(mActivity.getApplicationContext());

        mViewPager = new IndicatedViewPager(mActivity);
        mViewPager.setFocusable(true);
        mViewPager.setFocusableInTouchMode(true);
        mQuickLinksPageFragment = new BrowserQuickLinksPage(this);
        mBrowserHomeNewsFlowFragment = new BrowserHomeNewsFlowFragment(this);
        // Sets the indicator to one page, matching the adapter's single page while its news-flow
        // flag is false.
        resetViewPagerItemCount();
        // The adapter is created after both fragments because getItem returns those fields.
        mHomePagerAdapter = new HomePagerAdapter(mActivity.getFragmentManager());
        mViewPager.setAdapter(mHomePagerAdapter);
        // Starts on page 0, which is the quick-links page while the news-flow flag is false, and
        // records it as the first visible page.
        mViewPager.setCurrentItem(0);
        mFirstVisiblePage = mViewPager.getCurrentItem();
        // Page events reach this object through NewMiuiPageListener, so onPageSelected here runs
        // only when scrolling is idle, right after onPageScrollStateChanged(IDLE).
        mViewPager.setOnPageChangeListener(new NewMiuiPageListener(this));
        mViewPager.setIndicatedViewPagerListener(this);
    }

    public HomePageHostApi getHomePageHostApi() {
        return mHomePageHostApi;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void reLayoutHomepages() {
    }

    private void resetViewPagerItemCount() {
        mViewPager.setItemCount(1);
    }

    public int getAllItemNum() {
        return 2;
    }

    public void setCurrentItem(int index) {
        boolean isShown = isShowing();
        // Animates the change only while the pager is showing; otherwise it jumps straight to the
        // page.
        mViewPager.setCurrentItem(index, isShown);
    }

    public int getCurrentItem() {
        if (mViewPager == null) {
            return 0;
        }
        return mViewPager.getCurrentItem();
    }

    public boolean isQuickLinkPageInEditMode() {
        if (mQuickLinksPageFragment == null || mHomePagerAdapter == null) {
            return false;
        }
        // Edit mode counts only when quick links is the current page.
        if (mHomePagerAdapter.getItem(mViewPager.getCurrentItem()) == mQuickLinksPageFragment) {
            return mQuickLinksPageFragment.isInEditMode();
        }
        return false;
    }

    public void exitQuickLinksPageEditMode() {
        if (mQuickLinksPageFragment != null) {
            mQuickLinksPageFragment.exitEditMode(true);
        }
    }

    public boolean isFirstShow() {
        return mIsFirstShow;
    }

    @Override
    public void onIndicatedViewPagerSearchClick() {
    }

    @Override
    public void show() {
        mIsFirstShow = false;
        mViewPager.enableChangePage(true);
        mIsPreShowing = false;
        // Compared below so the quick-links page knows whether it is the visible page.
        Fragment currentFragment = mHomePagerAdapter.getItem(mViewPager.getCurrentItem());

        if (mBrowserHomeNewsFlowFragment != null) {
            notifyHomePageShowStatusChanged(true);
        }
        if (mQuickLinksPageFragment != null) {
            mQuickLinksPageFragment.show(currentFragment == mQuickLinksPageFragment);
        }

        // Page 0 tracking runs 500 ms later whatever the current page is; onDestroy removes the
        // task if it has not run yet.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trackPageView(0);
            }
        }, 500);
    }

    @Override
    public void hide() {
        // Returns early when the pager is detached or not visible, so repeated hides send onHide
        // once.
        if (!isShowing()) {
            return;
        }

        reLayoutHomepages();
        notifyHomePageShowStatusChanged(false);
        mInfoflowInTouch = false;
    }

    private void trackPageView(int page) {
        if (page == 0) {
            if (mQuickLinksPageFragment != null) {
                mQuickLinksPageFragment.trackQuickLinkView();
            }
            ReportConstants.setSearchPosition("searchBar_speed_dail");
        }
        if (page == 1) {
            if (mBrowserHomeNewsFlowFragment != null) {
                mBrowserHomeNewsFlowFragment.trackSiteView();
            }
            // With isInInfoFlow false this yields "searchBar_topsite"; when true,
            // "searchBar_feed".
            final String siteName = "searchBar_" + (isInInfoFlow() ? "feed" : "topsite");
            ReportConstants.setSearchPosition(siteName);
        }
    }

    public boolean isShowing() {
        // Showing means attached to a parent and VISIBLE; ancestor visibility is not checked.
        return mViewPager != null && mViewPager.getParent() != null
                && mViewPager.getVisibility() == View.VISIBLE;
    }

    @Override
    public void updateNightMode(boolean isNightMode) {
        if (mViewPager != null) {
            mViewPager.updateNightMode(isNightMode);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mChangeSitesAndNewsListeners != null) {
            for (ChangeSitesAndNewsListener listener : mChangeSitesAndNewsListeners) {
                listener.onPageChanged(position);
            }
        }

        if (mQuickLinksPageFragment != null) {
            mQuickLinksPageFragment.onPageSelected(position);
        }
    }

    public void beginExitInfoFlow(int animationId) {
        if (mBrowserHomeNewsFlowFragment != null)
            mBrowserHomeNewsFlowFragment.beginExitInfoFlow(animationId);
    }

    public boolean isInInfoFlow() {
        if (mBrowserHomeNewsFlowFragment != null)
            return mBrowserHomeNewsFlowFragment.isInInfoFlow();
        return false;
    }

    public boolean goBackInInfoFlow() {
        if (mBrowserHomeNewsFlowFragment != null)
            return mBrowserHomeNewsFlowFragment.goBackInInfoFlow();
        return false;
    }

    public void notifyHomePageShowStatusChanged(boolean show) {
        // The flag is updated even when the news-flow fragment is missing.
        mIsTabShow = show;
        if (mBrowserHomeNewsFlowFragment == null) {
            return;
        }
        Fragment currentFragment = mHomePagerAdapter.getItem(mViewPager.getCurrentItem());
        // onShow and onHide reach the news-flow fragment only when it is the current page. With
        // the flag false, getItem(0) is quick links and other positions give null, so it never
        // receives them.
        if (mBrowserHomeNewsFlowFragment == currentFragment) {
            if (show) {
                mBrowserHomeNewsFlowFragment.onShow();
            } else {
                mBrowserHomeNewsFlowFragment.onHide();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // When scrolling settles on position 1, which is quick links when news flow is on,
                // quick links requests focus; with one page the position stays 0 and nothing
                // happens.
                int finalPosition = mViewPager.getCurrentItem();
                switch (finalPosition) {
                    case 1:
                        mQuickLinksPageFragment.requesetFocus();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    public View getHomePageRootView() {
        return mViewPager;
    }

    @Override
    public void onFirstDrawn() {
        if (mHomePagerAdapter != null) {
            // Posted so notifyDataSetChanged runs after the first-draw callback returns, not
            // inside it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHomePagerAdapter.notifyFirstDrawn();
                }
            });
        }
    }

    @Override
    public void onCreate() {
        // Paired with the unregister in onDestroy.
        ObserverManager.register(INightModeChanged.class, this);
        final Context context = mActivity.getApplicationContext();
        // Starts loading quick-link data through the shared provider, bound to the application
        // context rather than the activity.
        QuickLinksDataProvider.getInstance(context).loadData(false);
    }

    @Override
    public void onDestroy() {
        // After this, HostApiSafe.loadUrlFromMiuiHome with this home does nothing.
        mHomePageHostApi = null;
        ObserverManager.unregister(INightModeChanged.class, this);
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean onBackPressed() {
        // Order matters: an open folder window is closed first, then edit mode is exited. True
        // means back was consumed; false leaves it to the host.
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

    public class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * Only resetHomePageSetting writes this, and it sets false, so the adapter serves just the
         * quick-links page.
         */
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
            Fragment fragment = null;
            if (mShowNewsFlow) {
                if (position == 0) {
                    fragment = mBrowserHomeNewsFlowFragment;
                } else if (position == 1) {
                    fragment = mQuickLinksPageFragment;
                }
            } else {
                if (position == 0) {
                    fragment = mQuickLinksPageFragment;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mShowNewsFlow ? 2 : 1;
        }

        @Override
        public long getItemId(int position) {
            Fragment fragment = getItem(position);
            if (fragment == null) {
                return -1;
            }
            if (fragment == mBrowserHomeNewsFlowFragment) {
                return 1;
            } else if (fragment == mQuickLinksPageFragment) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            if (mShowNewsFlow) {
                return object == mBrowserHomeNewsFlowFragment ? 0 : 1;
            } else {
                return object == mQuickLinksPageFragment ? 0 : -1;
            }
        }

        public void notifyFirstDrawn() {
            // Makes the pager query getCount and getItemPosition again after the first draw.
            notifyDataSetChanged();
        }
    }
}
