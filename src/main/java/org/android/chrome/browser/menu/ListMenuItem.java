/*
 * Defines a list row with an icon and a title, inflated from custom_menu_list_item. Its setters
 * forward to those two child views, so CustomMenuView can theme each row.
 */
package org.android.chrome.browser.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.happy.browser.R;

public class ListMenuItem extends LinearLayout {
	private TextView mItemTitle;
	private ImageView mItemImage;
	private Context mContext;
	
	public  ListMenuItem(Context context,int id){
		super(context);
		mContext = context;
		initlayout();
		// The id is set after inflation, so the row itself carries the menu id and click handlers
		// see it on the view.
		this.setId(id);
	}
	
	private void initlayout(){
		LayoutInflater.from(mContext).inflate(R.layout.custom_menu_list_item,this);
		mItemImage = (ImageView) findViewById(R.id.item_image);
		mItemTitle = (TextView) findViewById(R.id.item_text);
	}
	public ImageView getItemImage(){
		return mItemImage;
	}
	
	public TextView getmItemTitle(){
		return mItemTitle;
	}
	
	public void setTextTile(int title){
		mItemTitle.setText(title);
	}
	
	/**
	 * The int is passed to setTextColor(int), so it is used as a color value and not looked up as
	 * a resource; callers pass an already-resolved color.
	 */
	public void setTextColorResource(int colorId){
		mItemTitle.setTextColor(colorId);
	}
	
	public void setTextColorList(ColorStateList colorList){
		mItemTitle.setTextColor(colorList);
	}
	
	public void setImageResorce(int resId){
		mItemImage.setImageResource(resId);
	}
	
	public void setImageDrawable(Drawable drawable){
		mItemImage.setImageDrawable(drawable);
	}
	
	public void updateBackGround(boolean nightMode){
		 setBackgroundResource(nightMode?R.drawable.custom_menu_list_bg_night:R.drawable.custom_menu_list_bg);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Also enables or disables both children, so their state-based drawables and text colors
		// follow the row.
		super.setEnabled(enabled);
		mItemTitle.setEnabled(enabled);
		mItemImage.setEnabled(enabled);
	}
	
}
