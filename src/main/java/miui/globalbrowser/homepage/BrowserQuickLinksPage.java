/*
 * Runs a home-page grid of quick-link tiles: a fragment builds a scroll view holding a top grid of
 * sites from the quick-links data provider and, when showAd() is true, a bottom panel with a grid
 * of its own. Provider changes reach the grid through a DataSetObserver that posts messages to a
 * main-looper Handler, which recycles the tiles and rebuilds them. A long press enters edit mode,
 * in which tiles can be deleted or dragged to new slots while a floating copy follows the finger.
 * Leaving edit mode either posts a rebuild or writes positions and deletions back through the
 * provider and database. The flags mInEditMode, mInMoveMode, mCanScroll and mIsEdited, and
 * deleteServerSiteList, are shared between the panel's touch handlers and the page's click
 * handlers, so they must change together.
 */
package miui.globalbrowser.homepage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miui.globalbrowser.common.os.BuildInfo;
import miui.globalbrowser.common.os.MiuiSdkUtil;
import miui.globalbrowser.common.util.LogUtil;
import miui.globalbrowser.common.util.SdkCompat;
import miui.globalbrowser.common.util.ViewUtils;
import miui.globalbrowser.common_business.constants.Constants;
import miui.globalbrowser.common_business.report.BrowserReportUtils;
import miui.globalbrowser.common_business.transaction.Interface.INightModeChanged;
import miui.globalbrowser.common_business.transaction.proxy.BrowserProviderProxy;
import miui.globalbrowser.common_business.transaction.runtime.ObserverManager;
import miui.globalbrowser.common_business.utils.BackgroundThread;
import miui.globalbrowser.common_business.utils.DeviceUtils;
import miui.globalbrowser.common_business.utils.MarketUtils;
import miui.globalbrowser.homepage.data.QuickLinksDataCRUDHelper;
import miui.globalbrowser.homepage.provider.QuickLinksDataProvider;
import miui.globalbrowser.homepage.provider.ServerGrid;
import miui.globalbrowser.homepage.provider.ServerSite;
import miui.globalbrowser.homepage.utils.AdxViewCheckHelper;
import miui.globalbrowser.homepage.utils.HomepageUtil;
import miui.globalbrowser.homepage.view.EditModeBarView;
import miui.globalbrowser.homepage.view.FolderView;
import miui.globalbrowser.homepage.view.QuickLinkView;
import miui.globalbrowser.homepage.view.base.IndicatedViewPager;
import miui.globalbrowser.homepage.view.quicklink.QuickLinkContainerView;
import miui.globalbrowser.homepage.view.quicklink.QuickLinkScrollView;
import miui.globalbrowser.homepage.view.quicklink.QuickLinkViewTouchHandler;

/**
 * Fragment whose only constructor takes the host NewMiuiHome; the lint check is suppressed because
 * the framework re-creates fragments through a no-argument constructor, which this class lacks.
 */
@SuppressLint("ValidFragment")
public class BrowserQuickLinksPage extends BrowserHomeBaseFragment implements View.OnClickListener, View.OnLongClickListener,
        INightModeChanged, QuickLinkScrollView.ScrollChangeListener, QuickLinkViewTouchHandler.IQuickLinkTouchHandler {

    /**
     * Captured once from the host at construction and used for URL replacement, market links and
     * the add-button call, unlike getActivity(), which is read at each use.
     */
    private Activity mActivity;
    private QuickLinkScrollView mQuickLinkScrollView;
    private FrameLayout mDecorView;
    /**
     * Filled from HomePageKVPrefs.isHideInfoFlow() in onCreate and show(); it is what
     * isHideInfoFlow() returns, it decides whether show() resets the scroll position, and it feeds
     * the edit bar's head-card flag.
     */
    private boolean mShowHeadCard;
    /**
     * Last known orientation taken from the configuration; onConfigurationChanged compares it with
     * the new value so it can request a layout only when the orientation flips.
     */
    private boolean isLandscape;
    private QuickLinkContainerView mQuickLinkContainerView;
    private TopQuickLinksPanel mTopQuickLinksPanel;
    private EditModeBarView mQuickLinkEditBar;
    private FolderView mFolderView;
    /**
     * True between enterEditMode and exitEditMode; while it is set the data observer posts no
     * rebuilds, so a provider change cannot wipe out a reorder that is still in progress.
     */
    private boolean mInEditMode;
    private boolean mIsNightMode;
    /**
     * Subtracted from the raw touch Y during a drag so the finger position can be mapped into
     * panel coordinates and checked against the auto-scroll band.
     */
    int mTitleBarHeight;
    /**
     * Set when onLongClick spawns a floating copy and cleared when the touch ends; resetQLView
     * acts only while it is set, and onLongClick refuses to start a second drag.
     */
    private boolean mInMoveMode;
    /**
     * Set by drags, deletions and setIsEdited, and reset by enterEditMode; exitEditMode reads it
     * to pick its save branch.
     */
    private boolean mIsEdited;
    /**
     * True only on API level 21, where over-scroll is fixed to NEVER; on every other level it is
     * switched off during a drag and back to ALWAYS afterwards.
     */
    private boolean mIsLollipop;
    /**
     * Passed to the container view in onCreate and compared with the scroll offset in
     * updateHasHeadCard.
     */
    private int mWebViewTop;
    /**
     * Shared with the panels: when false, the top panel intercepts and consumes touches itself to
     * drive a drag, and the bottom panel swallows touches while in edit mode.
     */
    private boolean mCanScroll;
    private boolean mOnResume = false;
    /**
     * Ids of sites removed in edit mode: a plain site adds its site_id, and each entry of a folder
     * adds "<folder_id>_<site_id>". saveSitePosition consumes the list, and the confirm branch of
     * exitEditMode clears it.
     */
    private ArrayList<String> deleteServerSiteList = new ArrayList<>();
    private IndicatedViewPager mIndicatedViewPager;
    /**
     * Wall-clock milliseconds at which the quick-link page last became the selected page.
     */
    private long mStartTime;
    private boolean mAdxLoading = false;
    /**
     * Gates the impression checks in onStart, onScrollEnd and trackQuickLinkView; set by
     * isVisibleToUser and by onPageSelected.
     */
    private boolean mIsVisibleToUser = false;
    private boolean mLoadAdxStateBlocked = false;
    private int mLoadRepeat = 0;
    private NewMiuiHome mNewMiuiHome;

    public NewMiuiHome getNewMiuiHome() {
        return mNewMiuiHome;
    }

    /**
     * mActivity is only as good as the host's getActivity() at this moment, because it is never
     * refreshed afterwards.
     */
    public BrowserQuickLinksPage(NewMiuiHome newMiuiHome) {
        mNewMiuiHome = newMiuiHome;
        mActivity = mNewMiuiHome.getActivity();
    }
    
    /**
     * Grid ViewGroup that places tile children in rows of mNumsPerRow, used both as the page's top
     * grid and as the inner grid of BottomQuickLinksPanel. In the top grid the first
     * mNotAllowMoveSiteCount children are fixed server sites, user sites follow, and the add
     * button is always the last child; drag, reorder animation and auto-scroll state live here.
     */
    private class TopQuickLinksPanel extends ViewGroup {
        /**
         * Tile picked up by the current long press, set through setQuickLinkView; null when no
         * tile is held.
         */
        private QuickLinkView mCurrentQuickLinkView;
        /**
         * Last raw touch point; each ACTION_MOVE moves the floating copy by the change since this
         * point and then updates it.
         */
        private float mCurrentX;
        private float mCurrentY;
        private int mSpacingBetweenItemH;
        private int mSpacingBetweenItemV;
        private int mSpacingMarginItem;
        private int mSpacingMarginTop;
        private int mSpacingMarginTopInit;
        private int mSpacingMarginBottom;
        private int mItemWidth;
        private int mItemHeight;
        private boolean mIsMoved = false;
        /**
         * Child index the dragged tile occupies right now; transformView moves the tile and this
         * index follows it.
         */
        private int mCurrentQLViewIndex;
        /**
         * Grid cell under the ACTION_DOWN point; used to put the tile back when the finger lifts
         * without any reorder.
         */
        private int mCurrentQLViewOriginalIndex;
        /**
         * Holds tiles detached by removeQuickLinks so the next rebuild can reuse them; each
         * rebuild clears it afterwards, so tiles it did not reuse are dropped.
         */
        private RecycleBin mRecycler = new RecycleBin();
        /**
         * Add-button tile, built once and appended at the end of every top rebuild; it is never
         * given a site here, and onClick treats a tile with a null site as the add button.
         */
        private QuickLinkView mAddQuickLink;
        private boolean mIsLayoutRtl;
        private int mNumsPerRow;
        /**
         * Floating copy of the dragged tile, added to the activity's content FrameLayout so it can
         * follow the finger outside the grid.
         */
        private QuickLinkView mMoveView;
        /**
         * Count of leading children that are server sites; these cannot be dragged, and no tile
         * can be dropped in front of them.
         */
        private int mNotAllowMoveSiteCount;
        private ScrollRunnable mScrollRunnable = new ScrollRunnable();
        private int mInitScroll;
        /**
         * Set when a drag actually moves a tile; exitEditMode reads it to decide whether to
         * rebuild, then clears it.
         */
        public boolean mHasTransformView = false;


        /**
         * Each panel built here sets the shared page flag mCanScroll back to true, so touches
         * start in scroll mode.
         */
        public TopQuickLinksPanel(Context context) {
            super(context);
            init(context);
            mCanScroll = true;
        }

        /**
         * Picks the column count and margins for the current orientation: landscape outside
         * multi-window gives 6 columns on tablets and 7 otherwise, and everything else gives 4.
         * Item height is scaled by 1.1 in large UI mode, so a 100 px dimension becomes 110 px. On
         * tablets setTabletParams then derives the spacing from the display width.
         */
        private void init(Context context) {
            Resources resources = context.getResources();
            mItemWidth = resources.getDimensionPixelSize(R.dimen.quicklink_width);
            boolean largeUiMode = MiuiSdkUtil.isLargeUiMode();
            mItemHeight = (int) ((largeUiMode ? 1.1f : 1f) * resources.getDimensionPixelSize(R.dimen.quicklink_height));
            setOnLongClickListener(BrowserQuickLinksPage.this);
            boolean isLandscape = false;
            // Multi-window always falls back to the portrait layout, even when the configuration
            // reports landscape.
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !SdkCompat.isInMultiWindowMode(getActivity())) {
                if (DeviceUtils.isTablet()) {
                    mNumsPerRow = 6;
                } else {
                    mNumsPerRow = 7;
                }
                mSpacingMarginItem = resources.getDimensionPixelOffset(R.dimen.spacing_margin_quicklinks_item_land);
                isLandscape = true;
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
            Point size = new Point();
            ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            if (DeviceUtils.isTablet()) {
                setTabletParams(size.x, isLandscape);
            }
        }

        /**
         * Sets the first-row offset that onMeasure, onLayout and getMovePosition use; the bottom
         * panel passes 0 outside tablet mode so its grid starts right under its title.
         */
        private void setSpacingMarginTop(int spacingMarginTopInit){
            mSpacingMarginTopInit = spacingMarginTopInit;
        }

        /**
         * Drops any queued init message before rebuilding, so the same rebuild does not run a
         * second time later.
         */
        public void initTopQuickLink() {
            mHandler.removeMessages(MESSAGE_INIT_TOP_QUICKLINK);
            updateTopQuickLink();
        }

        /**
         * Drops any queued bottom-init message for the same reason before refilling the bottom
         * grid.
         */
        private void initAppQuickLink(){
            mHandler.removeMessages(MESSAGE_INIT_BOTTOM_QUICKLINK);
            updateBottomQuickLinks();
        }

        public Runnable getScrollRunnable() {
            return mScrollRunnable;
        }

        /**
         * Rebuilds the bottom grid, but only when the provider's server grid exists and flags
         * needUpdateBottomGrids. The outer bottom panel is hidden when there are no bottom sites
         * and no valid ad, and otherwise shown under the server's bottom title; tiles are added
         * only for a non-empty list.
         */
        private void updateBottomQuickLinks() {
            if (getActivity() == null) return;
            ServerGrid serverGrid = QuickLinksDataProvider.getInstance(getActivity()).getServerGrid();
            if (serverGrid == null || !serverGrid.needUpdateBottomGrids) return;
            removeQuickLinks();
            ArrayList<ServerSite> allGrids = QuickLinksDataProvider.getInstance(getActivity()).getAllBottomGrid();
            if ((allGrids == null || allGrids.size() <= 0) && !serverGrid.isAdValid()){
                mBottomQuickLinksPanel.setVisibility(View.GONE);
            } else {
                String bottomTitle = serverGrid.bottomTitle;
                mBottomQuickLinksPanel.setTitle(bottomTitle);
                mBottomQuickLinksPanel.setVisibility(View.VISIBLE);
            }

            if(allGrids != null && allGrids.size() > 0) {
                updateBottomQuickLinks(allGrids);
            }
            if (serverGrid.isAdValid()) {
                toCheckLoadAdxBlockedState();
            }
            // Tiles left unused in the recycler after the refill are discarded here.
            mRecycler.clear();
        }

        /**
         * Only children that carry a site go to the recycler, so the site-less add button is never
         * handed out as an ordinary tile; every child, the add button included, is then detached.
         */
        private void removeQuickLinks(){
            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View quickLinkView = getChildAt(i);
                if (quickLinkView instanceof QuickLinkView) {
                    QuickLinkView view = (QuickLinkView)quickLinkView;
                    if(view.getSite() != null)
                        mRecycler.addQuickLinkView(view);
                }
            }
            removeAllViews();
        }

        /**
         * Each tile gets this page's click and long-click listeners, and the night look is applied
         * only while night mode is on.
         */
        private void updateBottomQuickLinks(ArrayList<ServerSite> allGrids){
            int size = allGrids.size();
            for (int i = 0; i < size; ++i) {
                ServerSite site = allGrids.get(i);
                QuickLinkView quickLinkView = getQuickLinkView();
                quickLinkView.setSite(site);
                quickLinkView.setOnClickListener(BrowserQuickLinksPage.this);
                quickLinkView.setOnLongClickListener(BrowserQuickLinksPage.this);
                if (mIsNightMode) quickLinkView.updateNightMode(true);
                addView(quickLinkView);
            }
        }

        /**
         * Decremented when a fixed server site is removed in edit mode. resetNotAllowMoveSiteCount
         * recounts from the provider.
         */
        public void updateNotAllowMoveSiteCount() {
            mNotAllowMoveSiteCount--;
        }

        /**
         * Recounts the fixed prefix from the provider's server top grid, or uses 0 when the
         * provider returns null.
         */
        public void resetNotAllowMoveSiteCount() {
            ArrayList<ServerSite> serverTopGrid = QuickLinksDataProvider.getInstance(
                    getActivity()).getAllServerTopGrid();
            mNotAllowMoveSiteCount = serverTopGrid != null ? serverTopGrid.size() : 0;
        }

        /**
         * Rebuilds the top grid as server sites, then user sites, then the add button. For
         * example, 3 server and 2 user sites give children 0–2 fixed, 3–4 movable, 5 the add
         * button, and mNotAllowMoveSiteCount = 3. If either list is null, the method returns after
         * detaching every child, leaving the panel empty with no add button.
         */
        private void updateTopQuickLink(){
            if (getActivity() == null) return;
            removeQuickLinks();
            ArrayList<ServerSite> serverTopSites = QuickLinksDataProvider.getInstance(
                    getActivity()).getAllServerTopGrid();
            ArrayList<ServerSite> userSites = QuickLinksDataProvider.getInstance(
                    getActivity()).getAllUserAddTopGrid();
            if(serverTopSites == null || userSites == null)
                return;
            mNotAllowMoveSiteCount = serverTopSites.size();
            int serverTopSiteSize = mNotAllowMoveSiteCount;
            int userTopSiteSize = userSites.size();
            int size = serverTopSiteSize + userTopSiteSize;
            for (int i = 0; i< size; ++i) {
                QuickLinkView quickLinkView = getQuickLinkView();
                if(i < serverTopSiteSize) {
                    quickLinkView.setSite(serverTopSites.get(i));
                } else {
                    quickLinkView.setSite(userSites.get(i - serverTopSiteSize));
                }
                quickLinkView.setOnClickListener(BrowserQuickLinksPage.this);
                quickLinkView.setOnLongClickListener(BrowserQuickLinksPage.this);
                // Tiles built while edit mode is active get edit visuals and the close listener
                // straight away, so they can still be deleted after a rebuild.
                if (mInEditMode) {
                    quickLinkView.setEditMode(true);
                    quickLinkView.setCloseBtnListener(BrowserQuickLinksPage.this);
                }
                if (mIsNightMode) quickLinkView.updateNightMode(true);
                addView(quickLinkView);
            }
            addInsertQuickLink();
            mRecycler.clear();
            // The folder view's caches refer to tiles that have just been replaced, so they are
            // cleared.
            if(mFolderView != null){
                mFolderView.clearCacheMaps();
            }
        }

        private void updateQuickLinkNightMode(boolean isNightMode){
            for (int i = 0; i < getChildCount(); ++i) {
                View quickLinkView = getChildAt(i);
                if (quickLinkView instanceof QuickLinkView) {
                    ((QuickLinkView)quickLinkView).updateNightMode(isNightMode);
                }
            }
        }

        /**
         * On phones the horizontal gap fills the width left over after both side margins and the
         * items: width 1080, margin 40, item 200 and 4 columns give (1080-80-800)/3 = 66. Tablets
         * keep the gap from setTabletParams. Height is topInit + lines*(itemH+gapV) - gapV +
         * bottom; 9 children in 4 columns make 3 lines, so with topInit 20, itemH 220, gapV 30 and
         * bottom 40 it is 20+750-30+40 = 780.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int childWidthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (!DeviceUtils.isTablet())
            	mSpacingBetweenItemH = ( childWidthSize - (mSpacingMarginItem << 1) - mItemWidth
            		* mNumsPerRow) / (mNumsPerRow - 1);

            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                getChildAt(i).measure(
                        MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            }

            int lines = (int) Math.ceil((double) getChildCount() / mNumsPerRow);
            setMeasuredDimension(childWidthSize, mSpacingMarginTopInit + lines * (mItemHeight + mSpacingBetweenItemV) -
                    mSpacingBetweenItemV + mSpacingMarginBottom);
        }

        /**
         * Child i sits in row i / mNumsPerRow and column i % mNumsPerRow, stepping by item size
         * plus gap from the start margin. In RTL the column is counted from the right edge: with 4
         * columns, i = 5 lands in row 1, second cell from the right.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            mIsLayoutRtl = ViewUtils.isLayoutRtl(this);
            int childCount = getChildCount();
            int spacingMarginStart = mSpacingMarginItem;
            int spacingMarginTop = mSpacingMarginTopInit;
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                int childTop = (int) Math.floor(i / mNumsPerRow) * (child.getMeasuredHeight() + mSpacingBetweenItemV) + spacingMarginTop;
                int childLeft;
                int childRight;
                if (mIsLayoutRtl) {
                    childLeft = getWidth() - spacingMarginStart - (i % mNumsPerRow) * (child.getMeasuredWidth() + mSpacingBetweenItemH) - child.getMeasuredWidth();
                    childRight = childLeft + child.getMeasuredWidth();
                } else {
                    childLeft = (i % mNumsPerRow) * (child.getMeasuredWidth() + mSpacingBetweenItemH) + spacingMarginStart;
                    childRight = childLeft + child.getMeasuredWidth();
                }
                child.layout(childLeft, childTop, childRight, childTop + child.getMeasuredHeight());
            }

        }
        /**
         * Reuses a recycled tile in the order it was detached, and creates a new one only when the
         * recycler is empty.
         */
        private QuickLinkView getQuickLinkView(){
            QuickLinkView quickLinkView = mRecycler.getQuickLinkView();
            if(quickLinkView == null){
                quickLinkView = new QuickLinkView(getContext());
            }
            return quickLinkView;
        }
        
        private void addInsertQuickLink() {
            addView(getAddButtonQuickLink());
        }
        
        /**
         * The add button is built lazily with the application context and gets only a click
         * listener; onLongClick ignores it in any case because its site is null.
         */
        public QuickLinkView getAddButtonQuickLink() {
            if(mAddQuickLink == null) {
                mAddQuickLink = new QuickLinkView(getContext().getApplicationContext());
                mAddQuickLink.setRoundedDrawable(mAddQuickLink.getLogo(), R.drawable.add_quicklink_btn);
                String title = getActivity().getResources().getString(R.string.common_add);
                mAddQuickLink.getTitle().setText(title);
                mAddQuickLink.setOnClickListener(BrowserQuickLinksPage.this);
            }
            if (mIsNightMode) mAddQuickLink.updateNightMode(true);
            return mAddQuickLink;
        }
        
        /**
         * Called after the child at pos was removed; once the next layout pass has run, the
         * children from pos onward slide from their old cells into their new ones. The listener
         * removes itself so it fires once, and nothing is animated when the removed tile was the
         * last child.
         */
        private void relayout(final int pos) {
            final int count = mTopQuickLinksPanel.getChildCount();
            if (pos < count) {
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

        /**
         * Maps panel-relative coordinates to a child index, or -1 when x lies past the last
         * column. With margin 40, item 200, gap 66, topInit 20, itemH 220 and gapV 30, the point
         * (350, 600) gives column 310/266 = 1 and row 580/250 = 2, so index 9 in LTR and 10 in
         * RTL. The result can exceed the child count, so callers clamp it.
         */
        private int getMovePosition(float eX, float eY) {
            if(eX > (mItemWidth + mSpacingBetweenItemH) * mNumsPerRow + mSpacingMarginItem)
                return -1;
            int movePositionX = (int) (eX - mSpacingMarginItem) / (mItemWidth + mSpacingBetweenItemH);
            int movePositionY = (int) (eY - mSpacingMarginTopInit) / (mItemHeight + mSpacingBetweenItemV);
            int movePosition;
            if (mIsLayoutRtl) {
                movePosition = movePositionY * mNumsPerRow + (mNumsPerRow - 1 - movePositionX);
            } else {
                movePosition = movePositionY * mNumsPerRow + movePositionX;
            }
            return movePosition;
        }
        
        /**
         * Moves the dragged child in the hierarchy at once so the new layout takes effect, then
         * animates the displaced children on the next pre-draw. It also marks that a reorder
         * happened, for exitEditMode.
         */
        private void transformView(final int fromPosition, final int endPosition) {
            mHasTransformView = true;
            QuickLinkView fromView = (QuickLinkView) mTopQuickLinksPanel.getChildAt(fromPosition);
            mTopQuickLinksPanel.removeViewAt(fromPosition);
            mTopQuickLinksPanel.addView(fromView, endPosition);
            final ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    startReorderAnimation(fromPosition, endPosition);
                    return true;
                }
            });
        }
        
        /**
         * Gives each child between the two positions a start offset of one cell, set by the cell
         * it held before, and animates it back to zero translation. When the offset crosses a row
         * edge it wraps across the row. Example in LTR with 4 columns, deleting index 1 of 6: the
         * child now at 3 came from 4, which is column 0 of the next row, so it starts at (-3w,
         * +h). Dragging from 5 to 2 walks 5, 4, 3, and index 4 starts at (+3w, -h).
         */
        private void startReorderAnimation(int fromPosition, int endPosition) {
            boolean forward = mIsLayoutRtl ? (endPosition < fromPosition) : (endPosition > fromPosition);
            List<Animator> anims = new LinkedList<Animator>();
            int range;
            AnimatorSet as;
            View child;
            int modNum;
            if (forward) {
                range = endPosition;
                modNum = fromPosition;
                for (int i = modNum; i < range; i++) {
                    child = this.getChildAt(i);
                    if (child != null) {
                        modNum = (i + 1) % mNumsPerRow;
                        if (modNum == 0) {
                            as = createTranslationAnimations(child,
                                    -child.getWidth() * (mNumsPerRow - 1), 0,
                                    child.getHeight(), 0);
                        } else {
                            as = createTranslationAnimations(child,
                                    child.getWidth(), 0, 0, 0);
                        }
                        anims.add(as);
                    }
                }
            } else {
                range = endPosition;
                modNum = fromPosition;
                for (int i = modNum; i > range; i--) {
                    child = this.getChildAt(i);
                    if (child != null) {
                        modNum = (mNumsPerRow + i) % mNumsPerRow;
                        if (modNum == 0) {
                            as = createTranslationAnimations(child,
                                    child.getWidth() * (mNumsPerRow - 1), 0,
                                    -child.getHeight(), 0);
                        } else {
                            as = createTranslationAnimations(child,
                                    -child.getWidth(), 0, 0, 0);
                        }
                        anims.add(as);
                    }
                }
            }

            // All the slides share one 250 ms decelerating set; setting duration and interpolator
            // on the outer set carries them to every child animator.
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(anims);
            animSet.setDuration(250);
            animSet.setInterpolator(new DecelerateInterpolator(1.6f));
            animSet.start();

        }

        /**
         * Pair of translation animators played together; the caller's set supplies the timing.
         */
        private AnimatorSet createTranslationAnimations(View view,
                                                        float fromX, float toX, float fromY, float toY) {
            ObjectAnimator animX = ObjectAnimator.ofFloat(view,
                    "translationX", fromX, toX);
            ObjectAnimator animY = ObjectAnimator.ofFloat(view,
                    "translationY", fromY, toY);
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.playTogether(animX, animY);
            return animSetXY;
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        /**
         * Recomputes columns and margins as init does, but judges orientation by display size
         * through isLandScape(). In edit mode the edit bar's head-card flag is refreshed as well.
         * No layout is requested here; the page requests one when the orientation flips.
         */
        protected void doConfigurationChanged(Configuration newConfig) {
            if (mInEditMode) {
                handleBottomBar(false);
            }
            boolean isLandscape = false;
            if(isLandScape()){
                isLandscape = true;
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

                mSpacingMarginItem = getContext().getResources().getDimensionPixelOffset(
                        R.dimen.spacing_margin_quicklinks_item_land);
            } else {
                if (DeviceUtils.isTablet()) {
                    mNumsPerRow = 4;
                } else {
                    mNumsPerRow = 4;
                }

                if (mInEditMode) {
                    EditModeBarView quickLinkEditBar = getQuickLinkEditBar();
                    updateHasHeadCard(quickLinkEditBar);
                    quickLinkEditBar.reLayoutByStatusBarHeight(0);
                }
                
                mSpacingMarginItem = getContext().getResources().getDimensionPixelOffset(
                        R.dimen.spacing_margin_quicklinks_item_port);
            }
            Point size = new Point();
            ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            if(DeviceUtils.isTablet()){
                mSpacingMarginTop = getActivity().getResources().getDimensionPixelOffset(R.dimen.spacing_margin_quicklinks_top);
                setTabletParams(size.x, isLandscape);
            }
        }

        /**
         * Splits the width left after the items into cols-1 gaps plus two side margins, each
         * margin f gaps wide. For portrait (f = 2.12) at width 1600 with item 200 and 4 columns:
         * gap = 800/7.24 ≈ 110, margin ≈ 233, vertical gap ≈ 78, and 800+330+466 = 1596 fills the
         * width. The top margin is the init value in landscape and 1.64 times it in portrait.
         */
        private void setTabletParams(int width, boolean isLandscape){
            float f = isLandscape?2.16f:2.12f;
            mSpacingBetweenItemH = (int)((width - mItemWidth * mNumsPerRow) / (mNumsPerRow * 1.0f + f * 2 - 1));
            mSpacingMarginItem =  (int) (mSpacingBetweenItemH * f);
            mSpacingBetweenItemV =(int) (mSpacingBetweenItemH * (isLandscape ? 0.68 : 0.71));
            mSpacingMarginTop = isLandscape ? mSpacingMarginTopInit : (int) (mSpacingMarginTopInit * 1.64);
        }

        /**
         * The index is read once, at the long press; after that, transformView and onTouchEvent
         * keep mCurrentQLViewIndex up to date.
         */
        public void setQuickLinkView(QuickLinkView view){
            mCurrentQuickLinkView = view;
            mCurrentQLViewIndex = indexOfChild(mCurrentQuickLinkView);
        }

        /**
         * A previous floating copy that still has a parent is detached first, so at most one copy
         * hangs on screen.
         */
        public void setMoveView(QuickLinkView view){
            if(mMoveView != null && mMoveView.getParent() instanceof ViewGroup) {
                ((ViewGroup)mMoveView.getParent()).removeView(mMoveView);
                mMoveView = null;
            }
            mMoveView = view;
        }

        /**
         * Called on every exit from edit mode to take the floating copy off the content frame.
         */
        public void removeMoveView(){
            ((FrameLayout)getActivity().getWindow().getDecorView().findViewById(android.R.id.content)).removeView(mMoveView);
            mMoveView = null;
        }

        public void removeCurrentQuickLinkView(){
            mCurrentQuickLinkView = null;
        }

        public void setCanScroll(boolean isCanScroll){
            mCanScroll = isCanScroll;
        }

        public int getNoMoveSiteCount() {
            return mNotAllowMoveSiteCount;
        }

        /**
         * On ACTION_DOWN it records the raw point and the grid cell under it, turning raw Y into
         * panel coordinates with the panel and scroll-view tops and the scroll offset. On UP or
         * CANCEL it puts the held tile back and clears every drag flag. While mCanScroll is false
         * it returns true, so the whole gesture comes to this panel instead of the tiles.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCurrentX = event.getRawX();
                    mCurrentY = event.getRawY();
                    mInitScroll = mQuickLinkScrollView.getScrollY();
                    mCurrentQLViewOriginalIndex = getMovePosition(event.getRawX(), event.getRawY()
                            - mTopQuickLinksPanel.getTop() - mQuickLinkScrollView.getTop()
                            + mQuickLinkScrollView.getScrollY());
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    resetQLView(mCurrentQLViewOriginalIndex);
                    mCanScroll = true;
                    removeCurrentQuickLinkView();
                    if(mMoveView != null) mMoveView.setVisibility(View.GONE);
                    mInMoveMode = false;
                    mQuickLinkScrollView.requestDisallowInterceptTouchEvent(false);
                    if (!mIsLollipop) mQuickLinkScrollView.setOverScrollMode(QuickLinkScrollView.OVER_SCROLL_ALWAYS);
                    break;
            }
            if(mCanScroll) {
                return super.onInterceptTouchEvent(event);
            }
            return true;
        }

        /**
         * Does drag handling only while mCanScroll is false; otherwise the gesture goes to the
         * default handling.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if(mCanScroll) {
                return super.onTouchEvent(event);
            }
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A pending auto-scroll step must not outlive the gesture.
                    if (mHandler.hasMessages(MESSAGE_MOVE_SCROLL)){
                        mHandler.removeMessages(MESSAGE_MOVE_SCROLL);
                    }
                    // Only a movable tile is settled: it drops into the slot it was dragged to, or
                    // back into its original cell if it never moved.
                    if(mCurrentQLViewIndex >= mNotAllowMoveSiteCount && !mCanScroll && mCurrentQuickLinkView != null) {
                        if (!mIsMoved) {
                            mCurrentQLViewIndex = mCurrentQLViewOriginalIndex;
                        }
                        resetQLView(mCurrentQLViewIndex);
                        mIsMoved = false;
                    }
                    if(mMoveView != null) {
                        mMoveView.setVisibility(View.GONE);
                        removeCurrentQuickLinkView();
                    }
                    mCanScroll = true;
                    mInMoveMode = false;
                    mQuickLinkScrollView.requestDisallowInterceptTouchEvent(false);
                    if (!mIsLollipop)
                        mQuickLinkScrollView.setOverScrollMode(QuickLinkScrollView.OVER_SCROLL_ALWAYS);
                    break;
                // Fixed tiles ignore moves. For a movable tile the floating copy follows the
                // finger, and the finger is mapped into panel coordinates so the grid can reorder
                // under it.
                case MotionEvent.ACTION_MOVE:
                    if(mCurrentQuickLinkView != null && mMoveView != null){
                        float offsetX = event.getRawX() - mCurrentX;
                        float offsetY = event.getRawY() - mCurrentY;
                            // fixed server sites cannot be dragged
                            if(mCurrentQLViewIndex < mNotAllowMoveSiteCount)
                                return true;

                        mCurrentX = event.getRawX();
                        mCurrentY = event.getRawY();
                        float absoluteX = event.getRawX();
                        float absoluteY = event.getRawY() - mTitleBarHeight
                                - mTopQuickLinksPanel.getTop() - mQuickLinkScrollView.getTop()
                                + mQuickLinkScrollView.getScrollY();
                        mMoveView.setTranslationX(mMoveView.getTranslationX() + offsetX);
                        mMoveView.setTranslationY(mMoveView.getTranslationY() + offsetY);
                        // Works out to raw Y minus the title bar height. With rawY 180 and a title
                        // bar of 150 the value is 30, below 50, so an upward auto-scroll is queued
                        // 300 ms later; moving back past 50 cancels it.
                        float disFromScreenTop = absoluteY - mQuickLinkScrollView.getScrollY()
                                + mQuickLinkScrollView.getTop() + mTopQuickLinksPanel.getTop();
                        if(disFromScreenTop > 50 && mHandler.hasMessages(MESSAGE_MOVE_SCROLL)) {
                            mHandler.removeMessages(MESSAGE_MOVE_SCROLL);
                        }
                        if (disFromScreenTop < 50) {
                            mScrollRunnable.setMovePosition(MOVE_UP);
                            if (!mHandler.hasMessages(MESSAGE_MOVE_SCROLL)) {
                                mHandler.sendEmptyMessageDelayed(MESSAGE_MOVE_SCROLL, 300);
                            }
                        }

                        int movePosition = getMovePosition(absoluteX, absoluteY);
                        // Reorders only when the finger is over a different cell at or after the
                        // fixed prefix; a -1 from getMovePosition always fails the second test.
                        // With 7 children (6 tiles plus the add button), any cell from 6 up is
                        // clamped to 5.
                        if (movePosition != mCurrentQLViewIndex && movePosition >= mNotAllowMoveSiteCount) {
                            // keep the add button as the last child
                            if (movePosition >= getChildCount() - 1) {
                                movePosition = getChildCount() - 2;
                            }
                            transformView(mCurrentQLViewIndex, movePosition);
                            mCurrentQLViewIndex = movePosition;
                            mIsMoved = true;
                            mIsEdited = true;
                        }
                    }
                    break;
            }
            return true;
        }

        /**
         * Only while a drag is active: the held tile is reinserted at index when it sits
         * elsewhere, unless index is the add button's slot or beyond. It then gets back the alpha
         * that onLongClick set to 0, its edit visuals and its close listener.
         */
        private void resetQLView(int index) {
            if (mInMoveMode && mCurrentQuickLinkView != null) {
                if(index != indexOfChild(mCurrentQuickLinkView)){
                    if (index < getChildCount() - 1) {
                        removeView(mCurrentQuickLinkView);
                        addView(mCurrentQuickLinkView, index);
                    }
                }
                mCurrentQuickLinkView.setAlpha(1f);
                if(mInEditMode) mCurrentQuickLinkView.enterEditMode();
                mCurrentQuickLinkView.setCloseBtnListener(BrowserQuickLinksPage.this);
                requestLayout();
                invalidate();
            }
        }

        /**
         * Same result as indexOfChild: the child position, or -1 when the tile is not in this
         * panel.
         */
        public int getQuickLinkViewIndex(QuickLinkView quickLinkView) {
            for (int i = 0; i < getChildCount(); i++) {
                if (quickLinkView == getChildAt(i)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * One auto-scroll step run by MESSAGE_MOVE_SCROLL: while the scroll view can still move in the
     * chosen direction it flings at 800 px/s and queues the next step 100 ms later, and at the
     * edge it cancels the queue.
     */
    private class ScrollRunnable implements Runnable {
        private int mMovePosition = 0;

        private ScrollRunnable() {

        }
        
        public void setMovePosition(int position) {
            mMovePosition = position;
        }

        @Override
        public void run() {
            switch(mMovePosition) {
            case MOVE_UP:
                if(mQuickLinkScrollView.canScrollVertically(-1)) {
                    mQuickLinkScrollView.fling(-800);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_MOVE_SCROLL, 100);
                } else {
                    mHandler.removeMessages(MESSAGE_MOVE_SCROLL);
                }
                break;
            case MOVE_DOWN:
                if (mQuickLinkScrollView.canScrollVertically(1)) {
                    mQuickLinkScrollView.fling(800);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_MOVE_SCROLL, 100);
                } else {
                    mHandler.removeMessages(MESSAGE_MOVE_SCROLL);
                }
                break;
            }
        }
    }
    
    /**
     * First-in, first-out store of detached tiles; getQuickLinkView returns null when nothing is
     * stored.
     */
    private class RecycleBin{
        private ArrayList<QuickLinkView> mQuickLinkViews = new ArrayList<>();
        void addQuickLinkView(QuickLinkView view){
            mQuickLinkViews.add(view);
        }

        QuickLinkView getQuickLinkView(){
            QuickLinkView view = null;
            if(mQuickLinkViews.size() > 0){
                view = mQuickLinkViews.remove(0);
            }
            return view;
        }

        void clear(){
            mQuickLinkViews.clear();
        }
    }

    /**
     * Titled panel that wraps a second TopQuickLinksPanel for the bottom sites. Its side padding
     * depends on whether the display is wider than tall, and it reapplies that padding on
     * configuration changes.
     */
    public class BottomQuickLinksPanel extends FrameLayout{
        private TopQuickLinksPanel mAppQuickLinks;
        private TextView mTextView;
        private View mAppPanel;
        private int mLandscapePadding;
        private int mPortraitPadding;
        private int mWindowHeight;

        public TopQuickLinksPanel getTopQuickLinksPanel(){
            return mAppQuickLinks;
        }

        public BottomQuickLinksPanel(Context context) {
            super(context);
            init();
        }

        /**
         * A null or empty title hides the title view instead of showing blank text.
         */
        public void setTitle(String title){
            if(mTextView != null && !TextUtils.isEmpty(title)) {
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(title);
            } else {
                mTextView.setVisibility(View.GONE);
            }
        }

        /**
         * Position of the tile in the inner grid, or -1 when it is not there or the grid is empty.
         */
        public int getChildViewIndex(QuickLinkView quickLinkView) {
            if (mAppQuickLinks != null && mAppQuickLinks.getChildCount() > 0) {
                for (int i = 0; i < mAppQuickLinks.getChildCount(); i++) {
                    if (quickLinkView == mAppQuickLinks.getChildAt(i)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Inflates the panel layout, builds the inner grid once and queues
         * MESSAGE_INIT_BOTTOM_QUICKLINK, so the first fill happens on a later pass of the main
         * looper. The title colour follows the night flag as it stands when the panel is built.
         */
        private void init(){
            LayoutInflater.from(getContext()).inflate(R.layout.app_quicklinks_panel, this);
            Resources resources = getContext().getResources();
            mAppPanel = findViewById(R.id.app_quicklinks_panel);
            mTextView = (TextView)findViewById(R.id.quicklinks_folder);
            mTextView.setTextColor(mIsNightMode ? getResources().getColor(R.color.quicklink_panel_title_night):getResources().getColor(R.color.quicklink_panel_title_normal));
            if(mAppQuickLinks == null){
                mAppQuickLinks = new TopQuickLinksPanel(getActivity().getApplicationContext());
                if (!DeviceUtils.isTabletMode()) {
                    mAppQuickLinks.setSpacingMarginTop(0);
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_INIT_BOTTOM_QUICKLINK);
                }
            }
            FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            viewParams.gravity = Gravity.TOP;
            viewParams.topMargin = resources.getDimensionPixelSize(R.dimen.homepage_app_quicklink_margin_top);
            addView(mAppQuickLinks, viewParams);

            Point size = new Point();
            ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            mWindowHeight = size.y;

            mLandscapePadding = resources.getDimensionPixelSize(R.dimen.homepage_app_quicklink_panel_padding_landscape);
            mPortraitPadding = resources.getDimensionPixelSize(R.dimen.homepage_app_quicklink_panel_padding_portrait);

            // Landscape padding is used when the display is wider than tall, whatever the
            // configuration reports.
            if(size.x > size.y) {
                mAppPanel.setPaddingRelative(mLandscapePadding, 0, mLandscapePadding, 0);
            } else {
                mAppPanel.setPaddingRelative(mPortraitPadding, 0, mPortraitPadding, 0);
            }
        }

        /**
         * While a drag is running in edit mode, every touch is taken here so bottom tiles cannot
         * be clicked.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if(mInEditMode && !mCanScroll)
                return true;
            return super.onInterceptTouchEvent(event);
        }

        private void initBottomQuickLink(){
            mAppQuickLinks.initAppQuickLink();
        }

        private void updateBottomQuickLink(){
            mAppQuickLinks.updateBottomQuickLinks();
        }
        
        private void updateAppNightMode(boolean isNightMode){
            mTextView.setTextColor(isNightMode ? getResources().getColor(R.color.quicklink_panel_title_night):getResources().getColor(R.color.quicklink_panel_title_normal));
            if(mAppQuickLinks != null){
                mAppQuickLinks.updateQuickLinkNightMode(isNightMode);
            }
        }

        /**
         * Re-reads the display size, reapplies the padding, and forwards the change to the inner
         * grid so it recomputes its columns.
         */
        private void doConfigurationChanged(Configuration configuration){
            Point size = new Point();
            ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            mWindowHeight = size.y;
            if(size.x > size.y) {
                mAppPanel.setPaddingRelative(mLandscapePadding, 0, mLandscapePadding, 0);
            } else {
                mAppPanel.setPaddingRelative(mPortraitPadding, 0, mPortraitPadding, 0);
            }
            if(mAppQuickLinks != null){
                mAppQuickLinks.doConfigurationChanged(configuration);
            }
        }

    }


    /**
     * Main-looper handler that runs grid rebuilds and auto-scroll steps on the UI thread, one at a
     * time. onDestroy removes all of its messages and callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DATASET_CHANGE:
                    if (mTopQuickLinksPanel != null)
                        mTopQuickLinksPanel.updateTopQuickLink();
                    break;
                case MESSAGE_MOVE_SCROLL:
                    if (mTopQuickLinksPanel != null)
                        mTopQuickLinksPanel.getScrollRunnable().run();
                    break;
                case MESSAGE_INIT_TOP_QUICKLINK:
                    if (mTopQuickLinksPanel != null)
                        mTopQuickLinksPanel.initTopQuickLink();
                    // falls through: the bottom panel is initialised as well
                case MESSAGE_INIT_BOTTOM_QUICKLINK:
                    if (mBottomQuickLinksPanel != null)
                        mBottomQuickLinksPanel.initBottomQuickLink();
                    break;
                case MESSAGE_DATASET_CHANGE_AD:
                    // Bottom refreshes driven by ad data happen only when showAd() is true and the
                    // bottom panel exists.
                    if ( showAd() && mBottomQuickLinksPanel != null)
                        mBottomQuickLinksPanel.updateBottomQuickLink();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private static final int MESSAGE_DATASET_CHANGE = 1;
    private static final int MESSAGE_INIT_TOP_QUICKLINK = 2;
    private static final int MESSAGE_MOVE_SCROLL = 3;
    private static final int MESSAGE_INIT_BOTTOM_QUICKLINK = 4;
    private static final int MESSAGE_DATASET_CHANGE_AD = 5;

    private static final int MOVE_UP = 1;
    private static final int MOVE_DOWN = 2;

    /**
     * Data changes are ignored during edit mode so an in-progress edit is not replaced. Outside
     * it, a top rebuild and a bottom refresh are queued, and they run in that order.
     */
    private DataSetObserver mQuickLinkDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if(mHandler != null && !mInEditMode) {
                mHandler.sendEmptyMessage(MESSAGE_DATASET_CHANGE);
                mHandler.sendEmptyMessage(MESSAGE_DATASET_CHANGE_AD);
            }
        }
    };
    private BottomQuickLinksPanel mBottomQuickLinksPanel;

    /**
     * Builds the whole view tree here, so onCreateView only has to return it. The first top fill
     * is queued as a message rather than run at once, so it runs after the panel has been added to
     * the container.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        QuickLinksDataProvider.getInstance(getActivity()).registerObserver(mQuickLinkDataSetObserver);
        mTitleBarHeight = res.getDimensionPixelSize(R.dimen.title_bar_height);
        mIsNightMode = BrowserProviderProxy.getInstance().isNightModeEnabled();
        isLandscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mShowHeadCard = HomePageKVPrefs.isHideInfoFlow();

        mIndicatedViewPager = (IndicatedViewPager) mNewMiuiHome.getHomePageRootView();

        mQuickLinkScrollView = (QuickLinkScrollView) View.inflate(getActivity(), R.layout.miui_quicklinks_page, null);
        mQuickLinkScrollView.setScrollViewListener(this);
        mQuickLinkScrollView.setFocusable(true);
        mQuickLinkScrollView.setVerticalScrollBarEnabled(false);
        mQuickLinkScrollView.setIQuickLinkTouchHandler(this);
        mQuickLinkScrollView.setBackgroundColor(res.getColor(mIsNightMode ? R.color.homepage_bg_color_night : R.color.homepage_bg_color));

        // On API level 21 over-scroll stays off for the life of the page.
        mIsLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
        if (mIsLollipop) {
            mQuickLinkScrollView.setOverScrollMode(QuickLinkScrollView.OVER_SCROLL_NEVER);
        }
        // When BuildInfo.IS_MININE is set, the scroll view draws through a hardware layer.
        if (BuildInfo.IS_MININE) {
            mQuickLinkScrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        mQuickLinkContainerView = (QuickLinkContainerView) mQuickLinkScrollView.findViewById(R.id.quicklink_linearlayout);
        setQuickLinkContainerViewPadding(mShowHeadCard, isLandscape);
        mQuickLinkContainerView.setWebViewTop(mWebViewTop);
        mTopQuickLinksPanel = new TopQuickLinksPanel(getActivity().getApplicationContext());
        mQuickLinkContainerView.addView(mTopQuickLinksPanel, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        if(mHandler != null)
            mHandler.sendEmptyMessage(MESSAGE_INIT_TOP_QUICKLINK);

        // The bottom panel exists only when showAd() is true; the other code checks it for null.
        if (showAd()) {
            mBottomQuickLinksPanel = new BottomQuickLinksPanel((Context)getActivity());
            mQuickLinkContainerView.addView(mBottomQuickLinksPanel, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setQuickLinkContainerViewPadding(boolean showHeadCard, boolean isLandscape) {
    }

    /**
     * Registers for night-mode callbacks each time the view is created, paired with the unregister
     * in onDestroyView. The same scroll view instance is returned every time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ObserverManager.register(INightModeChanged.class, this);
        return mQuickLinkScrollView;
    }

    /**
     * When the page starts visible, reporting flags are reset so tiles already on screen count a
     * fresh impression.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mIsVisibleToUser && mQuickLinkScrollView != null &&
                mQuickLinkScrollView.getVisibility() == View.VISIBLE) {
            checkViewReport(true);
        }
    }

    /**
     * If the page comes back while still in edit mode, edit mode is left through the confirm path.
     */
    @Override
    public void onResume() {
        mOnResume = true;
        if (isInEditMode()) {
            exitEditMode(true);
        }
        super.onResume();
    }

    /**
     * Re-reads the preference, and scrolls back to the start only when the window has focus and
     * the flag is false.
     */
    public void show(boolean hasWindowFocus) {
        mShowHeadCard = HomePageKVPrefs.isHideInfoFlow();
        if (mQuickLinkScrollView != null && hasWindowFocus) {
            if (!mShowHeadCard) {
                mQuickLinkScrollView.resetScrollPosition();
            }
        }
    }

    /**
     * Closes an open folder popup when the page pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        mOnResume = false;
        if (mFolderView != null) {
            mFolderView.detachWindow();
        }
    }
    
    @Override
    public boolean isNoHeadCardMode() {
        return false;
    }

    /**
     * Runs an AdxViewCheckHelper on each tile that has a site. A tile reports once for each time
     * it enters the checked area; leaving the area clears the flag, and reset clears it first so a
     * visible tile reports again. Top tiles report dial_type "1", with source "server" when
     * from_type is 0 and "self_add" otherwise, and folders report their name with no third-party
     * pixel. Bottom tiles report dial_type "2" with source "server", and their folders are
     * skipped. Position is the child index at the time the check is set up. Nothing runs unless
     * the host is showing.
     */
    @SuppressWarnings("ConstantConditions")
    private void checkViewReport(boolean reset) {
        if (!mNewMiuiHome.isShowing())
            return;

        if (mTopQuickLinksPanel != null && mTopQuickLinksPanel.getChildCount() > 0) {

            for (int i = 0; i < mTopQuickLinksPanel.getChildCount(); i++) {
                final int index = i;
                final QuickLinkView quickLinkView = (QuickLinkView) mTopQuickLinksPanel.getChildAt(i);
                final ServerSite site = quickLinkView.getSite();
                if (site == null) continue;
                AdxViewCheckHelper checkHelper = new AdxViewCheckHelper(quickLinkView, 1.0, 0L);
                checkHelper.check(new AdxViewCheckHelper.ImpressionListener() {
                    @Override
                    public void onGreaterThanCheckArea() {
                        if (reset)
                            quickLinkView.setReport(false);
                        if (!quickLinkView.isReport()) {
                            ServerSite site = quickLinkView.getSite();
                            quickLinkView.setReport(true);
                            Map<String, String> map;
                            if (!site.isFolder() && site.site != null) {
                                map = new HashMap<>();
                                map.put("url", site.site.link_url);
                                map.put("position", String.valueOf(index));
                                boolean isServer = site.from_type == 0;
                                map.put("dial_source", isServer ? "server" : "self_add");
                                map.put("dial_type", "1");
                                BrowserReportUtils.report("imp_speed_dial", map);
                                BrowserReportUtils.sendThirdPartyAnalytic(site.site.imp_track_url);
                            } else if (site.isFolder() && site.folder != null) {
                                map = new HashMap<>();
                                map.put("folder_name", site.folder.folder_name);
                                map.put("position", String.valueOf(index));
                                map.put("dial_source", "folder");
                                map.put("dial_type", "1");
                                BrowserReportUtils.report("imp_speed_dial", map);
                            }
                        }
                    }

                    @Override
                    public void onLessThanCheckArea() {
                        quickLinkView.setReport(false);
                    }
                });
            }
        }
        if (mBottomQuickLinksPanel != null && mBottomQuickLinksPanel.getTopQuickLinksPanel() != null) {
            TopQuickLinksPanel panel = mBottomQuickLinksPanel.getTopQuickLinksPanel();
            for (int i = 0; i < panel.getChildCount(); i++) {
                final int index = i;
                View view = panel.getChildAt(i);
                if (!(view instanceof QuickLinkView)) continue;
                final QuickLinkView quickLinkView = (QuickLinkView) panel.getChildAt(i);
                final ServerSite site = quickLinkView.getSite();
                if (site == null) continue;
                AdxViewCheckHelper checkHelper = new AdxViewCheckHelper(quickLinkView, 1.0, 0L);
                checkHelper.check(new AdxViewCheckHelper.ImpressionListener() {
                    @Override
                    public void onGreaterThanCheckArea() {
                        if (reset)
                            quickLinkView.setReport(false);
                        if (!quickLinkView.isReport()) {
                            ServerSite site = quickLinkView.getSite();
                            quickLinkView.setReport(true);
                            Map<String, String> map;
                            if (!site.isFolder() && site.site != null) {
                                map = new HashMap<>();
                                map.put("url", site.site.link_url);
                                map.put("position", String.valueOf(index));
                                map.put("dial_source", "server");
                                map.put("dial_type", "2");
                                BrowserReportUtils.report("imp_speed_dial", map);
                                BrowserReportUtils.sendThirdPartyAnalytic(site.site.imp_track_url);
                            }
                        }
                    }

                    @Override
                    public void onLessThanCheckArea() {
                        quickLinkView.setReport(false);
                    }
                });
            }
        }
    }

    @Override
    public void onScrollStart(int currentScrollY) {
    }

    /**
     * Runs without reset, so only tiles that came into view during the scroll report.
     */
    @Override
    public void onScrollEnd(int currentScrollY) {
        if (mIsVisibleToUser) {
            checkViewReport(false);
        }
    }

    @Override
    public void onScrollYChanged(int currentScrollY) {

    }

    /**
     * Forces every visible tile to report again.
     */
    @SuppressWarnings("unused")
    public void trackQuickLinkView() {
        if (mIsVisibleToUser) {
            checkViewReport(true);
        }
    }

    /**
     * A layout request is made only when the orientation actually flips, since the column count
     * changes with it. Then both panels recompute their spacing, and the scroll position and
     * container translation go back to zero.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean annIsLandscape = isLandscape;
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (annIsLandscape ^ isLandscape)
            mTopQuickLinksPanel.requestLayout();

        setQuickLinkContainerViewPadding(mShowHeadCard, isLandscape);

        if (mTopQuickLinksPanel != null) {
            mTopQuickLinksPanel.doConfigurationChanged(newConfig);
        }

        if (mBottomQuickLinksPanel != null) {
            mBottomQuickLinksPanel.doConfigurationChanged(newConfig);
        }

        resetTranslateValue();
    }

    public void resetTranslateValue() {
        if (mQuickLinkScrollView != null) {
            mQuickLinkScrollView.scrollTo(0, 0);
        }
        if (mQuickLinkContainerView != null) {
            mQuickLinkContainerView.setTranslationY(0f);
        }

    }

    public boolean isInEditMode() {
        return mInEditMode;
    }

    /**
     * The check runs 200 ms later on mHandler, and only if the page is resumed; onDestroy's
     * removeCallbacksAndMessages(null) also cancels it.
     */
    @Override
    protected void isVisibleToUser() {
        mIsVisibleToUser = true;
        if (mOnResume) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkViewReport(true);
                }
            }, 200);
        }
    }

    /**
     * Judges orientation by display size, and reports portrait in multi-window mode.
     */
    private boolean isLandScape(){
        if (SdkCompat.isInMultiWindowMode(getActivity())) {
            return false;
        }

        WindowManager windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        
        return size.x > size.y;
    }

    public void handleBottomBar(boolean show){
    }

    /**
     * Tears down edit mode in a fixed order: bar hidden, flag cleared, pager and scroll view told,
     * floating copy removed, clicks enabled, tiles reset. Clearing the flag first lets the data
     * observer rebuild again. With saveEdit true and edits made, a reorder or pending deletion
     * queues a rebuild and resets the deletion list and fixed count. Every other case calls
     * saveSitePosition.
     */
    public void exitEditMode(boolean saveEdit) {
        if (!DeviceUtils.isTabletMode()) {
            handleBottomBar(true);
        }
        getQuickLinkEditBar().setVisibility(View.GONE);
        mInEditMode = false;
        mIndicatedViewPager.setInEditMode(false);

        mTopQuickLinksPanel.removeMoveView();
        mQuickLinkScrollView.exitEditMode();
        setViewsClickable(true);
        for (int i = 0; i < mTopQuickLinksPanel.getChildCount(); i++) {
            QuickLinkView quickLinkView = (QuickLinkView) mTopQuickLinksPanel.getChildAt(i);
            quickLinkView.exitEditMode();
        }

        if (saveEdit && mIsEdited) {
            if (mTopQuickLinksPanel.mHasTransformView || !deleteServerSiteList.isEmpty()) {
                mHandler.sendEmptyMessage(MESSAGE_DATASET_CHANGE);
                mTopQuickLinksPanel.mHasTransformView = false;
                deleteServerSiteList.clear();
                mTopQuickLinksPanel.resetNotAllowMoveSiteCount();
            }
        } else {
            mTopQuickLinksPanel.mHasTransformView = false;
            // If saving throws, the method runs again with saveEdit and mIsEdited both true; that
            // takes the first branch, so it cannot recurse twice.
            try {
                saveSitePosition();
            } catch (Exception e) {
                mIsEdited = true;
                exitEditMode(true);
            }
        }

        if (mFolderView != null)
            mFolderView.exitEditMode(saveEdit);
    }

    private void updateNightModeInEditMode(EditModeBarView quickLinkEditBar) {
        handleBottomBar(false);
        quickLinkEditBar.updateNightMode(mIsNightMode);
    }

    /**
     * The edit bar gets the head-card look only in portrait, when the scroll offset is above
     * mWebViewTop and mShowHeadCard is true.
     */
    private void updateHasHeadCard(EditModeBarView quickLinkEditBar) {
        quickLinkEditBar.setHasHeadCard(!isLandScape() &&
                mQuickLinkScrollView.getScrollY() < mWebViewTop &&
                mShowHeadCard);
    }

    private void setViewsClickable(boolean clickable) {
        mIndicatedViewPager.setClickEnable(clickable);
    }

    /**
     * Built lazily on first use and added at the top of the activity's content frame with the
     * edit-bar height; later calls return the same bar. button1 leaves edit mode with saveEdit
     * true, and button2 with false.
     */
    public EditModeBarView getQuickLinkEditBar() {
        if (mQuickLinkEditBar == null) {
            FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            int height = getResourcesSafely().getDimensionPixelSize(R.dimen.edit_bar_height);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height);
            lp.gravity = Gravity.TOP;

            mQuickLinkEditBar = new EditModeBarView(getActivity());
            mQuickLinkEditBar.setTitleBarHeight(height);
            ViewGroup editBar = mQuickLinkEditBar.getEditModeBar();
            editBar.setBackgroundResource(R.drawable.quicklink_edit_mode_bar_bg);
            Button btnOk = (Button) editBar.findViewById(android.R.id.button1);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitEditMode(true);
                }
            });

            Button btnCancel = (Button) editBar.findViewById(android.R.id.button2);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitEditMode(false);
                }
            });
            decorView.addView(mQuickLinkEditBar, lp);
        }

        return mQuickLinkEditBar;
    }

    /**
     * Handles three cases. A tile with no site is the add button and works only outside edit mode.
     * A single site clears its recommendation dot, opens its link (type 1 in the browser host,
     * type 2 through the market helper) and reports the click from the bottom grid or the top
     * grid. A close button removes its tile. Every path that does not return early ends by giving
     * the scroll view focus.
     */
    @Override
    @SuppressWarnings("RedundantIfStatement")
    public void onClick(View v) {

        if (v instanceof QuickLinkView) {
            QuickLinkView quickLinkView = (QuickLinkView) v;
            ServerSite site = quickLinkView.getSite();
            if (site == null) {
                if(!mInEditMode) {
                    handleQuickLinkAddButton();
                }
                return;
            }
            if (!site.isFolder() && !mInEditMode && site.site != null) {
                if(site.site.rec){
                    quickLinkView.updateNotificationVisible(false);
                    updateStateToLocalDatabase(quickLinkView);
                }
            }
            // In edit mode a plain tile does nothing here.
            if (!site.isFolder()) {
                if(site.site == null || mInEditMode){
                    return;
                }
                String url = HomepageUtil.getReplaceUrl(site.site.link_url, mActivity);
                if (site.site.link_type == 1) {
                    HostApiSafe.loadUrlFromMiuiHome(mNewMiuiHome, url);
                } else if (site.site.link_type == 2) {
                    MarketUtils.handleLinkUrl(url, mActivity);
                }
                // Sites flagged recommend_app are reported with their index in the bottom grid and
                // dial_type "2"; all others with their top-grid index and dial_type "1".
                if (site.recommend_app) {
                    if (mBottomQuickLinksPanel != null && mBottomQuickLinksPanel.getTopQuickLinksPanel().getChildCount() > 0) {
                        int index = mBottomQuickLinksPanel.getChildViewIndex(quickLinkView);
                        Map<String, String> map = new HashMap<>();
                        map.put("url", site.site.link_url);
                        map.put("position", String.valueOf(index));
                        boolean isServer = site.from_type == 0;
                        map.put("dial_source", isServer ? "server" : "self_add");
                        map.put("dial_type", "2");
                        BrowserReportUtils.report("click_speed_dial", map);
                        BrowserReportUtils.sendThirdPartyAnalytic(site.site.click_track_url);
                    }
                } else {
                    if (mTopQuickLinksPanel != null && mTopQuickLinksPanel.getChildCount() > 0) {
                        int index = mTopQuickLinksPanel.getQuickLinkViewIndex(quickLinkView);
                        Map<String, String> map = new HashMap<>();
                        map.put("url", site.site.link_url);
                        map.put("position", String.valueOf(index));
                        boolean isServer = site.from_type == 0;
                        map.put("dial_source", isServer ? "server" : "self_add");
                        map.put("dial_type", "1");
                        BrowserReportUtils.report("click_speed_dial", map);
                        BrowserReportUtils.sendThirdPartyAnalytic(site.site.click_track_url);
                    }
                }
            } else {
                // A folder with several entries opens the popup at the tapped tile. A single-entry
                // folder opens its first site directly, outside edit mode only, and an exception
                // there, such as an empty site list, skips the rest silently.
                if (!quickLinkView.isSingleFolder()) {
                    if (mFolderView == null) {
                        getFolderView();
                    }
                    mFolderView.attachWindow(mDecorView);
                    mFolderView.setClickLocation(v);
                    mFolderView.setServerSite(mInEditMode, quickLinkView, site);
                    reportClickFolder(quickLinkView, site);
                } else if (!mInEditMode) {
                    try {
                        ServerSite.Site siteItem = site.folder.siteList.get(0);
                        String url = HomepageUtil.getReplaceUrl(siteItem.link_url, mActivity);
                        if (siteItem.link_type == 1) {
                            HostApiSafe.loadUrlFromMiuiHome(mNewMiuiHome, url);
                        } else if (siteItem.link_type == 2) {
                            MarketUtils.handleLinkUrl(url, mActivity);
                        }
                        if(site.isFolderRec()){
                            quickLinkView.updateNotificationVisible(false);
                            updateStateToLocalDatabase(quickLinkView);
                        }
                        reportClickFolder(quickLinkView, site);
                    } catch (Exception ignore){}
                } else {
                    return;
                }
            }
        } else if (v.getId() == R.id.ib_close) {
            // The close button carries its tile as a tag. Each deleted id is queued for
            // saveSitePosition, the tile is removed and the followers animate into its slot.
            // Deleting inside the fixed prefix shrinks it: with 3 fixed tiles, deleting index 1
            // leaves 2, so the first user tile, now at index 2, becomes movable.
            Object tag = v.getTag();
            if (tag != null && tag instanceof QuickLinkView) {
                QuickLinkView quickLinkView = (QuickLinkView) tag;
                ServerSite site = quickLinkView.getSite();
                if (site.isFolder()) {
                    for (ServerSite.Site siteItem : site.folder.siteList) {
                        deleteServerSiteList.add(site.folder.folder_id + "_" + siteItem.site_id);
                    }
                } else {
                    deleteServerSiteList.add(site.site.site_id);
                }
                int index = mTopQuickLinksPanel.indexOfChild(quickLinkView);
                mTopQuickLinksPanel.removeView(quickLinkView);
                mTopQuickLinksPanel.relayout(index);
                mIsEdited = true;

                if (isEditMode() && deleteServerSiteList != null
                        && index < mTopQuickLinksPanel.getNoMoveSiteCount()) {
                    mTopQuickLinksPanel.updateNotAllowMoveSiteCount();
                }
            }
        }
        requesetFocus();
    }

    /**
     * Folder clicks are reported with the tile's index in the top grid.
     */
    private void reportClickFolder(QuickLinkView view, ServerSite site) {
        if (mTopQuickLinksPanel != null && mTopQuickLinksPanel.getChildCount() > 0) {
            int index = mTopQuickLinksPanel.getQuickLinkViewIndex(view);
            Map<String, String> map = new HashMap<>();
            map.put("folder_name", site.folder.folder_name);
            map.put("position", String.valueOf(index));
            map.put("dial_source", "folder");
            map.put("dial_type", "1");
            BrowserReportUtils.report("click_speed_dial", map);
        }
    }

    public boolean isShowFolderWindow() {
        return mFolderView != null && mFolderView.isShowFolderWindow();
    }

    /**
     * Builds the folder popup once and remembers the content frame in mDecorView, which onClick
     * passes to attachWindow.
     */
    private FolderView getFolderView() {
        if (mFolderView == null) {
            mDecorView = (FrameLayout) getActivity().getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;

            mFolderView = new FolderView(getActivity());
            mFolderView.updateNightMode(mIsNightMode);
            mFolderView.bindQuickLinkPage(this);
        }
        return mFolderView;
    }

    /**
     * Decides whether the bottom panel is built and whether ad-driven bottom refreshes run; it
     * returns false here.
     */
    public boolean showAd(){
        return false;
    }

    /**
     * A long press enters edit mode when it lands on a tile that has a site, or on the top panel
     * while it has no children. Within edit mode, a long press on a top tile starts a drag, unless
     * one is already running. Tiles outside the top grid are consumed without effect. Fixed tiles
     * are held with scrolling stopped, but no floating copy is made.
     */
    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean onLongClick(View v) {
        if (! mInEditMode &&
                ((v == mTopQuickLinksPanel && mTopQuickLinksPanel.getChildCount() == 0) ||
                        (v instanceof QuickLinkView && ((QuickLinkView)v).getSite() != null)))

        {
            enterEditMode();
        }
        if (mInEditMode) {
            if (v instanceof QuickLinkView) {
                if(mInMoveMode)
                    return false;
                if(mTopQuickLinksPanel.indexOfChild(v) == -1){
                    return true;
                }
                mQuickLinkScrollView.requestDisallowInterceptTouchEvent(true);
                mTopQuickLinksPanel.setQuickLinkView((QuickLinkView) v);
                mTopQuickLinksPanel.setCanScroll(false);
                if(mTopQuickLinksPanel.indexOfChild(v) < mTopQuickLinksPanel.getNoMoveSiteCount())
                    return true;
                // The floating copy is placed over the tile in content-frame coordinates; an empty
                // Rect offset into the frame gives the tile's top-left corner. In RTL the start
                // margin is measured from the panel width. The copy is scaled to 1.2 and the
                // original is hidden with alpha 0 until resetQLView restores it.
                FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(v.getMeasuredWidth(),
                        v.getMeasuredHeight());
                Rect decorRect = new Rect();
                decor.offsetDescendantRectToMyCoords(v, decorRect);

                QuickLinkView moveView = new QuickLinkView(getActivity());
                QuickLinkView view = (QuickLinkView)v;
                moveView.setSite(view.getSite());
                if(mIsNightMode) moveView.updateNightMode(mIsNightMode);
                mTopQuickLinksPanel.setMoveView(moveView);

                fp.topMargin = decorRect.top;
                if (ViewUtils.isLayoutRtl()) {
                    fp.setMarginStart(mTopQuickLinksPanel.getWidth() - v.getWidth() - decorRect.left);
                } else {
                    fp.leftMargin = decorRect.left;
                }
                
                decor.addView(moveView, fp);
                moveView.setScaleX(1.2f);
                moveView.setScaleY(1.2f);
                v.setAlpha(0f);
                if (!mIsLollipop) mQuickLinkScrollView.setOverScrollMode(QuickLinkScrollView.OVER_SCROLL_NEVER);
                mInMoveMode = true;

            }
        }
        return false;
    }

    /**
     * mIsEdited is reset on entry, so exitEditMode can tell whether anything changed during this
     * session; the flag itself is set last, after all tiles have their close listener.
     */
    public void enterEditMode() {
        mIndicatedViewPager.setInEditMode(true);
        EditModeBarView quickLinkEditBar = getQuickLinkEditBar();
        
        quickLinkEditBar.bringToFront();
        updateHasHeadCard(quickLinkEditBar);
        quickLinkEditBar.setVisibility(View.VISIBLE);
        updateNightModeInEditMode(quickLinkEditBar);
        setViewsClickable(false);
        for (int i = 0; i < mTopQuickLinksPanel.getChildCount(); i++) {
            QuickLinkView quickLinkView = (QuickLinkView) mTopQuickLinksPanel.getChildAt(i);
            quickLinkView.enterEditMode();
            quickLinkView.setCloseBtnListener(this);
        }
        mInEditMode = true;
        mIsEdited = false;
    }

    private void handleQuickLinkAddButton() {
        mNewMiuiHome.getHomePageHostApi().handleQuickLinkAddButton(mActivity);
    }
    
    /**
     * Hides the dot at once and stores the change on the IO thread. The id is the site's own id,
     * or the single item's id for a one-item folder; folders with more items pass the initial
     * empty id.
     */
    private void updateStateToLocalDatabase(QuickLinkView view){
        if (view == null || view.getSite() == null){
            return;
        }
        view.updateNotificationVisible(false);
        String id = "";
        final ServerSite site = view.getSite();
        if (site.isFolder()){
            if(site.onlyOneItem()){
                id = site.getFirstItemId();
            }
        } else {
            id = site.site_id;
        }
        final String finalId = id;
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                QuickLinksDataCRUDHelper.updateQuickLinkRedPointStateSync(getActivity(), finalId);
            }
        });
    }

    /**
     * Applies an edit session to the provider's top list in steps. Queued deletions set
     * is_deleted, with folder entries matched by splitting their id at "_". Each entry whose
     * site_id and folder-or-not kind match a child gets that child's index as location_position.
     * The list is then sorted by position with the stable Collections.sort. Only if something
     * changed is a copy handed to the provider, with the database write and reload run on the IO
     * thread.
     */
    private void saveSitePosition() {
        ArrayList<ServerSite> serverTopGrid = QuickLinksDataProvider.getInstance(getActivity()).getAllTopGrid();
        if(serverTopGrid == null)
            return;
        boolean isDataChanged = false;
        if (! deleteServerSiteList.isEmpty()) {
            for (int i = 0; i < serverTopGrid.size(); ++i) {
                ServerSite serverSite = serverTopGrid.get(i);
                for(String s : deleteServerSiteList) {
                    if(serverSite.isFolder()){
                        // folder entries are stored as "<folder_id>_<site_id>"
                        String[] ids = s.split("_");
                        if(ids.length == 2 && TextUtils.equals(ids[0], serverSite.folder.folder_id)) {
                            for (ServerSite.Site site : serverSite.folder.siteList) {
                                if (TextUtils.equals(site.site_id, ids[1])) {
                                    isDataChanged = true;
                                    site.is_deleted = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        if(TextUtils.equals(serverSite.site.site_id, s)){
                            serverSite.site.is_deleted = true;
                            isDataChanged = true;
                            break;
                        }
                    }
                }
            }
            deleteServerSiteList.clear();
        }
        
        // For example, entries A at 0 and B at 1, with B dragged first so the children are [B, A,
        // add], become B = 0 and A = 1, which marks the data changed. Entries with no matching
        // child keep their old position.
        for (int i = 0; i < serverTopGrid.size(); ++i) {
            ServerSite serverSite = serverTopGrid.get(i);
            for (int j = 0; j < mTopQuickLinksPanel.getChildCount(); ++j) {
                QuickLinkView quickLinkView = (QuickLinkView) mTopQuickLinksPanel.getChildAt(j);
                ServerSite site = quickLinkView.getSite();
                if(site == null)
                    continue;
                if (TextUtils.equals(serverSite.site_id, site.site_id)
                     && isServerSiteSameType(serverSite, site)) {
                    if (serverSite.location_position != j) {
                        serverSite.location_position = j;
                        isDataChanged = true;
                    }
                }
            }
        }
        
        Collections.sort(serverTopGrid, new Comparator<ServerSite>() {

            @Override
            public int compare(ServerSite lhs, ServerSite rhs) {
                if (lhs.location_position < rhs.location_position) {
                    return -1;
                } else if (lhs.location_position > rhs.location_position) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        if (!isDataChanged)
            return;
        final ArrayList<ServerSite> serverSites = new ArrayList<>(serverTopGrid);
        QuickLinksDataProvider.getInstance(getActivity()).updateTopServerSite(serverSites);
        LogUtil.d("QuickLink","user update data");
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                QuickLinksDataCRUDHelper.updateQuickLinkLocationInfoSync(getActivity(), serverTopGrid);
                QuickLinksDataProvider.getInstance(getActivity()).reloadFromDatabaseSync();
            }
        });
    }
    
    /**
     * True when both sites are folders or both are plain; false if either is null.
     */
    private boolean isServerSiteSameType(ServerSite data, ServerSite view){
        return data != null && view != null && ( (data.isFolder() && view.isFolder()) ||
                (!data.isFolder() && !view.isFolder()) );
    }
    
    public void requesetFocus() {
        if (mQuickLinkScrollView != null) {
            mQuickLinkScrollView.requestFocus();
        }
    }
    
    /**
     * Does nothing when the mode is unchanged. Before the view exists only the flag is stored;
     * otherwise tiles, folder popup, bottom panel and background all switch.
     */
    @Override
    public void updateNightMode(boolean isNightMode) {
        if(mIsNightMode == isNightMode)
            return;
        mIsNightMode = isNightMode;
        if(mQuickLinkScrollView == null)
            return;
        mTopQuickLinksPanel.updateQuickLinkNightMode(mIsNightMode);
        if(mFolderView != null){
            mFolderView.updateNightMode(mIsNightMode);
        }
        if (mBottomQuickLinksPanel != null) mBottomQuickLinksPanel.updateAppNightMode(isNightMode);
        mQuickLinkScrollView.setBackgroundColor(mIsNightMode ?
                getResourcesSafely().getColor(R.color.homepage_bg_color_night) :
                getResourcesSafely().getColor(R.color.homepage_bg_color));
    }

    /**
     * Undoes the night-mode registration made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverManager.unregister(INightModeChanged.class, this);
    }

    /**
     * Stops data callbacks and clears every queued rebuild, scroll step and delayed impression
     * check, so none of them runs after destruction.
     */
    @Override
    public void onDestroy() {
        QuickLinksDataProvider.getInstance(getActivity()).unregisterObserver(mQuickLinkDataSetObserver);
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean isHideInfoFlow() {
        return mShowHeadCard;
    }

    @Override
    public int getWebViewTop(){
        return mWebViewTop;
    }

    @Override
    public boolean isEditMode() {
        return isInEditMode();
    }

    /**
     * False until the edit bar has been built at least once.
     */
    @Override
    public boolean isHeadCardEditMode() {
        if(mQuickLinkEditBar == null){
            return false;
        }
        return mQuickLinkEditBar.isHasHeadCard();
    }

    public void detachFolderFromWindow(){
        if (mFolderView != null) {
            mFolderView.detachWindow();
        }
    }

    /**
     * Uses the same "<id>_<site_id>" form as folder deletions, so saveSitePosition splits and
     * matches it against folder ids.
     */
    public void addToDeleteList(String from_id, ServerSite.Site site) {
        deleteServerSiteList.add(from_id + "_" + site.site_id);
    }

    public void setIsEdited(boolean isEdited){
        mIsEdited = isEdited;
    }

    private void toCheckLoadAdxBlockedState() {
        boolean loadAdxBlockedState = mLoadAdxStateBlocked;
    }

    /**
     * The page counts as visible only when the selected position is the quick-link index, and its
     * visible-time clock restarts each time it is selected.
     */
    public void onPageSelected(int position) {
        boolean isOther = true;
        if (position == Constants.QUICK_LINK_FRAGMENT_INDEX) {
            mIsVisibleToUser = true;
            isOther =  false;
        } else {
            mIsVisibleToUser = false;
        }

        if (!isOther) {
            resetPageVisibleTime();
        }
    }

    private void resetPageVisibleTime() {
        mStartTime = System.currentTimeMillis();
    }


}
