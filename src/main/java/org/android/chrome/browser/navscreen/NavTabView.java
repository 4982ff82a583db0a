/*
 * Builds one navigation card: a FrameLayout holding a close button, a SnapView that draws the
 * tab's screenshot and an InfoBar that draws the tab's title. The constructor reads pixel sizes
 * from resources, inflates the three children, then update() pushes the tab's screenshot and title
 * into them. setLayoutMode moves the info bar and close button for pave, grid or landscape and
 * forwards the mode to both children; it returns at once when the mode matches the last one
 * applied, so the stored state is then left as it was. Closing is reported through
 * OnCloseClickedListener, in vertical pave only after a slide-and-fade animation.
 */
package org.android.chrome.browser.navscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.happy.browser.R;

import calvovia.common.util.ViewUtils;
import calvovia.common2.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.navscreen.NavScreen.LayoutMode;
import org.android.chrome.browser.navscreen.NavScreen.LayoutState;
import org.android.chrome.browser.tab.Tab;

/**
 * Chrome: Navigation card view
 */
public class NavTabView extends FrameLayout {

    /**
     * Milliseconds the slide-and-fade in dismissChild runs before the close is reported.
     */
    private static final int DISMISS_ANIMATION_DURATION = 300;
    /**
     * Created on the thread that builds the view; onConfigurationChanged posts its delayed
     * screenshot refresh here.
     */
    private Handler mHandler = new Handler();
    private Tab  mTab;
    /**
     * Recomputed from the tab in updateViews; setHighlight reads it to choose the incognito close
     * icon.
     */
    private boolean mIncognitoMode = false;
    private InfoBar mInfoBar;
    private SnapView mSnapshot;
    private ImageButton mCloseBtn;
    private OnCloseClickedListener mListener;
    /**
     * Info bar heights in pixels, one per layout mode and pave orientation, written into the info
     * bar's layout params by setLayoutMode.
     */
    private int mPaveItemBottomInfoHeight;
    private int mPaveItemBottomInfoHorizontalHeight;
    private int mGridItemBottomInfoHeight;
    private int mLandscapeItemBottomInfoHeight;
    /**
     * Close button margins in pixels, applied by setLayoutMode for horizontal pave and for
     * landscape.
     */
    private int mCloseBtnPaveMarginRight;
    private int mCloseBtnPaveMarginTop;
    private int mCloseBtnLandscapeMarginRight;
    /**
     * Last mode applied by setLayoutMode; null until the first call, so the first call always gets
     * past the early return. The close click handler and setHighlight also read it.
     */
    private NavScreen.LayoutMode mLayoutMode;
    private NavScreen.LayoutState mLayoutState;
    // Shadow allowance around the card view
    private int mTopShadow;
    private int mBottomShadow;
    private int mLeftShadow;
    private int mRightShadow;
    /**
     * Grayscale filter, built in the constructor by setting saturation to 0.
     */
    private ColorFilter mColorFilter;

    /**
     * Listener to handle Nav card's close clicked
     */
    public interface OnCloseClickedListener {
        /**
         * Receives the card to close; the card does not remove itself.
         */
        void onCloseNavTab(NavTabView view);
    }

    /**
     * Card without a tab: update() returns early, so the children stay empty until setTab is
     * called.
     */
    public NavTabView(Context context) {
        this(context, null);
    }

    public NavTabView(Context context, Tab tab) {
        super(context);

        // The tab is stored before initLayout because initLayout calls updateViews, which reads
        // mTab to decide incognito styling.
        mTab = tab;
        Resources resources = getResources();
        mPaveItemBottomInfoHeight = resources.getDimensionPixelSize(R.dimen.nav_tab_item_pave_mode_infobar_height);
        mPaveItemBottomInfoHorizontalHeight = resources.getDimensionPixelSize(
                R.dimen.nav_tab_item_pave_mode_infobar_height_horizontal);
        mGridItemBottomInfoHeight = resources.getDimensionPixelSize(R.dimen.nav_tab_item_grid_mode_infobar_height);
        mLandscapeItemBottomInfoHeight = resources.getDimensionPixelSize(
                R.dimen.nav_tab_item_landscape_mode_infobar_height);
        mCloseBtnPaveMarginRight = resources.getDimensionPixelSize(R.dimen.nav_tab_close_btn_pave_margin_right);
        mCloseBtnPaveMarginTop = resources.getDimensionPixelSize(R.dimen.nav_tab_close_btn_pave_margin_bottom);
        mCloseBtnLandscapeMarginRight = resources.getDimensionPixelSize(
                R.dimen.nav_tab_close_btn_landscape_margin_right);
        mTopShadow = resources.getDimensionPixelSize(R.dimen.nav_tab_view_bg_top_shadow);
        mBottomShadow = resources.getDimensionPixelSize(R.dimen.nav_tab_view_bg_bottom_shadow);
        mLeftShadow = resources.getDimensionPixelSize(R.dimen.nav_tab_view_bg_left_shadow);
        mRightShadow = resources.getDimensionPixelSize(R.dimen.nav_tab_view_bg_right_shadow);

        // Must run before update(), which writes to mSnapshot and mInfoBar, fields only set once
        // the layout is inflated.
        initLayout();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        mColorFilter = new ColorMatrixColorFilter(matrix);
        update();
    }

    public int getTopShadow() {
        return mTopShadow;
    }

    public int getBottomShadow() {
        return mBottomShadow;
    }

    public int getLeftShadow() {
        return mLeftShadow;
    }

    public int getRightShadow() {
        return mRightShadow;
    }

    /**
     * Inflate layout & init view controlls
     */
    private void initLayout() {
        // Inflating into this FrameLayout makes the close button, snapshot and info bar its
        // children, so the lookups below find them.
        inflate(getContext(), R.layout.miui_nav_tab_view, this);
        mCloseBtn = (ImageButton) findViewById(R.id.closeBtn);
        mSnapshot = (SnapView) findViewById(R.id.snap_view);
        mInfoBar = (InfoBar) findViewById(R.id.infoBar);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the close button does nothing.
                if (mListener != null) {
                    // In vertical pave the card animates out first; the button is disabled so a
                    // second tap cannot start another animation and report the same close twice.
                    // Every other mode and state reports the close at once.
                    if(mLayoutMode == LayoutMode.PORTRAIT_PAVE && mLayoutState == LayoutState.LAYOUT_STATE_VERTICAL) {
                        mCloseBtn.setEnabled(false);
                        dismissChild(NavTabView.this);
                    } else {
                        mListener.onCloseNavTab(NavTabView.this);
                    }
                }
            }
        });
        updateViews();
    }
    
	/**
	 * Moves the card right by its own width while fading it to transparent, both linear and played
	 * together over 300 ms; for a 600 px wide card, translationX goes from its current value to
	 * 600 and alpha to 0.
	 */
	private void dismissChild(final NavTabView view) {
		AnimatorSet animSet = new AnimatorSet();
		List<Animator> animators = new ArrayList<Animator>();
		ObjectAnimator transformAnim = ObjectAnimator.ofFloat(view,
				View.TRANSLATION_X, getWidth());
		if (transformAnim != null) {
			animators.add(transformAnim);
		}

		ObjectAnimator contentAnim = ObjectAnimator.ofFloat(view,
				View.ALPHA, 0.0f);
		if (contentAnim != null) {
			animators.add(contentAnim);
		}

		animSet.playTogether(animators);
		animSet.setDuration(DISMISS_ANIMATION_DURATION);
		animSet.setInterpolator(new LinearInterpolator());
		
		animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Turns back on the button disabled by the click handler, then hands the card to
                // mListener as it stands when the animation ends.
                mCloseBtn.setEnabled(true);
                mListener.onCloseNavTab(view);
            }
		});
		
		animSet.start();
	}

    /**
     * Set close click listener
     */
    public void setOnCloseClickedListener(OnCloseClickedListener listener) {
        mListener = listener;
    }

    /**
     * Copies the tab's screenshot to the snapshot view and its title to the info bar, then uses
     * the title as the accessibility description; without a tab nothing changes.
     */
    public void update() {
        if (mTab == null) {
            return;
        }
        mSnapshot.setCapture(mTab.getScreenshot());
        mInfoBar.setTab(mTab);
        // getTitle turns a null title into "", so the description is never null.
        setContentDescription(mInfoBar.getTitle());
    }

    /**
     * Clearing the tab only clears the snapshot; the info bar keeps the title and description it
     * last showed.
     */
    public void setTab(Tab tab) {
        mTab = tab;
        if (mTab == null) {
            mSnapshot.setCapture(null);
        } else {
            update();
        }
    }

    public Tab getTab() {
        return mTab;
    }

    /**
     * The incognito close icon is used only when the card is highlighted, incognito and not in
     * grid mode; in every other case the pave icon is set, which also replaces the small icon
     * setLayoutMode gives grid cards.
     */
    public void setHighlight(boolean hl) {
        if (hl && mIncognitoMode && mLayoutMode != LayoutMode.PORTRAIT_GRID) {
            mCloseBtn.setImageResource(R.drawable.nav_tab_close_incognito);
        } else {
            mCloseBtn.setImageResource(R.drawable.nav_tab_close_pave);
        }
        mInfoBar.setHighlight(hl);
    }

    /**
     * Update child views when night mode changed
     */
    public void updateViews() {
        // Night mode is read from the global settings on each call rather than cached.
        boolean isNightMode = BrowserSettings.getInstance().isNightModeEnabled();
        mIncognitoMode = mTab != null && mTab.isIncognito();
        mInfoBar.updateBackground(isNightMode, mIncognitoMode);
        mSnapshot.updateNightMode(isNightMode);
    }

    /**
     * The layout params objects are fetched and changed in place, so margins and gravity set for
     * an earlier mode stay unless the new mode overwrites them.
     */
    public void setLayoutMode(LayoutMode mode, LayoutState layoutState, boolean isMultiMode) {
        if (mLayoutMode == mode) {
            return;
        }

        LayoutParams lpInfoBar = (LayoutParams) mInfoBar.getLayoutParams();
        LayoutParams lpCloseBtn = (LayoutParams) mCloseBtn.getLayoutParams();
        if (mode == LayoutMode.PORTRAIT_PAVE) {
            lpInfoBar.gravity = Gravity.TOP;
            lpCloseBtn.gravity = Gravity.END | Gravity.TOP;
            // Vertical pave only changes the height; horizontal pave also sets the close button's
            // end and top margins.
            if(layoutState == LayoutState.LAYOUT_STATE_VERTICAL) {
                lpInfoBar.height = mPaveItemBottomInfoHeight;
                mCloseBtn.setImageResource(R.drawable.nav_tab_close_pave);
            } else if (layoutState == LayoutState.LAYOUT_STATE_HORIZONTAL) {
                lpInfoBar.height = mPaveItemBottomInfoHorizontalHeight;
                mCloseBtn.setImageResource(R.drawable.nav_tab_close_pave);
                lpCloseBtn.setMarginEnd(mCloseBtnPaveMarginRight);
                lpCloseBtn.topMargin = mCloseBtnPaveMarginTop;
            }
        } else if (mode == LayoutMode.PORTRAIT_GRID) {
            // Grid sets no gravity, so the info bar and close button keep the gravity left by the
            // previous mode.
            lpInfoBar.height = mGridItemBottomInfoHeight;
            mCloseBtn.setImageResource(R.drawable.nav_tab_close_normal_small);
        } else if (mode == LayoutMode.LANDSCAPE) {
            lpInfoBar.height = mLandscapeItemBottomInfoHeight;
            lpInfoBar.gravity = Gravity.BOTTOM;
            mCloseBtn.setImageResource(R.drawable.nav_tab_close_pave);
            lpCloseBtn.gravity = Gravity.END | Gravity.BOTTOM;
            lpCloseBtn.setMarginEnd(mCloseBtnLandscapeMarginRight);
            // Centers the close icon vertically inside the landscape info bar: with a 60 px bar
            // and a 36 px icon the bottom margin is (60 - 36) / 2 = 12 px.
            int height = getContext().getResources()
                    .getDrawable(R.drawable.nav_tab_close_pave).getMinimumHeight();
            lpCloseBtn.bottomMargin = (mLandscapeItemBottomInfoHeight - height) / 2;
        }
        // Setting the params again makes each child request a new layout with the edited values.
        mCloseBtn.setLayoutParams(lpCloseBtn);
        mInfoBar.setLayoutParams(lpInfoBar);
        // The info bar reloads its background here, because its drawable depends on the mode.
        mInfoBar.setLayoutMode(mode, isMultiMode);
        mSnapshot.setLayoutMode(mode);

        // Stored only after everything above is applied, so the early-return check compares
        // against a fully applied mode.
        mLayoutMode = mode;
        mLayoutState = layoutState;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On tablets, refresh the screenshot after a 300ms delay
        if (DeviceUtils.isTabletMode()) {
            // The runnable rides on a Message as its callback; the handler runs it when the
            // message is delivered, 300 ms later.
            Message msg = Message.obtain(mHandler, new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, since the tab may have been cleared during
                    // the delay; the fresh bitmap goes through setCapture, which copies it into a
                    // padded bitmap.
                    if (mTab != null && mSnapshot != null) {
                        Bitmap bitmap = mTab.forceUpdateScreenShot();
                        mSnapshot.setCapture(bitmap);
                    }
                }
            });
            msg.what = 1;
            mHandler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * The transform object animates this view's properties using the given duration and
     * interpolator.
     */
    public void updateViewPropertiesToTaskTransform(NavChildViewTransform toTransform,
            Interpolator interpolator, int duration) {
        toTransform.applyToTaskView(this, duration, interpolator);
    }

    public void updateViewScale(NavChildViewTransform toTransform) {
        toTransform.applyScaleToView(this);
    }

    /**
     * Info bar showing the tab title
     */
    public static class InfoBar extends FrameLayout {
        /**
         * One paint per bar, given size, typeface and color again at the start of each onDraw.
         */
        private final TextPaint PAINT = new TextPaint();
        private Tab mTab;
        /**
         * Null until setTab; while null, onDraw draws only the background.
         */
        private String mTitle;
        private boolean mIsNightMode;
        private Rect mBounds = new Rect();
        /**
         * Zero until setLayoutMode supplies a size for the mode.
         */
        private int mTitleTextSize;
        private int mTitleTextColor;
        private final Typeface mTitleTypeface;
        /**
         * Read once at construction; a later change of layout direction is not picked up.
         */
        private boolean mIsLayoutRtl;
        private boolean mIncognitoMode;
        private NavScreen.LayoutMode mLayoutMode;
        /**
         * Gap between the title and the view's start edge; in RTL it is measured from the right
         * edge.
         */
        private int mNavTabViewInfoBarTextLeftMargin;
        /**
         * Widest the title may be drawn; characters beyond it are cut off by breakText, with no
         * ellipsis.
         */
        private int mInfoBarTextMaxWidth;

        public InfoBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            PAINT.setAntiAlias(true);
            PAINT.setTextAlign(Paint.Align.LEFT);
            mTitleTypeface = Typeface.create("default", Typeface.BOLD);
            mIsLayoutRtl = ViewUtils.isLayoutRtl();
            Resources res = getResources();
            mNavTabViewInfoBarTextLeftMargin = res.getDimensionPixelSize(
                    R.dimen.nav_tab_info_bar_left_padding_pave);
            mInfoBarTextMaxWidth = res.getDimensionPixelSize(R.dimen.nav_tab_info_bar_text_max_width_pave);
            mTitleTextColor = res.getColor(R.color.info_bar_title_color);
        }

        public void setTab(Tab tab) {
            mTab = tab;
            // A null tab gives "" rather than null, so onDraw still runs its drawing path.
            mTitle = mTab == null ? "" : mTab.getTitle();
            invalidate();
        }

        public String getTitle() {
            return mTitle == null ? "" : mTitle;
        }

        /**
         * Chooses one of six drawables: incognito cards pick by pave or not and ignore night mode,
         * other cards pick by pave or not and by night mode. Grid shares the landscape drawables.
         */
        public void updateBackground(boolean isNightMode, boolean incognitoMode) {
            mIsNightMode = isNightMode;
            mIncognitoMode = incognitoMode;
            if (mIncognitoMode) {
                if (mLayoutMode == LayoutMode.PORTRAIT_PAVE) {
                    setBackgroundResource(R.drawable.bg_nav_tab_view_corners_incognito_portrait_pave);
                } else {
                    setBackgroundResource(R.drawable.bg_nav_tab_view_corners_incognito_landscape);
                }
            } else {
                if (mLayoutMode == LayoutMode.PORTRAIT_PAVE) {
                    setBackgroundResource(isNightMode
                            ? R.drawable.nav_tab_view_corners_pave_background_night
                            : R.drawable.nav_tab_view_corners_pave_background);
                } else {
                    setBackgroundResource(isNightMode
                            ? R.drawable.nav_tab_view_corners_landscape_background_night
                            : R.drawable.nav_tab_view_corners_landscape_background);
                }
            }
        }

        public void setHighlight(boolean hl) {
            boolean isNightMode = BrowserSettings.getInstance().isNightModeEnabled();
            // Incognito takes precedence over night mode; night mode is read from the global
            // settings, not from mIsNightMode.
            if (mIncognitoMode) {
                mTitleTextColor = getResources().getColor(hl
                    ? R.color.info_bar_title_highlight_color_incognito
                    : R.color.info_bar_title_color_incognito);
            } else if (isNightMode) {
                mTitleTextColor = getResources().getColor(hl
                    ? R.color.info_bar_title_highlight_color_night
                    : R.color.info_bar_title_color_night);
            } else {
                mTitleTextColor = getResources().getColor(hl
                    ? R.color.info_bar_title_highlight_color
                    : R.color.info_bar_title_color);
            }

            invalidate();
        }

        /**
         * Grid changes only the text size, keeping the margin and maximum width from the previous
         * mode or, before any mode, the pave values loaded in the constructor. Landscape in
         * multi-window mode uses its own maximum width.
         */
        public void setLayoutMode(LayoutMode mode, boolean isMultiMode) {
            mLayoutMode = mode;
            Resources res = getResources();
            if (mode == LayoutMode.PORTRAIT_PAVE) {
                mNavTabViewInfoBarTextLeftMargin = res.getDimensionPixelSize(
                        R.dimen.nav_tab_info_bar_left_padding_pave);
                mTitleTextSize = res.getDimensionPixelSize(R.dimen.nav_pave_mode_title_text_size);
                mInfoBarTextMaxWidth = res.getDimensionPixelSize(R.dimen.nav_tab_info_bar_text_max_width_pave);
            } else if (mode == LayoutMode.PORTRAIT_GRID) {
                mTitleTextSize = res.getDimensionPixelSize(R.dimen.nav_grid_mode_title_text_size);
            } else if (mode == LayoutMode.LANDSCAPE && isMultiMode) {
                mNavTabViewInfoBarTextLeftMargin = res.getDimensionPixelSize(
                        R.dimen.nav_tab_info_bar_left_padding_landscape);
                mTitleTextSize = res.getDimensionPixelSize(R.dimen.nav_landscape_mode_title_text_size);
                mInfoBarTextMaxWidth = res.getDimensionPixelSize(R.dimen.nav_tab_info_bar_text_max_width_landscape_inmulti);
            } else if (mode == LayoutMode.LANDSCAPE) {
                mNavTabViewInfoBarTextLeftMargin = res.getDimensionPixelSize(
                        R.dimen.nav_tab_info_bar_left_padding_landscape);
                mTitleTextSize = res.getDimensionPixelSize(R.dimen.nav_landscape_mode_title_text_size);
                mInfoBarTextMaxWidth = res.getDimensionPixelSize(R.dimen.nav_tab_info_bar_text_max_width_landscape);
            }
            updateBackground(mIsNightMode, mIncognitoMode);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mTitle == null) {
                return;
            }
            final int saveCount = canvas.save();
            PAINT.setTextSize(mTitleTextSize);
            PAINT.setTypeface(mTitleTypeface);
            // Counts how many leading characters fit in the maximum width: for a 40-character
            // title where 25 fit, it returns 25 and only those 25 are drawn.
            int baseLineNumber = PAINT.breakText(mTitle, true, mInfoBarTextMaxWidth, null);
            PAINT.setColor(mTitleTextColor);
            PAINT.getTextBounds(mTitle, 0, mTitle.length(), mBounds);
            // Centers the text box vertically: with a 60 px bar, top -30 and bottom 8, the
            // baseline is (60 + 30 - 8) / 2 = 41.
            Paint.FontMetricsInt metrics = PAINT.getFontMetricsInt();
            // Draw the title in the center
            int baseline = (getHeight() - metrics.top - metrics.bottom) / 2;
            if (mTitle != null && mTitle.length() >= baseLineNumber) {
                // In RTL the visible part is right-aligned by subtracting its measured width and
                // the margin from the view width: 400 - 150 - 20 places it at x = 230.
                if (mIsLayoutRtl) {
                    float titleNumberWidth = Layout.getDesiredWidth(mTitle.substring(0, baseLineNumber), PAINT);
                    canvas.drawText(mTitle, 0, baseLineNumber, getWidth() - (int) titleNumberWidth - mNavTabViewInfoBarTextLeftMargin, baseline, PAINT);
                } else {
                    canvas.drawText(mTitle, 0, baseLineNumber, mNavTabViewInfoBarTextLeftMargin, baseline, PAINT);
                }
                
            }
            // Undoes the save above.
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Draws the tab's screenshot scaled to the view's width, clipped to rounded corners in pave
     * and landscape and drawn square in grid.
     */
    public static class SnapView extends View {
        private static final int DEFAULT_PAINT_FLAGS =
                Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG;
        private final Paint PAINT = new Paint(DEFAULT_PAINT_FLAGS);
        private Bitmap mCapture;
        private BitmapShader mBitmapShader;
        private boolean mIsNightMode;
        private RectF mRectF;
        private Matrix mMatrix;
        /**
         * False until the first layout pass; configureBounds waits for it because the view's width
         * is 0 before then.
         */
        private boolean mHaveFrame = false;
        private ColorFilter mColorFilter;
        private NavScreen.LayoutMode mLayoutMode;
        private View.OnLayoutChangeListener mListener;

        public SnapView(Context context) {
            super(context);
            init(context);
        }

        public SnapView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        private void init(Context context) {
            mMatrix = new Matrix();
            PAINT.setAntiAlias(true);
            mLayoutMode = LayoutMode.PORTRAIT_PAVE;
            mListener =
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Runs after every layout pass, even one with unchanged bounds, so the
                        // scale follows the current width.
                        mHaveFrame = true;
                        configureBounds();
                    }
                };
            addOnLayoutChangeListener(mListener);
        }

        public void setLayoutMode(LayoutMode mode) {
            mLayoutMode = mode;
            invalidate();
        }

        public void updateNightMode(boolean isNightMode) {
            mIsNightMode = isNightMode;
        }

        /**
         * Returns a new bitmap 2 px taller than the input, filled with the night background color
         * or white, with the input drawn over it at the origin; a 1080x1920 screenshot becomes
         * 1080x1922 whose last two rows are background.
         */
        public Bitmap adjustBitmap(Bitmap bittmap) {
            Bitmap amendBitmap = Bitmap.createBitmap(bittmap.getWidth(), bittmap.getHeight() + 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(amendBitmap);
            Paint paint2 = new Paint();
            Rect r3 = new Rect(0, 0, bittmap.getWidth(), bittmap.getHeight() + 2);
            paint2.setAntiAlias(true);
            int bgColor;
            if (mIsNightMode) {
                bgColor = getContext().getResources().getColor(R.color.homepage_bg_color_night);
            } else {
                bgColor = Color.WHITE;
            }
            paint2.setColor(bgColor);
            canvas.drawRect(r3, paint2);

            Rect r4 = new Rect(0, 0, bittmap.getWidth(), bittmap.getHeight());
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(bittmap, r4, r4, paint2);
            return amendBitmap;
        }

        /**
         * A null capture keeps the old shader and bounds, but onDraw then draws nothing because
         * mCapture is null.
         */
        public void setCapture(Bitmap capture) {
            mCapture = capture;
            if (mCapture != null) {
                mCapture = adjustBitmap(mCapture);
                mBitmapShader = new BitmapShader(mCapture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
            configureBounds();
            invalidate();
        }

        /**
         * Scales by width only: a 1080 px wide screenshot in a 270 px view gives 0.25, and the
         * height is not fitted. Where the scaled bitmap is shorter than the view, the CLAMP shader
         * repeats its last row, which adjustBitmap filled with the background color.
         */
        private void configureBounds() {
            if (mCapture == null || !mHaveFrame) {
                return;
            }
            float scale = (float) getWidth() / mCapture.getWidth();
            mMatrix.setScale(scale, scale);
            mBitmapShader.setLocalMatrix(mMatrix);
            PAINT.setShader(mBitmapShader);
            // The rounded rectangle covers the whole view and is filled through the shader.
            mRectF = new RectF(0.0f, 0.0f, getWidth(), getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mCapture != null && !mCapture.isRecycled()) {
                // Pave and landscape fill a rounded rectangle with 12 px corner radii; grid draws
                // the bitmap with the same scale matrix and square corners.
                if (mLayoutMode == LayoutMode.PORTRAIT_PAVE || mLayoutMode == LayoutMode.LANDSCAPE) {
                    canvas.drawRoundRect(mRectF, 12.0f, 12.0f, PAINT);
                } else {
                    canvas.drawBitmap(mCapture, mMatrix, PAINT);
                }
            }
        }
    }
}
