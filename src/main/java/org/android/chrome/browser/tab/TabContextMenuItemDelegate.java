/*
 * Carries out context-menu actions for one tab: opening links here or in new tabs, copying text,
 * downloading and sharing images, setting wallpaper, checking images for QR codes, and handing
 * tel, mailto, geo and contact actions to other apps. Each supports method probes with a sample
 * intent through IntentUtils.canResolveActivity, and the matching on method fires the real intent
 * through safeStartActivity. Data-URI saving and bitmap loading run on BackgroundHandler, and
 * sharing is posted back to the main looper. Incognito support and the data reduction proxy are
 * reported as off.
 */
package org.android.chrome.browser.tab;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.Result;
import com.happy.browser.R;

import calvovia.common.img.ImageUtils;
import calvovia.common.threadpool.BackgroundHandler;
import calvovia.common.util.DataUri;
import calvovia.common.util.WallpaperHandler;
import calvovia.common2.utils.IntentUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.contextmenu.ContextMenuItemDelegate;
import org.android.chrome.browser.download.DownloadHandler;
import org.android.chrome.browser.qrcode.QRCodeDecodeAsyncTask;
import org.android.chrome.browser.share.BrowserShareController;
import org.android.chrome.browser.tabmodel.TabModel;
import org.android.chrome.browser.util.UrlUtilities;
import org.android.content_public.browser.LoadUrlParams;
import org.android.content_public.common.Referrer;

/**
 * Chrome profile and Tab specific implementation of {@link ContextMenuItemDelegate}.
 */
public class TabContextMenuItemDelegate implements ContextMenuItemDelegate {

    /**
     * Fetched on the first copy and reused after that.
     */
    private ClipboardManager mClipboardManager;
    private final Tab mTab;
    private final ChromeActivity mActivity;

    /**
     * Builds a {@link TabContextMenuItemDelegate} instance.
     * @param tab The {@link Tab} used for the context menu.
     * @param activity The current {@link ChromeActivity}
     */
    public TabContextMenuItemDelegate(Tab tab, ChromeActivity activity) {
        mTab = tab;
        mActivity = activity;

    }

    // ContextMenuItemDelegate

    @Override
    public boolean isIncognito() {
        return mTab.isIncognito();
    }

    @Override
    public boolean isIncognitoSupported() {
        // Fixed false, whatever the tab's own isIncognito reports.
        return false;
    }

    @Override
    public boolean isDataReductionProxyEnabledForURL(String url) {
        // Delegates to a helper that returns false for every url.
        return isSpdyProxyEnabledForUrl(url);
    }

    private boolean isSpdyProxyEnabledForUrl(String url) {
        return false;
    }

    @Override
    public void onReloadDisableLoFi() {
    }

    @Override
    public boolean startDownload(String url, Referrer referrer) {
        // Data URIs are saved on a background thread, with the activity title passed to
        // DownloadHandler alongside the url.
        if (DataUri.isDataUri(url)) {
            BackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadHandler.syncSaveDataUri(mActivity.getApplicationContext(), url,
                            mActivity.getTitle().toString());
                }
            });
        } else {
            // For other urls the file name is guessed from the url alone and joined to the
            // BrowserSettings download directory; for example, a directory /sdcard/Download and a
            // name cat.jpg give /sdcard/Download/cat.jpg.
            String fileName = DownloadHandler.guessImageFileName(url, null, null);
            String downLoadPath = BrowserSettings.getInstance().getDownLoadPath();
            String file = new File(downLoadPath, fileName).getPath();
            // The referrer is read on this path, so it must be non-null here; the data-URI path
            // never reads it.
            DownloadHandler.onImageDownloadStartNoStream(mActivity, referrer.getUrl(), url, null,
                    null, null, true, fileName, file);
        }
        // Returns true on both paths, even before the background save has run.
        return true;
    }

    @Override
    public void onSaveToClipboard(String text, int clipboardType) {
        if (mClipboardManager == null) {
            mClipboardManager = (ClipboardManager) mActivity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // The clip gets the fixed label "text", and the toast confirms the copy right after the
        // clip is set.
        ClipData clip = ClipData.newPlainText("text", text);
        mClipboardManager.setPrimaryClip(clip);
        Toast.makeText(mActivity, R.string.url_copy_done, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onOpenInNewTab(String url,  Referrer referrer,  TabModel.TabLaunchType launchType) {
        LoadUrlParams loadUrlParams = new LoadUrlParams(url);
        loadUrlParams.setReferrer(referrer);
        // Opens as a child of this tab, using the tab's own incognito state.
        mActivity.getTabModelSelector().openNewTab(loadUrlParams, launchType, mTab, isIncognito());
    }

    @Override
    public void onLoadOriginalImage() {
        mTab.loadOriginalImage();
    }

    @Override
    public void onOpenInNewIncognitoTab(String url) {
        // Opens in the foreground as a child of this tab with the incognito flag set to true.
        mActivity.getTabModelSelector().openNewTab(new LoadUrlParams(url),
                TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND, mTab, true);
    }

    @Override
    public String getPageUrl() {
        return mTab.getUrl();
    }

    @Override
    public void onOpenImageUrl(String url, Referrer referrer) {
        LoadUrlParams loadUrlParams = new LoadUrlParams(url);
        loadUrlParams.setTransitionType(0);
        loadUrlParams.setReferrer(referrer);
        // Loads into this tab itself rather than a new one, keeping the given referrer.
        mTab.loadUrl(loadUrlParams);
    }

    @Override
    public void onOpenInChrome(String linkUrl, String pageUrl) {
        // Open the link in this app's own package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        // Restricting the package sends the link to this app rather than to any app that handles
        // ACTION_VIEW.
        intent.setPackage(mActivity.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    @Override
    public boolean supportsCall() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A bare tel: uri is enough to ask whether any dialer can resolve the intent.
        intent.setData(Uri.parse("tel:"));
        return IntentUtils.canResolveActivity(mActivity, intent);
    }

    @Override
    public void onCall(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        IntentUtils.safeStartActivity(mActivity, intent);
    }

    @Override
    public boolean supportsAddToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        return IntentUtils.canResolveActivity(mActivity, intent);
    }

    @Override
    public void onAddToContacts(String url) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // Prefill the new contact with the e-mail address or phone number.
            if (MailTo.isMailTo(url)) {
            MailTo mailTo = MailTo.parse(url);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL,
                    mailTo.getTo().split(",")[0]);

        } else {
            // Any other url fills the phone field: tel urls are reduced to their number through
            // UrlUtilities, and anything else goes in unchanged.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                    UrlUtilities.isTelScheme(url) ? UrlUtilities.getTelNumber(url) : url);
        }

        IntentUtils.safeStartActivity(mActivity, intent);
    }

    @Override
    public boolean supportsSendEmailMessage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The sample address only serves to probe for a mail handler.
        intent.setData(Uri.parse("mailto:test@example.com"));
        return IntentUtils.canResolveActivity(mActivity, intent);
    }

    @Override
    public void onSendEmailMessage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        IntentUtils.safeStartActivity(mActivity, intent);
    }

    @Override
    public boolean supportsDisplayMap() {
        // A generic map query that only serves to probe for a maps app.
        Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="));
        return IntentUtils.canResolveActivity(mActivity, mapsIntent);
    }

    @Override
    public void onDisplayMap(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        IntentUtils.safeStartActivity(mActivity, intent);
    }

    @Override
    public void onShareImage(final String url) {
        // Null or empty urls are ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (DataUri.isDataUri(url)) {
            BackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    final File file = DownloadHandler.syncSaveDataUri(mActivity.getApplicationContext(), url, mActivity.getTitle().toString());
                    // A failed save ends silently, without sharing.
                    if (file == null) {
                        return;
                    }
                    // The share UI is started on the main looper, not on the background thread
                    // that saved the file.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            BrowserShareController.shareImage(mActivity, null, null, url, file.getPath(), "image_menu");
                        }
                    });
                }
            });
        } else {
            BackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        // Load errors are printed and leave bitmap null, which ends the share with
                        // no message to the user.
                        bitmap = ImageUtils.loadImageSync(mActivity, url);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (bitmap == null) return;

                    final Bitmap imgBitmap = bitmap;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Shares the loaded bitmap with a localized caption; the data-URI
                            // branch shares a saved file path instead.
                            BrowserShareController.share(mActivity, mActivity.getString(R.string.share_image_text), null, url, imgBitmap, null, "image_menu", "IMAGE");
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onSetWallpaper(String imageUrl) {
        // Loading the image and setting the wallpaper are left to WallpaperHandler, which gets the
        // raw image url.
        WallpaperHandler wallpaperHandler = new WallpaperHandler(mActivity, imageUrl);
        wallpaperHandler.setWallpaper();
    }

    @Override
    public void checkIsQrCode(final String url, final CheckQRCodeCallback callback) {
        // The image loads synchronously off the main thread, so a failed load calls the callback
        // on that background thread, while a loaded bitmap gets its answer from the
        // QRCodeDecodeAsyncTask callbacks.
        BackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = ImageUtils.loadImageSync(mActivity, url);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    // A missing bitmap is reported as not a QR code, with a null result.
                    callback.onChecked(false, null);
                    return;
                }
                QRCodeDecodeAsyncTask task = new QRCodeDecodeAsyncTask(bitmap, new QRCodeDecodeAsyncTask.QRDecodeResultCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        callback.onChecked(true, result);
                    }

                    @Override
                    public void onFailed() {
                        callback.onChecked(false, null);
                    }
                });
                task.execute();
            }
        });

    }

    @Override
    public void onOpenQrCode(String content, Referrer referrer) {
        // Decoded QR content opens like a long-pressed link, in a foreground child tab of this
        // one.
        onOpenInNewTab(content, referrer, TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND);
    }
}
