/*
 * Builds the tool box as a vertical list of two ListMenuItems, find-in-page and data saving, in
 * the order of FIRST_MENU_IDS. The view registers as an INightModeChanged observer, so the
 * broadcast that NightModeHandler sends restyles its background, item text colors, item
 * backgrounds and icons. Clicks on either item go to the CustomMenuHandler along with the clicked
 * view. updateMenuState syncs the items' enabled and selected state with the current tab and the
 * bandwidth setting.
 */
package org.android.chrome.browser.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.happy.browser.R;

import calvovia.common2.transaction.Interface.INightModeChanged;
import calvovia.common2.transaction.runtime.ObserverManager;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.tab.Tab;

public class ToolBoxMenuView extends LinearLayout implements View.OnClickListener, INightModeChanged{

    /**
     * This order sets the vertical order; updateItemBackgroundAndTextColor gives the first item
     * the top background and the second the bottom one.
     */
    private final int FIRST_MENU_IDS[] = {
            R.id.action_menu_find_in_page,
            R.id.action_menu_bandwidth
    };

    private Context mContext;
    private CustomMenuHandler mCustomMenuHandler;

    private ListMenuItem mFindOnPage;
    private ListMenuItem mReduceDataUsage;

    public ToolBoxMenuView(Context context, CustomMenuHandler customMenuHandler) {
        super(context);
        mContext = context;
        mCustomMenuHandler = customMenuHandler;

        setOrientation(VERTICAL);

        initLayout();

        // Registered after initLayout, so both items exist before any notification reaches
        // updateNightMode.
        ObserverManager.register(INightModeChanged.class,this);
    }

    private void initLayout() {

        onToolMenuPageCreated();

        // Applies the setting once at build time, so the view is styled before any broadcast.
        updateNightMode(BrowserSettings.getInstance().isNightModeEnabled());

    }


    private void updateImageResource(boolean isNightMode){
        mFindOnPage.setImageResorce(isNightMode ? R.drawable.toolbox_find_page_drawable_night : R.drawable.toolbox_find_page_drawable);
        mReduceDataUsage.setImageResorce(isNightMode ? R.drawable.toolbox_menu_bandwidth_drawable_night : R.drawable.toolbox_menu_bandwidth_drawable);
    }

    @Override
    public void updateNightMode(boolean isNightModeEnabled) {
        updateItemBackgroundAndTextColor(isNightModeEnabled);
        updateImageResource(isNightModeEnabled);
    }

    public void updateItemBackgroundAndTextColor(boolean isNightModeEnabled) {
        Resources res = getResources();

        setBackgroundResource(isNightModeEnabled ? R.drawable.custom_menu_window_bg_night : R.drawable.custom_menu_window_bg);

        ColorStateList textColor = isNightModeEnabled ?
                res.getColorStateList(R.color.custom_menu_list_text_color_night) : res.getColorStateList(R.color.custom_menu_list_text_color);
        mFindOnPage.setTextColorList(textColor);
        mReduceDataUsage.setTextColorList(textColor);

        int topItemBg = isNightModeEnabled ? R.drawable.toolbox_top_bg_night : R.drawable.toolbox_top_bg;
        int bottomItemBg = isNightModeEnabled ? R.drawable.toolbox_bottom_bg_night : R.drawable.toolbox_bottom_bg;
        mFindOnPage.setBackgroundResource(topItemBg);
        mReduceDataUsage.setBackgroundResource(bottomItemBg);
    }

    /**
     * A null tab leaves every item unchanged. Find-in-page is disabled on the home tab, and the
     * bandwidth item's selected state mirrors the save-bandwidth setting.
     */
    public void updateMenuState(Tab currentTab) {
        if (currentTab == null) return;

        updateEnabled(!currentTab.isHome());

        mReduceDataUsage.setSelected(BrowserSettings.getInstance().isSaveBandwidthModeEnabled());
    }

    private void updateEnabled(boolean isEnabled) {
        mFindOnPage.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v) {
        // Both items share this listener, and the handler receives the clicked item itself.
        mCustomMenuHandler.onCustomMenuClicked(v);
    }

    private void onToolMenuPageCreated() {
        for (int i = 0; i < FIRST_MENU_IDS.length; i++) {
            int menuId = FIRST_MENU_IDS[i];
            // Ids without a case fall to default and add nothing, so a new id needs its own branch
            // and field.
            switch (menuId) {
                case R.id.action_menu_bandwidth:
                    mReduceDataUsage = new ListMenuItem(mContext, menuId);
                    mReduceDataUsage.setTextTile(R.string.pref_save_bandwidth_mode_title);
                    mReduceDataUsage.setOnClickListener(this);
                    // Weight 1 gives each item an equal share of any extra height.
                    mReduceDataUsage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                    addView(mReduceDataUsage);
                    break;
                case R.id.action_menu_find_in_page:
                    mFindOnPage = new ListMenuItem(mContext, menuId);
                    mFindOnPage.setTextTile(R.string.action_menu_text_find_in_page);
                    mFindOnPage.setOnClickListener(this);
                    mFindOnPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                    addView(mFindOnPage);
                    break;
                default:
                    break;
            }
        }
    }

}
