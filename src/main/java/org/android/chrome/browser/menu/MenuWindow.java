/*
 * Shows the browser's popup menu: a grid of actions and a row of shortcut buttons, whose taps
 * close the menu and then call a MenuClickCallback. The constructor inflates the views, binds the
 * grid adapter, applies the day or night theme and reads layout heights. doShow places the content
 * for the current orientation and adds a dim mask to the given root view. In portrait the content
 * slides up through a cached animator; when dismissed, it slides back while the background fades,
 * and only then does the real close run. Landscape anchors the content below the toolbar and
 * closes at once. Registered MenuWindowCallBack listeners hear each show and close.
 */
package org.android.chrome.browser.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.util.DeviceUtils;
import calvovia.common.util.Tools;

import java.util.ArrayList;

import org.android.base.ThreadUtils;
import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.BrowserUIHelper;
import org.android.chrome.browser.toolbar.BottomBar;
import org.android.chrome.browser.toolbar.ToolbarManager;

/**
 * Acts as its own touch, click and grid item listener, so input from its views lands in onTouch,
 * onClick or onItemClick below.
 */
public class MenuWindow extends PopupWindow implements View.OnTouchListener, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IMenuWindow {
    private static final String TAG = "MenuWindow";
    private LayoutInflater inflater;
    private ObjectAnimator inAnimator;
    /**
     * These heights are pixel values. The first three come from dimension resources in the
     * constructor. menuWindowH is set only when the content view is attached to the container. All
     * four feed the cached animator endpoints.
     */
    private int menuBottomLayoutH = 0;
    private int menuContentViewH = 0;
    private int menuWindowPaddingH = 0;
    private int menuWindowH = 0;
    private ObjectAnimator outAnimator;
    /**
     * Set while the out-animation runs, so repeated dismiss calls do not restart it; cleared when
     * the animation ends.
     */
    private boolean isOutAnimationOn = false;
    /**
     * Holds the adapter's answer for the last clicked grid item.
     */
    private boolean canTouch = false;
    private MenuAdapter mAdapter;
    private GridView mGridView;

    // right top and bottom view
    private View mDividerLine;
    private View mBottomDividerLine;
    private LinearLayout mBottomLayout;
    private View mMenuBookmarkHistory;
    private View mMenuDownload;
    private LinearLayout mMenuDownloadLayout;
    private View mMenuVideo;
    private View mMenuTool;
    private ViewGroup mMenuWindowContainerView;
    private View mMenuWindowContentView;
    private MenuClickCallback mMenuClickCallback;
    private ToolbarManager mToolbarManager;
    private ViewGroup mViewGroup;
    private BottomBar mBottomBar;
    private Context mContext;
    /**
     * Popup background; in portrait the out-animation's update listener reads and lowers this
     * drawable's alpha, and the same object serves every show.
     */
    private ColorDrawable dimBackground = new ColorDrawable(0x4d000000);
    // 控制菜单背后变灰的view
    private View mMaskView;
    private boolean mIsFullScreenMode = false;
    /**
     * False until the first landscape show; it decides whether doShow positions the landscape
     * content through margins (first time) or through setX and setY (afterwards).
     */
    private boolean isInit;
    private Resources mRes;
    public NotifyViewCallBack mNotifyViewCallBack;
    /**
     * Show and close listeners, created in initData; calling initData again would replace this
     * list and drop every registered listener.
     */
    private ArrayList<MenuWindowCallBack> mMenuWindowCallBackList;
    private SafariMenuToolWindow mSafariMenuToolWindow;
    private int mMenuTextColor;
    private TextView bookMarkTx;
    private TextView downloadTx;
    private TextView videoTx;
    private TextView toolTx;

    public interface MenuWindowCallBack {
        void onMenuWindowShow();

        void onMenuWindowClose();
    }

    /**
     * 更新视图UI 的回调
     */
    public interface NotifyViewCallBack {
        void downloadCompleteView();
    }

    /**
     * Order matters here. initView must run before initData, which binds the adapter to mGridView.
     * initData must run before initBackground, whose updateView calls mAdapter.updateStatus. The
     * heights read at the end are first used by doShow, so they only need to be set before the
     * first show.
     */
    public MenuWindow(Context context, ViewGroup windowRootView,
                      BottomBar bottomLayout, MenuClickCallback clickCallback, ToolbarManager toolbarManager) {
        super(context);
        mContext = context;
        mRes = mContext.getResources();
        mViewGroup = windowRootView;
        mBottomBar = bottomLayout;
        mMenuClickCallback = clickCallback;
        mToolbarManager = toolbarManager;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIsFullScreenMode = false;
        initView();
        initData();
        initBackground();
        displayMenuDownloadRedPoint();
        setContentView(mMenuWindowContainerView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // menuContentViewH is the full portrait content height, the grid popup height plus the
        // bottom row; e.g. a 300 px popup and a 60 px row give 360 px.
        menuBottomLayoutH = (int) mRes.getDimension(R.dimen.menu_window_bottom_layout);
        menuContentViewH =
                (int) mRes.getDimension(R.dimen.menu_popup_height) + menuBottomLayoutH;
        menuWindowPaddingH =
                mContext.getResources().getDimensionPixelOffset(R.dimen.menu_window_layout_padding);
        setFocusable(true);
        // createOutAnimator later fades this same drawable while the menu slides out.
        setBackgroundDrawable(dimBackground);
        // Touches on the container, which spans the whole popup, reach onTouch, which closes the
        // menu.
        mMenuWindowContainerView.setOnTouchListener(this);
    }

    /**
     * Slides the content view's y from menuWindowH up to its resting position over 50 ms. The
     * animator is built on the first call only, so its endpoints keep the heights known at that
     * time; they are computed again only after inAnimator is set back to null. doShow posts this
     * call so it runs after layout.
     */
    public void startInAnimator() {
        if (null == inAnimator) {
            // Resting y = menuWindowH - menuContentViewH - menuWindowPaddingH + menu bar height,
            // plus the navigation bar height when one exists. Example: menuWindowH 1700,
            // menuContentViewH 900, padding 20, bar 150, no navigation bar gives 1700 - 900 - 20 +
            // 150 = 930.
            int paddingBottom = this.menuWindowH - this.menuContentViewH
                    - this.menuWindowPaddingH
                    + (int) mRes.getDimension(R.dimen.menu_bar_height);
            int offsetHeight = 0;
            if (Tools.hasNavigationBar(mContext)) {
                offsetHeight = Tools.getNavigationBarHeight(mContext);
            }
            paddingBottom += offsetHeight;
            // The "y" property goes through View.setY, so the move is drawn without changing the
            // layout margins set in addMenuContentViewToWindow.
            inAnimator = ObjectAnimator.ofFloat(mMenuWindowContentView, "y", menuWindowH, paddingBottom);
            inAnimator.setDuration(50);
            inAnimator.setInterpolator(new AccelerateInterpolator());
            // provides empty implementation for AnimListener.

            inAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }

        inAnimator.start();
    }

    /**
     * Builds, once, the reverse of the in-animation: y goes from the same resting position back to
     * menuWindowH, and the popup is really dismissed only when it ends. The resting-position
     * formula must match startInAnimator, or the menu would jump at the start of the slide out.
     */
    private void createOutAnimator() {

        if (null == outAnimator) {

            int paddingBottom = this.menuWindowH - this.menuContentViewH
                    - this.menuWindowPaddingH
                    + (int) mRes.getDimension(R.dimen.menu_bar_height);

            int offsetHeight = 0;
            if (Tools.hasNavigationBar(mContext)) {
                offsetHeight = Tools.getNavigationBarHeight(mContext);
            }
            paddingBottom += offsetHeight;
            outAnimator =
                    ObjectAnimator.ofFloat(mMenuWindowContentView, "y", paddingBottom, menuWindowH);

            outAnimator.setDuration(50);
            outAnimator.setInterpolator(new DecelerateInterpolator());

            outAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //here we must dismiss the Popupwindow
                    dismissSelf();

                    // Cleared after dismissSelf so a later dismiss can start the animation again.
                    isOutAnimationOn = false;
                }
            });

            final Drawable background = getBackground();
            float tempAlpha = 0;
            // Drawable.getAlpha exists from API 19; on older versions finalAlpha stays 0 and every
            // update sets the background alpha to 0.
            if (Build.VERSION.SDK_INT >= 19) {
                tempAlpha = background.getAlpha();
            }
            // Captured once, when the animator is built, so every later run scales from the alpha
            // the background had at that moment.
            final float finalAlpha = tempAlpha;

            outAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    // showY removes the offset menuWindowH - menuContentViewH from the animated y,
                    // then alpha = finalAlpha * (menuWindowH - showY) / menuWindowH, truncated to
                    // int. With menuWindowH 1700, menuContentViewH 900 and finalAlpha 80: at y
                    // 930, showY is 130 and alpha 73; at y 1700, showY is 900 and alpha 37.
                    float showY = (Float.valueOf(animation.getAnimatedValue("y")
                            .toString())) - (MenuWindow.this.menuWindowH - MenuWindow.this
                            .menuContentViewH);
                    float alpha =
                            ((finalAlpha * (MenuWindow.this.menuWindowH - showY)) / MenuWindow.this.menuWindowH);
                    background.setAlpha((int) alpha);
                }
            });
        }
    }

    //add the menu content view to the PopupWindow container layout.
    //this view is added only when it has no parent yet.
    private void addMenuContentViewToWindow() {

        if (mMenuWindowContentView.getParent() == null) {

            mIsFullScreenMode = false;
            // Detect if device is on landscape mode
            int mOrientation = mRes.getConfiguration().orientation;
            // Takes the longer screen side, so the value is the same in either orientation, then
            // subtracts the menu bar and status bar. Example: a 1080 x 1920 screen with a 150 px
            // bar and a 70 px status bar gives 1920 - 150 - 70 = 1700. It is recomputed only when
            // the content view is attached again.
            menuWindowH =
                    Math.max(DeviceUtils.getScreenHeight((Activity) mContext), DeviceUtils
                            .getScreenWidth((Activity) mContext))
                            - (int) mRes.getDimension(R.dimen.menu_bar_height)
                            - BrowserUIHelper.getStatusBarHeight();
            //portrait
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuContentViewH);
                // The top margin puts the content's layout position at menuWindowH, the same value
                // the in-animation starts from, so the first frame matches the laid-out position.
                layoutParams.setMargins(0, menuWindowH, 0, -menuContentViewH);
                mMenuWindowContainerView.addView(mMenuWindowContentView, layoutParams);
            }
            //land
            else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuContentViewH);
                // Landscape gets no margins here; doShow sets them, or calls setX and setY, for
                // landscape.
                mMenuWindowContainerView.addView(mMenuWindowContentView, layoutParams);
            }
        }
    }

    @Override
    public void initData() {
        // Grid taps arrive in onItemClick; the adapter also receives the click callback.
        mAdapter = new MenuAdapter(mContext, mMenuClickCallback);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mMenuWindowCallBackList = new ArrayList<>();
    }

    @Override
    public void initView() {
        // Both layouts are inflated without a parent, so their XML layout parameters are not
        // applied; addMenuContentViewToWindow supplies the FrameLayout parameters that doShow
        // later edits.
        mMenuWindowContainerView =
                (ViewGroup) inflater.inflate(R.layout.menu_window_container, null);
        mMenuWindowContentView = inflater.inflate(R.layout.menu_window_content, null);
        mGridView = (GridView) mMenuWindowContentView.findViewById(R.id.menu_gridview);
        mDividerLine = mMenuWindowContentView.findViewById(R.id.divider_line);
        mBottomLayout = (LinearLayout) mMenuWindowContentView.findViewById(R.id.menu_window_bottom_layout);
        mBottomDividerLine = mMenuWindowContentView.findViewById(R.id.menu_window_bottom_divider);
        mMenuBookmarkHistory = mMenuWindowContentView.findViewById(R.id.menu_bookmark_history);
        mMenuDownload = mMenuWindowContentView.findViewById(R.id.menu_download);
        mMenuDownloadLayout = (LinearLayout) mMenuWindowContentView.findViewById(R.id.menu_bar_more_layout);
        mMenuVideo = mMenuWindowContentView.findViewById(R.id.menu_video);
        mMenuTool = mMenuWindowContentView.findViewById(R.id.menu_tool);
        mMenuBookmarkHistory.setOnClickListener(this);
        mMenuDownload.setOnClickListener(this);
        mMenuVideo.setOnClickListener(this);
        mMenuTool.setOnClickListener(this);
        // The account area is looked up only to attach the click listener; its id is handled in
        // onClick.
        mMenuWindowContentView.findViewById(R.id.account_layout).setOnClickListener(this);

        bookMarkTx = (TextView) mMenuBookmarkHistory.findViewById(R.id.menu_bookmark_history_text);
        bookMarkTx.setText(mRes.getString(R.string.menu_icon_bookmark_history));

        downloadTx = (TextView) mMenuDownload.findViewById(R.id.menu_download_text);
        downloadTx.setText(mRes.getString(R.string.le_menu_download));

        videoTx = (TextView) mMenuVideo.findViewById(R.id.menu_video_text);
        videoTx.setText(mRes.getString(R.string.le_menu_window_video));

        toolTx = (TextView) mMenuTool.findViewById(R.id.menu_tool_text);
        toolTx.setText(R.string.le_menu_icon_tool);

        mMenuTextColor = mRes.getColor(R.color.menu_item_text_color);
        // Applies the day color; during construction updateView then replaces it with the color
        // for the current theme.
        setMenuTextColor(mMenuTextColor);
    }

    /**
     * 设置菜单栏底部文字的颜色
     *
     * @param textColor
     */
    public void setMenuTextColor(int textColor) {
        bookMarkTx.setTextColor(textColor);
        downloadTx.setTextColor(textColor);
        videoTx.setTextColor(textColor);
        toolTx.setTextColor(textColor);
    }

    public void setNotifyViewCallBack(NotifyViewCallBack notifyViewCallBack) {
        mNotifyViewCallBack = notifyViewCallBack;
    }

    /**
     * Delegates to updateView, which needs mAdapter, so it must follow initData.
     */
    private void initBackground() {
        updateView();
    }

    @Override
    public void doShow(ViewGroup rootView) {
        // When the window is already showing, the layout steps are skipped, but the listeners and
        // download callback at the end still run.
        if (!isShowing()) {
            // Night mode may have changed since the last show.
            updateView();
            if (mIsFullScreenMode) {
                //when from fullscreen to nofullscreen, reset both animators so they are recreated.
                inAnimator = null;
                outAnimator = null;

                //when from fullscreen to nofullscreen mode,to set the menu window content view to null,
                //or the content view will be forced to current portrait layout after turning to landscape.
                detachMenuContentView();
            }
            addMenuContentViewToWindow();
            // These are the FrameLayout parameters set when the content was added; they are edited
            // in place and applied by requestLayout at the end.
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) mMenuWindowContentView.getLayoutParams();
            // Detect if device is on landscape mode
            int mOrientation = mRes.getConfiguration().orientation;

            //portrait 竖屏
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                //define menucontentviewh , menubottom layouth, menuwindowpaddingh by manual,
                //and then calc the real time height of menu window.
                mBottomLayout.setVisibility(View.VISIBLE);
                mBottomDividerLine.setVisibility(View.VISIBLE);
                layoutParams.rightMargin = menuWindowPaddingH;
                layoutParams.leftMargin = menuWindowPaddingH;
                layoutParams.height = menuContentViewH;
                // The mask is added to rootView, not to the popup, so it dims the page behind the
                // popup window.
                enableDimLayer(rootView);
                // A full-height popup makes the container cover the screen, so a touch outside the
                // content reaches onTouch.
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                mBottomLayout.setVisibility(View.VISIBLE);
                mBottomDividerLine.setVisibility(View.VISIBLE);
                super.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);

                //here post the runnable because we want the view to execute the start animation operation
                //after the mGridView is layout
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startInAnimator();
                    }
                });
            }
            //landscape 横屏
            else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                //here when turn to landscape mode,we need to set height to screenheight - toolbar height,
                //  or if the height beyond this number,when turing to landscape,popupwindow height will be the old one,
                setHeight(DeviceUtils.getScreenHeight((Activity) mContext)
                        - mBottomBar.getHeight() - BrowserUIHelper.getStatusBarHeight());

                //when we load page for the first time,the menucontentview's coordinate is (0,0) it's incorrect
                //so we should reset it's value,or it will has a big distance between the menu item and the menu title.
                if (!isInit) {
                    layoutParams.rightMargin = menuWindowPaddingH;
                    layoutParams.leftMargin = menuWindowPaddingH;
                }
                //if not the first load,we should not reset it's value to the padding value,or will also has a big distance.
                else {
                    mMenuWindowContentView.setX(menuWindowPaddingH);
                    mMenuWindowContentView.setY(menuWindowPaddingH);
                }
                // menuContentViewH minus the bottom row height leaves just the grid popup height,
                // since menuContentViewH was built as popup height plus that row; e.g. 360 - 60 =
                // 300.
                layoutParams.height =
                        menuContentViewH - (int) mRes.getDimension(R.dimen.menu_window_bottom_layout);

                // After the first landscape show, later landscape shows take the setX and setY
                // branch above.
                isInit = true;
                mBottomLayout.setVisibility(View.GONE);
                mBottomDividerLine.setVisibility(View.GONE);
                layoutParams.topMargin = menuWindowPaddingH;
                //here we should note that,the bottomlayout should only be shown when in bottom of the menu window.
                //mBottomLayout and mbottomdivide's visibility changed in condition of orientations
                mBottomLayout.setVisibility(View.GONE);
                mBottomDividerLine.setVisibility(View.GONE);
                // Landscape has no slide animation: the popup is anchored below the toolbar view
                // and the mask fades in behind it.
                enableDimLayer(rootView);
                //here,we should pass the parameter as mtoolbar to calculate correctly.
                showAsDropDown((View) mToolbarManager.getToolbar());
            }
            // Applies the edited margins and height.
            mMenuWindowContentView.requestLayout();
        }
        // Runs on every doShow call, including when the window was already showing.
        onMenuWindowShow();
        if (mNotifyViewCallBack != null) {
            mNotifyViewCallBack.downloadCompleteView();
        }
    }

    /**
     * 菜单栏显示
     */
    private void onMenuWindowShow() {
        // The size check skips the loop for an empty list.
        if (mMenuWindowCallBackList != null && mMenuWindowCallBackList.size() > 0) {
            for (MenuWindowCallBack callback : mMenuWindowCallBackList) {
                callback.onMenuWindowShow();
            }
        }
    }

    /**
     * 菜单栏关闭
     */
    private void onMenuWindowClose() {
        if (mMenuWindowCallBackList != null && mMenuWindowCallBackList.size() > 0) {
            for (MenuWindowCallBack callback : mMenuWindowCallBackList) {
                callback.onMenuWindowClose();
            }
        }
    }

    /**
     * isInAnimation false closes at once through dismissSelf; true goes through dismiss, which in
     * portrait slides the menu out first. Nothing happens when the window is not showing, so a
     * second close does not reach dismiss again.
     */
    @Override
    public void doClose(boolean isInAnimation) {
        if (isShowing()) {
            if (!isInAnimation) {
                dismissSelf();
            } else {
                // outAnim
                dismiss();
            }
        }
    }


    /*
     * menu 的onItem点击事件
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Dispatches on the adapter id, not the position. Ids outside 0..7 do nothing. An item the
        // adapter reports as not touchable does nothing; otherwise the menu closes before the action.
        int i = (int) id;
        canTouch = mAdapter.canTouch(i);
        if (!canTouch) {
            return;
        }
        // Closing without animation first means the callback's action runs after the popup, mask
        // and close listeners have been handled.
        doClose(false);
        switch (i) {
            case 0: // 添加书签
                mMenuClickCallback.toAddBookmarkPage();
                break;
            case 1: // 无图模式
                mMenuClickCallback.doNoImage();
                break;
            case 2: // 夜间模式
                mMenuClickCallback.toggleDayNightMode();
                break;
            case 3: // 刷新
                mMenuClickCallback.refreshPage();
                break;
            case 4: // 分享
                mMenuClickCallback.doShare();
                break;
            case 5: // 查找
                mMenuClickCallback.find();
                break;
            case 6: // 设置
                mMenuClickCallback.toSettingPage();
                break;
            case 7: // 关闭
                mMenuClickCallback.doExit(true);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        return false;
    }


    /*
     * 监听触摸事件，点击菜单以外位置则消失 (non-Javadoc)
     * 
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a touch-down on the container itself closes the menu, and returning true consumes
        // it; every other event returns false to keep normal handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v == mMenuWindowContainerView) {
                // Closes through the animated path.
                doClose(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateView() {
        // Refreshes item states before the colors are chosen.
        mAdapter.updateStatus();

        // Detect if device is on landscape mode
        int mOrientation = mRes.getConfiguration().orientation;

        // Day defaults; both branches below overwrite them.
        int dividerLineBgC = R.color.menu_bar_divider_line_second_color;
        int gridViewBgRes = R.drawable.menu_window_gridview_item_selector;
        float enableAlpha = 1;

        // Night mode is read from BrowserSettings on each call, so doShow picks up a change made
        // since the last show.
        if (!BrowserSettings.getInstance().isNightModeEnabled()) {
            mMenuWindowContentView.setBackgroundResource(R.color.menu_bar_layout_second_color);
            dividerLineBgC = R.color.menu_bar_divider_line_second_color;
            gridViewBgRes = R.drawable.menu_window_gridview_item_selector;
            // 白天模式
            mMenuTextColor = mRes.getColor(R.color.menu_item_text_color);
            enableAlpha = 1;
            int background = R.drawable.menu_window_radius_style;
            // The landscape style is used for any orientation other than portrait.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                background = R.drawable.menu_window_radius_style;
            } else {
                background = R.drawable.menu_window_radius_landscape_style;
            }
            mMenuWindowContentView.setBackgroundResource(background);
        } else {
            mMenuWindowContentView.setBackgroundResource(R.color.menu_night_mode_color);
            dividerLineBgC = R.color.menu_window_divider_color_night;
            gridViewBgRes = R.drawable.menu_window_gridview_item_selector_night;
            // 夜间模式
            mMenuTextColor = mRes.getColor(R.color.menu_item_text_color_night);
            // Bottom-row buttons are drawn at half opacity in night mode.
            enableAlpha = 0.5f;
            int background = R.drawable.menu_window_radius_night_style;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                background = R.drawable.menu_window_radius_night_style;
            } else {
                background = R.drawable.menu_window_radius_landscape_night_style;
            }
            mMenuWindowContentView.setBackgroundResource(background);
        }

        mGridView.setSelector(gridViewBgRes);
        mDividerLine.setBackgroundResource(dividerLineBgC);
        mMenuBookmarkHistory.setAlpha(enableAlpha);
        mMenuDownload.setAlpha(enableAlpha);
        mMenuVideo.setAlpha(enableAlpha);
        mMenuTool.setAlpha(enableAlpha);
        setMenuTextColor(mMenuTextColor);
        mBottomDividerLine.setBackgroundResource(dividerLineBgC);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Overrides PopupWindow.dismiss, so any caller, doClose(true) included, gets the animated
     * close in portrait and an immediate close in landscape.
     */
    @Override
    public void dismiss() {

        // Detect if device is on landscape mode
        int mOrientation = mRes.getConfiguration().orientation;

        onMenuWindowClose();
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Builds the animator on the first portrait dismiss only.
            createOutAnimator();
            //in case of the out animation is in executed,when the plus icons has more than one click,
            //the animation will be executed each of them.it will be trouble.
            if (isOutAnimationOn) {
                return;
            }
            // Set before start, so a dismiss arriving during the slide returns early at the check
            // above.
            isOutAnimationOn = true;
            outAnimator.start();
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismissSelf();
        }
    }

    /**
     * The real close: notifies listeners, calls PopupWindow.dismiss and removes the dim mask. It
     * is reached from doClose(false), from landscape dismiss and from the end of the
     * out-animation.
     */
    private void dismissSelf() {
        onMenuWindowClose();
        super.dismiss();
        disableDimLayer();
    }

    /**
     * Show the dimming layer.
     */
    private void enableDimLayer(ViewGroup rootView) {
        // One mask view is kept and reused for every show.
        if (mMaskView == null) {
            mMaskView = new View(mContext);
        }
        final ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMaskView.setY(0);
        mMaskView.setLayoutParams(params);
        // A view can have only one parent; removing it first keeps addView below from throwing
        // when the mask is still attached from an earlier show.
        if (mMaskView.getParent() != null)
            ((ViewGroup) mMaskView.getParent()).removeView(mMaskView);

        int startColor = Color.TRANSPARENT;
        int endColor = 0x70000000;
        // ofInt on "backgroundColor" calls setBackgroundColor each frame, fading from transparent
        // to translucent black over 150 ms. ArgbEvaluator blends each color channel separately,
        // where plain int interpolation would pass through unrelated colors.
        ValueAnimator dim = ObjectAnimator.ofInt(mMaskView, "backgroundColor", startColor, endColor);
        dim.setDuration(150);
        dim.setEvaluator(new ArgbEvaluator());
        dim.start();
        rootView.addView(mMaskView);
    }

    private void disableDimLayer() {
        // Does nothing when no mask was created or it is already detached.
        if (mMaskView != null && mMaskView.getParent() != null) {
            ((ViewGroup) mMaskView.getParent()).removeView(mMaskView);
        }
    }

    /**
     * Lets addMenuContentViewToWindow add the content again with fresh parameters and a recomputed
     * menuWindowH.
     */
    private void detachMenuContentView() {
        ViewParent parent = mMenuWindowContentView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mMenuWindowContentView);
        }
    }

    /**
     * Closes at once on any configuration change, without the slide.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        doClose(false);
    }

    /**
     * Duplicates, as judged by equals, are ignored, so a listener is notified once per event.
     */
    public void setOnMenuWindowCallBack(MenuWindowCallBack windowCallBack) {
        if (mMenuWindowCallBackList != null) {
            if (!mMenuWindowCallBackList.contains(windowCallBack)) {
                mMenuWindowCallBackList.add(windowCallBack);
            }
        }
    }

    /**
     * The menu closes without animation before any action, even for a view id not listed below.
     */
    @Override
    public void onClick(View v) {
        doClose(false);
        switch (v.getId()) {
            case R.id.menu_bookmark_history:
                mMenuClickCallback.toBookMarkPage();
                break;
            case R.id.menu_download:
                mMenuClickCallback.toDownloadPage();
                // Clears the download row's padding after opening the download page.
                hideMenuDownloadRedPoint();
                break;
            case R.id.menu_video:
                mMenuClickCallback.toVideoPage();
                break;
            case R.id.menu_tool:
                doShowTool();
                break;
            case R.id.account_layout:
                mMenuClickCallback.toMe();
                break;
        }
    }

    public void displayMenuDownloadRedPoint() {
    }

    /**
     * 隐藏菜单栏的下载小红点
     */
    private void hideMenuDownloadRedPoint() {
        // Sets zero padding on every side of the download row layout.
        mMenuDownloadLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * 显示菜单栏主tool界面
     */
    private void doShowTool() {
        // The tool window is created on first use, attached to the root of the view group given to
        // the constructor, and reused afterwards.
        if (mSafariMenuToolWindow == null) {
            mSafariMenuToolWindow = new SafariMenuToolWindow(mContext, (ViewGroup) mViewGroup.getRootView(),
                    mMenuClickCallback);
        }
        // A second tap while it is open does nothing; otherwise its theme is refreshed before
        // showing.
        if (!mSafariMenuToolWindow.isShowing()) {
            mSafariMenuToolWindow.updateView();
            mSafariMenuToolWindow.show();
        }
    }


    /**
     * 当tool子窗口打开时，按下返回键只关闭子窗口，最顶层的menu不消失
     */
    public boolean onBackKey() {
        // Returns true when it closed the tool window, so the caller stops there; false leaves
        // back handling to the caller.
        if (mSafariMenuToolWindow != null && mSafariMenuToolWindow.isShowing()) {
            mSafariMenuToolWindow.dismiss(true);
            return true;
        }
        return false;
    }

    /**
     * 关闭已打开的SafariMenuToolWindow窗口
     */
    public void doCloseMenuWindowTool() {
        // Passes false to dismiss where onBackKey passes true.
        if (mSafariMenuToolWindow != null && mSafariMenuToolWindow.isShowing()) {
            mSafariMenuToolWindow.dismiss(false);
        }
    }

}
