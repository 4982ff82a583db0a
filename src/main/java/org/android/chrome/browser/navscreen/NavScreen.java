package org.android.chrome.browser.navscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.happy.browser.R;

import java.util.ArrayList;
import java.util.List;

import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.tabmodel.TabModel;

/**
 * Chrome:
 *      The tab overview's card view: one NavTabView per tab of the shown model, laid out as a
 *      list (pave) or a grid. The list runs down the screen in the vertical layout state and
 *      across it in the horizontal state and in landscape. Dragging along the list scrolls it,
 *      dragging a card across it closes the tab, a tap shows the tab and a long press offers
 *      to close all tabs.
 */
public class NavScreen extends FrameLayout implements NavTabView.OnCloseClickedListener {

    public enum LayoutMode {
        PORTRAIT_PAVE, PORTRAIT_GRID, LANDSCAPE, LANDSCAPE_GRID
    }

    public enum LayoutState {
        LAYOUT_STATE_HORIZONTAL, LAYOUT_STATE_VERTICAL
    }

    /**
     * Told of the screen's transitions and asked for the actions it hands on.
     */
    public interface TransitionListener {
        void startAppearing(LayoutMode mode, Tab tab);

        void endAppearing(LayoutMode mode, Tab tab);

        void startDisappearing(LayoutMode mode, Tab tab);

        void endDisappearing(LayoutMode mode, Tab tab);

        void startCloseAllTabs();

        void endCloseAllTabs();

        void onCloseNavTabView(NavTabView navTabView);

        void onStartDragNavTabView(NavTabView navTabView);

        void onEndDragNavTabView(NavTabView navTabView);

        void onScrollScreen(boolean isHeaderView);

        void showIncognitoLayout(boolean show);

        void updateIncogitoTime(String time);

        void onStartChangeTabModel(boolean isIncognito);

        void onEndChangeTabModel(boolean isIncognito);

        void closeAllTabs();

        int getIncognitoBottom();

        int getNavBottomBarHeight();

        void openNewTab();

        void showNavIncognitoMsg(boolean show);

        boolean isNavIncognitoMsgShow();
    }

    private static final int ANIMATION_DURATION = 250;
    // A card dragged across the list by more than this part of its size is closed.
    private static final float DISMISS_FRACTION = 0.3f;
    private static final float CLOSE_ALL_MODE_SCALE = 0.9f;

    private TransitionListener mListener;
    private TabModel mNormalModel;
    private TabModel mIncognitoModel;
    private TabModel mModel;
    private LayoutMode mLayoutMode = LayoutMode.PORTRAIT_PAVE;
    private LayoutState mLayoutState = LayoutState.LAYOUT_STATE_VERTICAL;
    private boolean mIsInMultiWindowMode;
    private final List<NavTabView> mCards = new ArrayList<NavTabView>();
    private final Interpolator mInterpolator = new DecelerateInterpolator();
    private final TextView mCloseAllButton;
    private final int mGap;
    private final int mTouchSlop;
    private boolean mInCloseAllTabsMode;
    private boolean mDisappearing;

    // Laid out by updateTransforms: card size, columns, and whether the list runs across.
    private int mCardWidth;
    private int mCardHeight;
    private boolean mHorizontal;
    private float mScroll;
    private float mMaxScroll;

    // Touch: where it went down, the scroll then, and the card being dragged.
    private float mDownX;
    private float mDownY;
    private float mDownScroll;
    private boolean mScrolling;
    private NavTabView mDownCard;
    private NavTabView mDragCard;
    private float mDragBase;

    public NavScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        NavViewConfig.getInstance(context);
        mGap = getResources().getDimensionPixelSize(R.dimen.nav_tab_card_gap);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mCloseAllButton = new TextView(context);
        mCloseAllButton.setText(R.string.nav_close_all_tabs);
        mCloseAllButton.setGravity(Gravity.CENTER);
        mCloseAllButton.setTextColor(0xFFFFFFFF);
        mCloseAllButton.setBackgroundColor(0xFFD93025);
        mCloseAllButton.setVisibility(GONE);
        mCloseAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreTabsBeforeLongClick();
                mListener.startCloseAllTabs();
                mListener.closeAllTabs();
                mListener.endCloseAllTabs();
            }
        });
        addView(mCloseAllButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelSize(R.dimen.nav_bottom_bar_height_portrait),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mCloseAllButton.setPadding(mGap * 2, 0, mGap * 2, 0);
    }

    public void setTransitionListener(TransitionListener listener) {
        mListener = listener;
    }

    public void setTabModel(TabModel normal, TabModel incognito, boolean incognitoSelected) {
        mNormalModel = normal;
        mIncognitoModel = incognito;
        mModel = incognitoSelected ? incognito : normal;
    }

    public LayoutMode getScreenMode() {
        return mLayoutMode;
    }

    /**
     * Shows the cards of the selected model, scrolled to the selected tab.
     */
    public void show(LayoutMode mode, LayoutState state) {
        mLayoutMode = mode;
        mLayoutState = state;
        mDisappearing = false;
        buildCards();
        updateTransforms(0);
        int index = mModel.index();
        if (index >= 0) {
            mScroll = clampScroll((index / getColumns())
                    * ((mHorizontal ? mCardWidth : mCardHeight) + mGap));
        }
        // The cards grow into place from a little smaller.
        NavChildViewTransform start = new NavChildViewTransform(0, 0, CLOSE_ALL_MODE_SCALE);
        for (NavTabView card : mCards) {
            card.updateViewScale(start);
        }
        updateTransforms(ANIMATION_DURATION);
        mListener.showIncognitoLayout(mModel.isIncognito() && mModel.getCount() == 0);

        final Tab tab = getSelectedTab();
        mListener.startAppearing(mode, tab);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.endAppearing(mLayoutMode, tab);
            }
        }, ANIMATION_DURATION);
    }

    /**
     * Fades the cards out and hands the selected tab on as the one to show.
     */
    public void dissappear() {
        if (mDisappearing) return;
        mDisappearing = true;
        final Tab tab = getSelectedTab();
        mListener.startDisappearing(mLayoutMode, tab);
        for (NavTabView card : mCards) {
            card.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.endDisappearing(mLayoutMode, tab);
            }
        }, ANIMATION_DURATION);
    }

    public void removeAllScreens() {
        for (NavTabView card : mCards) {
            removeView(card);
        }
        mCards.clear();
        mInCloseAllTabsMode = false;
        mCloseAllButton.setVisibility(GONE);
    }

    /**
     * A tab opened from the overview is shown at once.
     */
    public void addTab(Tab tab) {
        if (tab == null) return;
        mModel = tab.isIncognito() ? mIncognitoModel : mNormalModel;
        mListener.showIncognitoLayout(false);
        buildCards();
        updateTransforms(0);
        dissappear();
    }

    public void changeTabModel(boolean incognito) {
        mListener.onStartChangeTabModel(incognito);
        mModel = incognito ? mIncognitoModel : mNormalModel;
        mScroll = 0;
        buildCards();
        updateTransforms(0);
        mListener.showIncognitoLayout(incognito && mModel.getCount() == 0);
        mListener.onEndChangeTabModel(incognito);
    }

    /**
     * Switches between the list and the grid.
     */
    public void toggleLayoutMode() {
        switch (mLayoutMode) {
            case PORTRAIT_PAVE: mLayoutMode = LayoutMode.PORTRAIT_GRID; break;
            case PORTRAIT_GRID: mLayoutMode = LayoutMode.PORTRAIT_PAVE; break;
            case LANDSCAPE: mLayoutMode = LayoutMode.LANDSCAPE_GRID; break;
            default: mLayoutMode = LayoutMode.LANDSCAPE; break;
        }
        for (NavTabView card : mCards) {
            card.setLayoutMode(mLayoutMode, mLayoutState, mIsInMultiWindowMode);
        }
        mScroll = 0;
        updateTransforms(ANIMATION_DURATION);
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        mIsInMultiWindowMode = isInMultiWindowMode;
        updateTransforms(0);
    }

    public boolean isInCloseAllTabsMode() {
        return mInCloseAllTabsMode;
    }

    /**
     * Leaves the close-all mode a long press entered: the cards go back to their places.
     */
    public void restoreTabsBeforeLongClick() {
        mInCloseAllTabsMode = false;
        mCloseAllButton.setVisibility(GONE);
        updateTransforms(ANIMATION_DURATION);
    }

    private void enterCloseAllTabsMode() {
        mInCloseAllTabsMode = true;
        mCloseAllButton.setVisibility(VISIBLE);
        mCloseAllButton.bringToFront();
        updateTransforms(ANIMATION_DURATION);
    }

    @Override
    public void onCloseNavTab(NavTabView view) {
        if (!mCards.contains(view)) return;
        mListener.onCloseNavTabView(view);
        mCards.remove(view);
        removeView(view);
        mModel.closeTab(view.getTab());
        updateHighlight();
        updateTransforms(ANIMATION_DURATION);
        if (mModel.getCount() == 0) {
            // The last incognito tab leaves the empty incognito page; the last normal tab is
            // followed by a new one.
            if (mModel.isIncognito()) {
                mListener.showIncognitoLayout(true);
            } else {
                mListener.openNewTab();
            }
        }
    }

    private Tab getSelectedTab() {
        return mModel.getTabAt(mModel.index());
    }

    private void buildCards() {
        removeAllScreens();
        for (int i = 0; i < mModel.getCount(); i++) {
            final NavTabView card = new NavTabView(getContext(), mModel.getTabAt(i));
            card.setOnCloseClickedListener(this);
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInCloseAllTabsMode) {
                        restoreTabsBeforeLongClick();
                        return;
                    }
                    mModel.setIndex(mModel.indexOf(card.getTab()));
                    updateHighlight();
                    dissappear();
                }
            });
            card.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    enterCloseAllTabsMode();
                    return true;
                }
            });
            card.setLayoutMode(mLayoutMode, mLayoutState, mIsInMultiWindowMode);
            addView(card, new LayoutParams(0, 0, Gravity.TOP | Gravity.START));
            mCards.add(card);
        }
        updateHighlight();
    }

    private void updateHighlight() {
        Tab selected = getSelectedTab();
        for (NavTabView card : mCards) {
            card.setHighlight(card.getTab() == selected);
        }
    }

    private boolean isGrid() {
        return mLayoutMode == LayoutMode.PORTRAIT_GRID || mLayoutMode == LayoutMode.LANDSCAPE_GRID;
    }

    private int getColumns() {
        if (!isGrid()) return 1;
        return mLayoutMode == LayoutMode.LANDSCAPE_GRID ? 3 : 2;
    }

    private float clampScroll(float scroll) {
        return Math.max(0, Math.min(scroll, mMaxScroll));
    }

    /**
     * Sizes the cards for the layout mode and moves each to its place, less the scroll.
     */
    private void updateTransforms(int duration) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return;
        int top = Math.max((int) (height * NavViewConfig.sTaskStackTopPct),
                mListener.getIncognitoBottom());
        int left = (int) (width * NavViewConfig.sTaskStackLeftPct);
        int columns = getColumns();
        mHorizontal = !isGrid() && (mLayoutMode == LayoutMode.LANDSCAPE
                || mLayoutState == LayoutState.LAYOUT_STATE_HORIZONTAL);
        float length;
        if (isGrid()) {
            mCardWidth = (width - mGap * (columns + 1)) / columns;
            mCardHeight = Math.min(mCardWidth * height / width, (int) (height * 0.45f));
            int rows = (mCards.size() + columns - 1) / columns;
            length = top + rows * (mCardHeight + mGap);
        } else if (mHorizontal) {
            mCardHeight = height - 2 * top;
            mCardWidth = Math.min(mCardHeight * width / height, (int) (width * 0.7f));
            length = left + mCards.size() * (mCardWidth + mGap);
        } else {
            mCardWidth = width - 2 * left;
            mCardHeight = (int) (height * NavViewConfig.sTaskStackHeightPct);
            length = top + mCards.size() * (mCardHeight + mGap);
        }
        mMaxScroll = Math.max(0, length - (mHorizontal ? width : height));
        mScroll = clampScroll(mScroll);

        float scale = mInCloseAllTabsMode ? CLOSE_ALL_MODE_SCALE : 1f;
        for (int i = 0; i < mCards.size(); i++) {
            NavTabView card = mCards.get(i);
            LayoutParams lp = (LayoutParams) card.getLayoutParams();
            if (lp.width != mCardWidth || lp.height != mCardHeight) {
                lp.width = mCardWidth;
                lp.height = mCardHeight;
                card.setLayoutParams(lp);
            }
            float x;
            float y;
            if (isGrid()) {
                x = mGap + (i % columns) * (mCardWidth + mGap);
                y = top + (i / columns) * (mCardHeight + mGap) - mScroll;
            } else if (mHorizontal) {
                x = left + i * (mCardWidth + mGap) - mScroll;
                y = top;
            } else {
                x = left;
                y = top + i * (mCardHeight + mGap) - mScroll;
            }
            NavChildViewTransform transform = new NavChildViewTransform(x, y, scale);
            card.updateViewPropertiesToTaskTransform(transform, mInterpolator, duration);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransforms(0);
    }

    private NavTabView findCardAt(float x, float y) {
        for (int i = mCards.size() - 1; i >= 0; i--) {
            NavTabView card = mCards.get(i);
            float left = card.getLeft() + card.getTranslationX();
            float top = card.getTop() + card.getTranslationY();
            if (x >= left && x < left + card.getWidth() && y >= top && y < top + card.getHeight()) {
                return card;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScroll = mScroll;
                mScrolling = false;
                mDragCard = null;
                mDownCard = findCardAt(mDownX, mDownY);
                return false;
            case MotionEvent.ACTION_MOVE:
                float along = mHorizontal ? ev.getX() - mDownX : ev.getY() - mDownY;
                float across = mHorizontal ? ev.getY() - mDownY : ev.getX() - mDownX;
                if (Math.abs(along) > mTouchSlop && Math.abs(along) >= Math.abs(across)) {
                    mScrolling = true;
                    return true;
                }
                if (Math.abs(across) > mTouchSlop && mDownCard != null && !mInCloseAllTabsMode) {
                    mDragCard = mDownCard;
                    mDragBase = mHorizontal ? mDragCard.getTranslationY()
                            : mDragCard.getTranslationX();
                    mListener.onStartDragNavTabView(mDragCard);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float along = mHorizontal ? ev.getX() - mDownX : ev.getY() - mDownY;
        float across = mHorizontal ? ev.getY() - mDownY : ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScroll = mScroll;
                if (mInCloseAllTabsMode) {
                    restoreTabsBeforeLongClick();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling && mDragCard == null && Math.abs(along) > mTouchSlop
                        && Math.abs(along) >= Math.abs(across)) {
                    mScrolling = true;
                }
                if (mScrolling) {
                    mScroll = clampScroll(mDownScroll - along);
                    updateTransforms(0);
                    mListener.onScrollScreen(mScroll == 0);
                } else if (mDragCard != null) {
                    float size = mHorizontal ? mCardHeight : mCardWidth;
                    if (mHorizontal) {
                        mDragCard.setTranslationY(mDragBase + across);
                    } else {
                        mDragCard.setTranslationX(mDragBase + across);
                    }
                    mDragCard.setAlpha(Math.max(0.2f, 1f - Math.abs(across) / size));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragCard != null) {
                    NavTabView card = mDragCard;
                    mDragCard = null;
                    float size = mHorizontal ? mCardHeight : mCardWidth;
                    boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(across) > size * DISMISS_FRACTION;
                    mListener.onEndDragNavTabView(card);
                    if (dismiss) {
                        onCloseNavTab(card);
                    } else {
                        card.setAlpha(1f);
                        updateTransforms(ANIMATION_DURATION);
                    }
                }
                mScrolling = false;
                return true;
            default:
                return true;
        }
    }
}
