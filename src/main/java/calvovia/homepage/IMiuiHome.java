/*
 * Contract the host activity uses to drive a home page. It covers lifecycle and window callbacks,
 * show and hide, back presses, downloads, quick-link edit mode, and queries on state and root
 * view.
 */
package calvovia.homepage;

import android.content.res.Configuration;
import android.view.View;

/**
 * MIUI home interface.
 */
public interface IMiuiHome {
    void show();

    void hide();

    void onStop();

    void onDestroy();

    void onStart();

    View getHomePageRootView();

    boolean isFirstShow();

    void onWindowFocusChanged(boolean hasFocus);

    void onMultiWindowModeChanged(boolean isInMultiWindowMode);

    void onConfigurationChanged(Configuration newConfig);

    void updateNightMode(boolean isNightMode);

    void onPause();

    void onResume();

    void onCreate();

    boolean onBackPressed();

    void exitQuickLinksPageEditMode();

    void showDownload();

    boolean isShowing();

    boolean isQuickLinkPageInEditMode();
}
