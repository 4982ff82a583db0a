/*
 * Base class for the browser's bottom toolbar. onClick sends button taps to the current tab's
 * navigation, the home page, the tab switcher listener, sharing, the menu handler or stop-loading,
 * and logs most of them through reportBottomBarClick. Configurable back and forward buttons are
 * looked up by type in mButtonsItem and gated by BrowserSettings flags and loaded day and night
 * icons. onTouch follows a long press on the tabs button with a VelocityTracker so that an upward
 * fling can close the tab. setProgress turns raw load progress into start and stop callbacks, and
 * ScaleDrawable draws a short pulse animation for an icon.
 */
package org.android.chrome.browser.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.util.FastClickUtils;
import calvovia.common.util.LogUtil;
import calvovia.common.util.ViewUtils;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.report.ReportConstants;
import calvovia.common2.transaction.Interface.INightModeChanged;
import calvovia.homepage.NewMiuiHome;

import java.util.HashMap;
import java.util.Map;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.share.BrowserShareController;
import org.android.chrome.browser.tab.Tab;
import org.android.content_public.browser.LoadUrlParams;

public abstract class BaseToolBar extends ToolbarLayout implements
        INightModeChanged, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private static final String LOGTAG = BaseToolBar.class.getName();

    protected TextView mTabs;
    protected ImageButton mBookmark;
    protected ImageButton mHome;
    protected ImageButton mQrCode;
    protected ImageButton mMore;
    public static final int DEFAULT_EVENT = 1;
    public static final int DEPLINK_EVENT = 2;
    public static final int WEBLINK_EVENT = 3;
    /**
     * Day and night icons for the configurable back and forward buttons; isShowCMSButton needs
     * both icons of a pair to be non-null before that button counts as shown.
     */
    public Bitmap mBackNightIcon;
    public Bitmap mBackDayIcon;
    public Bitmap mForwardNightIcon;
    public Bitmap mForwardDayIcon;
    protected int mTabCount;
    protected boolean mIsIncognitoMode;
    /**
     * True from the first progress value below PROGRESS_MAX until progress reaches it, so
     * setProgress fires onProgressStarted once per load rather than on every update.
     */
    private boolean mInLoad;
    /**
     * -1 means the height is not resolved yet; initLayout computes it only while the value is
     * still -1.
     */
    protected int mHeight = -1;
    protected boolean mIsLayoutRtl;
    protected boolean mShowNotify;
    protected boolean mIsNeedUpdateTabCount = false;
    protected ToolBarItem mBackLayout;
    protected ToolBarItem mForwardLayout;
    /** The popupWindow. */
    private PopupWindow mPopupWindow = null;
    /** The popview. */
    private View mPopView = null;
    /** The popBtn. */
    private Button mPopBtn = null;

    /**
     * Obtained lazily in onTouch, and only while mIsLongClickTabs is set; it is recycled and
     * cleared on ACTION_UP.
     */
    private VelocityTracker mVelocityTracker;

    private Rect mBackupPosition = null;

    private View.OnClickListener mTabSwitcherListener;
    private boolean mIsShowWindow = false;
    /**
     * Set when either screen coordinate of the last saved popup anchor is exactly 0.
     */
    private boolean isPositionXYZero = false;
    private boolean mIsLongClickTabs = false;
    private boolean mIsDeleteTab = false;
    /**
     * Y coordinate of the last ACTION_DOWN; ACTION_UP subtracts the up position from it to measure
     * how far the finger moved upward.
     */
    private float mTouchDownPos = 0;

    private static final int PROGRESS_MAX = 100;
    /**
     * Holds the configured toolbar buttons; the back and forward click paths for these buttons do
     * nothing while it is null.
     */
    public ToolBarButtonsProvider.ToolBarButtonsItem mButtonsItem;

    public BaseToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsLayoutRtl = ViewUtils.isLayoutRtl();
        // initLayout runs inside the constructor, so an override in a subclass runs before that
        // subclass's own constructor body.
        initLayout(attrs);
    }

    /**
     * Takes the height from layout_height in the XML attributes, for example 48dp at density 3
     * gives 144 px. If the attribute is missing or cannot be converted to a dimension, the height
     * falls back to the view's measured height.
     */
    protected void initLayout(AttributeSet layoutAttrs) {
        if (mHeight == -1) {
            final TypedArray a = getContext().obtainStyledAttributes(layoutAttrs,
                    new int[] { android.R.attr.layout_height });
            try {
                // Values that cannot be converted to a dimension make this call throw; the
                // exception is ignored, so mHeight stays -1 and the measured fallback below is
                // used.
                mHeight = a.getDimensionPixelSize(0, -1);
            } catch (UnsupportedOperationException e) {
            }
            a.recycle();

            // Fall back to the measured height when no fixed height is set
            if (mHeight < 0) {
                // Both specs are 0, which is MeasureSpec.UNSPECIFIED with size 0, so the view
                // reports its natural height without any parent constraint.
                measure(0, 0);
                mHeight = getMeasuredHeight();
            }
        }
    }

    public int getLayoutHeight() {
        return mHeight;
    }

    public void onTabChanged(Tab tab) {
        onTabCountChanged();
    }

    /**
     * Updates only the visible text; mTabCount is left unchanged, unlike in updateTabCountVisuals.
     */
    protected void preShowTabsCount(int tabCount) {
        if (mTabs != null) {
            mTabs.setText(Integer.toString(tabCount));
        }
    }

    @Override
    protected void updateTabCountVisuals(int numberOfTabs) {
        super.updateTabCountVisuals(numberOfTabs);
        mTabCount = numberOfTabs;
        // Unlike preShowTabsCount, this does not check mTabs for null.
        mTabs.setText(String.valueOf(mTabCount));
    }

    public void onTabCountChanged() {
        LogUtil.v(LOGTAG, "update tab count");
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open popup is dismissed rather than moved when the configuration changes.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void updateNightMode(boolean isNightMode) {
    }

    @Override
    public void updateButtonsState(Tab tab) {
    }

    @Override
    public void setOnTabSwitcherClickHandler(View.OnClickListener listener) {
        mTabSwitcherListener = listener;
    }

    @Override
    public void onClick(final View v) {
        // While the quick-link page is in edit mode, every toolbar tap is ignored, and the
        // find-on-page bar stays as it is.
        if (isQuickLinkPageInEditMode()) {
            return;
        }
        getCustomMenuHandler().hideFindOnPageBar();
        // The current tab is read once for the whole switch; most cases return early when it is
        // null, but share and stop-loading do not check it.
        Tab currentTab = getCurrentTab();
        switch (v.getId()) {
        case R.id.action_back:
            if (currentTab == null) return;
            mChromeActivity.hideGeoPermissionPromptIfNeed();
            if (currentTab.canGoBack()) {
                currentTab.goBack();
            } else {
                // When there is no back history the button is disabled, unless
                // setBackButtonDisable finds the configurable back button showing in its place.
                setBackButtonDisable();
            }
            reportBottomBarClick("click_b_back_event", false);
            break;
        case R.id.action_forward:
            if (currentTab == null) return;
            mChromeActivity.hideGeoPermissionPromptIfNeed();
            if (currentTab.canGoForward()) {
                currentTab.goForward();
            } else {
                mForwardLayout.setEnabled(false);
            }
            reportBottomBarClick("click_b_forward_event", false);
            break;
        case R.id.action_home:
            if (currentTab == null) return;
            invalidateRippleIfNeed(v);
            // On the home tab, the home pager goes back to its first page instead of loading the
            // home page URL again.
            if (currentTab.isHome()) {
                ((NewMiuiHome) mChromeActivity.getHomeView().getMiuiHome()).setCurrentItem(0);
            } else {
                currentTab.loadUrl(new LoadUrlParams(BrowserSettings.getInstance()
                        .getHomePage()));
            }
            reportBottomBarClick("click_b_home_event", false);
            break;
        case R.id.action_cms_back:
            updateButtonNotifiedStatus(BACK_BUTTON);
            if (mButtonsItem != null) {
                // Type 1 matches BACK_BUTTON; the forward case below asks for type 2,
                // FORWARD_BUTTON.
                clickCMSButton(getButtonItem(mButtonsItem, 1));
            }
            break;
        case R.id.action_cms_forward:
            updateButtonNotifiedStatus(FORWARD_BUTTON);
            if (mButtonsItem != null) {
                clickCMSButton(getButtonItem(mButtonsItem, 2));
            }
            break;
        case R.id.action_tabs:
            // This early return also skips the click report.
            if (currentTab == null || mTabSwitcherListener == null)
                return;
            invalidateRippleIfNeed(v);
            mTabSwitcherListener.onClick(v);
            reportBottomBarClick("click_b_new_tab_event", false);
            break;
        case R.id.action_share:
            BrowserShareController.shareCurrentPage(mChromeActivity, getCurrentTab(), null, null,
                    null, null, "tool_bar");
            break;
        case R.id.action_reader:
            enterReadingMode();
            break;
        case R.id.action_more:
            if (currentTab == null) return;
            updateMenuNotifyStatus(false);
            getCustomMenuHandler().onToolBarMenuBtnClicked();
            reportBottomBarClick("click_b_menu_event", false);
            break;
        case R.id.action_stop_loading:
            stopLoading();
            break;
        default:
            break;
        }
    }

    private boolean isQuickLinkPageInEditMode() {
        return mChromeActivity.getHomeView().getMiuiHome().isQuickLinkPageInEditMode();
    }

    /**
     * On Lollipop and later, when the view's background is a RippleDrawable, the view is redrawn
     * 600 ms after the tap; otherwise nothing happens.
     */
    private void invalidateRippleIfNeed(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& v.getBackground() instanceof RippleDrawable) {
            long duration = 600;
            v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					v.invalidate();
				}
			}, duration);
        }
    }

    /**
     * Taps within 1000 ms of the previous one are dropped. When the item's URL has the given
     * scheme and host, the search position is set to "adplace" before the click is passed to
     * reportAdButton. A null item does nothing.
     */
    private void clickCMSButton(ToolBarButtonsProvider.ToolBarButtonItem buttonItem) {
        if (buttonItem != null) {
            if (FastClickUtils.isFastClick(1000)) return;
            Uri searchUri = Uri.parse(buttonItem.url);
            if (TextUtils.equals("mibrowser", searchUri.getScheme())) {
                String host = searchUri.getHost();
                if (TextUtils.equals("quicksearch", host)) {
                    ReportConstants.setSearchPosition("adplace");
                }
            }
            reportAdButton("adplace_click", buttonItem);
        }
    }

    /**
     * A back tap, for example, produces event "buttom_bar_click" with tab_name
     * "click_b_back_event" and action "click"; every caller in this class passes false.
     */
    private void reportBottomBarClick(String clickName, boolean isLongClick) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("tab_name", clickName);
        eventParams.put("action", isLongClick ? "long_press" : "click");
        BrowserReportUtils.report("buttom_bar_click", eventParams);
    }

    private void onQrBtnClicked() {
    }

    public void updateMenuNotifyStatus(boolean show) {
    }

    public void enterReadingMode() {
    }

    protected void updateBackgroundForTabsBtn() {
    }

    /**
     * Has an effect only while the popup is showing: it dismisses the popup and shows it again
     * through showPopWindow(true).
     */
    protected void resetPopup() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            showPopWindow(true);
        }
    }

    /**
     * Stores the anchor's bounds in screen coordinates. An anchor at (0, 1800) that is 120 by 96
     * px sets isPositionXYZero and saves the rect (0, 1800, 120, 1896).
     */
    private void savePopupWindowPosition(View anchor, MotionEvent event) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (x == 0 || y == 0) {
            isPositionXYZero = true;
        } else {
            isPositionXYZero = false;
        }
        Rect newPosition = new Rect(x, y, x + anchor.getWidth(), y
                + anchor.getHeight());
        saveRect(newPosition);
    }

    /**
     * Saves the backup position.
     *
     * @param rect the rect
     */
    public void saveRect(Rect rect) {
        mBackupPosition = rect;
    }

    /**
     * Shows the pop window.
     *
     * @param downEventAction the down event action
     */
    public void showPopWindow(boolean downEventAction) {
    }

    /**
     * Sets the progress.
     *
     * @param progress the new progress
     */
    public void setProgress(int progress) {
        // For the sequence 10, 50, 100: at 10 mInLoad is set and onProgressStarted fires, 50
        // changes nothing, and 100 clears mInLoad and fires onProgressStopped. A value of 100 or
        // more fires the stop callback each time it arrives, even with no earlier start.
        if (progress >= PROGRESS_MAX) {
            mInLoad = false;
            onProgressStopped();
        } else if (!mInLoad) {
            mInLoad = true;
            onProgressStarted();
        }
    }

    @Override
    public void onProgressStopped() {
    }

    @Override
    public void onProgressStarted() {
    }

    /**
     * Stop loading.
     */
    protected void stopLoading() {
        if (getCurrentTab() != null) {
            getCurrentTab().stopLoading();
        }
    }

    /**
     * These values are both the buttonType values matched by getButtonItem and the keys passed to
     * the BrowserSettings toolbar-button flags.
     */
    public static final int BACK_BUTTON = 1;
    public static final int FORWARD_BUTTON = 2;

    /**
     * Clears the notify flag the first time the button is tapped after it was set, and hides that
     * button's tip badge. When the flag is already clear, nothing happens.
     */
    private void updateButtonNotifiedStatus(int type) {
        if (BrowserSettings.getInstance().getToolBarButtonNeedNotify(type)) {
            BrowserSettings.getInstance().setToolBarButtonNeedNotify(false, type);
            if (BACK_BUTTON == type) {
                mBackLayout.setTipsVisibility(View.GONE);
            } else if(FORWARD_BUTTON == type) {
                mForwardLayout.setTipsVisibility(View.GONE);
            }
        }
    }

    public void setBackButtonDisable() {
        // The back button stays enabled when it is the configurable back button and
        // isShowCMSButton says that button is showing.
        if (mBackLayout != null && mBackLayout.getId() == R.id.action_cms_back && isShowCMSButton(BACK_BUTTON)) {
            return;
        } else if(mBackLayout != null) {
            mBackLayout.setEnabled(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        if (mIsLongClickTabs) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
        }

        // Reset on every event, whatever its action.
        mIsDeleteTab = false;
        // The mask removes the pointer index bits, so the switch compares only the action type.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mTouchDownPos = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mIsShowWindow && mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.getContentView().dispatchTouchEvent(event);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsShowWindow && mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.getContentView().dispatchTouchEvent(event);
            }
            // The tracker exists only if mIsLongClickTabs was set during this gesture.
            if (mVelocityTracker != null) {
                // An upward fling after a long press on the tabs button closes the current tab
                ViewConfiguration configuration = ViewConfiguration.get(getContext());
                int pId = event.getPointerId(0);
                // Units of 1000 give velocity in pixels per second, capped at the platform's
                // maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, configuration.getScaledMaximumFlingVelocity());
                float yv = mVelocityTracker.getYVelocity(pId);
                float diffY = mTouchDownPos - event.getY();
                // With a down at y=1800 and an up at y=1650, diffY is 150, which is over 100, so a
                // fast enough upward fling closes the tab. A downward drag gives a negative diffY
                // and never does.
                if (Math.abs(yv) > configuration.getScaledMinimumFlingVelocity() && diffY > 100) {
                    closeCurrentTab();
                }
                // Recycling the tracker and clearing the long-press flag makes the next gesture
                // start without old velocity data.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mIsLongClickTabs = false;
            }
            break;
        default:
            break;
        }
        return false;
    }

    private void closeCurrentTab() {
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows when the finger is lifted.
        return true;
    }

    public void updateIncognitoMode(boolean isIncognito) {
        // Only a real change of mode updates the tabs button background.
        if (mIsIncognitoMode != isIncognito) {
            mIsIncognitoMode = isIncognito;
            updateBackgroundForTabsBtn();
        }
    }

    @Override
    protected void onTabOrModelChanged() {
        updateIncognitoMode(isIncognito());
    }

    /**
     * Pulses a bitmap from 1.0x to 1.5x and back to 1.0x over 450 ms, scaled around the bitmap's
     * center. The clock starts when the drawable is created, not when it is first drawn.
     * invalidateSelf keeps frames coming while the pulse runs; after it ends, draw stops asking
     * for more frames.
     */
    protected class ScaleDrawable extends BitmapDrawable {

        private long startTime;
        private int mCenterX;
        private int mCenterY;
        private final long duration = 450;
        private long currTime;
        private final float scaleValue = 0.5f;

        public ScaleDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
            startTime = System.currentTimeMillis();
            mCenterX = bitmap.getWidth() / 2;
            mCenterY = bitmap.getHeight() / 2;
        }

        @Override
        public void draw(Canvas canvas) {
            currTime = System.currentTimeMillis();
            float elapsedTime = (currTime - startTime);
            float scale = 1f;

            // Grow during the first half of the animation, shrink back during the second half
            if (elapsedTime <= (duration / 2) && elapsedTime >= 0f) {
                // At 100 ms the scale is 1 + 100 / 225 × 0.5 ≈ 1.22, rising to 1.5 at 225 ms.
                scale = 1.0f + (currTime - startTime) / (duration / 2f) * scaleValue;
                invalidateSelf();

                canvas.save();
                // Translating to the center, scaling, then translating back makes the scale grow
                // from the center instead of the top-left corner.
                canvas.translate(mCenterX, mCenterY);
                canvas.scale(scale, scale);
                canvas.translate(-mCenterX, -mCenterY);

                super.draw(canvas);
                canvas.restore();
            } else if (elapsedTime >= (duration / 2) && elapsedTime <= duration) {
                // At 300 ms the scale is 1.5 − 75 / 225 × 0.5 ≈ 1.33, and it returns to 1.0 at 450
                // ms.
                scale = (1f + scaleValue) - (currTime - startTime - (duration / 2))
                        / (duration / 2f) * scaleValue;
                invalidateSelf();

                canvas.save();
                canvas.translate(mCenterX, mCenterY);
                canvas.scale(scale, scale);
                canvas.translate(-mCenterX, -mCenterY);

                super.draw(canvas);
                canvas.restore();
            } else {
                // A negative elapsed time, for example after the system clock moves back, or any
                // time after 450 ms, draws the bitmap at normal size.
                super.draw(canvas);
            }
        }
    }

    public void reportAdButton(String eventName, ToolBarButtonsProvider.ToolBarButtonItem itemData) {
        if(itemData == null) return;
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("url", itemData.url);
        // buttonType 1 maps to "back" and any other value to "forward"; orientation 1 is
        // Configuration.ORIENTATION_PORTRAIT, which maps to "bottom".
        eventParams.put("position", itemData.buttonType == 1 ? "back" : "forward");
        eventParams.put("adplace_type", (1 == getResources().getConfiguration().orientation) ? "bottom" : "top");
        // The collected parameters are not reported
        if(TextUtils.equals(eventName, "adplace_imp")){
        } else if(TextUtils.equals(eventName, "adplace_click")) {
        }
    }

    /**
     * True only when the current tab is the home page, the settings flag for this button is on,
     * and both of its icons are loaded. Any type other than BACK_BUTTON or FORWARD_BUTTON gives
     * false.
     */
    public boolean isShowCMSButton(int type) {
        Tab tab = getCurrentTab();
        boolean isShow = false;
        if(type == BACK_BUTTON) {
            isShow = tab != null && tab.isHome() && BrowserSettings.getInstance().getToolBarButtonHasEffect(BACK_BUTTON) && mBackDayIcon != null && mBackNightIcon != null;
        } else if(type == FORWARD_BUTTON) {
            isShow = tab != null && tab.isHome() && BrowserSettings.getInstance().getToolBarButtonHasEffect(FORWARD_BUTTON) && mForwardDayIcon != null && mForwardNightIcon != null;
        }
        return isShow;
    }

    public boolean needShowNotifyFlag(int position){
        return BrowserSettings.getInstance().getToolBarButtonNeedNotify(position);
    }

    /**
     * Scans the list and returns the first item whose buttonType equals type, or null when nothing
     * matches or the container is null. The list itself is not checked for null.
     */
    public ToolBarButtonsProvider.ToolBarButtonItem getButtonItem(ToolBarButtonsProvider.ToolBarButtonsItem buttonItem, int type){
        ToolBarButtonsProvider.ToolBarButtonItem buttonItem1 = null;
        if(buttonItem == null) return null;
        for(ToolBarButtonsProvider.ToolBarButtonItem tmp:buttonItem.buttonItems){
            if(tmp.buttonType == type) {
                buttonItem1 = tmp;
                break;
            }
        }
        return buttonItem1;
    }
}
