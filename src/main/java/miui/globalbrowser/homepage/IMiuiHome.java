/*
 * Contract the host drives: lifecycle, visibility, back handling, root view and state queries.
 */
package miui.globalbrowser.homepage;

import android.view.View;

public interface IMiuiHome {
    void onCreate();

    void onDestroy();

    void show();

    void hide();

    boolean onBackPressed();

    View getHomePageRootView();

    boolean isFirstShow();

    boolean isQuickLinkPageInEditMode();
}
