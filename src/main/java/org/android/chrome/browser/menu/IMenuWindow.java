package org.android.chrome.browser.menu;

import android.content.res.Configuration;
import android.view.ViewGroup;

public interface IMenuWindow {
	/**
	 * init data
	 */
	void initData();
	
	void initView();
	/**
	 * update view's state etc......
	 */
	void updateView();
	
	/**
	 * doShow receives the container to show the window in.
	 */
	void doShow(ViewGroup container);
	
	void doClose(boolean isActingCurrentTab);
	
	void onConfigurationChanged(Configuration newConfig);
	/**
	 * if is showing 
	 */
	boolean isShowing();
}
