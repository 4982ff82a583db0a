/*
 * Builds a popup menu panel from an inflated layout with three parts: a list of four labeled rows,
 * a row of four icon buttons, and an account area. Every click is forwarded to the
 * CustomMenuHandler given at construction. Theming runs through updateNightMode, which is called
 * once at the end of construction and again through the INightModeChanged registration; it
 * repaints backgrounds, text colors and icons, then refreshes the account state. The account area
 * either reuses the cached profile or asks AccountUtils for one, and this view receives the answer
 * through onSucceed or onFail. updateMenuState adjusts the icon row to the current tab.
 */
package org.android.chrome.browser.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.img.ImageUtils;
import calvovia.common2.transaction.Interface.INightModeChanged;
import calvovia.common2.transaction.runtime.ObserverManager;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.signin.AccountUtils;
import org.android.chrome.browser.signin.ProfileAdapter;
import org.android.chrome.browser.tab.Tab;

public class CustomMenuView extends LinearLayout implements View.OnClickListener,INightModeChanged, AccountUtils.ProfileRequestCallback{
	private ListMenuItem mSettings,mTools,mBookMarkAndHistory,mDownloadManager;
	private ViewGroup mAccountLayout;
	private ImageView mBookMark,mShare,mNightmode,mExit,mAccount;
	private TextView mAccountName;
	/**
	 * The order of each array sets the order in which items are added to their container. Each id
	 * must match a case in the matching switch, or no view is created for it and the later theming
	 * calls find that field null.
	 */
	private final int[] LIST_MENU_IDS = {R.id.action_menu_history,R.id.action_menu_download_management,R.id.action_menu_toolbox,R.id.action_menu_setting};
	private final int[] GRID_MENU_IDS = {R.id.action_menu_collection,R.id.action_menu_share,R.id.action_menu_nightmode,R.id.action_menu_exit};
	private Context mContext;
	private CustomMenuHandler mCustomMenuHandler;
	private LinearLayout mListMenuContainer,mGridMenuContainer;
	private ProfileAdapter mProfileInfo;
	
	/**
	 * The two divider lines are recolored by updateBackgroundAndTextColor and have no click
	 * listener.
	 */
	private ImageView mDividerTop,mDividerBottom; 
	
	/**
	 * This constructor does not inflate the layout, register an observer or set a handler; only
	 * the two-argument constructor builds the menu.
	 */
	public CustomMenuView(Context context) {
		super(context);
	}
	public CustomMenuView(Context context, CustomMenuHandler handler){
		super(context); 
		mContext = context;
		mCustomMenuHandler = handler;
		// The layout is built before registration, so every child field exists before
		// updateNightMode can be called through the observer.
		initlayout();
		ObserverManager.register(INightModeChanged.class, this);
	}
	
	private void initlayout(){
		// Inflating with this view as root makes the layout's views children of this view, so the
		// findViewById calls below can reach them.
		LayoutInflater.from(mContext).inflate(R.layout.custom_menu_layout,this);	
		mAccount = (ImageView) findViewById(R.id.action_menu_account);
		mAccountLayout = (ViewGroup) findViewById(R.id.account_layout);
		mAccountLayout.setOnClickListener(this);
		mAccountName = (TextView) findViewById(R.id.account_name);
		mDividerTop = (ImageView) findViewById(R.id.menu_divider_line);
		mDividerBottom = (ImageView) findViewById(R.id.menu_divider_line_bottom);
		// Both menus must exist before updateNightMode runs, because it dereferences every list
		// row and grid icon.
		onUserListMenuCreated();
		onUserGridMenuCreated();
		// Reads the saved setting so the first paint matches the current theme.
		updateNightMode(BrowserSettings.getInstance().isNightModeEnabled());
	}
	
	private void onUserListMenuCreated(){
		mListMenuContainer = (LinearLayout) findViewById(R.id.menu_list_comtainer);
		// A click on the container itself also goes to onClick and on to the handler.
		mListMenuContainer.setOnClickListener(this);
		for(int i = 0 ;i<LIST_MENU_IDS.length;i++){
			int id = LIST_MENU_IDS[i];
			switch (id) {
				case R.id.action_menu_history:
					mBookMarkAndHistory = new ListMenuItem(mContext, id);
					mBookMarkAndHistory.setTextTile(R.string.action_menu_text_history);
					mBookMarkAndHistory.setOnClickListener(this);
					// Each row gets weight 1, so the four rows share the container's spare space
					// equally.
					mBookMarkAndHistory.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
					mListMenuContainer.addView(mBookMarkAndHistory);
					break;
					
				case R.id.action_menu_download_management:
					mDownloadManager = new ListMenuItem(mContext, id);
					mDownloadManager.setTextTile(R.string.action_menu_text_download);
					mDownloadManager.setOnClickListener(this);
					mDownloadManager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
					mListMenuContainer.addView(mDownloadManager);
					break;
					
				case R.id.action_menu_toolbox:
					mTools = new ListMenuItem(mContext, id);
					mTools.setTextTile(R.string.action_menu_toolbox);
					mTools.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
					mTools.setOnClickListener(this);
					mListMenuContainer.addView(mTools);
					break;
					
				case R.id.action_menu_setting:
					mSettings = new ListMenuItem(mContext, id);
					mSettings.setTextTile(R.string.action_menu_text_setting);
					mSettings.setOnClickListener(this);
					mSettings.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
					mListMenuContainer.addView(mSettings);
					break;
			}			
		}								
	}
	
	private void onUserGridMenuCreated(){
		mGridMenuContainer = (LinearLayout)findViewById(R.id.menu_grid_container);
		mGridMenuContainer.setOnClickListener(this);
		for(int i = 0 ;i<GRID_MENU_IDS.length;i++){
			int id = GRID_MENU_IDS[i];
			int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(R.dimen.custom_menu_grid_padding);
			int dimensionPixelSize2= mContext.getResources().getDimensionPixelSize(R.dimen.custom_menu_grid_start_margin);
			switch (id) {
				case R.id.action_menu_collection:
					mBookMark = new ImageView(mContext);
					// Setting the id means the view passed to the handler carries its
					// GRID_MENU_IDS value.
					mBookMark.setId(id);
					mBookMark.setOnClickListener(this);
					mBookMark.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					// Only the first icon gets the start-margin padding on its left, mirrored by
					// the exit icon's right padding, so the row is inset at both ends while the
					// middle icons get vertical padding only.
					mBookMark.setPadding(dimensionPixelSize2, dimensionPixelSize, 0, dimensionPixelSize);
					mGridMenuContainer.addView(mBookMark);
					
					break;				
				case R.id.action_menu_share:
					mShare = new ImageView(mContext);
					mShare.setId(id);
					mShare.setOnClickListener(this);
					mShare.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					mShare.setPadding(0, dimensionPixelSize, 0, dimensionPixelSize);					
					mGridMenuContainer.addView(mShare);
					
					break;
					
				case R.id.action_menu_nightmode:
					mNightmode = new ImageView(mContext);
					mNightmode.setId(id);
					mNightmode.setOnClickListener(this);
					mNightmode.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					mNightmode.setPadding(0, dimensionPixelSize, 0, dimensionPixelSize);
					mGridMenuContainer.addView(mNightmode);
					break;
					
				case R.id.action_menu_exit:
					mExit = new ImageView(mContext);
					mExit.setId(id);
					mExit.setOnClickListener(this);
					mExit.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					mExit.setPadding(0, dimensionPixelSize, dimensionPixelSize2, dimensionPixelSize);
					mGridMenuContainer.addView(mExit);
				break;
			}
		}
	}

	@Override
	public void updateNightMode(boolean nightMode) {
		// Backgrounds and icons are swapped first; the account refresh runs last, on every theme
		// change.
		updateBackgroundAndTextColor(nightMode);
		updateImageResource(nightMode);
		updateAccountState();
	}
	
	@SuppressWarnings("deprecation")
	public void updateAccountState() {
		// The cached profile is reused only if it has an avatar and its account type and user id
		// still match the current user in AccountUtils. In any other case, including before any
		// profile has been cached, a new request is made.
		if (mProfileInfo != null && mProfileInfo.getAvatar() != null &&
				AccountUtils.isCurrentUser(mContext, new Pair<>(mProfileInfo.getAccountType(), mProfileInfo.getUserId()))) {
			// The default account drawable serves as both placeholder and error image.
			ImageUtils.displayCircleImage(mProfileInfo.getAvatar().toString(), mAccount, R.drawable.custom_menu_account, R.drawable.custom_menu_account);
		} else {
			// The reply arrives in onSucceed or onFail below, and those methods fill in the name
			// and avatar.
			AccountUtils.requestProfile(mContext, this);
		}
	}
	
	public void updateBackgroundAndTextColor(boolean nightMode) {
		Resources resource_ = getResources();
		
		setBackgroundResource(nightMode?R.drawable.custom_menu_window_bg_night:R.drawable.custom_menu_window_bg);
		mGridMenuContainer.setBackgroundResource(nightMode?R.drawable.custom_menu_gridcontainer_bg_night:R.drawable.custom_menu_gridcontainer_bg);
		mListMenuContainer.setBackgroundResource(nightMode?R.drawable.custom_menu_window_color_night:R.drawable.custom_menu_window_color);
		mDividerTop.setBackgroundResource(nightMode?R.color.custom_menu_divider_color_night:R.color.custom_menu_divider_color);
		// In day mode the bottom divider uses the window color rather than the divider color; at
		// night it uses the night divider color.
		mDividerBottom.setBackgroundResource(!nightMode?R.color.custom_menu_window_color:R.color.custom_menu_divider_color_night);
		// The color is resolved once to an actual color value and reused for the account name and
		// all four list rows.
		int color = nightMode?resource_.getColor(R.color.custom_menu_text_color_night):resource_.getColor(R.color.custom_menu_text_color);
		mAccountName.setTextColor(color);
		
		if (nightMode) {
			// At night the avatar gets a MULTIPLY color filter; in day mode clearColorFilter
			// removes it, so repeated toggles do not stack filters.
			mAccount.setColorFilter(0xFF444444, PorterDuff.Mode.MULTIPLY);
		} else {
			mAccount.clearColorFilter();
		}
		
		// The resolved color value goes straight to the row's TextView.setTextColor(int).
		mBookMarkAndHistory.setTextColorResource(color);
		mBookMarkAndHistory.updateBackGround(nightMode);
		
		mDownloadManager.setTextColorResource(color);
		mDownloadManager.updateBackGround(nightMode);	
		
		mTools.setTextColorResource(color);
		mTools.updateBackGround(nightMode);
		
		mSettings.setTextColorResource(color);
		mSettings.updateBackGround(nightMode);
		
		int gridItemBackGround = nightMode?R.drawable.custom_menu_grid_bg_night:R.drawable.custom_menu_grid_bg;
		
		// The outer icons use left and right edge backgrounds, while the two middle icons share
		// one drawable.
		mBookMark.setBackgroundResource(nightMode?R.drawable.custom_menu_grid_left_bg_night:R.drawable.custom_menu_grid_left_bg);
		mShare.setBackgroundResource(gridItemBackGround);
		mNightmode.setBackgroundResource(gridItemBackGround);
		mExit.setBackgroundResource(nightMode?R.drawable.custom_menu_grid_right_bg_night:R.drawable.custom_menu_grid_right_bg);
		
	}
	
	private void updateImageResource(boolean nightMode){
		mBookMarkAndHistory.setImageResorce(nightMode?R.drawable.custom_menu_bookmarksandhistory_night: R.drawable.custom_menu_bookmarksandhistory);
		mDownloadManager.setImageResorce(nightMode?R.drawable.custom_menu_managedownload_night:R.drawable.custom_menu_managedownload);
		mTools.setImageResorce(nightMode?R.drawable.custom_menu_tools_night:R.drawable.custom_menu_tools);
		mSettings.setImageResorce(nightMode?R.drawable.custom_menu_settings_night:R.drawable.custom_menu_settings);
		
		mBookMark.setImageResource(nightMode? R.drawable.custom_menu_bookmark_drawable_night: R.drawable.custom_menu_bookmark_drawable);
		mExit.setImageResource(nightMode? R.drawable.custom_menu_exit_night: R.drawable.custom_menu_exit);
		mNightmode.setImageResource(nightMode?R.drawable.custom_menu_nightmode_night:R.drawable.custom_menu_nightmode);
		mShare.setImageResource(nightMode?R.drawable.custom_menu_share_drawable_night:R.drawable.custom_menu_share_drawable);
		
	}
	
	/**
	 * A null tab leaves the menu untouched. On the home tab, share and bookmark are disabled. The
	 * night-mode icon's selected state follows the saved setting, and the account area is then
	 * refreshed.
	 */
	public void updateMenuState(Tab tab) {
		if (tab == null)
			return;

		updateEnabled(!tab.isHome());
		boolean isCheck = BrowserSettings.getInstance().isNightModeEnabled();
		mNightmode.setSelected(isCheck);
		
		updateAccountState();
	}
	
	private void updateEnabled(boolean enabled) {
		
		// These null checks let the call pass on a view built with the one-argument constructor,
		// where the icons were never created.
		if (mShare != null)
			mShare.setEnabled(enabled);
		if (mBookMark != null)
			mBookMark.setEnabled(enabled);
			
	}
	
	@Override
	public void onClick(View v) {
		// Every listener set in this class points here, including list rows, grid icons, both
		// containers and the account area; the handler tells them apart by the view passed in.
		mCustomMenuHandler.onCustomMenuClicked(v);
		
	}
	@Override
	public void onSucceed(ProfileAdapter adapter) {		
		// Caching the profile lets updateAccountState skip the next request while the profile
		// still has an avatar and matches the current user.
		mProfileInfo = adapter;
		mAccountName.setText(adapter.getName());
		
		// Without an avatar the image view keeps whatever it showed before.
		if(adapter.getAvatar()!=null){
			ImageUtils.displayCircleImage(adapter.getAvatar().toString(),mAccount,R.drawable.custom_menu_account,R.drawable.custom_menu_account);
		}
		
	}
	@Override
	public void onFail() {
		// Clearing the cache makes the next updateAccountState call request the profile again.
		mProfileInfo = null;
		mAccountName.setText(R.string.action_menu_account_not_login);
		mAccount.setImageResource(R.drawable.custom_menu_account);
	}
}
