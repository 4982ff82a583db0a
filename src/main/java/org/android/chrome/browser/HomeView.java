package org.android.chrome.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslCertificate;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.happy.browser.R;

import calvovia.homepage.IMiuiHome;
import calvovia.homepage.MiuiHomeFactory;

import org.android.chrome.browser.webview.IMiView;
import org.android.chrome.browser.webview.MiViewHolder;
import org.android.chrome.browser.webview.MiWebViewGroup;

/**
 * The native home page as a custom view of a tab's MiWebViewGroup, so that it is an entry of the
 * tab's history like a web page. There is one for the activity; the holder of the tab being shown
 * takes it in (MiViewHolder.showHoldMiView).
 */
public class HomeView extends FrameLayout implements IMiView {

    private final IMiuiHome mMiuiHome;
    private MiViewHolder mMiViewHolder;

    public HomeView(ChromeActivity activity) {
        super(activity);
        mMiuiHome = MiuiHomeFactory.createMiuiHome(activity, activity);
        addView(mMiuiHome.getHomePageRootView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public IMiuiHome getMiuiHome() {
        return mMiuiHome;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.home_page_title);
    }

    @Override
    public String getOriginalUrl() {
        return BrowserSettings.NATIVE_HOME_URL;
    }

    @Override
    public String getUrl() {
        return BrowserSettings.NATIVE_HOME_URL;
    }

    @Override
    public Bitmap getFavicon() {
        return null;
    }

    @Override
    public int getProgress() {
        return 100;
    }

    @Override
    public boolean pageUp(boolean top) {
        return false;
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return false;
    }

    @Override
    public void reload() {
    }

    @Override
    public SslCertificate getCertificate() {
        return null;
    }

    @Override
    public void capture(Bitmap bitmap) {
        if (getWidth() <= 0) return;
        Canvas canvas = new Canvas(bitmap);
        float scale = (float) bitmap.getWidth() / getWidth();
        canvas.scale(scale, scale);
        draw(canvas);
        canvas.setBitmap(null);
    }

    @Override
    public void setMiViewHolder(MiViewHolder miViewHolder) {
        mMiViewHolder = miViewHolder;
    }

    @Override
    public MiViewHolder getMiViewHolder() {
        return mMiViewHolder;
    }

    @Override
    public void setMiWebViewGroup(MiWebViewGroup miWebViewGroup) {
    }

    @Override
    public boolean inForeground() {
        return isShown();
    }

    @Override
    public void updateThemeMode() {
        mMiuiHome.updateNightMode(BrowserSettings.getInstance().isNightModeEnabled());
    }

    @Override
    public boolean hasVisualPainting() {
        return true;
    }
}
