/*
 * Defines the contract for a browser content view that a MiViewHolder hosts and a MiWebViewGroup
 * owns; the holder casts implementations to View, so each one must also be a View.
 */
package org.android.chrome.browser.webview;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;

public interface IMiView {

    String getTitle();

    String getOriginalUrl();

    String getUrl();

    Bitmap getFavicon();

    int getProgress();

    boolean pageUp(boolean top);

    boolean pageDown(boolean bottom);

    void reload();

    SslCertificate getCertificate();

    void capture(Bitmap bitmap);

    void setMiViewHolder(MiViewHolder miViewHolder);

    MiViewHolder getMiViewHolder();

    void setMiWebViewGroup(MiWebViewGroup miWebViewGroup);

    boolean inForeground();

    void updateThemeMode();

    boolean hasVisualPainting();
}
