/*
 * Feeds three tool items to a grid, each shown as an icon above a title: screen capture, copy link
 * and find in page. Item positions, item ids and the ACTION_ constants are the same numbers, which
 * is how the window maps a click to an action. Every getView first calls updateStatus, which asks
 * the MenuClickCallback whether the home page is showing and disables copy-link there. It then
 * dims disabled items and picks day or night icons and text color from the current setting.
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

public class SafariMenuToolAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private Resources mRes;

	private MenuClickCallback mMenuClickCallback;

	/**
	 * These are parallel arrays indexed by position. They must keep the same length and order as
	 * the ACTION_ constants, and getCount uses the icon array's length.
	 */
	private int[] mImgResource;
	private String[] mTitle;
	private boolean[] mCanTouch;

	public static final int ACTION_SCREEN_SHOT = 0;
	public static final int ACTION_COPY_URL = 1;
	public static final int ACTION_MENU_FIND_IN_PAGE = 2;

	public SafariMenuToolAdapter(Context context, MenuClickCallback menuClickCallback) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mMenuClickCallback = menuClickCallback;
		mRes = mContext.getResources();

		mImgResource = new int[] {
				R.drawable.le_share_save_icon,
				R.drawable.le_share_copy_icon,
				R.drawable.menu_icon_find_in_page};
		mTitle = new String[] {
				context.getString(R.string.menu_icon_screen_capture),
				context.getString(R.string.le_menu_copy_link),
				context.getString(R.string.menu_icon_find_in_page)
		};
		mCanTouch = new boolean[] {
				true,
				true,
				true
		};
	}

	@Override
	public int getCount() {
		return mImgResource.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the icon resource id, boxed as an Integer.
		return mImgResource[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		updateStatus();
		View itemView = mInflater.inflate(R.layout.menu_window_tool_item, null);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.menu_item_tool_image);
		TextView textView = (TextView) itemView.findViewById(R.id.menu_item_tool_text);
		imageView.setImageResource(mImgResource[position]);
		textView.setText(mTitle[position]);
		// A disabled item is drawn at 40% opacity, and the window also checks canTouch before
		// acting on a click.
		if(canTouch(position)){
			itemView.setAlpha(1.0f);
			itemView.setEnabled(true);
		}else{
			itemView.setAlpha(0.4f);
			itemView.setEnabled(false);
		}
		// These icons replace the one set from mImgResource above: day icons in day mode, _night
		// icons in night mode.
		if(!BrowserSettings.getInstance().isNightModeEnabled()) {
			if(position == 0) {
				imageView.setImageResource(R.drawable.le_share_save_icon);
			}
			if(position == 1) {
				imageView.setImageResource(R.drawable.le_share_copy_icon);
			}
			if(position == 2) {
				imageView.setImageResource(R.drawable.menu_icon_find_in_page);
			}
			textView.setTextColor(mRes.getColor(R.color.menu_item_text_color));
		}else{
			if(position == 0) {
				imageView.setImageResource(R.drawable.le_share_save_icon_night);
			}
			if(position == 1) {
				imageView.setImageResource(R.drawable.le_share_copy_icon_night);
			}
			if(position == 2) {
				imageView.setImageResource(R.drawable.menu_icon_find_in_page_night);
			}
			textView.setTextColor(mRes.getColor(R.color.menu_item_text_color_night));
		}
		return itemView;
	}

	/**
	 * There is no range check: a position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	public boolean canTouch(int position) {
		return mCanTouch[position];
	}

	/**
	 * Only copy-link can change here; find-in-page keeps the true set in the constructor. Example:
	 * if isHomePage() returns true, position 1 is disabled on the next bind.
	 */
	public void updateStatus() {
		mCanTouch[ACTION_SCREEN_SHOT] = true;

		mCanTouch[ACTION_COPY_URL] = true;
		if(mMenuClickCallback.isHomePage()){
			mCanTouch[ACTION_COPY_URL] = false;
		}else{
			mCanTouch[ACTION_COPY_URL] = true;
		}
	}
}
