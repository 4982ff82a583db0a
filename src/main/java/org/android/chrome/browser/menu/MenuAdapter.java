/*
 * Supplies the eight cells of a menu grid, one per MENU_* position, choosing icon and title from
 * the night-mode and save-bandwidth settings in BrowserSettings. Each getView call first
 * recomputes which positions are enabled from the MenuClickCallback's isHomePage and canShare,
 * then dims and disables the rest. Icons and titles are held in parallel arrays indexed by the
 * MENU_* constants, so those arrays and mCanTouch must keep the same length and order.
 */
package org.android.chrome.browser.menu;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.happy.browser.R;

import org.android.chrome.browser.BrowserSettings;

public class MenuAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * The positions double as indexes into every array below; they must stay contiguous from 0 to
	 * 7, because getCount uses the array length.
	 */
	public static final int MENU_ADD_BOOKMARK = 0;
	public static final int MENU_NO_IMAGE = 1;
	public static final int MENU_NIGHT_MODE = 2;
	public static final int MENU_REFRESH = 3;
	public static final int MENU_SHARE = 4;
	public static final int MENU_FIND = 5;
	public static final int MENU_SETTING = 6;
	public static final int MENU_EXIT = 7;
    
	private MenuClickCallback mMenuClickCallback;
	private LayoutInflater mInflater;
	private Context mContext;
	private int[] mImgResource;
	private String[] mTitle;
	private int[] mImgResourceNight;
	private String[] mTitleNight;
	private boolean[] mCanTouch;  //menu item can touch or not
	private Resources res;
	
	public MenuAdapter(Context context,MenuClickCallback callback) {
		mContext = context;
		res = mContext.getResources(); 
		mMenuClickCallback = callback;
		mInflater = LayoutInflater.from(mContext);
		mImgResource = new int[]{R.drawable.menu_icon_add_bookmark,
				R.drawable.menu_icon_no_image,
				R.drawable.menu_icon_night_mode,
				R.drawable.menu_icon_refresh_page,
				R.drawable.menu_icon_share,
				R.drawable.menu_icon_find_in_page,
				R.drawable.menu_icon_open_setting_page,
				R.drawable.menu_icon_exit};
		
		// The night arrays differ at MENU_NIGHT_MODE, where they hold the day-mode icon and title,
		// so at night that cell shows day mode.
		mImgResourceNight = new int[]{R.drawable.menu_icon_add_bookmark_night,
				R.drawable.menu_icon_no_image_night,
				R.drawable.menu_icon_day_mode,
				R.drawable.menu_icon_refresh_page_night,
				R.drawable.menu_icon_share_night,
				R.drawable.menu_icon_find_in_page_night,
				R.drawable.menu_icon_open_setting_page_night,
				R.drawable.menu_icon_exit_night};
		
		mTitle = new String[]{res.getString(R.string.le_menu_window_add_bookmark),
				res.getString(R.string.le_menu_icon_no_image),
				res.getString(R.string.menu_icon_night_mode),
				res.getString(R.string.menu_icon_refresh_page),
				res.getString(R.string.menu_share_url),
				res.getString(R.string.menu_icon_find_in_page),
				res.getString(R.string.menu_icon_open_setting_page),
				res.getString(R.string.menu_icon_exit)};
		
		mTitleNight = new String[]{res.getString(R.string.le_menu_window_add_bookmark),
				res.getString(R.string.le_menu_icon_no_image),
				res.getString(R.string.menu_icon_day_mode),
				res.getString(R.string.menu_icon_refresh_page),
				res.getString(R.string.menu_share_url),
				res.getString(R.string.menu_icon_find_in_page),
				res.getString(R.string.menu_icon_open_setting_page),
				res.getString(R.string.menu_icon_exit)};
		
		// These start as all true and are overwritten by updateStatus on the first getView.
		mCanTouch = new boolean[]{true,true,true,true,true,true,true,true};
	}

	@Override
	public int getCount() {
		return mImgResource.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed day-theme icon id, whatever the current theme.
		return mImgResource[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recomputed for each cell, so enablement reflects the callback's page state at bind time.
		updateStatus();
		int id = 0;
		String title = "";
		// A fresh view is inflated for every position, so an enabled cell starts at the default
		// alpha and never keeps the 0.3 alpha of a disabled one.
		View view = mInflater.inflate(R.layout.menu_item, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.menu_item_image);
		TextView textView = (TextView) view.findViewById(R.id.menu_item_text);
	
		boolean savedata = BrowserSettings.getInstance().isSaveBandwidthModeEnabled();
		boolean isNight = BrowserSettings.getInstance().isNightModeEnabled();
		if(isNight){
			// The no-image cell ignores the arrays. With save-bandwidth mode on it shows the
			// active icon in both themes; otherwise it shows that theme's normal icon.
			if(position == MENU_NO_IMAGE){
				title = res.getString(R.string.le_menu_icon_no_image);
				id = (savedata)?R.drawable.menu_icon_no_image_active:R.drawable.menu_icon_no_image_night;
				textView.setText(title);
			}else{
				id = mImgResourceNight[position];
				textView.setText(mTitleNight[position]);
			}
		}else{
			if(position == MENU_NO_IMAGE){
				title = res.getString(R.string.le_menu_icon_no_image);
				id = (savedata)?R.drawable.menu_icon_no_image_active:R.drawable.menu_icon_no_image;
				textView.setText(title);
			}else{
				id = mImgResource[position];
				textView.setText(mTitle[position]);
			}
		}

		// The icon is set as the view's background, not as its image source.
		imgView.setBackgroundResource(id);
		
		int textColor = 0;
		if (isNight){   
			textColor = res.getColor(R.color.menu_item_text_color_night);
		}else{
			textColor = res.getColor(R.color.menu_item_text_color);
		}
		textView.setTextColor(textColor);
		
		if(canTouch(position)){
			view.setEnabled(true);
		}else{
			// For example, on the home page refresh (3), find (5) and add bookmark (0) get alpha
			// 0.3 and setEnabled(false).
			view.setAlpha(0.3f);
			view.setEnabled(false);
		}
		
		return view;
	}	
	
	public boolean canTouch(int position){
		// Throws ArrayIndexOutOfBoundsException for a position outside 0 to 7.
		return mCanTouch[position];
	}
	
	public void updateStatus(){
		// Add bookmark is set to true here and then overwritten by the home-page check below.
		mCanTouch[MENU_ADD_BOOKMARK] = true;
		mCanTouch[MENU_NO_IMAGE] = true;
		mCanTouch[MENU_SETTING] = true;
		mCanTouch[MENU_NIGHT_MODE] = true;
		mCanTouch[MENU_EXIT] = true;
		if(mMenuClickCallback.isHomePage()){
			mCanTouch[MENU_REFRESH] = false;
			mCanTouch[MENU_FIND] = false;
			mCanTouch[MENU_ADD_BOOKMARK] = false;
		}else{
			mCanTouch[MENU_REFRESH] = true;
			mCanTouch[MENU_FIND] = true;
			mCanTouch[MENU_ADD_BOOKMARK] = true;
		}
		// Share depends only on canShare, whether or not the page is the home page.
		mCanTouch[MENU_SHARE] = mMenuClickCallback.canShare();
	}

	@Override
	public void onClick(View view) {

	}
}
