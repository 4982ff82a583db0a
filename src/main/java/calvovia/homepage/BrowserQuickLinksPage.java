/*
 * Builds and runs the home screen's quick-link page. The page is a scroll view holding a grid of
 * server and user-added sites, a divider, title and virtual-app grid on API 26 and lower, and a
 * bottom panel that reuses the same grid class. Provider data changes reach a DataSetObserver,
 * which posts message codes to a main-thread Handler; the handler then rebuilds the panels and
 * recycles their QuickLinkView children. A long click enters edit mode, where cards can be dragged
 * through a floating copy or removed through close buttons. exitEditMode then either rebuilds from
 * provider data or writes the new positions and deletions back through the provider and an
 * IO-thread database update. Impressions and clicks are reported with each card's grid index.
 */
package calvovia.homepage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import calvovia.common.os.BuildInfo;
import calvovia.common.os.MiuiSdkUtil;
import calvovia.common.util.DisplayUtil;
import calvovia.common.util.LogUtil;
import calvovia.common.util.SdkCompat;
import calvovia.common.util.ViewUtils;
import calvovia.common2.constants.Constants;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.transaction.Interface.INightModeChanged;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;
import calvovia.common2.transaction.runtime.ObserverManager;
import calvovia.common2.utils.BackgroundThread;
import calvovia.common2.utils.DeviceUtils;
import calvovia.common2.utils.MarketUtils;
import calvovia.homepage.data.QuickLinksDataCRUDHelper;
import calvovia.homepage.provider.QuickLinksDataProvider;
import calvovia.homepage.provider.ServerGrid;
import calvovia.homepage.provider.ServerSite;
import calvovia.homepage.utils.AdxViewCheckHelper;
import calvovia.homepage.utils.HomepageUtil;
import calvovia.homepage.view.EditModeBarView;
import calvovia.homepage.view.FolderView;
import calvovia.homepage.view.QuickLinkView;
import calvovia.homepage.view.base.IndicatedViewPager;
import calvovia.homepage.view.quicklink.QuickLinkContainerView;
import calvovia.homepage.view.quicklink.QuickLinkScrollView;
import calvovia.homepage.view.quicklink.QuickLinkViewTouchHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Home page for quick link
 */
@SuppressLint("ValidFragment")
public class BrowserQuickLinksPage extends BrowserHomeBaseFragment implements View.OnClickListener,
        View.OnLongClickListener, QuickLinkScrollView.ScrollChangeListener,
        QuickLinkViewTouchHandler.IQuickLinkTouchHandler, INightModeChanged {

    public static final String TAG = "BrowserQuickLinksPage";

    public static final boolean DEBUG = false;

    /**
     * Message codes for mHandler. The init case has no break and falls into the app-init case, so
     * one MESSAGE_INIT_QUICK_LINK builds both top grids and the bottom grid.
     */
    private static final int MESSAGE_UPDATE_TOP_QUICK_LINK = 1;
    private static final int MESSAGE_INIT_QUICK_LINK = 2;
    private static final int MESSAGE_SCROLL_VIEW           = 3;
    private static final int MESSAGE_INIT_APP_QUICK_LINK     = 4;
    private static final int MESSAGE_UPDATE_APP_QUICK_LINK   = 5;

    private static final int LOAD_FAIL = 1;
    private static final int LOAD_SUCCESS = 2;

    private static final long ANIMATION_TIME = 300;
    /**
     * Delay before the first auto-scroll step when a dragged card comes near the top edge.
     */
    private static final long DELAY_MOVE_UP_TIME = 300;
    private static final long DELAY_MOVE_DOWN_TIME = 300;

    private QuickLinkScrollView mQuickLinkScrollView;

    private QuickLinkContainerView mQuickLinkContainerView;

    private FolderView mFolderView;
    private BottomQuickLinksPanel mBottomQuickLinksPanel;
    private TopQuickLinksPanel mTopQuickLinksPanel;
    private EditModeBarView mQuickLinkEditBar;

    /**
     * True between enterEditMode and exitEditMode. While set, data changes do not rebuild the
     * grids, site clicks do not open links, and rebuilt cards start with close buttons.
     */
    private boolean mInEditMode;
    /**
     * Set by deletions and drag swaps during edit mode and cleared by enterEditMode. Together with
     * discardChanges it decides whether exitEditMode rebuilds a panel.
     */
    private boolean mIsEdited;
    /**
     * Page-wide, so shared by every TopQuickLinksPanel. It is false while a card is held after a
     * long click; the panels then intercept and consume touches, so the scroll view does not
     * scroll.
     */
    private boolean mCanScroll;
    private IndicatedViewPager mIndicatedViewPager;
    /**
     * True from the long click that lifts a card until the gesture ends. It stops a second long
     * click from lifting another card and gates resetQLView.
     */
    private boolean mInMoveMode;

    /**
     * The activity's content FrameLayout, cached by getFolderView and passed to the folder view
     * when it is attached.
     */
    private FrameLayout mDecorView;
    /**
     * Virtual-app grid. It is only created when SDK_INT is 26 or lower, so it is null otherwise
     * and every use checks it.
     */
    private TopQuickLinksPanel mVirtualAppPanel;

    /**
     * Orientation taken from the resource configuration. onConfigurationChanged compares the old
     * value with the new one to detect a flip.
     */
    private boolean isLandscape;
    /**
     * True between onResume and onPause. isVisibleToUser only schedules an impression check while
     * it is set.
     */
    private boolean mOnResume = false;
    /**
     * On API 21 overscroll is switched off in onCreate and never restored. Other levels switch it
     * off only while a card is dragged.
     */
    private boolean mIsLollipop;

    /**
     * Top-grid cards removed in edit mode, pending until exitEditMode. Plain sites are stored by
     * site_id and folder members as folder_id + "_" + site_id, which saveSitePosition splits on
     * the underscore.
     */
    private ArrayList<String> deleteServerSiteList = new ArrayList<String>();
    /**
     * site_ids of virtual apps removed in edit mode. saveVirtualAppPosition applies them; a
     * discarding exit drops them.
     */
    private ArrayList<String> mDeleteVirtualAppList = new ArrayList<String>();
    private NewMiuiHome mNewMiuiHome;
    private Activity mActivity;
    /**
     * Read from HomePageKVPrefs.isHideInfoFlow in onCreate and show, and returned by
     * isHideInfoFlow. When false, a new intent resets the scroll position.
     */
    private boolean mShowHeadCard;


    private boolean mAdxLoading = false;
    /**
     * Gates impression reporting. It is set by isVisibleToUser, setInVisibleToUser and
     * onPageSelected, and cleared when the news-flow page scrolls.
     */
    private boolean mIsVisibleToUser = false;
    private boolean mIsNightMode;

    /**
     * Subtracted from raw touch Y in the drag code to turn screen coordinates into grid
     * coordinates.
     */
    int mTitleBarHeight;
    /**
     * Passed to the container view and the scroll view, and compared with the scroll offset in
     * updateHasHeadCard.
     */
    private int mWebViewTop;
    /**
     * Set by loadAd when the provider's grid has no valid ad, and cleared when one is valid or the
     * news-flow page scrolls.
     */
    private boolean mLoadAdxStateBlocked = false;

    /**
     * Main-looper handler that runs every grid rebuild and each drag auto-scroll step on the UI
     * thread. Callers such as the data observer only post message codes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Rebuilds both top grids from provider data; the bottom grid is refreshed by its
                // own message.
                case MESSAGE_UPDATE_TOP_QUICK_LINK:
                    if (mTopQuickLinksPanel != null) {
                        mTopQuickLinksPanel.updateTopQuickLink();
                    }
                    if(mVirtualAppPanel != null){
                        mVirtualAppPanel.updateTopQuickLink();
                    }
                    break;
                // The bottom grid is refreshed only when showAd allows it and the panel exists.
                case MESSAGE_UPDATE_APP_QUICK_LINK:
                    if (showAd() && mBottomQuickLinksPanel!=null) {
                        mBottomQuickLinksPanel.updateBottomQuickLink();
                    }
                    break;
                // After the top grids are filled, control falls into the next case, so the bottom
                // panel is initialised by the same message.
                case MESSAGE_INIT_QUICK_LINK:
                    if (mTopQuickLinksPanel != null) {
                        mTopQuickLinksPanel.initTopQuickLink();
                    }
                    if(mVirtualAppPanel != null){
                        mVirtualAppPanel.initTopQuickLink();
                    }
                case MESSAGE_INIT_APP_QUICK_LINK:
                    if (mBottomQuickLinksPanel != null) {
                        mBottomQuickLinksPanel.initBottomQuickLink();
                    }
                    break;
                // One auto-scroll step while dragging. Each ScrollRunnable re-posts this code
                // itself, and a runnable whose direction was never set does nothing.
                case MESSAGE_SCROLL_VIEW:
                    if (mTopQuickLinksPanel != null) {
                        mTopQuickLinksPanel.getScrollRunnable().run();
                    }
                    if (mVirtualAppPanel != null) {
                        mVirtualAppPanel.getScrollRunnable().run();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Keeps the outer container and takes its activity at construction, before this fragment is
     * attached. onClick and the add-button handler use that activity.
     */
    public BrowserQuickLinksPage(NewMiuiHome newMiuiHome){
        mNewMiuiHome = newMiuiHome;
        mActivity = mNewMiuiHome.getActivity();
    }

    /**
     * 获取 quickLink的数据 发生变化 后的 回掉
     */
    private DataSetObserver mQuickLinkDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            if (mHandler != null) {
                // Changes during edit mode are ignored, so the user's unsaved order and deletions
                // on screen are not replaced; a discarding exitEditMode posts its own rebuild when
                // something changed.
                if (!mInEditMode) {
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_TOP_QUICK_LINK);
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_APP_QUICK_LINK);
                }
            }
        }
    };

    /**
     * 获取 NewMiuiHome对象，即外部容器对象
     * @return
     */
    public NewMiuiHome getNewMiuiHome(){
        return mNewMiuiHome;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the whole view tree here rather than in onCreateView, which only returns it. The
        // tree holds the scroll view, the top grid, the virtual-app section on API 26 and lower,
        // and the bottom panel when showAd is true. It also registers the data observer, which
        // onDestroy unregisters.
        super.onCreate(savedInstanceState);

        Resources re = getResources();
        QuickLinksDataProvider.getInstance(getActivity()).registerObserver(mQuickLinkDataSetObserver);
        mTitleBarHeight = re.getDimensionPixelSize(R.dimen.title_bar_height);

        mIsNightMode = BrowserProviderProxy.getInstance().isNightModeEnabled();
        isLandscape = re.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        mShowHeadCard = HomePageKVPrefs.isHideInfoFlow();
        // The outer pager is the page root. Edit mode toggles its edit state and turns its clicks
        // off and on.
        mIndicatedViewPager = (IndicatedViewPager) mNewMiuiHome.getHomePageRootView();

        mQuickLinkScrollView = (QuickLinkScrollView)LayoutInflater.from(getActivity()).inflate(
                R.layout.miui_quicklinks_page, null);
        mQuickLinkScrollView.setScrollViewListener(this);
        mQuickLinkScrollView.setFocusable(true);
        mQuickLinkScrollView.setVerticalScrollBarEnabled(false);
        mQuickLinkScrollView.setIQuickLinkTouchHandler(this);
        mQuickLinkScrollView.setBackgroundColor(re.getColor(mIsNightMode ? R.color.homepage_bg_color_night
                        : R.color.homepage_bg_color));
        // Exact equality, so this only matches API 21 itself, not later levels.
        mIsLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
        if (mIsLollipop) {
           mQuickLinkScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if(BuildInfo.IS_MININE){
            mQuickLinkScrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        mQuickLinkContainerView = (QuickLinkContainerView)mQuickLinkScrollView.findViewById(R.id.quicklink_linearlayout);
        setQuickLinkContainerViewPadding(mShowHeadCard, isLandscape);
        mQuickLinkContainerView.setWebViewTop(mWebViewTop);

        // The top grid is built in non-virtual mode, so it is filled from the server and
        // user-added lists.
        mTopQuickLinksPanel = new TopQuickLinksPanel(getActivity().getApplicationContext(), false);
        LayoutParams quickLinkParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mQuickLinkContainerView.addView(mTopQuickLinksPanel, quickLinkParams);

        // The divider, title and virtual-app grid are stacked below the top grid only on these API
        // levels.
        if (Build.VERSION.SDK_INT <= 26) {
            View line = new View(getActivity().getApplicationContext());
            line.setBackgroundColor(getResources().getColor(R.color.news_flow_language_card_select_background));
            LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A 1dp line with 30dp of space above it.
            lineParams.height = (int) DisplayUtil.dp2px(1);
            lineParams.topMargin = (int) DisplayUtil.dp2px(30);
            mQuickLinkContainerView.addView(line, lineParams);

            TextView title = new TextView(getActivity().getApplicationContext());
            title.setText("应用双开：");
            title.setTextColor(getResources().getColor(R.color.theme_color));
            title.setTextSize(20.0f);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = (int)DisplayUtil.dp2px(30);
            params.setMarginStart((int)DisplayUtil.dp2px(30));
            mQuickLinkContainerView.addView(title,params);

            mVirtualAppPanel = new TopQuickLinksPanel(getActivity().getApplicationContext(), true);
            LayoutParams virtualParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mQuickLinkContainerView.addView(mVirtualAppPanel, virtualParams);
        }


        // Posted rather than called, so the grids fill on a later main-loop pass after onCreate
        // returns. By then the bottom panel created below is in place for the fall-through case.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MESSAGE_INIT_QUICK_LINK);
        }

        if (showAd()) {
            mBottomQuickLinksPanel = new BottomQuickLinksPanel(getActivity());
            LayoutParams appQuickLinkParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mQuickLinkContainerView.addView(mBottomQuickLinksPanel, appQuickLinkParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers for night-mode changes; onDestroyView unregisters. The view built in onCreate
        // is returned as is.
        ObserverManager.register(INightModeChanged.class, this);
        return mQuickLinkScrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-sends impressions when the page starts again while it is the visible page; true
        // forces every visible card to report again.
        if (mIsVisibleToUser && mQuickLinkScrollView != null && mQuickLinkScrollView.getVisibility() == View.VISIBLE) {
            checkViewReport(true);
        }

    }

    @Override
    public void onResume() {
        mOnResume = true;

        // Returning to the activity ends an unfinished edit session in discard mode, which
        // rebuilds panels from provider data if anything changed.
        if (isInEditMode()) {
            exitEditMode(true);
        }
        super.onResume();
    }

    public void show(boolean isNewIntent) {
        // Re-reads the head-card preference. The scroll view returns to its start only for a new
        // intent while that preference reads false.
        mShowHeadCard = HomePageKVPrefs.isHideInfoFlow();
        if(mQuickLinkScrollView != null){
            if(isNewIntent && !mShowHeadCard){
                mQuickLinkScrollView.resetScrollPosition();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mOnResume = false;
        // The folder popup is taken off the window while the page is paused.
        if(mFolderView != null){
            mFolderView.detachWindow();
        }
    }



    private void checkViewReport(final boolean isShow) {
        // Reports an impression for each top-grid and bottom-grid card that AdxViewCheckHelper
        // finds in its check area. A per-view report flag stops a card reporting twice while it
        // stays visible; isShow true clears that flag first, so every visible card reports again.
        // A card leaving the area has its flag cleared and reports on its next appearance. Nothing
        // happens unless the outer container is showing.
        if (!mNewMiuiHome.isShowing()) {
            return;
        }
        if (mTopQuickLinksPanel != null && mTopQuickLinksPanel.getChildCount() > 0) {
            for (int i = 0; i < mTopQuickLinksPanel.getChildCount(); i++) {
                // Copied to a final local so the listener reports the index the card had when the
                // check was made.
                final int position = i;
                View childView = mTopQuickLinksPanel.getChildAt(i);
                final QuickLinkView view = (QuickLinkView)childView;
                // The add button carries no site (onClick treats a null site as the add button),
                // so it gets no impression.
                if(view.getSite() != null){
                    AdxViewCheckHelper helper = new AdxViewCheckHelper(view, 1, 0);
                    helper.check(new AdxViewCheckHelper.ImpressionListener() {
                        @Override
                        public void onGreaterThanCheckArea() {
                            if (isShow) {
                                view.setReport(false);
                            }
                            if (!view.isReport()) {
                                ServerSite site = view.getSite();
                                view.setReport(true);
                                Map<String, String> param = new HashMap<String, String>();
                                //如果是站点
                                if (!site.isFolder() && site.site != null) {
                                    param.put("url", site.site.link_url);
                                    param.put("position", String.valueOf(position));
                                    // from_type 0 is reported as a server site and any other value
                                    // as self-added; dial_type 1 marks the top grid.
                                    param.put("dial_source", site.from_type == 0 ? "server" : "self_add");
                                    param.put("dial_type", "1");
                                    BrowserReportUtils.report("imp_speed_dial", param);
                                    // Also sends the site's own impression tracking URL.
                                    BrowserReportUtils.sendThirdPartyAnalytic(site.site.imp_track_url);
                                    //如果是文件夹
                                } else if (site.isFolder() && site.folder != null) {
                                    param.put("folder_name", site.folder.folder_name);
                                    param.put("position", String.valueOf(position));
                                    param.put("dial_source", "folder");
                                    param.put("dial_type", "1");
                                    BrowserReportUtils.report("imp_speed_dial", param);

                                }
                            }
                        }

                        @Override
                        public void onLessThanCheckArea() {
                            view.setReport(false);
                        }
                    });
                }
            }
        }

        // In the bottom grid only plain sites are reported, always as server-sourced with
        // dial_type 2; folders there report nothing.
        if(mBottomQuickLinksPanel != null && mBottomQuickLinksPanel.getTopQuickLinksPanel() != null){
            TopQuickLinksPanel panel = mBottomQuickLinksPanel.getTopQuickLinksPanel();
            for (int i = 0; i < panel.getChildCount(); i++) {
                final int position = i;
                View childView = panel.getChildAt(i);
                if(childView instanceof QuickLinkView){
                    final QuickLinkView view = (QuickLinkView)childView;
                    if(view.getSite() != null){
                        AdxViewCheckHelper helper = new AdxViewCheckHelper(view, 1, 0);
                        helper.check(new AdxViewCheckHelper.ImpressionListener() {
                            @Override
                            public void onGreaterThanCheckArea() {
                                if (isShow) {
                                    view.setReport(false);
                                }
                                if (!view.isReport()) {
                                    ServerSite site = view.getSite();
                                    view.setReport(true);
                                    Map<String, String> param = new HashMap<String, String>();
                                    //如果是站点
                                    if (!site.isFolder() && site.site != null) {
                                        param.put("url", site.site.link_url);
                                        param.put("position", String.valueOf(position));
                                        param.put("dial_source","server");
                                        param.put("dial_type", "2");
                                        BrowserReportUtils.report("imp_speed_dial", param);
                                        BrowserReportUtils.sendThirdPartyAnalytic(site.site.imp_track_url);
                                    }
                                }
                            }
                            @Override
                            public void onLessThanCheckArea() {
                                view.setReport(false);
                            }
                        });
                    }
                }

            }
        }
    }

    @Override
    public void onScrollStart(int newY) {

    }

    @Override
    public void onScrollEnd(int newY) {
        // Once scrolling stops, cards newly in view report. false keeps cards already reported
        // from reporting again.
        if(mIsVisibleToUser){
            checkViewReport(false);
        }
    }

    @Override
    public void onScrollYChanged(int newY) {

    }

    public void trackQuickLinkView() {
        // Public entry that forces a full re-report, only while the page is visible.
        if  (mIsVisibleToUser) {
            checkViewReport(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // landscapeChanged starts as the old value and is XORed with the new one, so it is true
        // only on a flip. For example, old false and new true gives true, while old true and new
        // true gives false.
        boolean landscapeChanged = isLandscape;
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        landscapeChanged ^= isLandscape;
        if (landscapeChanged) {
            // Dereferenced without a null check, so this relies on onCreate having built the top
            // grid.
            mTopQuickLinksPanel.requestLayout();
        }
        setQuickLinkContainerViewPadding(mShowHeadCard, isLandscape);

        // Each grid recomputes its columns and margins; the bottom panel also resets its side
        // padding.
        if(mTopQuickLinksPanel != null)
            mTopQuickLinksPanel.doConfigurationChanged(newConfig);

        if(mVirtualAppPanel != null)
            mVirtualAppPanel.doConfigurationChanged(newConfig);

        if(mBottomQuickLinksPanel != null){
            mBottomQuickLinksPanel.doConfigurationChanged(newConfig);
        }

        // Scroll position and container translation return to zero after every configuration
        // change.
        resetTranslateValue();
    }

    public void setQuickLinkContainerViewPadding(boolean showHeadCard, boolean isLandscape) {
    }

    public void updatePadding(boolean showHeadCard) {
        // Stores the flag read by show, isHideInfoFlow and updateHasHeadCard, then reapplies
        // padding.
        mShowHeadCard = showHeadCard;
        setQuickLinkContainerViewPadding(showHeadCard, isLandscape);
    }

    public void resetTranslateValue() {
        if (mQuickLinkScrollView != null) {
            mQuickLinkScrollView.scrollTo(0, 0);
        }
        if (mQuickLinkContainerView != null) {
            mQuickLinkContainerView.setTranslationY(0);
        }
    }

    public void updateWebViewTop() {
    }

    public boolean isInEditMode() {
        return mInEditMode;
    }

    @Override
    public void capture(Canvas canvas,Bitmap blurBgBitmap,float mHideViewTranslationY, int scrollY, int mScrollHeight){}

    @Override
    public boolean isNoHeadCardMode() {
        return false;
    }

    /**
     * Returns false, so onCreate adds no bottom panel, MESSAGE_UPDATE_APP_QUICK_LINK does nothing
     * and loadAd stops early. A bottom panel can still be added through updateAdxSiteState.
     */
    public boolean showAd() {
        return false;
    }

    @Override
    public void setInVisibleToUser(boolean state) {
        mIsVisibleToUser = state;
    }

    @Override
    protected void isVisibleToUser() {
    	// Marks the page visible and, only while resumed, re-reports every visible card 200 ms
    	// later on the main handler. onDestroy's removeCallbacksAndMessages drops a pending check.
    	mIsVisibleToUser = true;
        if(mOnResume){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkViewReport(true);
                }
            },200l);
        }
    }

    public void loadAd() {
        // Returns early when there is no bottom panel, a load is flagged as running, or showAd is
        // false. Otherwise it records in mLoadAdxStateBlocked whether the provider's grid is
        // missing or its ad is invalid.
        if (mBottomQuickLinksPanel == null) {
            return;
        }
        if (mAdxLoading){
            return;
        }

        if (!showAd()) {
            return ;
        }

        ServerGrid globalData = QuickLinksDataProvider.getInstance(getActivity()).getServerGrid();
        if (globalData == null || !globalData.isAdValid()){
            mLoadAdxStateBlocked = true;
            return ;
        }
        mLoadAdxStateBlocked = false;
    }


    private boolean isLandScape() {
        // Unlike the configuration-based isLandscape field, this compares the display's width with
        // its height and reports portrait in multi-window mode whatever the sizes. For example, a
        // 2340 by 1080 display gives true.
        if (SdkCompat.isInMultiWindowMode(getActivity())) {
            return false;
        }
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x > size.y;
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Grid ViewGroup used three ways: as the main top grid, as the virtual-app grid (mIsVirtualApp
     * true) and inside BottomQuickLinksPanel. Children are laid out in mNumsPerRow columns of
     * fixed item size. The first mNotAllowMoveSiteCount children stay fixed while later cards can
     * be dragged, and a top-grid rebuild appends the add button last. Removed cards are recycled
     * for the next rebuild.
     */
    private class TopQuickLinksPanel extends ViewGroup {
        /**
         * Built once per panel and reused across rebuilds. It has no site, which is how clicks and
         * impressions recognise it.
         */
        private QuickLinkView mAddQuickLink;
        private QuickLinkView mCurrentQuickLinkView;
        /**
         * Index the dragged card occupies now, updated on every swap.
         */
        private int mCurrentQLViewIndex;
        /**
         * Grid cell under the finger at ACTION_DOWN. The card goes back there when it was not
         * moved or the gesture ends in interception.
         */
        private int mCurrentQLViewOriginalIndex;
        /**
         * Enlarged floating copy of the dragged card. It lives in the activity's content frame and
         * follows the finger by translation.
         */
        private QuickLinkView mMoveView;
        /**
         * True once the held card has been swapped at least once in the current gesture.
         */
        private boolean mIsMoved = false;
        /**
         * Number of leading server-supplied cards. A card below this index cannot be dragged, and
         * no card can be dropped into that range.
         */
        private int mNotAllowMoveSiteCount;
        /**
         * Raw touch position from the previous event; each move applies only the delta since then.
         */
        private float mCurrentX, mCurrentY;
        private RecycleBin mRecycler = new RecycleBin();
        private ScrollRunnable mScrollRunnable = new ScrollRunnable();
        private int mInitScroll;
        private  int mNumsPerRow;
        private  int mSpacingBetweenItemH;
        private  int mSpacingBetweenItemV;
        private  int mSpacingMarginItem;
        private  int mItemHeight;
        private  int mItemWidth;
        private  int mSpacingMarginTop;
        /**
         * Top offset of the first row, used by measure, layout and hit-testing. The bottom panel
         * sets it to zero outside tablet mode.
         */
        private  int mSpacingMarginTopInit;
        private  int mSpacingMarginBottom;

        /**
         * Set on any drag swap. exitEditMode reads and clears it to decide whether a discard must
         * rebuild this grid.
         */
        public boolean mHasTransformView = false;
        /**
         * Item height factor in large-UI mode; for example, a 100 px height becomes 110.
         */
        private static final float SCALE_LARGE_UI = 1.1f;
        /**
         * Captured in onLayout and reused by hit-testing and the reorder animation, so those
         * follow the most recent layout.
         */
        private boolean mIsLayoutRtl;

        /**
         * 是否为双开APP
         */
        private boolean mIsVirtualApp;


        public TopQuickLinksPanel(Context context, AttributeSet attrs) {
            // This constructor leaves mIsVirtualApp false and does not touch mCanScroll.
            super(context, attrs);
            init(context);
        }

        public TopQuickLinksPanel(Context context, boolean virtual) {
            // Also sets the page-wide mCanScroll to true, so creating any panel clears a drag
            // lock.
            super(context);
            mIsVirtualApp = virtual;
            init(context);
            mCanScroll = true;
        }

        private void init(Context context) {
            // Reads the item size and picks the column count from the resource orientation: in
            // landscape outside multi-window, 7 on phones and 6 on tablets; otherwise 4. Tablets
            // then derive spacing and margins from the window width in setTabletParams. Phones get
            // their horizontal spacing in onMeasure.
            Resources resources = context.getResources();
            mItemWidth = resources.getDimensionPixelSize(R.dimen.quicklink_width);
            boolean isLargeUIMode = MiuiSdkUtil.isLargeUiMode();
            float scale = isLargeUIMode ? SCALE_LARGE_UI : 1.0f;
            mItemHeight = (int) (resources.getDimensionPixelSize(R.dimen.quicklink_height)
                    * scale);
            // A long click on the panel's empty area is sent to the page, which enters edit mode
            // when this panel has no children.
            setOnLongClickListener(BrowserQuickLinksPage.this);
            boolean isLandscap = false;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && !SdkCompat.isInMultiWindowMode(getActivity())) {
                if (DeviceUtils.isTablet()) {
                    mNumsPerRow = 6;
                }else {
                    mNumsPerRow = 7;
                }
                mSpacingMarginItem = resources.getDimensionPixelOffset(R.dimen.spacing_margin_quicklinks_item_land);
                isLandscap = true;
            } else {
                if (DeviceUtils.isTablet()) {
                    mNumsPerRow = 4;
                } else {
                    mNumsPerRow = 4;
                }
                mSpacingMarginItem = resources.getDimensionPixelOffset(R.dimen.spacing_margin_quicklinks_item_port);
            }
            mSpacingBetweenItemV = resources.getDimensionPixelOffset(R.dimen.spacing_between_quicklinks_item_vertical);
            mSpacingMarginTop = resources.getDimensionPixelOffset(R.dimen.spacing_margin_quicklinks_top);
            mSpacingMarginBottom = resources.getDimensionPixelOffset(R.dimen.spacing_margin_quicklinks_bottom);
            mSpacingMarginTopInit = resources.getDimensionPixelOffset(R.dimen.spacing_margin_quicklinks_top_init);

            WindowManager wm = (WindowManager) getActivity().getSystemService(
                    Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);

            if (DeviceUtils.isTablet()) {
                setTabletParams(size.x, isLandscap);
            }
        }

        private void setSpacingMarginTop(int top){
            // Overrides the first-row offset read from resources in init.
            mSpacingMarginTopInit = top;
        }


        public void initTopQuickLink() {
            // Drops a queued init message before rebuilding, so a direct call followed by the
            // queued one does not rebuild twice.
            if (mHandler.hasMessages(MESSAGE_INIT_QUICK_LINK)){
                mHandler.removeMessages(MESSAGE_INIT_QUICK_LINK);
            }
           updateTopQuickLink();
        }

        private void initAppQuickLink() {
            // Same guard for the bottom-grid init message, then the bottom rebuild.
            if (mHandler.hasMessages(MESSAGE_INIT_APP_QUICK_LINK)){
                mHandler.removeMessages(MESSAGE_INIT_APP_QUICK_LINK);
            }
            updateBottomQuickLinks();
        }

        public Runnable getScrollRunnable() {
            return mScrollRunnable;
        }


        private void updateBottomQuickLinks() {
            // Rebuilds this grid as the bottom panel's content, only when the provider's grid
            // exists and sets needUpdateBottomGrids. The outer bottom panel is shown with its
            // title when there are bottom sites or a valid ad, and hidden otherwise. The recycler
            // is cleared after refilling, so views left over are dropped.
            if (getActivity() == null) {
                return;
            }
            ServerGrid globalData = QuickLinksDataProvider.getInstance(getActivity()).getServerGrid();
            if(globalData != null && globalData.needUpdateBottomGrids) {
                removeQuickLinks();
                ArrayList<ServerSite> list = QuickLinksDataProvider.getInstance(getActivity()).getAllBottomGrid();
                if ((list != null && list.size() > 0) || globalData.isAdValid()) {
                    String topTitle = globalData.bottomTitle;
                    mBottomQuickLinksPanel.setTitle(topTitle);
                    mBottomQuickLinksPanel.setVisibility(View.VISIBLE);
                } else {
                    mBottomQuickLinksPanel.setVisibility(View.GONE);
                }

                if (list != null && list.size() > 0) {
                    updateBottomQuickLinks(list);
                }
                if (globalData.isAdValid()) {
                    toCheckLoadAdxBlockedState();
                }
                mRecycler.clear();
            }
        }

        private void removeQuickLinks() {
            // Only cards with a site go to the recycler, so the add button is never reused as a
            // site card. Every child, including the add button, is then removed.
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view instanceof QuickLinkView) {
                    QuickLinkView quickLinkView = (QuickLinkView) view;
                    if (quickLinkView.getSite() != null) {
                        mRecycler.addQuickLinkView(quickLinkView);
                    }
                }
            }
            removeAllViews();
        }

        private void updateBottomQuickLinks(ArrayList<ServerSite> list) {
            // One card per bottom site, with clicks and long clicks sent to the page. This grid
            // gets no add button and no edit-mode setup.
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                final ServerSite server = list.get(i);
                final QuickLinkView quickLink = getQuickLinkView();
                quickLink.setSite(server);
                quickLink.setOnClickListener(BrowserQuickLinksPage.this);
                quickLink.setOnLongClickListener(BrowserQuickLinksPage.this);
                if (mIsNightMode) {
                    quickLink.updateNightMode(true);
                }
                addView(quickLink);
            }
        }

        /**
         * Called once per deleted pinned card while editing. resetNotAllowMoveSiteCount recomputes the
         * count from provider data.
         */
        public void updateNotAllowMoveSiteCount(){
            mNotAllowMoveSiteCount--;
        }

        public void resetNotAllowMoveSiteCount() {
            // A missing server list counts as zero fixed cards.
            ArrayList<ServerSite> serverTopGrid = QuickLinksDataProvider.getInstance(getActivity()).getAllServerTopGrid();
            mNotAllowMoveSiteCount = serverTopGrid == null ? 0 : serverTopGrid.size();
        }



        private void updateTopQuickLink() {
            // Rebuilds from the provider: the virtual-app list in virtual mode, otherwise server
            // sites followed by user-added ones, and then the add button. Cards built during edit
            // mode start in edit mode with their close button wired. A null list returns after the
            // old children were already removed, which leaves the grid empty with no add button.
            if (getActivity() == null) {
                return;
            }

            removeQuickLinks();

            if(mIsVirtualApp) {
                ArrayList<ServerSite> list = QuickLinksDataProvider.getInstance(getActivity()).getAllVirtualApps();
                if (list == null) {
                    return;
                }
                int size = list.size();

                for (int i = 0; i < size; i++) {
                    QuickLinkView virtual = getQuickLinkView();
                    virtual.setSite(list.get(i));
                    virtual.setOnClickListener(BrowserQuickLinksPage.this);
                    virtual.setOnLongClickListener(BrowserQuickLinksPage.this);
                    if (mInEditMode) {
                        virtual.setEditMode(true);
                        virtual.setCloseBtnListener(BrowserQuickLinksPage.this);
                    }
                    if (mIsNightMode) {
                        virtual.updateNightMode(true);
                    }
                    addView(virtual);
                }
            }else {
                ArrayList<ServerSite> serverlist = QuickLinksDataProvider.getInstance(getActivity()).getAllServerTopGrid();
                ArrayList<ServerSite> userlist = QuickLinksDataProvider.getInstance(getActivity()).getAllUserAddTopGrid();
                if (serverlist == null || userlist == null) {
                    return;
                }
                // Server sites come first and are the fixed ones. With 3 server and 2 user sites,
                // cards fill indexes 0 to 4, indexes 0 to 2 cannot be dragged, and the add button
                // lands at 5.
                mNotAllowMoveSiteCount = serverlist.size();
                int notAllowMoveSiteCount = mNotAllowMoveSiteCount;
                int totalSite = notAllowMoveSiteCount + userlist.size();

                for (int i = 0; i < totalSite; i++) {
                    QuickLinkView quickLink = getQuickLinkView();
                    //如果添加的是服务器列表的item
                    if (i < notAllowMoveSiteCount) {
                        quickLink.setSite(serverlist.get(i));
                    } else {
                        //如果添加的是用户添加的item
                        quickLink.setSite(userlist.get(i - notAllowMoveSiteCount));
                    }
                    quickLink.setOnClickListener(BrowserQuickLinksPage.this);
                    quickLink.setOnLongClickListener(BrowserQuickLinksPage.this);
                    if (mInEditMode) {
                        quickLink.setEditMode(true);
                        quickLink.setCloseBtnListener(BrowserQuickLinksPage.this);
                    }
                    if (mIsNightMode) {
                        quickLink.updateNightMode(true);
                    }
                    addView(quickLink);
                }
            }

            // The add button is always the last child after a rebuild; the drag code clamps
            // positions so no card passes it.
            addInsertQuickLink();
            // Views still in the recycler were not needed and are dropped.
            mRecycler.clear();
            // Folder view caches are cleared after each rebuild.
            if (mFolderView != null) {
                mFolderView.clearCacheMaps();
            }
        }


        private void updateQuickLinkNightMode(boolean isNightMode) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view instanceof QuickLinkView)
                    ((QuickLinkView) view).updateNightMode(isNightMode);
            }
        }



        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // On phones the leftover width is split into mNumsPerRow - 1 gaps. For width 1080,
            // margin 40, item 180 and 4 columns, the gap is (1080 - 80 - 720) / 3 = 93. Tablets
            // keep the value from setTabletParams.
            if(!DeviceUtils.isTablet()) {
                mSpacingBetweenItemH = (width - mSpacingMarginItem * 2 - mItemWidth * mNumsPerRow) / (mNumsPerRow - 1);
            }
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            }

            // Enough rows for every child, the add button included, with no gap after the last
            // row. For example, top 20, 9 children in 4 columns (3 rows), item height 200, gap 30
            // and bottom 10 give 20 + 3 * 230 - 30 + 10 = 690.
            int height = mSpacingMarginTopInit +
                    (int)Math.ceil(getChildCount() / (double) mNumsPerRow) * (mItemHeight + mSpacingBetweenItemV)
                     - mSpacingBetweenItemV + mSpacingMarginBottom;
            setMeasuredDimension(width, height);
        }

        @SuppressLint("NewApi")
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Child i sits in row i / mNumsPerRow and column i % mNumsPerRow; in RTL the column is
            // counted from the right edge. With 4 columns, child 5 goes to row 1, column 1.
            int childCount = getChildCount();

            mIsLayoutRtl = ViewUtils.isLayoutRtl(this);
            int leftStart = mSpacingMarginItem;
            int topStart = mSpacingMarginTopInit;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int top = (int) Math.floor(i / mNumsPerRow) * (child.getMeasuredHeight() + mSpacingBetweenItemV) + topStart;
                int left;

                if (mIsLayoutRtl) {
                    left = getWidth() - leftStart -
                            ((i % mNumsPerRow) * (child.getMeasuredWidth() + mSpacingBetweenItemH)) - child.getMeasuredWidth();
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                } else {
                    left = (i % mNumsPerRow) * (child.getMeasuredWidth() + mSpacingBetweenItemH) + leftStart;
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                }
            }
        }



        private QuickLinkView getQuickLinkView() {
            // Reuses a recycled view when one is left, otherwise creates a new one.
            QuickLinkView quickLink = mRecycler.getQuickLinkView();
            return quickLink == null ? new QuickLinkView(getContext()) : quickLink;
        }

        private void addInsertQuickLink() {
            addView(getAddButtonQuickLink());
        }

        public QuickLinkView getAddButtonQuickLink() {
            // Night styling is reapplied on every call while night mode is on. The add button has
            // a click listener but no long-click listener.
            if (mAddQuickLink == null) {
                mAddQuickLink = new QuickLinkView(getContext().getApplicationContext());
                mAddQuickLink.setRoundedDrawable(mAddQuickLink.getLogo(), R.drawable.add_quicklink_btn);
                CharSequence text = BrowserQuickLinksPage.this.getActivity().getResources().getString(R.string.common_add);
                mAddQuickLink.getTitle().setText(text);
                mAddQuickLink.setOnClickListener(BrowserQuickLinksPage.this);
            }
            if (mIsNightMode) {
                mAddQuickLink.updateNightMode(true);
            }
            return mAddQuickLink;

        }

        /**
         * 删除某个位置的卡片后，在下次绘制前为其后的卡片播放补位动画
         */
        private void relayout(final int pos) {
            // count is read after the card was removed, so pos < count means at least one card
            // moved up to close the gap.
            final int count = getChildCount();
            if (pos < count) {
                // The listener removes itself on the first pre-draw, so the animation starts once,
                // after the new layout is computed and before it is drawn.
                final ViewTreeObserver observer = getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        observer.removeOnPreDrawListener(this);
                        startReorderAnimation(pos, count);
                        return true;
                    }
                });
            }
        }

        private void transformView(final int from, final int to) {
            // Moves a child from one index to another in the top grid and animates the cards in
            // between. It always acts on mTopQuickLinksPanel, whichever panel it is called on.
            mHasTransformView = true;
            QuickLinkView view = (QuickLinkView) mTopQuickLinksPanel.getChildAt(from);
            mTopQuickLinksPanel.removeViewAt(from);
            mTopQuickLinksPanel.addView(view, to);

            final ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    startReorderAnimation(from, to);
                    return true;
                }
            });
        }


        private int getMovePosition(float rawX, float rawY) {
            // Turns a screen X and a grid-relative Y into a cell index, and returns -1 for an X
            // past the last column. With margin 40, item 180, gap 93, item height 200, vertical
            // gap 30 and top 20, the point (350, 300) gives column 310 / 273 = 1 and row 280 / 230
            // = 1, so index 5 in 4 columns. The result can exceed the child count, so callers
            // clamp it.
            if(rawX > (mItemWidth + mSpacingBetweenItemH) * mNumsPerRow + mSpacingMarginItem) {
                return -1;
            }

            int x = (int)(rawX - mSpacingMarginItem) / (mItemWidth + mSpacingBetweenItemH);
            int y = (int)(rawY- mSpacingMarginTopInit) /
                    (mItemHeight + mSpacingBetweenItemV) ;

            // RTL mirrors the column, so column 0 is the rightmost.
            if (mIsLayoutRtl) {
                x = mNumsPerRow - 1 - x;
            }

            return y  * mNumsPerRow + x;
        }

        private void startReorderAnimation(int from, int to) {
            // Each card between from and to starts at the cell it occupied before the change and
            // slides to its new one. Moving forward, a card now at the last column came from the
            // next row's first cell, so it starts (n - 1) widths left and one height lower. Moving
            // back, a card now at column 0 came from the previous row's end. With 4 columns, a
            // removal at 1 moves the card now at 3 from index 4.
            boolean lessToMore = mIsLayoutRtl ? (to < from):(to > from);
            List<Animator> animList = new LinkedList<Animator>();
            if (lessToMore) {
                for (int i = from; i < to; i++) {
                    View view = getChildAt(i);
                    if (view != null) {
                        if ((i+1) % mNumsPerRow == 0) {
                            animList.add(createTranslationAnimations(view,
                                    -view.getWidth() * (mNumsPerRow -1), 0.0f, view.getHeight(), 0.0f));
                        } else {
                            animList.add(createTranslationAnimations(view, view.getWidth(), 0.0f, 0.0f, 0.0f));
                        }
                    }
                }
            } else {
                for (int i = from; i > to; i--) {
                    View view = getChildAt(i);
                    if (view != null) {
                        if (((mNumsPerRow + i) % mNumsPerRow) == 0) {
                            animList.add(createTranslationAnimations(view,
                                    view.getWidth() * (mNumsPerRow -1), 0.0f, -view.getHeight(), 0.0f));
                        } else {
                            animList.add(createTranslationAnimations(view, -view.getWidth(), 0.0f, 0.0f, 0.0f));
                        }
                    }
                }
            }

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animList);
            set.setDuration(250L);
            set.setInterpolator(new DecelerateInterpolator(1.6f));
            set.start();
        }

        private AnimatorSet createTranslationAnimations(View view, float fromX, float toX, float fromY, float toY) {
            // Animates translationX and translationY together from the given offsets to the
            // targets.
            ObjectAnimator a1 = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
            ObjectAnimator a2 = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(a1, a2);
            return set;
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        protected void doConfigurationChanged(Configuration newConfig) {
            // Recomputes columns and item margin from the display shape (isLandScape), not from
            // newConfig. Tablets also recompute spacing. In edit mode the edit bar's head-card
            // state is refreshed and the bar is relaid.
            if (mInEditMode) {
                handleBottomBar(false);
            }
            boolean isLandscape = isLandScape();
            if (isLandscape) {
                if (DeviceUtils.isTablet()) {
                    mNumsPerRow = 6;
                } else {
                    mNumsPerRow = 7;

                }
                if (mInEditMode) {
                    EditModeBarView quickLinkEditBar = getQuickLinkEditBar();
                    updateHasHeadCard(quickLinkEditBar);
                    quickLinkEditBar.reLayoutByStatusBarHeight(0);
                }
                mSpacingMarginItem = getContext().getResources().getDimensionPixelOffset(R.dimen.spacing_margin_quicklinks_item_land);
            } else {
                if (DeviceUtils.isTablet()) {
                    mNumsPerRow = 4;
                } else {
                    mNumsPerRow = 4;
                }
                if (mInEditMode) {
                    EditModeBarView qLinkBar = getQuickLinkEditBar();
                    updateHasHeadCard(qLinkBar);
                    qLinkBar.reLayoutByStatusBarHeight(0);
                }
                mSpacingMarginItem = getContext().getResources().getDimensionPixelOffset(R.dimen.spacing_margin_quicklinks_item_port);
            }

            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);

            if (DeviceUtils.isTablet()) {
                mSpacingMarginTop = getActivity().getResources().getDimensionPixelOffset(R.dimen.spacing_margin_quicklinks_top);
                setTabletParams(size.x, isLandscape);
            }
        }

        private void setTabletParams(int windowWidth, boolean isLandscape) {
            // Splits the window width so that each side margin is dvalue gaps wide: width = n *
            // item + (n - 1) * gap + 2 * dvalue * gap. In portrait with width 1600, item 200 and 4
            // columns, gap = 800 / 7.24 = 110, the margin is 233 and the vertical gap is 78.
            float dvalue = 2.12f;
            if (isLandscape) {
                dvalue = 2.16f;
            }

            mSpacingBetweenItemH = (int)((windowWidth - mItemWidth * mNumsPerRow) / (mNumsPerRow - 1 + 2 * dvalue));
            mSpacingMarginItem = (int) (mSpacingBetweenItemH * dvalue);
            mSpacingBetweenItemV = (int) (mSpacingBetweenItemH * (isLandscape ? 0.68 : 0.71));

            // Landscape keeps the first-row offset as the top margin, and portrait scales it by
            // 1.64.
            if (isLandscape) {
                mSpacingMarginTop = mSpacingMarginTopInit;
            } else {
                mSpacingMarginTop = (int) (mSpacingMarginTopInit * 1.64);
            }

        }

        public void setQuickLinkView(QuickLinkView view){
            // Records the held card and its current index for the touch handlers.
            mCurrentQuickLinkView = view;
            mCurrentQLViewIndex = indexOfChild(mCurrentQuickLinkView);
        }

        public void setMoveView(QuickLinkView view) {
            // The previous floating copy is removed from its parent before the new one is kept, so
            // a parented old copy does not stay attached.
            if (mMoveView != null) {
                if(mMoveView.getParent() instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup)mMoveView.getParent();
                    group.removeView(mMoveView);
                    mMoveView = null;
                }
            }
            mMoveView = view;
        }

        public void removeMoveView() {
            // Takes the floating copy out of the content frame and forgets it.
            Activity context = getActivity();
            FrameLayout decorView = (FrameLayout) context.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            decorView.removeView(mMoveView);
            mMoveView = null;
        }

        public void removeCurrentQuickLinkView() {
            mCurrentQuickLinkView = null;
        }

        public void setCanScroll(boolean bool){
            mCanScroll = bool;
        }

        public int getNoMoveSiteCount() {
            return  mNotAllowMoveSiteCount;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Tracks where a gesture starts. While mCanScroll is false it claims the whole
            // gesture, so onTouchEvent receives it.
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // An UP or CANCEL seen here puts the held card back at its original cell and
                    // clears every drag state.
                    resetQLView(mCurrentQLViewOriginalIndex);
                    mCanScroll = true;
                    removeCurrentQuickLinkView();
                    if (mMoveView != null) {
                        mMoveView.setVisibility(View.GONE);
                    }
                    mInMoveMode = false;
                    // Hands touch control back to the scroll view, which the long click had
                    // blocked.
                    mQuickLinkScrollView.requestDisallowInterceptTouchEvent(false);
                    // Restores overscroll, which was turned off when the card was lifted; API 21
                    // keeps it off.
                    if (!mIsLollipop) {
                        mQuickLinkScrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    mCurrentX = ev.getRawX();
                    mCurrentY = ev.getRawY();
                    mInitScroll = mQuickLinkScrollView.getScrollY();

                    // The grid-relative Y subtracts the title bar, panel and scroll view tops and
                    // adds the scroll offset.
                    mCurrentQLViewOriginalIndex = getMovePosition(ev.getRawX(), ev.getRawY() - mTitleBarHeight -
                            mTopQuickLinksPanel.getTop() - mQuickLinkScrollView.getTop() + mQuickLinkScrollView.getScrollY());
                    break;
            }

            if(mCanScroll) {
                return super.onInterceptTouchEvent(ev);
            } else {
                return true;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Drag handling only runs while mCanScroll is false, that is after a long click on a
            // card; every event is consumed then.
            if(mCanScroll) {
                return super.onTouchEvent(ev);
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing the finger stops the auto-scroll loop.
                    if (mHandler.hasMessages(MESSAGE_SCROLL_VIEW)) {
                        mHandler.removeMessages(MESSAGE_SCROLL_VIEW);
                    }
                    // Only a draggable card is placed: at its original cell if no swap happened,
                    // otherwise at the last swapped index.
                    if(mCurrentQLViewIndex >= mNotAllowMoveSiteCount && !mCanScroll && mCurrentQuickLinkView != null) {
                        if(!mIsMoved){
                            mCurrentQLViewIndex = mCurrentQLViewOriginalIndex;
                        }
                        resetQLView(mCurrentQLViewIndex);
                        mIsMoved = false;
                    }
                    if (mMoveView != null) {
                        mMoveView.setVisibility(View.GONE);
                        removeCurrentQuickLinkView();
                    }
                    mCanScroll = true;
                    mInMoveMode = false;
                    mQuickLinkScrollView.requestDisallowInterceptTouchEvent(false);
                    if (!mIsLollipop) {
                        mQuickLinkScrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(mCurrentQuickLinkView == null || mMoveView == null) {
                        break;
                    }
                    float curX = ev.getRawX() - mCurrentX;
                    float curY = ev.getRawY() - mCurrentY;
                    // A fixed server card is held but never moves; the event is consumed here.
                    if(mCurrentQLViewIndex < mNotAllowMoveSiteCount){
                        return true;
                    }
                    // Deltas go onto the floating copy's translation, so it follows the finger
                    // from where the long click placed it.
                    mCurrentX = ev.getRawX();
                    mCurrentY = ev.getRawY() ;
                    float rawX = ev.getRawX();
                    float rawY = ev.getRawY() - mTitleBarHeight - mTopQuickLinksPanel.getTop() - mQuickLinkScrollView.getTop() + mQuickLinkScrollView.getScrollY();


                    mMoveView.setTranslationX(mMoveView.getTranslationX() + curX);
                    mMoveView.setTranslationY(mMoveView.getTranslationY() + curY);

                    // rawY1 undoes the offsets added above, leaving raw Y minus the title bar
                    // height. Within 50 px of that line, auto-scroll starts after
                    // DELAY_MOVE_UP_TIME and repeats until the finger leaves the band or the top
                    // is reached.
                    float rawY1 = rawY - mQuickLinkScrollView.getScrollY() + mQuickLinkScrollView.getTop() + mTopQuickLinksPanel.getTop();
                    if (rawY1 > 50 && mHandler.hasMessages(MESSAGE_SCROLL_VIEW)) {
                        mHandler.removeMessages(MESSAGE_SCROLL_VIEW);
                    }
                    if (rawY1 < 50) {
                        mScrollRunnable.setMovePosition(ScrollRunnable.POSITION_UP);
                        if (!mHandler.hasMessages(MESSAGE_SCROLL_VIEW)) {
                            mHandler.sendEmptyMessageDelayed(MESSAGE_SCROLL_VIEW, DELAY_MOVE_UP_TIME);
                        }
                    }

                    int currentPosition = getMovePosition(rawX, rawY);

                    // A swap happens only over a different cell past the fixed cards. An index at
                    // or past the add button is clamped to the last card before it: with 8
                    // children the add button is at 7, so 7 or 9 becomes 6.
                    if(currentPosition != mCurrentQLViewIndex && currentPosition >= mNotAllowMoveSiteCount) {
                        if(currentPosition >= (getChildCount()-1)) {
                            currentPosition = getChildCount()-2;
                        }
                        transformView(mCurrentQLViewIndex, currentPosition);
                        mCurrentQLViewIndex = currentPosition;
                        mIsMoved = true;
                        mIsEdited = true;
                    }
                    break;
            }
            return true;
        }

        private void resetQLView(int destIndex) {
            // In move mode this puts the held card at destIndex unless that index is the add
            // button's or beyond. It then restores the card's state, returns it to edit mode if
            // still editing, rewires its close button and relays the grid.
            if (mInMoveMode && mCurrentQuickLinkView != null) {
                int currentIndex = indexOfChild(mCurrentQuickLinkView);
                if(destIndex != currentIndex ) {
                    if (destIndex < (getChildCount()-1)) {
                        removeView(mCurrentQuickLinkView);
                        addView(mCurrentQuickLinkView, destIndex );
                    }
                }
                mCurrentQuickLinkView.setAlpha(1f); //恢复view透明度
                if(mInEditMode){
                    mCurrentQuickLinkView.enterEditMode();
                }
                mCurrentQuickLinkView.setCloseBtnListener(BrowserQuickLinksPage.this);
                requestLayout();
                invalidate();
            }
        }

        public int getQuickLinkViewIndex(QuickLinkView view) {
            // Identity search that returns -1 when the view is not a child, such as a bottom-grid
            // card checked against the top grid.
            for(int i =0; i<getChildCount(); i++) {
                if(view == getChildAt(i)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * FIFO pool of cards detached during a rebuild. get returns null when the pool is empty, and
     * the caller then creates a new view.
     */
    private class RecycleBin {
        private ArrayList<QuickLinkView> mQuickLinkViews = new ArrayList<QuickLinkView>();

        void addQuickLinkView(QuickLinkView view) {
            mQuickLinkViews.add(view);
        }

        QuickLinkView getQuickLinkView() {
            if (mQuickLinkViews.size() > 0) {
                return mQuickLinkViews.remove(0);
            }
            return null;
        }

        void clear() {
            mQuickLinkViews.clear();
        }
    }

    /**
     * Auto-scroll step while dragging: it flings the scroll view at FLING_PIXELS in the chosen
     * direction and re-posts MESSAGE_SCROLL_VIEW every FLING_DELAY ms. Once the view cannot scroll
     * further that way, it removes pending messages and stops.
     */
    private class ScrollRunnable implements Runnable {
        private static final int FLING_PIXELS = 800;
        private static final long FLING_DELAY = 100;

        public static final int POSITION_UP = 1;
        public static final int POSITION_DOWN = 2;

        /**
         * 0 means no direction, and run then does nothing.
         */
        private int mMovePosition = 0;

        public void setMovePosition(int position) {
            mMovePosition = position;
        }

        @Override
        public void run() {
            switch (mMovePosition) {
                case POSITION_UP:
                    if (!mQuickLinkScrollView.canScrollVertically(-1)) {
                        mHandler.removeMessages(MESSAGE_SCROLL_VIEW);
                    } else {
                        mQuickLinkScrollView.fling(-FLING_PIXELS);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_SCROLL_VIEW, FLING_DELAY);
                    }
                    break;
                case POSITION_DOWN:
                    if (!mQuickLinkScrollView.canScrollVertically(1)) {
                        mHandler.removeMessages(MESSAGE_SCROLL_VIEW);
                    } else {
                        mQuickLinkScrollView.fling(FLING_PIXELS);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_SCROLL_VIEW, FLING_DELAY);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Frame holding a title and an inner TopQuickLinksPanel filled with bottom-grid sites. Side
     * padding follows whether the display is wider than it is tall, and content refreshes go to
     * the inner grid's updateBottomQuickLinks.
     */
    public class BottomQuickLinksPanel extends FrameLayout {
        private View mAppPanel;
        private TopQuickLinksPanel mAppQuickLinks;
        private int mLandscapePadding;
        private LayoutTransition mLayoutTransition;
        private int mPortraitPadding;
        private TextView mTextView;
        private int mWindowHeight;

        public TopQuickLinksPanel getTopQuickLinksPanel() {
            return mAppQuickLinks;
        }

        public BottomQuickLinksPanel(Context context) {
            super(context);
            init();
        }

        public void setTitle(String title) {
            // Shows the title only when it is non-empty, and hides the text view otherwise.
            if (mTextView != null && !TextUtils.isEmpty(title)) {
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(title);
            } else {
                mTextView.setVisibility(View.GONE);
            }
        }

        public int getChildViewIndex(QuickLinkView view) {
            // Index among the inner grid's children, or -1 when absent or the grid is empty;
            // onClick uses it as the reported position.
            if (mAppQuickLinks != null && mAppQuickLinks.getChildCount() > 0) {
                for (int i = 0; i < mAppQuickLinks.getChildCount(); i++) {
                    if (view == mAppQuickLinks.getChildAt(i)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        private void init() {
            // Creates the inner grid once and posts MESSAGE_INIT_APP_QUICK_LINK. The fill
            // therefore runs on a later main-loop pass, when the page's mBottomQuickLinksPanel
            // already refers to this panel.
            LayoutInflater.from(getContext()).inflate(R.layout.app_quicklinks_panel, this);
            Resources res = getContext().getResources();
            mAppPanel = findViewById(R.id.app_quicklinks_panel);
            mTextView = (TextView) findViewById(R.id.quicklinks_folder);
            mTextView.setTextColor(mIsNightMode
                    ? getResources().getColor(R.color.quicklink_panel_title_night)
                    : getResources().getColor(R.color.quicklink_panel_title_normal));
            if (mAppQuickLinks == null) {
                mAppQuickLinks = new TopQuickLinksPanel(getActivity().getApplicationContext(), false);
                // Outside tablet mode the first row starts right at the grid's top.
                if (!DeviceUtils.isTabletMode()) {
                    mAppQuickLinks.setSpacingMarginTop(0);
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_INIT_APP_QUICK_LINK);
                }
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            params.topMargin = res.getDimensionPixelSize(R.dimen.homepage_app_quicklink_margin_top);
            addView(mAppQuickLinks, params);

            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            mWindowHeight = size.y;
            mLandscapePadding = res.getDimensionPixelSize(R.dimen.homepage_app_quicklink_panel_padding_landscape);
            mPortraitPadding = res.getDimensionPixelSize(R.dimen.homepage_app_quicklink_panel_padding_portrait);
            // Landscape padding is used when the display is wider than tall, for example 2340 by
            // 1080.
            if (size.x > size.y) {
                mAppPanel.setPaddingRelative(mLandscapePadding, 0, mLandscapePadding, 0);
            } else {
                mAppPanel.setPaddingRelative(mPortraitPadding, 0, mPortraitPadding, 0);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While a card is held in edit mode, all touches are taken from the children.
            if (mInEditMode && !mCanScroll) {
                return true;
            }
            return super.onInterceptTouchEvent(ev);
        }

        private void initBottomQuickLink() {
            mAppQuickLinks.initAppQuickLink();
        }

        private void updateBottomQuickLink() {
            mAppQuickLinks.updateBottomQuickLinks();
        }

        private void updateAppNightMode(boolean isNightMode) {
            mTextView.setTextColor(isNightMode ? getResources().getColor(R.color.quicklink_panel_title_night)
                    : getResources().getColor(R.color.quicklink_panel_title_normal));
            if (mAppQuickLinks != null) {
                mAppQuickLinks.updateQuickLinkNightMode(isNightMode);
            }
        }

        private void doConfigurationChanged(Configuration newConfig) {
            // Reapplies the side padding by display shape and forwards the change to the inner
            // grid.
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            mWindowHeight = size.y;
            if (size.x > size.y) {
                mAppPanel.setPaddingRelative(mLandscapePadding, 0, mLandscapePadding, 0);
            } else {
                mAppPanel.setPaddingRelative(mPortraitPadding, 0, mPortraitPadding, 0);
            }
            if (mAppQuickLinks != null) {
                mAppQuickLinks.doConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * If discardChanges and mIsEdited are both true and a panel was reordered or has pending deletions,
     * that panel is rebuilt from provider data and the pending deletions are dropped. In every
     * other case positions and deletions are written through the save methods.
     */
    public void exitEditMode(boolean discardChanges) {
        if (!DeviceUtils.isTabletMode()) {
            handleBottomBar(true);
        }
        // The edit bar is created first if it never existed, then hidden.
        EditModeBarView quickLinkBar = getQuickLinkEditBar();
        quickLinkBar.setVisibility(View.GONE);
        mInEditMode = false;
        mIndicatedViewPager.setInEditMode(false);

        // Floating drag copies are removed from the content frame.
        if (mVirtualAppPanel != null){
            mVirtualAppPanel.removeMoveView();
        }

        mTopQuickLinksPanel.removeMoveView();
        mQuickLinkScrollView.exitEditMode();



        // Re-enables clicks on the outer pager, which enterEditMode turned off.
        setViewsClickable(true);
        final int sitesCount = mTopQuickLinksPanel.getChildCount();
        // The add button is also a QuickLinkView, so the cast holds for every child.
        for (int i = 0; i < sitesCount; i++) {
            final QuickLinkView quickLinkView = (QuickLinkView) mTopQuickLinksPanel.getChildAt(i);
            quickLinkView.exitEditMode();
        }

        if(mVirtualAppPanel != null){
            final int count = mVirtualAppPanel.getChildCount();
            for (int i = 0; i < count; i++) {
                final QuickLinkView quickLinkView = (QuickLinkView) mVirtualAppPanel.getChildAt(i);
                quickLinkView.exitEditMode();
            }
        }

        if (discardChanges && mIsEdited) {
            if (mTopQuickLinksPanel.mHasTransformView || !deleteServerSiteList.isEmpty()) {
                // One message rebuilds both top grids, since that handler case updates the top and
                // virtual panels.
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_TOP_QUICK_LINK);
                mTopQuickLinksPanel.mHasTransformView = false;
                deleteServerSiteList.clear();
                mTopQuickLinksPanel.resetNotAllowMoveSiteCount();
            }

            if(mVirtualAppPanel != null){
                // This panel's own reorder flag or its pending virtual-app deletions trigger a
                // rebuild.
                if (mVirtualAppPanel.mHasTransformView || !mDeleteVirtualAppList.isEmpty()) {
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_TOP_QUICK_LINK);
                    mVirtualAppPanel.mHasTransformView = false;
                    mDeleteVirtualAppList.clear();
                    mVirtualAppPanel.resetNotAllowMoveSiteCount();
                }
            }

        } else {
            mTopQuickLinksPanel.mHasTransformView = false;
            if(mVirtualAppPanel != null)
                mVirtualAppPanel.mHasTransformView = false;
            // If saving throws, mIsEdited is forced on and the method re-enters in discard mode. A
            // panel whose deletion list is still pending is then rebuilt; the reorder flags were
            // already cleared above.
            try {
                saveSitePosition();
                saveVirtualAppPosition();
            } catch (Exception e) {
                mIsEdited = true;
                exitEditMode(true);
            }

        }
        // The folder view applies or drops its own edits to match.
        if(mFolderView != null){
            mFolderView.exitEditMode(discardChanges);
        }
    }

    private void updateNightModeInEditMode(EditModeBarView quickLinkEditBar) {
        // Applies the current night mode to the edit bar each time edit mode starts.
        handleBottomBar(false);
        quickLinkEditBar.updateNightMode(mIsNightMode);
    }

    public void handleBottomBar(boolean mExitEditMode) {
    }

    private void updateHasHeadCard(EditModeBarView quickLinkEditBar) {
        // The bar counts as over the head card only in portrait, with the scroll above mWebViewTop
        // and the head-card flag set.
        quickLinkEditBar.setHasHeadCard(!isLandScape() && mQuickLinkScrollView.getScrollY() < mWebViewTop
                && mShowHeadCard);
    }

    private void setViewsClickable(boolean enable) {
        mIndicatedViewPager.setClickEnable(enable);
    }

    @Override
    public boolean isHeadCardEditMode() {
        // false before the edit bar has ever been created.
        if (mQuickLinkEditBar == null) {
            return false;
        }
        return mQuickLinkEditBar.isHasHeadCard();
    }

    public EditModeBarView getQuickLinkEditBar() {
        // Builds the edit bar once, edit_bar_height tall and pinned to the top of the activity's
        // content frame. button1 discards edits and button2 saves them, both through exitEditMode.
        // Later calls return the same bar.
        if (mQuickLinkEditBar == null) {
            Activity context = getActivity();
            FrameLayout decorView = (FrameLayout) context.getWindow().getDecorView()
                   .findViewById(android.R.id.content);
            Resources res = getResourcesSafely();
            int height = res.getDimensionPixelSize(R.dimen.edit_bar_height);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            mQuickLinkEditBar = new EditModeBarView(getActivity());
            mQuickLinkEditBar.setTitleBarHeight(height);
            ViewGroup editModeBar = mQuickLinkEditBar.getEditModeBar();
            editModeBar.setBackgroundResource(R.drawable.quicklink_edit_mode_bar_bg);
            Button qCancelButton = (Button) editModeBar.findViewById(android.R.id.button1);
            qCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitEditMode(true);
                }

            });

            Button qOkButton = (Button) editModeBar.findViewById(android.R.id.button2);

            qOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitEditMode(false);
                }

            });
            decorView.addView(mQuickLinkEditBar, params);
        }
        return mQuickLinkEditBar;

    }

    @Override
    public  void onClick(View v) {
        // The add button, a card without a site, opens the host's add flow outside edit mode. A
        // site or folder card opens its link or folder and reports the click. A close button,
        // tagged with its card, removes that card and queues its deletion. Focus returns to the
        // scroll view at the end.
        if (v instanceof QuickLinkView) {
            QuickLinkView quickLink = (QuickLinkView)v ;
            ServerSite serverSite = quickLink.getSite();
            boolean isVirtualApp = false;
            // The parent panel decides whether the add flow is for virtual apps.
            TopQuickLinksPanel panel = (TopQuickLinksPanel)quickLink.getParent();
            if(panel !=null){
                isVirtualApp = panel.mIsVirtualApp;
            }
            if (serverSite == null) { //添加按钮
                if (!mInEditMode) {
                    handleQuickLinkAddButton(isVirtualApp);
                }
                return;
            }
            //推荐站点
            if(!serverSite.isFolder() && !mInEditMode && serverSite.site!=null && serverSite.site.rec){
                quickLink.updateNotificationVisible(false);
                updateStateToLocalDatabase(quickLink);
            }
            //站点
            if (!serverSite.isFolder()) {
                if(serverSite.site == null || mInEditMode){
                    return;
                }
                String url = serverSite.site.link_url;
                url = HomepageUtil.getReplaceUrl(url, mActivity);
                // link_type 1 loads the URL through the host and 2 hands it to MarketUtils. Other
                // values open nothing but are still reported.
                if (serverSite.site.link_type == 1) {
                    HostApiSafe.loadUrlFromMiuiHome(mNewMiuiHome,url);
                } else if (serverSite.site.link_type == 2) {
                    MarketUtils.handleLinkUrl(url,mActivity);
                }

                // recommend_app cards report their bottom-grid index with dial_type 2, others
                // their top-grid index with dial_type 1. A card missing from that grid reports -1.
                if(serverSite.recommend_app){
                    if(mBottomQuickLinksPanel != null && mBottomQuickLinksPanel.getTopQuickLinksPanel().getChildCount() > 0){
                        int count = mBottomQuickLinksPanel.getChildViewIndex(quickLink);
                        Map<String, String> param = new HashMap<>();
                        param.put("url", serverSite.site.link_url);
                        param.put("position", String.valueOf(count));
                        param.put("dial_source", serverSite.from_type == 0 ? "server" : "self_add");
                        param.put("dial_type", "2");
                        BrowserReportUtils.report("click_speed_dial", param);
                        BrowserReportUtils.sendThirdPartyAnalytic(serverSite.site.click_track_url);
                    }
                }else if(mTopQuickLinksPanel != null && mTopQuickLinksPanel.getChildCount() > 0){
                    int count = mTopQuickLinksPanel.getQuickLinkViewIndex(quickLink);
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("url", serverSite.site.link_url);
                    param.put("position", String.valueOf(count));
                    param.put("dial_source", serverSite.from_type == 0 ? "server" : "self_add");
                    param.put("dial_type", "1");
                    BrowserReportUtils.report("click_speed_dial", param);
                    BrowserReportUtils.sendThirdPartyAnalytic(serverSite.site.click_track_url);
                }

            } else if (quickLink.isSingleFolder()) {
                //单个站点 文件夹
                if (mInEditMode) {
                    return;
                }
                // The folder's first entry is opened directly, and any exception, such as a
                // missing first entry, is caught so the click does nothing more.
                try {
                    ServerSite.Site site = serverSite.folder.siteList.get(0);
                    String url = site.link_url;
                    url = HomepageUtil.getReplaceUrl(url, mActivity);
                    if (site.link_type == 1) {
                        HostApiSafe.loadUrlFromMiuiHome(mNewMiuiHome, url); //load拼接的url
                    } else if (site.link_type == 2) {
                        MarketUtils.handleLinkUrl(url, mActivity);
                    }

                    if (serverSite.isFolderRec()) {
                        quickLink.updateNotificationVisible(false);
                        updateStateToLocalDatabase(quickLink);
                    }
                    reportClickFolder(quickLink,serverSite);
                } catch (Exception e) {
                }
            } else {
                //多个站点
                if(mFolderView == null){
                    // Folders with several sites open the folder view over the content frame, in
                    // edit mode too. getFolderView must run first because it sets mDecorView.
                    getFolderView();
                }
                mFolderView.attachWindow(mDecorView);
                mFolderView.setClickLocation(v);
                mFolderView.setServerSite(mInEditMode,quickLink,serverSite);
                reportClickFolder(quickLink,serverSite);
            }

        } else if (v.getId() == R.id.ib_close) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof QuickLinkView) {
                QuickLinkView quickLink = (QuickLinkView)tag;
                if (quickLink.getParent() == mTopQuickLinksPanel) {
                    ServerSite serverSite = quickLink.getSite();
                    // A folder queues one id per member as folder_id + "_" + site_id, so
                    // saveSitePosition can mark each member deleted.
                    if (serverSite.isFolder()) {
                        for (ServerSite.Site site : serverSite.folder.siteList) {
                            deleteServerSiteList.add(serverSite.folder.folder_id + "_" + site.site_id);
                        }
                    } else {
                        deleteServerSiteList.add(serverSite.site.site_id);
                    }
                    // The index is taken before removal, so relayout animates the cards that close
                    // the gap.
                    int index = mTopQuickLinksPanel.indexOfChild(quickLink);
                    mTopQuickLinksPanel.removeView(quickLink);
                    mTopQuickLinksPanel.relayout(index);
                    mIsEdited = true;
                    // Removing a fixed server card shrinks the fixed range by one, so the cards
                    // sliding into its place keep their draggable status.
                    if(isEditMode() && index < mTopQuickLinksPanel.getNoMoveSiteCount()){
                        mTopQuickLinksPanel.updateNotAllowMoveSiteCount();
                    }
                } else if (quickLink.getParent() == mVirtualAppPanel) {
                    ServerSite serverSite = quickLink.getSite();
                    mDeleteVirtualAppList.add(serverSite.site.site_id);
                    int index = mVirtualAppPanel.indexOfChild(quickLink);
                    mVirtualAppPanel.removeView(quickLink);
                    mVirtualAppPanel.relayout(index);
                    mIsEdited = true;
                    if(isEditMode() && mDeleteVirtualAppList != null){
                        // Each virtual-app deletion also lowers this panel's fixed count by one.
                        mVirtualAppPanel.updateNotAllowMoveSiteCount();
                    }
                }
            }
        }

        // Focus returns to the scroll view after every click.
        requesetFocus();

    }

    private void reportClickFolder(QuickLinkView quickLink, ServerSite serverSite) {
        // Folder clicks report the folder name and its top-grid index.
        if(mTopQuickLinksPanel != null && mTopQuickLinksPanel.getChildCount() > 0){
            int count = mTopQuickLinksPanel.getQuickLinkViewIndex(quickLink);
            Map<String, String> param = new HashMap<String, String>();
            param.put("folder_name", serverSite.folder.folder_name);
            param.put("position", String.valueOf(count));
            param.put("dial_source", "folder");
            param.put("dial_type", "1");
            BrowserReportUtils.report("click_speed_dial", param);
        }
    }

    private void handleQuickLinkAddButton(boolean isVirtualApp) {
        // The host handles adding a site or, for the virtual grid, a virtual app.
        mNewMiuiHome.getHomePageHostApi().handleQuickLinkAddButton(mActivity, isVirtualApp);
    }

    private FolderView getFolderView() {
        // Creates the folder view once, bound to this page, and caches the content frame it
        // attaches to.
        if(mFolderView == null) {
            Activity context = getActivity();
            mDecorView = (FrameLayout) context.getWindow().getDecorView().findViewById(android.R.id.content);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            mFolderView = new FolderView(context);
            mFolderView.updateNightMode(mIsNightMode);
            mFolderView.bindQuickLinkPage(this);
        }
        return mFolderView;
    }

    private void updateStateToLocalDatabase(final QuickLinkView quickLinkView) {
        // Hides the notification mark at once and clears it in the database on the IO thread. The
        // id is the site_id for a site or the first member's id for a one-item folder; other
        // folders keep the initial empty string.
        if (quickLinkView == null || quickLinkView.getSite() == null) {
            return;
        }
        quickLinkView.updateNotificationVisible(false);
        ServerSite serverSite = quickLinkView.getSite();
        String localSiteId = "";
        if (serverSite.isFolder()) {
            if (serverSite.onlyOneItem()) {
                localSiteId = serverSite.getFirstItemId();
            }
        } else {
            localSiteId = serverSite.site_id;
        }

        final String siteId = localSiteId;
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                QuickLinksDataCRUDHelper.updateQuickLinkRedPointStateSync(BrowserQuickLinksPage.this.getActivity(), siteId);
            }
        });
    }

    public boolean isShowFolderWindow() {
        // false when no folder view exists yet.
        return mFolderView != null && mFolderView.isShowFolderWindow();
    }

    /**
     * 开始编辑模式
     */
    @Override
    public boolean onLongClick(View v) {
        // Edit mode starts from a long click on a card with a site, or on an empty top grid.
        if (!mInEditMode && (v == mTopQuickLinksPanel && mTopQuickLinksPanel.getChildCount() == 0
                || (v instanceof QuickLinkView && ((QuickLinkView) v).getSite() != null))) {
            enterEditMode();
        }
        // In edit mode, including right after entering it, a top-grid card can be lifted. Cards in
        // other grids return true and are not dragged.
        if(mInEditMode && v instanceof QuickLinkView && !mInMoveMode){
            if(mTopQuickLinksPanel.indexOfChild(v) == -1){
                return true;
            }
            QuickLinkView quickLinkView = (QuickLinkView) v;
            // Blocks the scroll view from intercepting, so the panel receives the move events.
            mQuickLinkScrollView.requestDisallowInterceptTouchEvent(true);

            //设置当前要移动的QuickLinkView
            mTopQuickLinksPanel.setQuickLinkView(quickLinkView);
            // mCanScroll false switches the panels into drag handling.
            mTopQuickLinksPanel.setCanScroll(false);

            // Fixed server cards are held but get no floating copy, so they cannot move.
            if(mTopQuickLinksPanel.indexOfChild(v) < mTopQuickLinksPanel.getNoMoveSiteCount()) {
                return true;
            }

            Activity context = getActivity();
            FrameLayout decorView = (FrameLayout) context.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            LayoutParams params = new LayoutParams(v.getMeasuredWidth(), v.getMeasuredHeight());
            Rect bound = new Rect();

            // bound starts at zero, so offsetting it gives the card's top-left corner in
            // content-frame coordinates.
            decorView.offsetDescendantRectToMyCoords(v, bound);
            QuickLinkView moveView = new QuickLinkView(getActivity());
            moveView.setSite(quickLinkView.getSite());
            if (mIsNightMode) {
                moveView.updateNightMode(mIsNightMode);
            }
            mTopQuickLinksPanel.setMoveView(moveView);
            params.topMargin = bound.top;
            // In RTL the start margin is measured from the right using the panel width.
            if (ViewUtils.isLayoutRtl()) {
                params.setMarginStart(mTopQuickLinksPanel.getWidth() - v.getWidth() - bound.left);
            } else {
                params.leftMargin = bound.left;
            }
            decorView.addView(moveView, params);
            // The copy is drawn at 1.2 times size while the original cell turns transparent.
            moveView.setScaleX(1.2f);
            moveView.setScaleY(1.2f);

            //让当前QuickLinkView变为透明 模拟移动效果
            quickLinkView.setAlpha(0);

            if(!mIsLollipop) {
                mQuickLinkScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            mInMoveMode = true;
        }
        // The long click is reported as not consumed in both the edit-entry and drag-start paths.
        return false;
    }



    public void enterEditMode(){
        // Shows the edit bar on top and switches the pager into edit mode with clicks off. Every
        // card in both top grids enters edit mode with its close button wired to onClick; the
        // bottom grid is left as is. mIsEdited resets, so only changes made in this session count.
        mIndicatedViewPager.setInEditMode(true);
        EditModeBarView qLinkBar = getQuickLinkEditBar();
        qLinkBar.bringToFront();
        updateHasHeadCard(qLinkBar);
        qLinkBar.setVisibility(View.VISIBLE);
        updateNightModeInEditMode(qLinkBar);

        setViewsClickable(false);
        final int sitesCount = mTopQuickLinksPanel.getChildCount();
        for (int i = 0; i < sitesCount; i++) {
            final QuickLinkView quickLinkView = (QuickLinkView) mTopQuickLinksPanel.getChildAt(i);
            quickLinkView.enterEditMode();
            quickLinkView.setCloseBtnListener(this);
        }
        if(mVirtualAppPanel != null){
            final int count = mVirtualAppPanel.getChildCount();
            for (int i = 0; i < count; i++) {
                final QuickLinkView quickLinkView = (QuickLinkView) mVirtualAppPanel.getChildAt(i);
                quickLinkView.enterEditMode();
                quickLinkView.setCloseBtnListener(this);
            }
        }

        mInEditMode = true;
        mIsEdited = false;
    }

    /**
     * 保存双开应用位置 同时通知数据层更新
     */
    private void saveVirtualAppPosition() {
        final ArrayList<ServerSite> listAll = QuickLinksDataProvider.getInstance(getActivity().getApplicationContext()).getAllVirtualApps();
        if(listAll == null){
            return;
        }
        boolean isChanged = false;
        // Marks each queued virtual app deleted in the provider's list, then empties the queue.
        if(!mDeleteVirtualAppList.isEmpty()){
            for(int i=0;i< listAll.size();i++){
                ServerSite site = listAll.get(i);
                for(String siteId:mDeleteVirtualAppList){
                    if(TextUtils.equals(site.site.site_id, siteId)){
                        site.site.is_deleted = true;
                        isChanged = true;
                        break;
                    }
                }
            }
            mDeleteVirtualAppList.clear();
        }


        // Each entry's location_position becomes the index of its card in the grid, matched by
        // site_id and by being the same kind (folder or site). Entries with no card keep their old
        // position. For example, an app dragged from cell 3 to cell 1 gets 1.
        for(int i=0;i< listAll.size();i++){
            ServerSite site = listAll.get(i);
            for(int j=0; j < mVirtualAppPanel.getChildCount(); j++){
                QuickLinkView view = (QuickLinkView) mVirtualAppPanel.getChildAt(j);
                ServerSite temp = view.getSite();
                if(temp == null){
                    continue;
                }
                if(TextUtils.equals(site.site_id, temp.site_id) && isServerSiteSameType(site, temp)){
                    if (site.location_position != j) {
                        site.location_position = j; // 更新新的位置信息索引
                        isChanged = true;
                    }
                }
            }
        }
        // Sorted by the new positions; Collections.sort is stable, so ties keep list order.
        Collections.sort(listAll, new Comparator<ServerSite>() {
            @Override
            public int compare(ServerSite lhs, ServerSite rhs) {
                if (lhs.location_position < rhs.location_position) {
                    return -1;
                }

                if (lhs.location_position > rhs.location_position) {
                    return 1;
                }

                return 0;
            }
        });

        // Nothing is written when no deletion matched and no position changed.
        if (!isChanged) {
            return;
        }

        // The provider's in-memory update gets a copy, while the IO thread writes listAll to the
        // database and reloads the provider from it.
        final ArrayList<ServerSite> tempList = new ArrayList<ServerSite>(listAll);
        QuickLinksDataProvider.getInstance(getActivity()).updateTopServerSite(tempList);

        LogUtil.d("QuickLink", "user update data" );
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                QuickLinksDataCRUDHelper.updateQuickLinkLocationInfoSync(getActivity(), listAll);
                QuickLinksDataProvider.getInstance(getActivity()).reloadFromDatabaseSync();
            }
        });
    }

    /**
     * 保存位置 同时通知数据层更新
     */
    private void saveSitePosition() {
        // Same steps as saveVirtualAppPosition for the top grid, except that deletions can also
        // target single members of a folder.
        final ArrayList<ServerSite> listAll = QuickLinksDataProvider.getInstance(getActivity()).getAllTopGrid();
        if(listAll == null){
            return;
        }
        boolean isChanged = false;
        if(!deleteServerSiteList.isEmpty()){
            for(int i=0;i< listAll.size();i++){
                ServerSite site = listAll.get(i);

                for(String siteId:deleteServerSiteList){
                    if(site.isFolder()){
                        // A folder member was queued as folder_id + "_" + site_id, and splitting
                        // on "_" recovers both parts. An id that splits into anything other than
                        // two parts matches no folder, and the inner break stops at the first
                        // matching member.
                        String[] items = siteId.split("_");
                        if(items.length == 2 && TextUtils.equals(items[0],site.folder.folder_id)){
                            for(ServerSite.Site item : site.folder.siteList){
                                if(TextUtils.equals(item.site_id, items[1])){
                                    item.is_deleted = true;
                                    isChanged = true;
                                    break;
                                }
                            }
                        }
                    }else {
                        // For a plain site, the first matching queued id ends the search for this
                        // entry.
                        if(TextUtils.equals(site.site.site_id, siteId)){
                            site.site.is_deleted = true;
                            isChanged = true;
                            break;
                        }
                    }
                }
            }
            deleteServerSiteList.clear();
        }


        // Records each card's grid index as its entry's new location_position, as in the
        // virtual-app version.
        for(int i=0;i< listAll.size();i++){
            ServerSite site = listAll.get(i);
            for(int j=0; j < mTopQuickLinksPanel.getChildCount(); j++){
                QuickLinkView view = (QuickLinkView) mTopQuickLinksPanel.getChildAt(j);
                ServerSite temp = view.getSite();
                if(temp == null){
                    continue;
                }
                if(TextUtils.equals(site.site_id, temp.site_id) && isServerSiteSameType(site, temp)){
                    if (site.location_position != j) {
                        site.location_position = j; // 更新新的位置信息索引
                        isChanged = true;
                    }
                }
            }
        }
        Collections.sort(listAll, new Comparator<ServerSite>() {
            @Override
            public int compare(ServerSite lhs, ServerSite rhs) {
                if (lhs.location_position < rhs.location_position) {
                    return -1;
                }

                if (lhs.location_position > rhs.location_position) {
                    return 1;
                }

                return 0;
            }
        });

        if (!isChanged) {
            return;
        }

        final ArrayList<ServerSite> tempList = new ArrayList<ServerSite>(listAll);
        QuickLinksDataProvider.getInstance(getActivity()).updateTopServerSite(tempList);

        LogUtil.d("QuickLink", "user update data" );
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                QuickLinksDataCRUDHelper.updateQuickLinkLocationInfoSync(getActivity(), listAll);
                QuickLinksDataProvider.getInstance(getActivity()).reloadFromDatabaseSync();
            }
        });
    }

    private boolean isServerSiteSameType(ServerSite source, ServerSite temp) {
        // True when both are folders or both are plain sites, and false if either is null.
        if(source == null || temp == null){
            return false;
        }

        if(source.isFolder() && temp.isFolder()){
            return true;
        }

        if(!source.isFolder() && !temp.isFolder()){
            return true;
        }
        return false;
    }


    public void requesetFocus() {
        if (mQuickLinkScrollView != null) {
            mQuickLinkScrollView.requestFocus();
        }
    }

    /**
     * 检查View上边缘加三分之一高度是否不低于给定的底线
     * @param view
     * @param bottom
     * @return
     */
    private boolean checkVisible(View view, int bottom) {
        if (view != null) {
            int[] xy = new int[2];
            view.getLocationOnScreen(xy);
            int visibleValue = 1;
            if ((xy[1] + view.getHeight() * visibleValue / 3) <= bottom) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateAdxSiteState(boolean status) {
        // Does nothing before onCreate has built the container.
        if (mQuickLinkContainerView == null ) {
            return;
        }

        // true creates the bottom panel on first use, adds it last in the container and fills it
        // at once; later calls only show it. false hides an existing panel.
        if (status) {
            if (mBottomQuickLinksPanel == null) {
                mBottomQuickLinksPanel = new BottomQuickLinksPanel(getActivity());
                LayoutParams appQuickLinkParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                mQuickLinkContainerView.addView(mBottomQuickLinksPanel, appQuickLinkParams);
                mBottomQuickLinksPanel.updateBottomQuickLink();
            }
            mBottomQuickLinksPanel.setVisibility(View.VISIBLE);
        } else if (mBottomQuickLinksPanel != null){
            mBottomQuickLinksPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateNightMode(boolean isNightMode){
        // Repeated values are ignored. The flag is stored before the view check, so panels built
        // later use the new mode.
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;

        if (mQuickLinkScrollView == null) {
            return;
        }

        // Restyles both top grids, the folder view, the bottom panel and the page background.
        mTopQuickLinksPanel.updateQuickLinkNightMode(isNightMode);

        if (mVirtualAppPanel != null) {
            mVirtualAppPanel.updateQuickLinkNightMode(isNightMode);
        }

        if(mFolderView != null){
            mFolderView.updateNightMode(mIsNightMode);
        }

        if (mBottomQuickLinksPanel != null) {
            mBottomQuickLinksPanel.updateAppNightMode(isNightMode);
        }

        mQuickLinkScrollView.setBackgroundColor(mIsNightMode ? getResourcesSafely()
                .getColor(R.color.homepage_bg_color_night) : getResourcesSafely()
                .getColor(R.color.homepage_bg_color));
    }

    private void toCheckLoadAdxBlockedState(){
        boolean blocked = mLoadAdxStateBlocked;
    }

    /**
     * viewPager 切换页面时触发
     */
    @Override
    public void onPageScrolled(int position, float positionOffset) {
        // Scrolling on the news-flow page marks this page invisible and clears the ad block flag.
        // The scroll view gets every event together with mWebViewTop.
        if (position == Constants.NEWS_FLOW_FRAGMENT_INDEX) {
            mLoadAdxStateBlocked = false;
            mIsVisibleToUser = false;
        }
        if (mQuickLinkScrollView != null) {
            mQuickLinkScrollView.onPageScrolled(position, positionOffset, mWebViewTop);
        }

    }

    /**
     * viewPager 选中页面时触发
     * @param position
     */
    public void onPageSelected(int position) {
        boolean bIgnore = true;
        // Only selecting this page makes it visible and restarts its visible-time clock; selecting
        // any other page hides it.
        if (position == NewMiuiHome.BROWSER_QUICKLINK_PAGE) {
            mIsVisibleToUser = true;
            bIgnore = false;
        } else {
            mIsVisibleToUser = false;
        }

        if (!bIgnore) {
            resetPageVisibleTime();
        }
    }

    /**
     * Wall-clock time at which this page was last selected.
     */
    private long mStartTime;
    private void resetPageVisibleTime() {
        mStartTime = System.currentTimeMillis();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the night-mode registration made in onCreateView.
        ObserverManager.unregister(INightModeChanged.class, this);
    }

    @Override
    public void onDestroy() {
        // Unregisters the data observer, then drops every queued rebuild, auto-scroll step and
        // delayed impression check.
        QuickLinksDataProvider.getInstance(getActivity()).unregisterObserver(mQuickLinkDataSetObserver);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    @Override
    public boolean isHideInfoFlow() {
        // Returns the preference value read from HomePageKVPrefs.isHideInfoFlow.
        return mShowHeadCard;
    }

    @Override
    public int getWebViewTop() {
        return mWebViewTop;
    }

    @Override
    public boolean isEditMode() {
        return isInEditMode();
    }

    /**
     * 将文件夹从窗口移除
     */
    public void detachFolderFromWindow() {
        if(mFolderView != null) {
            mFolderView.detachWindow();
        }
    }

    public void addToDeleteList(String folderId, ServerSite.Site site) {
        // Queues a folder member in the same folder_id + "_" + site_id format that
        // saveSitePosition splits.
        deleteServerSiteList.add(folderId + "_" + site.site_id);
    }

    public void setIsEdited(boolean isEdited){
        // Lets callers mark the session edited; exitEditMode(true) needs this set before it
        // rebuilds anything.
        this.mIsEdited = isEdited;
    }

}
