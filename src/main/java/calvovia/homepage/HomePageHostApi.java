package calvovia.homepage;

import android.content.Context;

/**
 * the API must be implemented by the host application
 */
public interface HomePageHostApi {
    /**
     * open the URL from Home page
     * @param url the url will be loaded
     */
    void loadUrlFromMiuiHome(String url);

    /**
     * Handles the quick link add button.
     * @param context The UI context
     */
    void handleQuickLinkAddButton(Context context,boolean isEdit);
}
