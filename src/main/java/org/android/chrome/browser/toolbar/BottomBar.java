/*
 * Bottom toolbar view that inflates the bottom bar layout, wires the back, forward, tabs, home and
 * more buttons, and keeps their icons, enabled state and view ids in step with the current tab,
 * night mode, page loading and button items supplied by ToolBarButtonsProvider. The constructor
 * registers with the provider and for night mode changes. Loaded items are stored in mButtonsItem
 * and can turn slot 1 (back) and slot 2 (forward) into provider-backed buttons with their own
 * bitmaps. Each button's view id marks its current mode, and comparing against the action_cms_*
 * ids keeps impressions from being reported again while a button stays in that mode. The nested
 * drawables cross-fade two layers of the more button, per day or night mode, when info flow is
 * entered or left.
 */
package org.android.chrome.browser.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.os.BuildInfo;
import calvovia.common.util.Log;
import calvovia.common.util.LogUtil;
import calvovia.common.util.ViewUtils;
import calvovia.common2.provider.NotificationPrefs;
import calvovia.common2.transaction.Interface.INightModeChanged;
import calvovia.common2.transaction.runtime.ObserverManager;
import calvovia.common2.utils.DeviceUtils;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.omnibox.LocationBar;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.util.TwoModeDrawable;

public class BottomBar extends BaseToolBar implements ToolBarButtonsProvider.Listener {

  private static final String TAG = "BottomBar";

  private static final String LOGTAG = BottomBar.class.getName();

  private Drawable mBackground;

  private View mBottomBar;

  private ButtonDrawable mMoreDrawable;

  private View.OnLayoutChangeListener mOnLayoutChangeListener;

  private View mTabsBtn;

  private boolean mIsUnNormal = false;

  private boolean mIsInInfoFlow = false;

  /**
   * Drawable that blends two layers by one alpha: 0 draws only the first layer, 255 only the
   * second, and values in between draw both with complementary alphas, e.g. 64 draws the first at
   * 191 and the second at 64.
   */
  public static class TwoLayerDrawable extends TwoModeDrawable {

    /**
     * Starts at 0, so until set only the first layer is drawn.
     */
    private int mSecondLayerAlpha;

    public TwoLayerDrawable(Context context, int nightResourceFirstLayerId, int nightResourceSecondLayerId) {
      super(context, nightResourceFirstLayerId, nightResourceSecondLayerId);

    }

    /**
     * invalidateSelf asks the host view to redraw so the new blend shows up.
     */
    public void setSecondLayerAlpha(int alpha) {
      mSecondLayerAlpha = alpha;
      invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
      if (mSecondLayerAlpha != 255) {
        Drawable firstLayer = getFirstLevelDrawable();
        firstLayer.setAlpha(255 - mSecondLayerAlpha);
        firstLayer.draw(canvas);
      }
      if (mSecondLayerAlpha != 0) {
        Drawable secondLayer = getSecondLevelDrawable();
        secondLayer.setAlpha(mSecondLayerAlpha);
        secondLayer.draw(canvas);
      }
    }
  }

  /**
   * Holds two TwoLayerDrawables, one built from the default ids as the first level and one from
   * the night ids as the second level, and forwards the cross-fade alpha to whichever level is
   * selected.
   */
  public static class ButtonDrawable extends TwoModeDrawable {

    private int mNightReousceFirstLevelId;

    private int mNightResourceSecondLevelId;

    /**
     * Last alpha requested; kept so it can be reapplied to the other level after a mode switch.
     */
    private int mAlpha;

    /**
     * Private; instances come from create, which builds the first-level drawable from the default
     * ids.
     */
    private ButtonDrawable(Context context, TwoLayerDrawable drawable, int nightReousceFirstLevelId,
        int nightResourceSecondLevelId) {
      super(context, drawable);
      mNightReousceFirstLevelId = nightReousceFirstLevelId;
      mNightResourceSecondLevelId = nightResourceSecondLevelId;
    }

    /**
     * Only the drawable of the current level receives the alpha; level 0 is the one built from the
     * default ids.
     */
    public void setSecondLayerAlpha(int alpha) {
      mAlpha = alpha;
      if (getLevel() == 0) {
        ((TwoLayerDrawable) getFirstLevelDrawable()).setSecondLayerAlpha(alpha);
      } else {
        ((TwoLayerDrawable) getSecondLevelDrawable()).setSecondLayerAlpha(alpha);
      }
    }

    @Override
    public void updateNitghtMode(boolean isNightMode) {
      // The alpha is pushed again because the level chosen after the switch may not have received
      // it yet.
      super.updateNitghtMode(isNightMode);
      setSecondLayerAlpha(mAlpha);
    }

    @Override
    protected void createSecondLevelDrawable() {
      mSecondLevelDrawable = new TwoLayerDrawable(mContext, mNightReousceFirstLevelId,
          mNightResourceSecondLevelId);
    }

    /**
     * Pass the same id twice for a mode when both layers should show one image, as the more button
     * does.
     */
    public static ButtonDrawable create(Context context, int defaultReousceFirstLevelId,
        int defaultResourceSecondLevelId, int nightReousceFirstLevelId,
        int nightResourceSecondLevelId) {
      return new ButtonDrawable(context, new TwoLayerDrawable(context,
          defaultReousceFirstLevelId, defaultResourceSecondLevelId), nightReousceFirstLevelId,
          nightResourceSecondLevelId);
    }
  }

  /**
   * The listener is registered before init, so that any completion reported by init already
   * reaches this bar. The provider is reached through the application context each time.
   */
  public BottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    mIsLayoutRtl = ViewUtils.isLayoutRtl();
    ToolBarButtonsProvider.getInstance(getContext().getApplicationContext()).registerListener(this);
    ToolBarButtonsProvider.getInstance(getContext().getApplicationContext()).init();
    ObserverManager.register(INightModeChanged.class, this);
  }

  @Override
  public void onToolBarButtonsLoadComplete(ToolBarButtonsProvider.ToolBarButtonsItem buttonsItem) {
    // A null result is ignored and the previously stored item stays in use.
    if (buttonsItem == null) {
      return;
    }
    // Stored so updateButtonsState can look up the slot items later.
    mButtonsItem = buttonsItem;
    Log.i(LOGTAG, " item.size: " + buttonsItem.buttonItems.size() + "; ");
    setBackButton(getButtonItem(buttonsItem, 1));
    setForwardButton(getButtonItem(buttonsItem, 2));
  }

  /**
   * A usable item (non-null, buttonLinkType other than 1) sets the slot 1 effect flag and loads
   * day and night bitmaps at toolbar_bottom_btn_size; otherwise the flag is cleared and earlier
   * bitmaps stay cached. Without a current tab the button itself is not touched.
   */
  private void setBackButton(ToolBarButtonsProvider.ToolBarButtonItem item) {
    if (item != null && item.buttonLinkType != 1) {
      BrowserSettings.getInstance().setToolBarButtonHasEffect(true, 1);
      int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_bottom_btn_size);
      mBackDayIcon = ToolBarButtonsProvider.getInstance(getContext())
          .getBitmap(item.dayIcon, iconSize, iconSize);
      mBackNightIcon = ToolBarButtonsProvider.getInstance(getContext())
          .getBitmap(item.nightIcon, iconSize, iconSize);
    } else {
      BrowserSettings.getInstance().setToolBarButtonHasEffect(false, 1);
    }
    Tab tab = getCurrentTab();
    if (tab == null) {
      return;
    }
    if (isShowCMSButton(1)) {
      // Impressions are reported only on the switch into this mode; once the id is
      // action_cms_back, later calls skip the report.
      if (mBackLayout.getId() != R.id.action_cms_back) {
        reportAdButton("adplace_imp", item);
      }
      // The provider-backed button stays enabled whatever the tab history is.
      mBackLayout.setEnabled(true);
      mBackLayout.setId(R.id.action_cms_back);
      mBackLayout.setImageBitmap(mIsNightMode ? mBackNightIcon : mBackDayIcon);
      mBackLayout.setTipsVisibility(needShowNotifyFlag(1) ? View.VISIBLE : View.GONE);
    } else {
      // Back in normal mode, the id goes back to action_back and enabled follows the tab's back
      // history.
      mBackLayout.setId(R.id.action_back);
      mBackLayout.setEnabled(tab.canGoBack());
      mBackLayout.setTipsVisibility(View.GONE);
      mBackLayout.setImageResource(mIsNightMode ? R.drawable.action_backward_night : R.drawable.action_backward);
    }
  }

  /**
   * Same steps as setBackButton, for slot 2 and the action_cms_forward and action_forward ids.
   */
  private void setForwardButton(ToolBarButtonsProvider.ToolBarButtonItem item) {
    if (item != null && item.buttonLinkType != 1) {
      BrowserSettings.getInstance().setToolBarButtonHasEffect(true, 2);
      int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_bottom_btn_size);
      mForwardDayIcon = ToolBarButtonsProvider.getInstance(getContext())
          .getBitmap(item.dayIcon, iconSize, iconSize);
      mForwardNightIcon = ToolBarButtonsProvider.getInstance(getContext())
          .getBitmap(item.nightIcon, iconSize, iconSize);
    } else {
      BrowserSettings.getInstance().setToolBarButtonHasEffect(false, 2);
    }
    Tab tab = getCurrentTab();
    if (tab == null) {
      return;
    }
    if (isShowCMSButton(2)) {
      if (mForwardLayout.getId() != R.id.action_cms_forward) {
        reportAdButton("adplace_imp", item);
      }
      mForwardLayout.setEnabled(true);
      mForwardLayout.setId(R.id.action_cms_forward);
      mForwardLayout.setImageBitmap(mIsNightMode ? mForwardNightIcon : mForwardDayIcon);
      mForwardLayout.setTipsVisibility(needShowNotifyFlag(2) ? View.VISIBLE : View.GONE);
    } else {
      mForwardLayout.setId(R.id.action_forward);
      mForwardLayout.setEnabled(tab.canGoForward());
      mForwardLayout.setTipsVisibility(View.GONE);
      mForwardLayout.setImageResource(mIsNightMode ? R.drawable.action_forward_night : R.drawable.action_forward);
    }
  }

  @Override
  protected void initLayout(AttributeSet attrs) {
    LayoutInflater.from(getContext()).inflate(R.layout.bottom_bar, this);

    // Night mode is read first because every resource chosen below depends on it.
    mIsNightMode = BrowserSettings.getInstance().isNightModeEnabled();

    mBottomBar = findViewById(R.id.bottomBar);
    mBottomBar.setClickable(true);

    mBackLayout = (ToolBarItem) findViewById(R.id.action_back);
    mBackLayout.setOnClickListener(this);
    // Back and forward start disabled until a tab reports its history.
    mBackLayout.setEnabled(false);
    mBackLayout.setImageResource(mIsNightMode ? R.drawable.action_backward_night : R.drawable.action_backward);

    mForwardLayout = (ToolBarItem) findViewById(R.id.action_forward);
    mForwardLayout.setOnClickListener(this);
    mForwardLayout.setEnabled(false);
    mForwardLayout.setImageResource(mIsNightMode ? R.drawable.action_forward_night : R.drawable.action_forward);

    mTabs = (TextView) findViewById(R.id.action_tabs_tv);
    mTabsBtn = findViewById(R.id.action_tabs);
    mTabsBtn.setOnClickListener(this);
    mTabsBtn.setOnLongClickListener(this);
    mTabsBtn.setOnTouchListener(this);

    mHome = (ImageButton) findViewById(R.id.action_home);
    mHome.setOnClickListener(this);
    mHome.setOnLongClickListener(this);

    mMore = (ImageButton) findViewById(R.id.action_more);
    mMore.setOnClickListener(this);
    mMore.setOnLongClickListener(this);
    // The more button uses a ButtonDrawable so updateInfoFlowState can fade its layers; both
    // layers take the same image per mode.
    mMoreDrawable = ButtonDrawable.create(getContext(), R.drawable.action_more, R.drawable.action_more,
        R.drawable.action_more_night, R.drawable.action_more_night);
    mMore.setImageDrawable(mMoreDrawable);

    // Kept in a field so the layout listener below can resize it.
    mBackground = getResources().getDrawable(mIsNightMode ? R.drawable.bottom_bar_bg_night : R.drawable.bottom_bar_bg);
    setBackground(mBackground);

    mOnLayoutChangeListener = new View.OnLayoutChangeListener() {

      @Override
      public void onLayoutChange(View v, int left, int top, int right,
          int bottom, int oldLeft, int oldTop, int oldRight,
          int oldBottom) {
        // Bounds change only when the view moves or resizes, e.g. left 0, right 1080, top 1800,
        // bottom 1944 gives bounds 0, 0, 1080, 144.
        if (mBackground != null && (left != oldLeft || right != oldRight || top != oldTop
          || bottom != oldBottom)) {
          mBackground.setBounds(0, 0, right - left, bottom - top);
        }
      }
    };
    this.addOnLayoutChangeListener(mOnLayoutChangeListener);

    updateButtonsBackground();
    ((ButtonDrawable) mMore.getDrawable()).updateNitghtMode(mIsNightMode);
    // Called last, after the buttons and listeners above are set up.
    super.initLayout(attrs);
  }

  private ButtonDrawable mMoreRedDrawable;

  /**
   * Created on first use, since it is needed only once a menu notification is shown.
   */
  private ButtonDrawable getMoreRedDrawable() {
    if (mMoreRedDrawable == null) {
      mMoreRedDrawable = ButtonDrawable.create(getContext(), R.drawable.action_more_normal_red,
          R.drawable.action_more_normal_red, R.drawable.action_more_normal_red_night,
          R.drawable.action_more_normal_red_night);
    }
    return mMoreRedDrawable;
  }

  @Override
  public void updateMenuNotifyStatus(boolean showNotify) {
    // Repeated calls with the same flag return early, so the drawable is not swapped again.
    if (mShowNotify == showNotify) {
      return;
    }
    mShowNotify = showNotify;
    // The swapped-in drawable has not seen the current night mode or info flow state, so both are
    // applied right after it.
    mMore.setImageDrawable(mShowNotify ? getMoreRedDrawable() : mMoreDrawable);
    ((ButtonDrawable) mMore.getDrawable()).updateNitghtMode(mIsNightMode);
    ((ButtonDrawable) mMore.getDrawable()).setSecondLayerAlpha(mIsInInfoFlow ? 255 : 0);
    if (!showNotify) {
      // Clearing the notification also resets the menu_more cut-off time to 0.
      NotificationPrefs.setCutOffNotifyTime("menu_more", 0L);
    }
  }

  @Override
  public void updateNightMode(boolean isNightMode) {
    Tab tab = getCurrentTab();
    // With no current tab the call is dropped and mIsNightMode stays unchanged, so a later call
    // with the same value still applies.
    if (mIsNightMode == isNightMode || tab == null) {
      return;
    }
    mBackground.setBounds(0, 0, getWidth(), getHeight());
    mIsNightMode = isNightMode;
    mBackground = getResources().getDrawable(mIsNightMode ? R.drawable.bottom_bar_bg_night : R.drawable.bottom_bar_bg);
    setBackground(mBackground);
    // Swaps the back and forward icons, including the provider bitmaps, for the new mode.
    updateButtonsResource(tab);
    ((ButtonDrawable) mMore.getDrawable()).updateNitghtMode(isNightMode);
    updateButtonsBackground();
    // Flags the tab count as stale so onTabCountChanged redraws it in the new mode.
    mIsNeedUpdateTabCount = true;
    onTabCountChanged();
  }

  @Override
  public void onTabChanged(Tab tab) {
    // Updates for tabs other than the current one are ignored.
    if (tab == null || tab != getCurrentTab()) {
      return;
    }

    if (LogUtil.enable()) {
      LogUtil.v(LOGTAG, "update action bar");
    }

    if (isShowCMSButton(1)) {
      mBackLayout.setEnabled(true);
    } else {
      mBackLayout.setEnabled(tab.canGoBack());
    }

    // While loading, the forward button shows an enabled stop icon; once loading ends,
    // updateButtonsState recomputes both buttons.
    if (tab.isLoading()) {
      mForwardLayout.setEnabled(true);
      mForwardLayout.setImageResource(
          mIsNightMode ? R.drawable.action_stop_night : R.drawable.action_stop);
    } else {
      updateButtonsState(tab);
    }

    onTabCountChanged();

    updateInfoFlow(tab);
  }

  /**
   * Acts only on a change of state: entering info flow fades the more button fully to its second
   * layer (255), leaving it returns to the first (0).
   */
  public void updateInfoFlowState(boolean isInfoFlow) {
    if (!isInfoFlow) {
      if (mIsInInfoFlow) {
        mIsInInfoFlow = false;
        ((ButtonDrawable) mMore.getDrawable()).setSecondLayerAlpha(0);
      }
    } else {
      if (!mIsInInfoFlow) {
        mIsInInfoFlow = true;
        ((ButtonDrawable) mMore.getDrawable()).setSecondLayerAlpha(255);
      }
    }
  }

  @Override
  public void onTabCountChanged() {
    super.onTabCountChanged();
  }

  /**
   * Forward becomes an enabled stop button with the action_stop_loading id, and back is forced
   * into normal mode. Because both ids leave action_cms_*, the next updateButtonsState counts as a
   * fresh switch into provider mode and reports again.
   */
  @Override
  public void onProgressStarted() {
    mForwardLayout.setId(R.id.action_stop_loading);
    mForwardLayout.setOnClickListener(this);
    mForwardLayout.setEnabled(true);
    mForwardLayout.setImageResource(
        mIsNightMode ? R.drawable.action_stop_night : R.drawable.action_stop);
    mForwardLayout.setTipsVisibility(View.GONE);

    mBackLayout.setId(R.id.action_back);
    mBackLayout.setOnClickListener(this);
    mBackLayout.setEnabled(true);
    mBackLayout.setImageResource(
        mIsNightMode ? R.drawable.action_backward_night : R.drawable.action_backward);
    mBackLayout.setTipsVisibility(View.GONE);
  }

  @Override
  public void onProgressStopped() {
    // Without a tab, only the forward button is reset, to its disabled normal state.
    Tab tab = getCurrentTab();
    if (tab != null) {
      updateButtonsState(tab);
    } else {
      mForwardLayout.setImageResource(
          mIsNightMode ? R.drawable.action_forward_night : R.drawable.action_forward);
      mForwardLayout.setEnabled(false);
      mForwardLayout.setId(R.id.action_forward);
      mForwardLayout.setTipsVisibility(View.GONE);
    }
  }

  public void onCustomMenuStateChanged(boolean menuShown) {
    // The more button's selected state mirrors whether the custom menu is open.
    mMore.setSelected(menuShown);
  }

  @Override
  public void updateButtonsState(Tab tab) {
    if (tab == null) {
      return;
    }
    mBackLayout.setTipsVisibility(View.GONE);
    mForwardLayout.setTipsVisibility(View.GONE);

    if (isShowCMSButton(2)) {
      if (mForwardLayout.getId() != R.id.action_cms_forward) {
        reportAdButton("adplace_imp", getButtonItem(mButtonsItem, 2));
      }
      mForwardLayout.setId(R.id.action_cms_forward);
      mForwardLayout.setEnabled(true);
      if (needShowNotifyFlag(2)) {
        mForwardLayout.setTipsVisibility(View.VISIBLE);
      }
    } else {
      mForwardLayout.setId(R.id.action_forward);
      mForwardLayout.setEnabled(tab.canGoForward());
    }

    if (isShowCMSButton(1)) {
      if (mBackLayout.getId() != R.id.action_cms_back) {
        reportAdButton("adplace_imp", getButtonItem(mButtonsItem, 1));
      }
      mBackLayout.setId(R.id.action_cms_back);
      mBackLayout.setEnabled(true);
      if (needShowNotifyFlag(1)) {
        mBackLayout.setTipsVisibility(View.VISIBLE);
      }
    } else {
      mBackLayout.setId(R.id.action_back);
      mBackLayout.setEnabled(tab.canGoBack());
    }
    updateButtonsResource(tab);
  }

  /**
   * Changes only images and tips; ids and enabled state are left to the caller. Provider bitmaps
   * come from the last usable item loaded.
   */
  private void updateButtonsResource(Tab tab) {
    if (tab == null) {
      return;
    }
    mBackLayout.setTipsVisibility(View.GONE);
    mForwardLayout.setTipsVisibility(View.GONE);

    if (isShowCMSButton(2)) {
      mForwardLayout.setImageBitmap(mIsNightMode ? mForwardNightIcon : mForwardDayIcon);
      if (needShowNotifyFlag(2)) {
        mForwardLayout.setTipsVisibility(View.VISIBLE);
        mForwardLayout.setTipsResource(mIsNightMode ? R.drawable.ads_notify_flag_night : R.drawable.ads_notify_flag);
      }
    } else {
      mForwardLayout.setImageResource(mIsNightMode ? R.drawable.action_forward_night : R.drawable.action_forward);
    }

    // Refreshed here so a night mode change also reaches the tabs icon.
    updateTabsIcon();

    if (isShowCMSButton(1)) {
      if (needShowNotifyFlag(1)) {
        mBackLayout.setTipsVisibility(View.VISIBLE);
        mBackLayout.setTipsResource(mIsNightMode ? R.drawable.ads_notify_flag_night : R.drawable.ads_notify_flag);
      }
      mBackLayout.setImageBitmap(mIsNightMode ? mBackNightIcon : mBackDayIcon);
    } else {
      mBackLayout.setImageResource(mIsNightMode ? R.drawable.action_backward_night : R.drawable.action_backward);
    }
  }

  /**
   * Re-applies the current night mode to whichever drawable the more button holds.
   */
  public void updateBottomBarState(Tab tab, boolean updateTabsBtn) {
    ((ButtonDrawable) mMore.getDrawable()).updateNitghtMode(mIsNightMode);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The popup was placed against the old layout, so it is closed when the configuration changes.
    if (mAddBookshelfPopup != null && mAddBookshelfPopup.isShowing()) {
      mAddBookshelfPopup.dismiss();
    }
  }

  private PopupWindow mAddBookshelfPopup;

  /**
   * Shown at most once: it is skipped on tablets, on international builds, once it has been
   * recorded as shown, and in landscape.
   */
  public void showAddBookshelfPopup() {
    if (DeviceUtils.isTabletMode() || BuildInfo.IS_INTERNATIONAL_BUILD
        || NotificationPrefs.hasShownAddBookshelfPopup()) {
      return;
    }

    if (getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE) {
      return;
    }

    final TextView convertView = new TextView(getContext());
    convertView.setBackgroundResource(mIsNightMode ? R.drawable.add_bookshelf_popup_night : R.drawable.add_bookshelf_popup);

    convertView.setText(R.string.add_bookshelf_popup_text);
    convertView.setTextAppearance(getContext(), mIsNightMode ? R.style.AddBookShelfPopupNightTextStyle : R.style.AddBookShelfPopupTextStyle);

    mAddBookshelfPopup = new PopupWindow(convertView,
            getResources().getDimensionPixelSize(R.dimen.add_bookshelf_popup_width),
        ViewGroup.LayoutParams.WRAP_CONTENT);

    // Measured at the exact popup width with an unspecified height so the measured width can be
    // used to center it over the more button.
    convertView.measure(MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.add_bookshelf_popup_width),
        MeasureSpec.EXACTLY), 0);

    mAddBookshelfPopup.setTouchable(true);
    mAddBookshelfPopup.setFocusable(true);
    mAddBookshelfPopup.setOutsideTouchable(false);
    mAddBookshelfPopup.setBackgroundDrawable(new BitmapDrawable());
    mAddBookshelfPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

      @Override
      public void onDismiss() {
        // The popup counts as shown only once it is dismissed, not when it appears.
        NotificationPrefs.setShowAddBookshelfPopup(true);
      }

    });
    // Centers the popup horizontally over the more button, e.g. left 800, popup 400 wide, button
    // 120 wide gives x = 800 - (200 - 60) = 660; it sits the button's height above the bottom.
    mAddBookshelfPopup.showAtLocation(mMore, Gravity.BOTTOM | Gravity.LEFT, mMore.getLeft() - (convertView.getMeasuredWidth() / 2 - mMore.getWidth() / 2),
      mMore.getHeight());
    NotificationPrefs.setNotification("menu_more", true);
    NotificationPrefs.setNotification("novel", true);
    // 2 * 86400 * 1000 is 172,800,000 ms added to the current time; both menu_more and novel share
    // this cut-off.
    long cutoffTime = System.currentTimeMillis() + 2 * 86400 * 1000; // 2days
    NotificationPrefs.setCutOffNotifyTime("novel", cutoffTime);
    NotificationPrefs.setCutOffNotifyTime("menu_more", cutoffTime);
  }

  private void updateButtonsBackground() {
    // Ripple backgrounds are set only on API 21 and later; older versions keep the backgrounds
    // from the layout.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    if (mIsNightMode) {
      mBackLayout.setBackgroundResource(R.drawable.bottom_bar_ripple_night);
      mForwardLayout.setBackgroundResource(R.drawable.bottom_bar_ripple_night);
      mHome.setBackgroundResource(R.drawable.bottom_bar_ripple_night);
      mTabsBtn.setBackgroundResource(R.drawable.bottom_bar_ripple_night);
      mMore.setBackgroundResource(R.drawable.bottom_bar_ripple_night);
    } else {
      mBackLayout.setBackgroundResource(R.drawable.bottom_bar_ripple);
      mForwardLayout.setBackgroundResource(R.drawable.bottom_bar_ripple);
      mHome.setBackgroundResource(R.drawable.bottom_bar_ripple);
      mTabsBtn.setBackgroundResource(R.drawable.bottom_bar_ripple);
      mMore.setBackgroundResource(R.drawable.bottom_bar_ripple);
    }
  }

  @Override
  protected void updateBackgroundForTabsBtn() {
    updateTabsIcon();
  }

  private void updateTabsIcon() {
    // The tabs counter background follows incognito mode.
    mTabs.setBackgroundResource(
        mIsIncognitoMode ? R.drawable.top_bar_tabs_incognito_n : R.drawable.top_bar_tabs_n);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The provider instance is shared through the application context, so destroying it here
    // affects every user of that instance.
    ToolBarButtonsProvider.getInstance(getContext().getApplicationContext()).destroy();
    ToolBarButtonsProvider.getInstance(getContext().getApplicationContext()).unRegisterListener(this);
  }

  private void updateInfoFlow(Tab tab) {
    if (tab == null) {
      return;
    }
  }

  @Override
  public LocationBar getLocationBar() {
    return null;
  }
}
