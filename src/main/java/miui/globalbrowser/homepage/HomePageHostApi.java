/*
 * Host callbacks the home page uses to open URLs and to handle the quick-link add button.
 */
package miui.globalbrowser.homepage;

import android.content.Context;

public interface HomePageHostApi {

    void loadUrlFromMiuiHome(String url);

    void handleQuickLinkAddButton(Context context);

}
