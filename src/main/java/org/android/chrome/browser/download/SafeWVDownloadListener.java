/*
 * Wraps WebView download callbacks so that downloads judged illegal by WVIllegalDownloadDetector
 * are held back behind a yes/no dialog, while the rest go straight to the subclass's
 * performDownloadStart. Each event is first checked against sets of URLs and pages the user has
 * blocked, then against a flag that allows one pending dialog at a time. It then goes to the
 * detector, keyed on a blob URL's host or else the plain URL. The dialog either adds to the
 * blocked sets or resets the detector and performs the held download.
 */
package org.android.chrome.browser.download;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.happy.browser.R;

import calvovia.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import miui.support.app.AlertDialog;

/**
 * A safe DownloadListener wrapper for WebView, to handle the illegal download.
 */
public abstract class SafeWVDownloadListener implements DownloadListener {
    final static String LOG_TAG = "SafeWVDownloadListener";

    WVIllegalDownloadDetector mWVIllegalDownloadDetector = new WVIllegalDownloadDetector();

    /**
     * Held weakly so the listener does not keep a finished activity alive; the entry point and the
     * dialog both check it first.
     */
    protected WeakReference<Activity> mActivityWeakRef;
    protected Handler mHandler;
    /**
     * Set when a dialog is scheduled and cleared only by the dialog's dismiss listener, so events
     * arriving in between are dropped rather than queued.
     */
    private boolean mIllegalDownloadTipShowed = false;

    // downloads from urls in mDeniedDownloadUrls or pages in mDeniedPageUrls are ignored
    // once user denied
    private Set<String> mDeniedDownloadUrls = new HashSet<>();
    private Set<String> mDeniedPageUrls = new HashSet<>();

    public SafeWVDownloadListener(final Activity activity) {
        mActivityWeakRef = new WeakReference<>(activity);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onDownloadStart(final String url, final String userAgent,
                                final String contentDisposition, final String mimeType,
                                final long contentLength) {
        if (isActivityDestroyed()) {
            return;
        }

        String blobUrlHost = null;
        // For blob: URLs the host is used, so all blobs from one origin share one detector entry
        // and one denial.
        if (mWVIllegalDownloadDetector.isBlobScheme(url)) {
            blobUrlHost = mWVIllegalDownloadDetector.pickBlobUrlHost(url);
        }
        LogUtil.i(LOG_TAG, "url: " + url + " | pageUrl: " + getPageUrl() + "| blobUrlHost: " + blobUrlHost);

        // if denied once, back out
        if (mDeniedDownloadUrls.contains(url)
                || (!TextUtils.isEmpty(blobUrlHost) && mDeniedDownloadUrls.contains(blobUrlHost))
                || mDeniedPageUrls.contains(getPageUrl())) {
            LogUtil.i(LOG_TAG, "downloadUrl or pageUrl in mDenied set !");
            return;
        }

        LogUtil.i(LOG_TAG, "mIllegalDownloadTipShowed: " + mIllegalDownloadTipShowed);
        // just handle one download-start at a time
        if (mIllegalDownloadTipShowed) {
            return;
        }

        // pageUrl comes from getPageUrl, which returns null unless a subclass overrides it.
        final String pageUrl = getPageUrl();
        final WVIllegalDownloadDetector.DetectResult result = mWVIllegalDownloadDetector.trackAndDetect(
                                                    TextUtils.isEmpty(blobUrlHost)? url : blobUrlHost, pageUrl);
        if (result.illegal) {
            // intercept
            final DownloadStartInfo info = new DownloadStartInfo();
            info.url = url;
            info.pageUrl = getPageUrl();
            info.userAgent = userAgent;
            info.contentDisposition = contentDisposition;
            info.mimeType = mimeType;
            info.contentLength = contentLength;
            mIllegalDownloadTipShowed = true;
            // The dialog is posted to the main looper after 500 ms; the captured info and result
            // carry this call's data there.
            mHandler.postDelayed(() -> showIllegalDownloadTip(info, result), 500);
        } else {
            performDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
        }
    }

    private void showIllegalDownloadTip(final DownloadStartInfo info, final WVIllegalDownloadDetector.DetectResult result) {
        if (isActivityDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityWeakRef.get());
        builder.setMessage(R.string.batch_download_tip);
        // Answering yes blocks the reported download URL or host, and the page, for the listener's
        // lifetime; the held download is discarded.
        builder.setPositiveButton(R.string.yes,
                (dialog, which) -> {
                    if (!TextUtils.isEmpty(result.illegalDownloadUrl)) {
                        mDeniedDownloadUrls.add(result.illegalDownloadUrl);
                    }
                    if (!TextUtils.isEmpty(result.illegalPageUrl)) {
                        mDeniedPageUrls.add(result.illegalPageUrl);
                    }
                    dialog.dismiss();
                }
        );
        builder.setNegativeButton(R.string.no,
                (dialog, which) -> {
                    // Answering no clears the detector's tracking before the held download runs.
                    mWVIllegalDownloadDetector.reset();
                    dialog.dismiss();
                    performDownloadStart(info.url, info.userAgent, info.contentDisposition,
                            info.mimeType, info.contentLength);
                }
        );
        // Both buttons dismiss the dialog, which clears the one-at-a-time flag here.
        builder.setOnDismissListener(dialog -> mIllegalDownloadTipShowed = false);
        Dialog dialog = builder.create();
        // Touches outside do not close the dialog, so the user has to pick an answer.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    protected boolean isActivityDestroyed() {
        return mActivityWeakRef.get() == null || mActivityWeakRef.get().isDestroyed() || mActivityWeakRef.get().isFinishing();
    }

    /**
     * The default null means page-based denial never applies: contains(null) is allowed by
     * HashSet, and only non-empty page URLs are ever added.
     */
    protected String getPageUrl() {
        return null;
    }

    /**
     * Receives the original arguments of downloads that pass the checks or that the user allowed.
     */
    protected abstract void performDownloadStart(final String url, final String userAgent,
                                       final String contentDisposition, final String mimeType,
                                       final long contentLength);


    private static class DownloadStartInfo {
        String url;
        String pageUrl;
        String userAgent;
        String contentDisposition;
        String mimeType;
        long contentLength;
    }

}
