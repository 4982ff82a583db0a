/*
 * Lists the actions a menu invokes on its host, plus queries that MenuAdapter reads: isHomePage
 * and canShare decide which grid cells are enabled.
 */
package org.android.chrome.browser.menu;

public interface MenuClickCallback {

	void doExit(boolean isCurrentTab);

	void goBack();

	void toAddBookmarkPage();
	
	void toBookMarkPage();
	
	void refreshPage();
	
	void doScreenShot();
	
	void doShare();
	
	void copyUrl();
	
	void toDownloadPage();
	
	void find();
	
	void toSettingPage();
	
	void toNews();
	
	void newsStreamGoBack();
	
	void doNoImage();
	
	void goForward();
	
	void toHomePage();
	
	void toGif();
	
	void toHomeVideo();
	
	/**
	 * When this returns true, MenuAdapter disables refresh, find and add bookmark.
	 */
	boolean isHomePage();
	
	boolean canShare();
	
	boolean canGoForward();
	
	void doForward();
	
	void exitNewsStreamMode();
	
	void toggleDayNightMode();
	
	void onMenuEditFinish();
	
	void toVideoPage();
	
	void toMe();
	void toggleOverview();
}
