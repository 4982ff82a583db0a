/*
 * Top browser toolbar view whose back and forward buttons can be replaced by configurable "CMS"
 * buttons loaded by ToolBarButtonsProvider. The constructor registers for provider load results
 * and night-mode changes; a load result stores the button item and decodes its icons, and tab,
 * progress and night-mode callbacks then redraw the back, forward and home buttons. Those three
 * buttons live in a separate navigation view that setNavPart attaches, and the update methods
 * dereference them. Each button's view id doubles as its state: it picks the click action and
 * tells whether a CMS impression was already reported.
 */
package org.android.chrome.browser.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.util.Log;
import calvovia.common.util.LogUtil;
import calvovia.common2.transaction.Interface.INightModeChanged;
import calvovia.common2.transaction.runtime.ObserverManager;
import calvovia.common2.utils.DeviceUtils;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.omnibox.LocationBar;
import org.android.chrome.browser.tab.Tab;

public class TopBar extends BaseToolBar implements ToolBarButtonsProvider.Listener {
    private static final String LOGTAG = "org.android.chrome.browser.toolbar.TopBar";

    private View mNavPart;

    /**
     * Basic constructor for the ToolBar.
     * @param context The Context in which this View object is created.
     * @param attrs The AttributeSet that was specified with this View.
     */
    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registration comes before init, so a load result reported during init can reach this
        // listener.
        ToolBarButtonsProvider.getInstance(context.getApplicationContext()).registerListener(this);
        ToolBarButtonsProvider.getInstance(context.getApplicationContext()).init();
        ObserverManager.register(INightModeChanged.class, this);
    }

    @Override
    public void onToolBarButtonsLoadComplete(ToolBarButtonsProvider.ToolBarButtonsItem item) {
        // A null item leaves the previous mButtonsItem and icons in place.
        if (item == null) {
            return;
        }
        // Kept so updateForwardButton can later fetch the same slot items for impression reports.
        mButtonsItem = item;
        Log.i(LOGTAG, " item.size: " + item.buttonItems.size() + "; ");
        // Slot 1 is back and slot 2 is forward; the same numbers key setToolBarButtonHasEffect,
        // isShowCMSButton and needShowNotifyFlag.
        setBackButton(getButtonItem(item, 1));
        setForwardButton(getButtonItem(item, 2));
    }

    private void setBackButton(ToolBarButtonsProvider.ToolBarButtonItem backButton) {
        // A missing item or link type 1 records the slot as having no effect and keeps the old
        // bitmaps; otherwise day and night icons are decoded as squares of toolbar_top_btn_size.
        if (backButton == null || backButton.buttonLinkType == 1) {
            BrowserSettings.getInstance().setToolBarButtonHasEffect(false, 1);
        } else {
            BrowserSettings.getInstance().setToolBarButtonHasEffect(true, 1);
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_top_btn_size);
            mBackDayIcon = ToolBarButtonsProvider.getInstance(getContext()).getBitmap(backButton.horizontalDayIcon, size, size);
            mBackNightIcon = ToolBarButtonsProvider.getInstance(getContext()).getBitmap(backButton.horizontalNightIcon, size, size);
        }
        // Without a current tab only the settings and bitmaps change; the view keeps its state
        // until a later tab update.
        Tab tab = getCurrentTab();
        if (tab == null)  return;

        if (isShowCMSButton(1)) {
            // Report an impression only when the button first switches to its CMS form
            if (mBackLayout.getId() != R.id.action_cms_back) {
                // Comparing the id before it is set to action_cms_back means repeated calls in CMS
                // form report only once.
                reportAdButton("adplace_imp", backButton);
            }
            // In CMS form the button is enabled whatever the history, and the tips dot follows
            // needShowNotifyFlag.
            mBackLayout.setEnabled(true);
            mBackLayout.setId(R.id.action_cms_back);
            mBackLayout.setImageBitmap(mIsNightMode ? mBackNightIcon : mBackDayIcon);
            mBackLayout.setTipsVisibility(needShowNotifyFlag(1) ?
                    View.VISIBLE : View.GONE);
        } else {
            // Restoring the plain id makes clicks act as normal back again, enabled only if the
            // tab can go back.
            mBackLayout.setId(R.id.action_back);
            mBackLayout.setEnabled(tab.canGoBack());
            mBackLayout.setTipsVisibility(View.GONE);
            mBackLayout.setImageResource(R.drawable.top_bar_back);
        }
    }

    private void setForwardButton(ToolBarButtonsProvider.ToolBarButtonItem forwardButton) {
        // Same flow as setBackButton, for slot 2 and the forward button.
        if (forwardButton == null || forwardButton.buttonLinkType == 1) {
            BrowserSettings.getInstance().setToolBarButtonHasEffect(false, 2);
        } else {
            BrowserSettings.getInstance().setToolBarButtonHasEffect(true, 2);
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_top_btn_size);
            mForwardDayIcon = ToolBarButtonsProvider.getInstance(getContext()).getBitmap(forwardButton.horizontalDayIcon, size, size);
            mForwardNightIcon = ToolBarButtonsProvider.getInstance(getContext()).getBitmap(forwardButton.horizontalNightIcon, size, size);
        }
        Tab tab = getCurrentTab();
        if (tab == null)  return;
        if (isShowCMSButton(2)) {
            // Report an impression only when the button first switches to its CMS form
            if (mForwardLayout.getId() != R.id.action_cms_forward) {
                reportAdButton("adplace_imp", forwardButton);
            }
            mForwardLayout.setEnabled(true);
            mForwardLayout.setId(R.id.action_cms_forward);
            mForwardLayout.setImageBitmap(mIsNightMode ? mForwardNightIcon : mForwardDayIcon);
            mForwardLayout.setTipsVisibility(needShowNotifyFlag(2) ?
                    View.VISIBLE : View.GONE);
        } else {
            mForwardLayout.setId(R.id.action_forward);
            mForwardLayout.setEnabled(tab.canGoForward());
            mForwardLayout.setTipsVisibility(View.GONE);
            mForwardLayout.setImageResource(R.drawable.top_bar_forward);
        }
    }

    @Override
    protected void initLayout(AttributeSet attrs) {
        // The layout holds tabs, QR code, bookmark and menu; back, forward and home come later
        // through setNavPart.
        LayoutInflater.from(getContext()).inflate(R.layout.top_bar, this);
        mTabs = (TextView) findViewById(R.id.action_tabs);
        mTabs.setOnClickListener(this);
        mTabs.setOnLongClickListener(this);
        mTabs.setOnTouchListener(this);

        mQrCode = (ImageButton) findViewById(R.id.action_qr_code);
        mQrCode.setOnClickListener(this);
        // INVISIBLE keeps the QR button's space on phones; tablet mode removes it and the tabs
        // button entirely and shows bookmark instead.
        mQrCode.setVisibility(View.INVISIBLE);

        if (DeviceUtils.isTabletMode()) {
            mBookmark = (ImageButton) findViewById(R.id.action_bookmark);
            mBookmark.setOnClickListener(this);
            mQrCode.setVisibility(View.GONE);
            mTabs.setVisibility(View.GONE);
            mBookmark.setVisibility(View.VISIBLE);
        }

        mMore = (ImageButton) findViewById(R.id.action_more);
        mMore.setOnClickListener(this);
        setId(R.id.top_bar);
        super.initLayout(attrs);
    }

    @Override
    public void onTabCountChanged() {
        super.onTabCountChanged();
    }

    @Override
    public void updateNightMode(boolean night) {
        // Avoid unnecessary updates
        if (mIsNightMode == night) {
            // Skips redrawing when the mode is unchanged.
            return;
        }
        mIsNightMode = night;
        updateDrawables();

        // The flag is set before onTabCountChanged so the tab-count refresh runs after the mode
        // switch.
        mIsNeedUpdateTabCount = true;
        onTabCountChanged();
    }

    @Override
    public void onTabChanged(Tab tab) {
        // Updates from a tab other than the current one are ignored.
        if (tab == null || tab != getCurrentTab()) return;
        LogUtil.v(LOGTAG, "update action bar");
        updateButtonsState(tab);
        onTabCountChanged();
    }

    private void updateForwardButton(Tab tab) {
        // With no tab only the forward button is reset; back is left as it is.
        if (tab == null) {
            updateForwardButtonNormal();
            return;
        }
        // Both tips dots are cleared first, so below they are turned back on only when a CMS
        // button's notify flag asks for it.
        mBackLayout.setTipsVisibility(View.GONE);
        mForwardLayout.setTipsVisibility(View.GONE);
        if (isShowCMSButton(2)) {
            // Report an impression only when the button first switches to its CMS form
            if (mForwardLayout.getId() != R.id.action_cms_forward) {
                reportAdButton("adplace_imp", getButtonItem(mButtonsItem,
                        2));
            }
            mForwardLayout.setId(R.id.action_cms_forward);
            mForwardLayout.setEnabled(true);
            mForwardLayout.setImageBitmap(mIsNightMode ? mForwardNightIcon :mForwardDayIcon);
            if (needShowNotifyFlag(2)) {
                mForwardLayout.setTipsVisibility(View.VISIBLE);
            }
        } else {
            // The non-CMS branch need not touch tips, since they were cleared above.
            mForwardLayout.setImageResource(R.drawable.top_bar_forward);
            mForwardLayout.setId(R.id.action_forward);
            mForwardLayout.setEnabled(tab.canGoForward());
        }
        if (isShowCMSButton(1)) {
            // Report an impression only when the button first switches to its CMS form
            if (mBackLayout.getId() != R.id.action_cms_back) {
                reportAdButton("adplace_imp", getButtonItem(mButtonsItem,
                        1));
            }
            mBackLayout.setId(R.id.action_cms_back);
            mBackLayout.setEnabled(true);
            mBackLayout.setImageBitmap(mIsNightMode ? mBackNightIcon : mBackDayIcon);
            if (needShowNotifyFlag(1)) {
                mBackLayout.setTipsVisibility(View.VISIBLE);
            }
        } else {
            mBackLayout.setId(R.id.action_back);
            mBackLayout.setEnabled(tab.canGoBack());
            mBackLayout.setImageResource(R.drawable.top_bar_back);
        }
    }

    private void updateForwardButtonNormal() {
        // In right-to-left layout the forward slot shows the back drawable, mirroring the arrow.
        int imageResId = mIsLayoutRtl ? R.drawable.top_bar_back :
                R.drawable.top_bar_forward;
        mForwardLayout.setImageResource(imageResId);
        mForwardLayout.setId(R.id.action_forward);
    }

    private void updateHomeButton(Tab tab) {
        // The tab is not consulted; home always returns to its plain id and icon.
        mHome.setId(R.id.action_home);
        mHome.setImageResource(R.drawable.top_bar_home);
    }

    @Override
    public void onProgressStarted() {
        // Set the stop button image
        mForwardLayout.setId(R.id.action_stop_loading);
        mForwardLayout.setOnClickListener(this);
        mForwardLayout.setEnabled(true);
        int imageResId = mIsNightMode ? R.drawable.top_bar_stop_night :
                R.drawable.top_bar_stop;
        mForwardLayout.setImageResource(imageResId);
        mForwardLayout.setTipsVisibility(View.GONE);

        mBackLayout.setTipsVisibility(View.GONE);
        mBackLayout.setId(R.id.action_back);
        mBackLayout.setOnClickListener(this);
        mBackLayout.setEnabled(true);
        mBackLayout.setImageResource(R.drawable.top_bar_back);
    }

    @Override
    public void onProgressStopped() {
        Tab tab = getCurrentTab();
        if (tab == null)  return;

        // Forward gets its enabled state and arrow back, then updateButtonsState reapplies any CMS
        // form.
        mForwardLayout.setEnabled(tab.canGoForward());

        int imageResId = mIsLayoutRtl ? R.drawable.top_bar_back :
                R.drawable.top_bar_forward;
        mForwardLayout.setImageResource(imageResId);

        updateButtonsState(tab);
    }

    /**
     * Set the navigation part of this view.
     * @param navView The navigation part of this view.
     */
    public void setNavPart(View navView) {
        mNavPart = navView;
        // The nav view must contain action_back, action_forward and action_home; both arrows start
        // disabled until a tab update enables them, and only back gets long-click.
        mBackLayout = (ToolBarItem) navView.findViewById(R.id.action_back);
        mBackLayout.setOnClickListener(this);
        mBackLayout.setEnabled(false);
        mBackLayout.setOnLongClickListener(this);

        mForwardLayout = (ToolBarItem) navView.findViewById(R.id.action_forward);
        mForwardLayout.setOnClickListener(this);
        mForwardLayout.setEnabled(false);

        mHome = (ImageButton) navView.findViewById(R.id.action_home);
        mHome.setOnClickListener(this);
    }

    public View getNavPart() {
        return mNavPart;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // mNavPart is dereferenced without a check, so setNavPart must run before the first
        // visibility change.
        mNavPart.setVisibility(visibility);
    }

    private void updateDrawables() {
        // Update the navigation drawables
        Tab tab = getCurrentTab();
        // The mirrored back drawable set here survives only when there is no tab; with a tab,
        // updateForwardButton then sets back to the CMS bitmap or top_bar_back. For example, in
        // right-to-left layout with a tab and no CMS button, back ends with top_bar_back.
        int imageResId = mIsLayoutRtl ? R.drawable.top_bar_forward :
                R.drawable.top_bar_back;
        mBackLayout.setImageResource(imageResId);
        updateForwardButton(tab);
        updateHomeButton(tab);
    }

    public void onLandscapeUrlInputChange(boolean isTyping) {
        // While typing in landscape the whole bar, navigation part included, is hidden.
        setVisibility(isTyping ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateButtonsState(Tab tab) {
        updateForwardButton(tab);
        updateHomeButton(tab);
        // updateDrawables runs both updates again after its back reset, so the final state is what
        // updateDrawables leaves.
        updateDrawables();
    }

    @Override
    protected void updateBackgroundForTabsBtn() {
        // The tabs button background follows incognito mode.
        mTabs.setBackgroundResource(mIsIncognitoMode ? R.drawable.top_bar_tabs_incognito :
                R.drawable.top_bar_tabs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The provider is fetched through the application context, matching the instance the
        // constructor registered with.
        ToolBarButtonsProvider.getInstance(getContext().getApplicationContext()).destroy();
        ToolBarButtonsProvider.getInstance(getContext().getApplicationContext()).unRegisterListener(this);
    }

    @Override
    public LocationBar getLocationBar() {
        // This bar supplies no location bar.
        return null;
    }
}
