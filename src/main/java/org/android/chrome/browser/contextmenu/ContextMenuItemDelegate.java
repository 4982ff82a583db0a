package org.android.chrome.browser.contextmenu;

import com.google.zxing.Result;

import org.android.chrome.browser.tabmodel.TabModel;
import org.android.content_public.common.Referrer;

/**
 * A delegate responsible for taking actions based on context menu selections.
 */
public interface ContextMenuItemDelegate {
    /** Clipboard type of a copied link address. */
    int CLIPBOARD_TYPE_LINK_URL = 0;
    /** Clipboard type of copied link text, a phone number, an e-mail address or a map address. */
    int CLIPBOARD_TYPE_LINK_TEXT = 1;

    /** Told whether an image holds a QR code, and what it decodes to. */
    interface CheckQRCodeCallback {
        void onChecked(boolean isQrCode, Result result);
    }

    boolean isIncognito();

    boolean isIncognitoSupported();

    boolean isDataReductionProxyEnabledForURL(String url);

    void onReloadDisableLoFi();

    boolean startDownload(String url, Referrer referrer);

    void onSaveToClipboard(String text, int clipboardType);

    void onOpenInNewTab(String url, Referrer referrer, TabModel.TabLaunchType launchType);

    void onLoadOriginalImage();

    void onOpenInNewIncognitoTab(String url);

    String getPageUrl();

    void onOpenImageUrl(String url, Referrer referrer);

    void onOpenInChrome(String linkUrl, String pageUrl);

    boolean supportsCall();

    void onCall(String url);

    boolean supportsAddToContacts();

    void onAddToContacts(String url);

    boolean supportsSendEmailMessage();

    void onSendEmailMessage(String url);

    boolean supportsDisplayMap();

    void onDisplayMap(String url);

    void onShareImage(String url);

    void onSetWallpaper(String imageUrl);

    void checkIsQrCode(String url, CheckQRCodeCallback callback);

    void onOpenQrCode(String content, Referrer referrer);
}
