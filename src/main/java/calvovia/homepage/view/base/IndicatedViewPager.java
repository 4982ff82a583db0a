/*
 * Stacks a full-size ViewPager with a bar pinned to the bottom that paints one dot per page and,
 * when DeviceUtils.isTablet() is true, a search icon that reports clicks to the
 * IndicatedViewPagerListener. The container registers itself as the pager's page-change listener,
 * forwards each callback to an optional outer listener and moves the highlighted dot on selection.
 * While a swipe is dragging or settling it paints a day or night background colour, which it
 * clears again on idle. Edit mode and the change-page flag are fields shared with the inner pager,
 * which refuses touches while either blocks paging and can decide interception from where a
 * gesture started relative to two registered views.
 */
package calvovia.homepage.view.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import calvovia.common.util.DisplayUtil;
import calvovia.common.util.ViewUtils;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;
import calvovia.common2.utils.DeviceUtils;
import calvovia.homepage.R;

@SuppressWarnings("unused")
public class IndicatedViewPager extends RelativeLayout implements
        ViewPager.OnPageChangeListener {
    private final static String TAG = "IndicatedViewPager";
    private InnerViewPager mViewPager;
    private IndicatorBar mIndicatorBar;
    /**
     * Outer listener receiving every page callback; onPageSelected calls it before moving the dot,
     * onPageScrollStateChanged after updating the background.
     */
    private OnPageChangeListener mListener;
    private IndicatedViewPagerListener mIndicatedViewPagerListener;

    /**
     * Read by both this container and the inner pager; while true the pager neither intercepts nor
     * handles touches and the bar is INVISIBLE, keeping its space.
     */
    private boolean mInEditMode = false;

    /**
     * Day and night colours used by updateBackground, chosen once in init from
     * DeviceUtils.isTabletMode() (divider colours) or otherwise the homepage background colours.
     */
    private int mHomeColor = 0;
    private int mHomeColorNight = 0;

    private boolean mIsClickEnabled = true;

    /**
     * Guards dispatchDraw so onFirstDrawn reaches the listener once per instance, after the first
     * completed draw.
     */
    private boolean mHasFirstDrawn = false;

    private boolean mIsNightMode;

    /**
     * When false the inner pager ignores all touches and the bar is GONE; changed only through
     * enableChangePage.
     */
    private boolean mEnableChangePage = true;

    public IndicatedViewPager(Context context) {
        super(context);
        init(context);
    }

    public IndicatedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndicatedViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The dot count is not read from the adapter; callers keep it in step through setItemCount.
     */
    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
    }

    public void setIndicatorBarBackground(Drawable drawable) {
        mIndicatorBar.setBackground(drawable);
    }

    public Drawable getIndicatorBarBackground() {
        return mIndicatorBar.getBackground();
    }

    /**
     * The bar starts with a count of 1 and draws no dots for 1 or fewer, so nothing appears until
     * this is set above 1.
     */
    public void setItemCount(int count) {
        mIndicatorBar.setCount(count);
    }

    public void setClickEnable(boolean enable) {
        mIsClickEnabled = enable;
    }

    /**
     * Swaps the dot and search drawables at once; the background colour follows on the next
     * updateBackground call, which reads mIsNightMode.
     */
    public void updateNightMode(boolean enabled) {
        mIsNightMode = enabled;
        mIndicatorBar.updateNightMode(mIsNightMode);
    }

    public void setInEditMode(boolean editMode) {
        mInEditMode = editMode;
        if (mInEditMode) {
            mIndicatorBar.setVisibility(View.INVISIBLE);
        } else {
            mIndicatorBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pager is added before the bar, so the bar is drawn over the pager's bottom edge.
     * updateNightMode runs last because it needs mIndicatorBar to exist.
     */
    private void init(Context context) {
        mViewPager = new InnerViewPager(context);
        mViewPager.addOnPageChangeListener(this);

        // A View without an id does not save its instance state, so the pager needs one to restore
        // its position.
        mViewPager.setId(R.id.view_pager_id);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mViewPager, params);

        int indicatorBarId = R.id.view_pager_bar_id;
        int indicatorBarHeight = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.indicator_bar_height);
        mIndicatorBar = new IndicatorBar(context);

        mIndicatorBar.setId(indicatorBarId);
        // Giving the ViewGroup any background, even a transparent one, makes it run onDraw, where
        // the dots are painted.
        mIndicatorBar.setBackgroundColor(Color.TRANSPARENT);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, indicatorBarHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mIndicatorBar, params);

        RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        barLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        barLayoutParams.bottomMargin = (int) DisplayUtil.dp2px(8.0f);
        mIsNightMode = BrowserProviderProxy.getInstance().isNightModeEnabled();

        Resources res = context.getResources();
        if (DeviceUtils.isTabletMode()) {
            mHomeColor = res.getColor(R.color.homepage_divider_bg_color);
            mHomeColorNight = res.getColor(R.color.homepage_divider_bg_color_night);
        } else {
            mHomeColor = res.getColor(R.color.homepage_bg_color);
            mHomeColorNight = res.getColor(R.color.homepage_bg_color_night);
        }

        updateNightMode(mIsNightMode);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setIndicatedViewPagerListener(IndicatedViewPagerListener listener) {
        if (mIndicatedViewPagerListener != listener) {
            mIndicatedViewPagerListener = listener;
        }
    }

    /**
     * Reached only from the search icon's click; does nothing while no listener is set.
     */
    private void startSearch() {
        if (mIndicatedViewPagerListener != null) {
            mIndicatedViewPagerListener.onIndicatedViewPagerSearchClick();
        }
    }

    /**
     * Jumps straight to the page without a scroll animation.
     */
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * A width change resyncs the highlighted dot with the pager's current page.
     */
    @Override
    protected
    void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && mIndicatorBar != null) {
            applyIndicatorPositon();
        }
    }

    @Override
    protected
    void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns 0 before the bar's first measure pass.
     */
    public int getIndicatorBarHeight() {
        return mIndicatorBar == null ? 0 : mIndicatorBar.getMeasuredHeight();
    }

    /**
     * With no adapter or an empty one the dot selection is left as it was.
     */
    private void applyIndicatorPositon() {
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int select = 0;
        if (count != 0) {
            select = mViewPager.getCurrentItem();
            mIndicatorBar.setSelect(select);
        }
    }

    @Override
    public
    void onPageSelected(int position) {
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
        mIndicatorBar.setSelect(position);
    }

    @Override
    public
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * On tablets the method returns at once and the background is never touched. On phones true
     * paints the colour for the current night mode and false removes the background entirely.
     */
    public void updateBackground(boolean visible) {
        if (DeviceUtils.isTablet()) {
            return;
        }
        if (visible) {
            setBackgroundColor(mIsNightMode ? mHomeColorNight : mHomeColor);
        } else {
            setBackground(null);
        }
    }

    /**
     * One swipe goes DRAGGING, then SETTLING, then IDLE: the colour is painted at the first two
     * and removed at IDLE, so it shows only while pages move.
     */
    @Override
    public
    void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING
                || state == ViewPager.SCROLL_STATE_SETTLING) {
            updateBackground(true);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            updateBackground(false);
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public void changeInfoFlowStatus(boolean show) {

    }

    /**
     * Setting the disallow flag on the pager also passes it up through this layout to its
     * ancestors, so in edit mode no parent takes the gesture; returning false leaves it to the
     * children.
     */
    @Override
    public
    boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInEditMode) {
            mViewPager.requestDisallowInterceptTouchEvent(true);
            return false;
        } else {
            mViewPager.requestDisallowInterceptTouchEvent(false);
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * ViewGroup whose only possible child is the search icon; the dots are not views but are
     * painted straight onto the canvas in onDraw.
     */
    private class IndicatorBar extends ViewGroup implements View.OnClickListener {

        /**
         * Evaluated once per bar; with false, search stays null and every search branch is
         * skipped.
         */
        private final boolean mShowSearchButton = DeviceUtils.isTablet();

        /**
         * Stay -1 until updateNightMode sets them, which the outer init does right after creating
         * the bar; the lazy getters load from these ids.
         */
        private int selectImageId = -1;
        private int unSelectImageId = -1;

        private int itemHeight = 0;
        private int itemWidth = 0;
        /**
         * Starts at 1, which draws nothing; selectPosition indexes dots from 0.
         */
        private int count = 1;
        private int selectPosition = 0;
        private Drawable selectBitmapDrawable = null;
        private Drawable unSelectBitmapDrawable = null;
        private ImageView search;
        /**
         * Inset of the search icon from the right edge, or from the left edge when the layout is
         * RTL.
         */
        private int paddingRight = 0;

        /**
         * Gap in raw pixels between neighbouring dots, not scaled for density.
         */
        private int padding = 20;

        public IndicatorBar(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            if (mShowSearchButton) {
                search = new ImageView(context);
                search.setOnClickListener(this);
                addView(search);
                paddingRight = context.getResources()
                        .getDimensionPixelSize(R.dimen.homepage_padding);
            }
        }

        public void setSearchIcon(int resId) {
            if (search != null) {
                search.setImageResource(resId);
            }
        }

        /**
         * Loads on first use and caches the drawable; updateNightMode replaces the cache when the
         * theme changes.
         */
        private Drawable getSelectDrawable() {
            if (selectBitmapDrawable == null) {
                selectBitmapDrawable = getContext().getResources().getDrawable(selectImageId);
            }
            return selectBitmapDrawable;
        }

        /**
         * Drawables are reloaded eagerly rather than cleared, so the lazy getters simply return
         * the new ones; postInvalidate schedules the redraw.
         */
        public void updateNightMode(boolean enabled) {
            if (enabled) {
                selectImageId = R.drawable.homepage_point_s_night;
                unSelectImageId = R.drawable.homepage_point_n_night;
            } else {
                selectImageId = R.drawable.homepage_point_s;
                unSelectImageId = R.drawable.homepage_point_n;
            }
            setSearchIcon(enabled ? R.drawable.homepage_indicate_bar_search_night
                    : R.drawable.homepage_indicate_bar_search);
            selectBitmapDrawable = getContext().getResources().getDrawable(selectImageId);
            unSelectBitmapDrawable = getContext().getResources().getDrawable(unSelectImageId);
            postInvalidate();
        }

        private Drawable getUnSelectDrawable() {
            if (unSelectBitmapDrawable == null) {
                unSelectBitmapDrawable = getContext().getResources().getDrawable(unSelectImageId);
            }
            return unSelectBitmapDrawable;
        }

        /**
         * An unchanged count causes no layout or redraw.
         */
        public void setCount(int count) {
            if (this.count != count) {
                this.count = count;
                requestLayout();
                postInvalidate();
            }
        }

        public void setSelect(int select) {
            if (this.selectPosition != select) {
                this.selectPosition = select;
                requestLayout();
                postInvalidate();
            }
        }

        /**
         * Falls back to the selected drawable's intrinsic width while itemWidth is not positive,
         * so both dot drawables are sized to the selected one.
         */
        private int getItemWidth() {
            return this.itemWidth > 0 ? this.itemWidth : getSelectDrawable().getIntrinsicWidth();

        }

        private int getItemHeight() {
            return this.itemHeight > 0 ? this.itemHeight : getSelectDrawable().getIntrinsicHeight();
        }

        /**
         * Takes the size from each spec whatever its mode; the search icon is measured with 0
         * specs, meaning UNSPECIFIED, so it gets its intrinsic size.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (search != null) {
                search.measure(0, 0);
            }
            setMeasuredDimension(width, height);
        }

        /**
         * The icon is centred vertically, for example bar height 48 and icon height 24 gives top
         * 12 and bottom 36.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (search != null) {
                int left = getWidth() - paddingRight;
                if (ViewUtils.isLayoutRtl()) {
                    search.layout(paddingRight, (getHeight() - search.getMeasuredHeight()) >> 1,
                            paddingRight + search.getMeasuredWidth(),
                            (getHeight() + search.getMeasuredHeight()) >> 1);
                } else {
                    search.layout(left - search.getMeasuredWidth(),
                            (getHeight() - search.getMeasuredHeight()) >> 1, left,
                            (getHeight() + search.getMeasuredHeight()) >> 1);
                }
            }
        }

        /**
         * Dots are centred as a row: with bar width 1080, dot width 20, count 3 and padding 20 the
         * row is 3*20+2*20=100 wide and starts at x=490. Each loop adds padding to x while left
         * adds i*width, placing the dots at 490, 530 and 570.
         */
        @Override
        protected
        void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (count <= 1) {
                return;
            }
            int width = (getItemWidth() * count + (count - 1) * padding);
            int x = (getWidth() - width) >> 1;
            int y = (getHeight() - getItemHeight()) >> 1;

            for (int i = 0; i < count; i++) {
                int left = getItemWidth() * i;
                Drawable drawable = getDrawableByIndex(i);
                // save and restore undo each translate, so each dot's offset starts fresh from the
                // canvas origin.
                canvas.save();
                canvas.translate(x, y);
                drawable.setBounds(left, 0, getItemWidth() + left, getItemHeight());
                drawable.draw(canvas);
                canvas.restore();
                x += padding;
            }
        }

        /**
         * Only the dot at selectPosition gets the selected drawable; a position outside 0..count-1
         * leaves every dot unselected.
         */
        private Drawable getDrawableByIndex(int index) {
            if (index == selectPosition) {
                return getSelectDrawable();
            } else {
                return getUnSelectDrawable();
            }
        }

        @Override
        public void onClick(View v) {
            if (v == search) {
                startSearch();
            }
        }
    }

    /**
     * Area checks are off by default; while off, the registered areas are ignored and ViewPager
     * decides interception alone.
     */
    public void setNeedCheckArea(boolean enable) {
        mViewPager.mNeedCheckArea = enable;
    }

    public void setEnableChangePageArea(View view) {
        mViewPager.setEnableChangePageArea(view);
    }

    public void setDisableChangePageArea(View view) {
        mViewPager.setDisableChangePageArea(view);
    }

    /**
     * ViewPager that refuses touches in edit mode or while paging is disabled and can force its
     * interception decision from where the gesture began.
     */
    private class InnerViewPager extends ViewPager {

        /**
         * Raw screen coordinates of the last down event, matching the screen coordinates used by
         * isTouchPointInView.
         */
        float mDownPosX;
        float mDownPosY;
        private float mTouchSlop;

        /**
         * Null means no decision, so ViewPager decides; true or false is returned as the intercept
         * result once a move turns horizontal.
         */
        private Boolean mIsEnableChangePageInArea;
        private View mEnableChangePageArea;
        private View mDisableChangePageArea;
        private boolean mNeedCheckArea;

        public InnerViewPager(Context context) {
            super(context);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
        }

        public InnerViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();

        }

        /**
         * On down, a touch in the disable area sets false and one in the enable area sets true;
         * the enable check runs second, so a point in both views ends as true. A move counts as
         * horizontal when deltaX passes the touch slop and is more than twice deltaY: with slop
         * 16, dx 40 and dy 15 returns the decision, while dy 25 falls through to ViewPager.
         */
        @Override
        public
        boolean onInterceptTouchEvent(MotionEvent ev) {
            if (mInEditMode || !mEnableChangePage) {
                return false;
            } else {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mIsEnableChangePageInArea = null;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mIsEnableChangePageInArea = null;
                        if (mNeedCheckArea) {
                            mDownPosX = ev.getRawX();
                            mDownPosY = ev.getRawY();
                            if (mDisableChangePageArea != null
                                    && isTouchPointInView(mDisableChangePageArea,
                                            (int) mDownPosX, (int) mDownPosY)) {
                                mIsEnableChangePageInArea = false;
                            }
                            if (mEnableChangePageArea != null
                                    && isTouchPointInView(mEnableChangePageArea,
                                            (int) mDownPosX, (int) mDownPosY)) {
                                mIsEnableChangePageInArea = true;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        // Returning here with null is avoided, since null cannot be unboxed into
                        // the boolean result.
                        if (mIsEnableChangePageInArea == null || !mNeedCheckArea) {
                            break;
                        }
                        float absDeltaX = Math.abs(ev.getRawX() - mDownPosX);
                        float absDeltaY = Math.abs(ev.getRawY() - mDownPosY);

                        if ((absDeltaX > mTouchSlop) && (absDeltaX * 0.5f > absDeltaY)) {
                            return mIsEnableChangePageInArea;
                        }
                    }
                    default:
                        break;
                }
                // An IllegalArgumentException from ViewPager's own handling is printed and the
                // event reported as not intercepted.
                try {
                    return super.onInterceptTouchEvent(ev);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        @Override
        public
        boolean onTouchEvent(MotionEvent ev) {
            // In edit mode, or with paging disabled, the pager consumes nothing and does not scroll.
            if (mInEditMode || !mEnableChangePage) {
                return false;
            } else {
                try {
                    return super.onTouchEvent(ev);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        /**
         * Compares the point against the view's screen rectangle built from its measured size,
         * with all four edges inclusive.
         */
        private boolean isTouchPointInView(View view, int x, int y) {
            if (view == null) {
                return false;
            }
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();

            return y >= top && y <= bottom && x >= left && x <= right;
        }

        public void setEnableChangePageArea(View view) {
            mEnableChangePageArea = view;
        }

        public void setDisableChangePageArea(View view) {
            mDisableChangePageArea = view;
        }
    }

    @Override
    protected
    void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both children are laid out again after attach, in a pass asked for up to the window.
        mViewPager.requestLayout();
        mIndicatorBar.requestLayout();
    }

    /**
     * Runs after the children have drawn, so the listener hears of the first frame only once it
     * includes the pages.
     */
    @Override
    protected
    void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mHasFirstDrawn) {
            mHasFirstDrawn = true;
            if (mIndicatedViewPagerListener != null) {
                mIndicatedViewPagerListener.onFirstDrawn();
            }
        }
    }

    public void showIntoInfoFlowGuide(boolean visible) {

    }

    /**
     * GONE removes the bar from layout, unlike the INVISIBLE used in edit mode; the flag also
     * makes the inner pager ignore touches.
     */
    public void enableChangePage(boolean enable) {
        if (enable != mEnableChangePage) {
            mEnableChangePage = enable;
            mIndicatorBar.setVisibility(mEnableChangePage ? VISIBLE : GONE);
        }
    }

    /**
     * Callbacks to the host: a tap on the bar's search icon, and the first completed draw of this
     * view.
     */
    public interface IndicatedViewPagerListener {
        void onIndicatedViewPagerSearchClick();

        void onFirstDrawn();
    }
}
