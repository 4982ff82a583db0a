/*
 * Shows the sites of one quick-link folder as a four-column grid in a full-screen overlay that
 * grows and fades in from the tapped icon and shrinks back to it on close. A caller binds the
 * page, sets the click location, loads a folder with setServerSite and then calls attachWindow to
 * add the view to a decor FrameLayout. detachWindow starts the close animation, after which
 * closeFolder copies the shown list into a per-folder cache and removes the view. A long press
 * enters edit mode, and deletions update the grid height, the folder thumbnail and the page's
 * delete list. Impressions, clicks and deletions are reported as events, and red-dot state is
 * written to the local database on an IO thread.
 */
package calvovia.homepage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calvovia.common.img.ImageUtils;
import calvovia.common.util.DisplayUtil;
import calvovia.common.util.SdkCompat;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.utils.BackgroundThread;
import calvovia.common2.utils.MarketUtils;
import calvovia.homepage.BrowserQuickLinksPage;
import calvovia.homepage.HostApiSafe;
import calvovia.homepage.R;
import calvovia.homepage.data.QuickLinksDataCRUDHelper;
import calvovia.homepage.provider.ServerSite;
import calvovia.homepage.utils.HomepageUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderView extends LinearLayout {

    private FrameLayout mFolderBackground;
    private FrameLayout mFolderView;
    private LinearLayout mFolderLinear;

    private TextView mFolderTitle;
    private RecyclerView mFolderRv;

    private ValueAnimator mFolderOpenAnim;
    private ValueAnimator mFolderCloseAnim;

    /**
     * Panel width basis: widthPixels in portrait or multi-window mode, otherwise heightPixels, so
     * in landscape the panel is sized from the screen height rather than the width.
     */
    private int mWidth;

    private ItemAdapter mItemAdapter;
    /**
     * Read by ItemAdapter.convert to show delete buttons and hide red dots, and checked by the
     * item click listener so taps do nothing while editing.
     */
    private boolean isInEditMode;
    private ServerSite mCurrentServerSite;
    private Context mContext;
    private FrameLayout mDecorView;
    private BrowserQuickLinksPage mBrowserQuickLinksPage;
    /**
     * Screen coordinates of the tapped icon's center, set by setClickLocation and used as the
     * scale pivot by both animations.
     */
    private int mMotionEventX;
    private int mMotionEventY;
    private QuickLinkView mQuickLinkView;
    private boolean mIsNightMode;
    /**
     * True from attachWindow until detachWindow starts closing; the two methods use it so a second
     * open or close is ignored.
     */
    private boolean mIsShowing = false;
    /**
     * Set when closing starts so further outside taps during the close animation do not call
     * detachWindow again.
     */
    private boolean mIsDetach = false;
    //缓存folder里每个list的状态
    private Map<String, List<ServerSite.Site>> mListMap = new HashMap<>();
    /**
     * The same list instance is given to ItemAdapter, so changing it and then notifying the
     * adapter is how the grid is updated.
     */
    private ArrayList<ServerSite.Site> mDataList = new ArrayList<>();
    private static final int FOLDER_ITEM_COLUMNS = 4;
    private static final int MAX_FOLDER_ITEM_ROWS = 3;
    /**
     * The grid height is capped at three and a half rows, so with more than 12 items half of the
     * fourth row shows below the third.
     */
    private static final float MAX_FOLDER_ITEM_ROWS_HEIGHT = 3.5f;
    /**
     * 4 columns times 3 rows gives 12 items, the most that fit without scrolling.
     */
    private static final int MAX_FOLDER_ITEM_COUNT = FOLDER_ITEM_COLUMNS * MAX_FOLDER_ITEM_ROWS;

    private static final int DEFAULT_FOLDER_OPEN_DURATION = 200;
    private static final int DEFAULT_MOVE_ANIMATION_TIME = 250;
    private static final int DEFAULT_REMOVE_ANIMATION_TIME = 120;
    /**
     * 250 + 120 = 370 ms, long enough for the item remove and move animations to finish before the
     * grid is resized or the folder closes.
     */
    private static final int DEFAULT_DELETE_ANIMATION_TIME = DEFAULT_MOVE_ANIMATION_TIME + DEFAULT_REMOVE_ANIMATION_TIME;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted 50 ms after the close animation ends; attachWindow cancels it when the folder is
     * reopened before it runs.
     */
    private final Runnable mCloseFolderRunnable = new Runnable() {
        @Override
        public void run() {
            closeFolder();
        }
    };

    public FolderView(Context context) {
        this(context, null);
    }

    public FolderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Must run before any item is clicked or long-pressed, because the listeners call into the
     * bound page.
     */
    public void bindQuickLinkPage(BrowserQuickLinksPage browserQuickLinksPage) {
        mBrowserQuickLinksPage = browserQuickLinksPage;
        resizeFolder();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeFolder();
    }

    /**
     * The panel width is mWidth minus the folder margin on each side; for example a 1080-pixel
     * basis with a 40-pixel margin gives 1000 pixels.
     */
    private void resizeFolder() {
        if (isInMultiWindowMode() || getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT) {
            mWidth = DisplayUtil.getMetrics().widthPixels;
        } else {
            mWidth = DisplayUtil.getMetrics().heightPixels;
        }

        // The cast relies on the panel's parent in the inflated layout being a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFolderLinear.getLayoutParams();
        layoutParams.width = mWidth - getResources().getDimensionPixelOffset(R.dimen.quick_link_folder_margin) * 2;
        mFolderLinear.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event decides: a press outside the panel closes the folder, and a press
        // inside the panel but below the grid is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float ex = event.getX();
            float ey = event.getY();
            // folder out side
            if (ex < mFolderLinear.getLeft() || ex > mFolderLinear.getRight() || ey < mFolderLinear.getTop() || ey
                    > mFolderLinear.getBottom()) {
                if (!mIsDetach) {
                    detachWindow();
                }
                // Consumed even while already closing, so the press never reaches views under the
                // overlay.
                return true;
            }
            // folder view
            else {
                // intercept touch event
                if (ey > mFolderRv.getBottom() && ey < mFolderLinear.getBottom()) {
                    // Presses on the strip between the grid's bottom and the panel's bottom are
                    // swallowed rather than passed to the base class.
                    return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    private boolean isInMultiWindowMode() {
        // The cast requires the view to have been created with an Activity context.
        return SdkCompat.isInMultiWindowMode((Activity) mContext);
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_folder_dialog, this);
        mFolderBackground = view.findViewById(R.id.folder_background);
        mFolderView = view.findViewById(R.id.folder_parent);
        mFolderTitle = view.findViewById(R.id.quick_link_folder_title);
        // The title consumes every touch, so presses on it never reach this view's onTouchEvent.
        mFolderTitle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mFolderLinear = view.findViewById(R.id.linear_folder);
        mFolderRv = view.findViewById(R.id.rv_folder);

        mItemAdapter = new ItemAdapter(mContext, mDataList);
        mFolderRv.setLayoutManager(new GridLayoutManager(mContext, FOLDER_ITEM_COLUMNS));
        mFolderRv.setAdapter(mItemAdapter);


        // These durations are what DEFAULT_DELETE_ANIMATION_TIME adds up, so the delayed resize
        // after a delete waits for both animations.
        mFolderRv.getItemAnimator().setMoveDuration(DEFAULT_MOVE_ANIMATION_TIME);
        mFolderRv.getItemAnimator().setRemoveDuration(DEFAULT_REMOVE_ANIMATION_TIME);
        mFolderRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only when the grid can scroll (more than 12 items) does settling after a scroll
                // report the visible items; the end index is exclusive, hence the + 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mItemAdapter.getItemCount() > MAX_FOLDER_ITEM_COUNT) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    reportItemPV(firstItemPosition, lastItemPosition + 1);
                }
            }
        });
        mItemAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Enters edit mode on the page, raises this overlay above its siblings and rebinds
                // every row so delete buttons appear.
                mBrowserQuickLinksPage.enterEditMode();
                FolderView.this.bringToFront();
                isInEditMode = true;
                mItemAdapter.notifyDataSetChanged();
                return true;
            }
        });
        mItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ServerSite.Site site = (ServerSite.Site) mItemAdapter.getItem(position);
                if (site != null && !isInEditMode) {
                    String linkUrl = HomepageUtil.getReplaceUrl(site.link_url, getContext());
                    // Type 1 opens the URL through the page's home object and type 2 passes it to
                    // MarketUtils; any other type only reports, clears the red dot and closes.
                    if (site.link_type == 1) {
                        HostApiSafe.loadUrlFromMiuiHome(mBrowserQuickLinksPage.getNewMiuiHome(), linkUrl);
                    } else if (site.link_type == 2) {
                        // open app use package name
                        MarketUtils.handleLinkUrl(linkUrl, getContext());
                    }
                    reportItemClick(site, position);
                    updateStateToLocalDatabase(site);
                    detachWindow();
                }
            }
        });
        mItemAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (view.getId() == R.id.iv_delete) {
                    // The position can be stale after earlier removals, so an index outside the
                    // current data is ignored.
                    if (position < 0 || position >= mItemAdapter.getItemCount()) {
                        return;
                    }
                    ServerSite.Site item = (ServerSite.Site) mItemAdapter.getItem(position);
                    // Records the site under this folder's id in the page's delete list and marks
                    // the page as edited.
                    mBrowserQuickLinksPage.addToDeleteList(mCurrentServerSite.folder.folder_id, item);
                    mBrowserQuickLinksPage.setIsEdited(true);
                    reportItemDelete(item, position);
                    // Removing from the shared list and then calling notifyItemRemoved lets the
                    // item animator animate the gap; the range change rebinds the later rows so
                    // they see their new positions.
                    mDataList.remove(position);
                    mItemAdapter.notifyItemRemoved(position);
                    mItemAdapter.notifyItemRangeChanged(position, mItemAdapter.getItemCount());
                    // The folder icon on the home page is redrawn from the shortened list.
                    mQuickLinkView.refreshFolderThumbView(mDataList);
                    int itemCount = mItemAdapter.getItemCount();
                    // The grid is resized only when the count drops to a multiple of 4, i.e. a row
                    // just emptied: 9 to 8 items gives 2 rows, 13 to 12 gives 3, and 17 to 16
                    // gives 4, capped at 3.5.
                    if (itemCount % FOLDER_ITEM_COLUMNS == 0) {
                        final int line = itemCount / FOLDER_ITEM_COLUMNS;

                        // Delayed by 370 ms so the grid does not shrink while the remove and move
                        // animations are still running.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float legalLine = (line < MAX_FOLDER_ITEM_ROWS_HEIGHT) ? line : MAX_FOLDER_ITEM_ROWS_HEIGHT;
                                mFolderRv.getLayoutParams().height = (int) (getResources().getDimension(R
                                        .dimen.folder_item_height) *
                                        legalLine);
                                mItemAdapter.notifyDataSetChanged();
                            }
                        }, DEFAULT_DELETE_ANIMATION_TIME);
                    } else if (itemCount == 1) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // last one item,close folder window
                                detachWindow();
                            }
                        }, DEFAULT_DELETE_ANIMATION_TIME);
                    }
                }
            }
        });

        // Opening animates 0 to 1 over 200 ms with a decelerating curve, scaling and fading the
        // panel about the click point while fading in the background.
        mFolderOpenAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        mFolderOpenAnim.setDuration(DEFAULT_FOLDER_OPEN_DURATION);
        mFolderOpenAnim.setTarget(this);
        mFolderOpenAnim.setInterpolator(new DecelerateInterpolator());
        mFolderOpenAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                FolderView.this.mFolderView.setScaleX(value);
                FolderView.this.mFolderView.setScaleY(value);
                FolderView.this.mFolderView.setAlpha(value);
                FolderView.this.mFolderView.setPivotX(mMotionEventX);
                FolderView.this.mFolderView.setPivotY(mMotionEventY);
                FolderView.this.mFolderBackground.setAlpha(value);
            }
        });

        // Closing mirrors the open animation from 1 down to 0 over the same duration and pivot.
        mFolderCloseAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        mFolderCloseAnim.setDuration(DEFAULT_FOLDER_OPEN_DURATION);
        mFolderCloseAnim.setTarget(this);
        mFolderCloseAnim.setInterpolator(new DecelerateInterpolator());
        mFolderCloseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                FolderView.this.mFolderView.setScaleX(value);
                FolderView.this.mFolderView.setScaleY(value);
                FolderView.this.mFolderView.setAlpha(value);
                FolderView.this.mFolderView.setPivotX(mMotionEventX);
                FolderView.this.mFolderView.setPivotY(mMotionEventY);
                FolderView.this.mFolderBackground.setAlpha(value);
            }
        });
        mFolderCloseAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removal is deferred through mCloseFolderRunnable so attachWindow can cancel it
                // if the folder is reopened in the meantime.
                mHandler.postDelayed(mCloseFolderRunnable, 50);
            }
        });
    }

    /**
     * Caches a copy of the adapter's current data under the folder id, then removes this view from
     * the decor view; mCurrentServerSite and mDecorView must already be set.
     */
    public void closeFolder() {
        mListMap.put(mCurrentServerSite.folder.folder_id, new ArrayList<>(mItemAdapter.getData()));
        mDecorView.removeView(FolderView.this);
    }

    /**
     * Only a discarding exit drops the cached lists, so the next open reloads from ServerSite data.
     * After a save, the cached lists, including any deletions, are shown again.
     */
    public void exitEditMode(boolean discardChanges) {
        if (discardChanges) {
            clearCacheMaps();
        }
        // Rows are not rebound here, so the new flag shows on the next bind.
        isInEditMode = false;
    }

    public void clearCacheMaps() {
        mListMap.clear();
    }

    /**
     * Stores the center of the given view in screen coordinates; a null view keeps the previous
     * point.
     */
    public void setClickLocation(View view) {
        if (null != view) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            mMotionEventX = location[0] + view.getWidth() / 2;
            mMotionEventY = location[1] + view.getHeight() / 2;
        }
    }

    public boolean isShowFolderWindow() {
        return mIsShowing;
    }

    /**
     * The decor view is stored even when the call returns early. A request during the close
     * animation or while already showing is ignored.
     */
    public void attachWindow(FrameLayout decorView) {
        mDecorView = decorView;
        if (mFolderCloseAnim.isRunning() || mIsShowing) {
            return;
        }
        mIsDetach = false;
        // Still attached means the 50 ms removal is pending, so it is cancelled and the folder is
        // closed at once, caching its list, before being added again.
        if (getParent() != null) {
            mHandler.removeCallbacks(mCloseFolderRunnable);
            closeFolder();
        }
        mDecorView.addView(FolderView.this, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mFolderOpenAnim.start();

        mIsShowing = true;
    }

    /**
     * Ignored during the open animation or when not showing; mIsShowing turns false at once, so
     * isShowFolderWindow reports false for the whole close animation.
     */
    public void detachWindow() {
        if (mFolderOpenAnim.isRunning() || !mIsShowing) {
            return;
        }
        mIsDetach = true;
        mFolderCloseAnim.start();
        mIsShowing = false;

        refreshFolderThumbRec();
    }

    private void refreshFolderThumbRec() {
        // When isFolderRec is false, the folder view's notification is hidden and the folder's
        // red-dot state is written to the database.
        if (!mCurrentServerSite.isFolderRec()) {
            mQuickLinkView.updateNotificationVisible(false);
            updateStateToLocalDatabase(mCurrentServerSite);
        }
    }

    /**
     * A null site changes nothing; only a folder site with a non-null folder reloads the grid.
     */
    public void setServerSite(boolean isInEditMode, QuickLinkView quickLinkView, ServerSite currentServerSite) {
        if (currentServerSite == null) {
            return;
        }

        mQuickLinkView = quickLinkView;
        this.isInEditMode = isInEditMode;
        mCurrentServerSite = currentServerSite;

        if (mCurrentServerSite.isFolder() && mCurrentServerSite.folder != null) {
            // On the first open the folder's own siteList is cached, while mDataList gets a copy
            // of its entries; later opens show the cached list instead.
            if (!mListMap.containsKey(mCurrentServerSite.folder.folder_id)) {
                mDataList.clear();
                mDataList.addAll(mCurrentServerSite.folder.siteList);
                mListMap.put(mCurrentServerSite.folder.folder_id, mCurrentServerSite.folder.siteList);
            } else {
                mDataList.clear();
                mDataList.addAll(mListMap.get(mCurrentServerSite.folder.folder_id));
            }

            // set folder view height
            int displayLine = (int) Math.ceil(mDataList.size() / (float) FOLDER_ITEM_COLUMNS);
            float legalLine = (displayLine < MAX_FOLDER_ITEM_ROWS_HEIGHT) ? displayLine : MAX_FOLDER_ITEM_ROWS_HEIGHT;
            mFolderRv.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.folder_item_height) *
                    legalLine);
            mItemAdapter.notifyDataSetChanged();

            mFolderTitle.setText(mCurrentServerSite.folder.folder_name);
            int itemCount = mItemAdapter.getItemCount();
            // Above 12 items the grid scrolls, so it gets horizontal padding and a visible
            // scrollbar.
            if (itemCount > MAX_FOLDER_ITEM_COUNT) {
                int padding = (int) getResources().getDimension(R.dimen.quick_link_folder_padding);
                mFolderRv.setPadding(padding, 0, padding, 0);
                mFolderRv.setVerticalScrollBarEnabled(true);
            } else {
                mFolderRv.setVerticalScrollBarEnabled(false);
            }

            // Reports impressions for the first min(count, 12) items; items scrolled into view
            // later are reported by the scroll listener.
            int reportCount = itemCount > MAX_FOLDER_ITEM_COUNT ? MAX_FOLDER_ITEM_COUNT : itemCount;
            reportItemPV(0, reportCount);
        }
    }

    /**
     * Reports one impression per site in the half-open range [startIndex, endIndex), skipping
     * indexes outside the list and null entries.
     */
    private void reportItemPV(int startIndex, int endIndex) {
        if (mCurrentServerSite == null || mCurrentServerSite.folder == null || mDataList == null) {
            return;
        }

        int dataSize = mDataList.size();
        for (int index = startIndex; index < endIndex; index++) {
            if (index < 0 || index >= dataSize) {
                continue;
            }

            ServerSite.Site site = mDataList.get(index);
            if (site == null) {
                continue;
            }

            Map<String, String> map = new HashMap<>();
            map.put("url", site.link_url);
            map.put("position", String.valueOf(index));
            map.put("type", String.valueOf(site.site_type));

            BrowserReportUtils.report("imp_speed_dial_file_site", map);
        }
    }

    /**
     * Uses the same url, position and type fields as impressions, under the click event name.
     */
    private void reportItemClick(ServerSite.Site site, int index) {
        if (site == null) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("url", site.link_url);
        map.put("position", String.valueOf(index));
        map.put("type", String.valueOf(site.site_type));

        BrowserReportUtils.report("click_speed_dial_file_site", map);
    }

    /**
     * Same fields as the click report, under the edit event name, sent before the site is removed
     * so the position matches the grid.
     */
    private void reportItemDelete(ServerSite.Site site, int index) {
        if (site == null) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("url", site.link_url);
        map.put("position", String.valueOf(index));
        map.put("type", String.valueOf(site.site_type));

        BrowserReportUtils.report("edit_speed_dial_file_site", map);
    }

    /**
     * Switches the panel background and title color, rebinds every row so convert picks up the new
     * mode, and retints the scrollbar thumb.
     */
    public void updateNightMode(boolean nightmode) {
        mIsNightMode = nightmode;
        mFolderLinear.setBackgroundResource(nightmode ? R.drawable.bg_quick_link_folder_night : R.drawable
                .bg_quick_link_folder);
        mFolderTitle.setTextColor(nightmode ? getResources().getColor(R.color.quicklink_panel_title_night) :
                getResources().getColor(R.color.quicklink_panel_title_normal));
        mItemAdapter.notifyDataSetChanged();
        tintScrollbarColor();
    }

    /**
     * 设置RecyclerView滚动条的颜色
     */
    private void tintScrollbarColor() {

        try {
            // Reaches the vertical scrollbar thumb through reflection on View's scroll cache and
            // its scrollBar field; any failure is printed and the thumb keeps its color.
            Method getScrollCache = View.class.getDeclaredMethod("getScrollCache");
            getScrollCache.setAccessible(true);
            Object scrollCache = getScrollCache.invoke(mFolderRv);

            Field scrollBar = scrollCache.getClass().getField("scrollBar");
            Object mScrollBar = scrollBar.get(scrollCache);

            Field verticalThumb = mScrollBar.getClass().getDeclaredField("mVerticalThumb");
            verticalThumb.setAccessible(true);
            Drawable drawable = (Drawable) verticalThumb.get(mScrollBar);

            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(wrappedDrawable, mIsNightMode ? mContext.getResources().getColor(R.color.black) : mContext
                    .getResources().getColor(R.color.folder_scroll_bar));
            // The wrapped drawable is written back because DrawableCompat.wrap can return a
            // different object than the one it was given.
            verticalThumb.set(mScrollBar, wrappedDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sites marked rec are handled; the flag is cleared in memory at once so the red dot
     * hides on the next bind, and the database write runs on the IO thread.
     */
    private void updateStateToLocalDatabase(final ServerSite.Site site) {
        if (!site.rec) {
            return;
        }
        site.rec = false;
        final String siteId = site.site_id;
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                QuickLinksDataCRUDHelper.updateQuickLinkRedPointStateSync(mContext, siteId);
            }
        });
    }

    /**
     * Unlike the site overload, this writes the folder's state without checking any flag.
     */
    private void updateStateToLocalDatabase(final ServerSite site) {
        final String siteId = site.site_id;
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                QuickLinksDataCRUDHelper.updateQuickLinkRedPointStateSync(mContext, siteId);
            }
        });
    }

    /**
     * Binds each site row and reads the outer mIsNightMode and isInEditMode at bind time, so
     * changing either needs a rebind to show.
     */
    public class ItemAdapter extends BaseQuickAdapter<ServerSite.Site, BaseViewHolder> {

        ItemAdapter(Context mContext, List<ServerSite.Site> data) {
            super(mContext, R.layout.item_quick_link_folder, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ServerSite.Site item) {
            helper.setText(R.id.tv_folder_item_title, item.name);
            helper.setTextColor(R.id.tv_folder_item_title, mIsNightMode ? getResources().getColor(R.color
                    .quicklink_panel_title_night) : getResources().getColor(R.color.quicklink_panel_title_normal));
            // The delete button shows only in edit mode and is registered as a child click, which
            // routes it to onItemChildClick.
            helper.setVisible(R.id.iv_delete, isInEditMode);
            helper.setImageResource(R.id.iv_delete, mIsNightMode ? R.drawable
                    .ic_btn_inline_delete_light_night : R.drawable.ic_btn_inline_delete_light);
            helper.setImageResource(R.id.iv_reddot, mIsNightMode ? R.drawable.red_dot_night : R.drawable.red_dot);
            helper.addOnClickListener(R.id.iv_delete);

            ImageView icon = (ImageView) helper.getView(R.id.iv_folder_item_icon);
            // At night the icon loses its background and is darkened with a dark gray multiply
            // filter; by day both are restored.
            if (mIsNightMode) {
                icon.setBackground(null);
                icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                icon.setBackgroundResource(R.drawable.bg_quick_link_view);
                icon.clearColorFilter();
            }

            // Loads the icon with 4 dp rounded corners, showing a placeholder until it arrives.
            ImageUtils.displayCornerImage(item.icon_url, (ImageView) helper.getView(R.id.iv_folder_item_icon), R
                    .drawable.adx_background, -1, (int) DisplayUtil.dp2px(4.0f));
            // The red dot shows only outside edit mode and only for sites still marked rec.
            helper.setVisible(R.id.iv_reddot, !isInEditMode && item.rec);
        }
    }
}
