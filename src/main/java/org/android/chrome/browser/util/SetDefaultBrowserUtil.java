/*
 * Checks whether a given package is the system's default handler for web links and sends the user
 * to the screen where a default browser is chosen. The check resolves one cached VIEW intent per
 * scheme, http then https, and matches the resolved package. Opening settings picks a platform or
 * vendor settings action by SDK level and ROM. It then shows the app's own
 * DefaultBrowserSettingActivity on top, immediately or after a delay. The cached intents are built
 * lazily without locking, hence the main-thread annotations.
 */
package org.android.chrome.browser.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import calvovia.common2.utils.DeviceUtils;
import calvovia.common2.utils.FeedbackUtils;
import calvovia.common2.utils.ThreadHelper;

import org.android.chrome.browser.setting.defaultbrowser.DefaultBrowserSettingActivity;

public class SetDefaultBrowserUtil {
    public static final String TAG = "SetDefaultBrowserUtil";
    public static final boolean DEV_MODE = true;
    private static final boolean DEBUG = DEV_MODE;
    private static final String HTTPS_HOST = "https:";
    /**
     * Bare scheme URIs such as "http:" resolve to whichever activity handles that scheme in
     * general, not a specific site.
     */
    private static final Uri HTTP_URI = Uri.parse("http:");
    private static final String HTTP_HOST = "http:";
    private static final String HTTP_SCHEME = "http";
    private static final Uri HTTPS_URI = Uri.parse(HTTPS_HOST);
    private static final String HTTPS_SCHEME = "https";
    /**
     * Order matters only for speed: isDefaultBrowserSelf stops at the first scheme that matches.
     */
    private static final String[] SCHEMES = {HTTP_SCHEME, HTTPS_SCHEME};

    /**
     * Opened in a browser only on non-MIUI devices below SDK 24, where no settings screen is used.
     */
    private static final String GIUDE_URL = "https://guide.example/cms/global/en/#page=index&id=default-browser";

    private static Intent HTTP_INTENT;
    private static Intent HTTPS_INTENT;

    @MainThread
    private static Intent getIntentByScheme(String scheme) {
        // Any scheme other than "https", including unknown ones, gets the http intent.
        switch (scheme) {
            case HTTPS_SCHEME:
                return getHttpsIntent();
            case HTTP_SCHEME:
            default:
                return getHttpIntent();
        }
    }

    @MainThread
    private static Intent getHttpIntent() {
        if (null == HTTP_INTENT) {
            HTTP_INTENT = new Intent(Intent.ACTION_VIEW);
            HTTP_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
            HTTP_INTENT.setData(HTTP_URI);
        }
        return HTTP_INTENT;
    }

    @MainThread
    private static Intent getHttpsIntent() {
        if (null == HTTPS_INTENT) {
            HTTPS_INTENT = new Intent(Intent.ACTION_VIEW);
            HTTPS_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
            HTTPS_INTENT.setData(HTTPS_URI);
        }
        return HTTPS_INTENT;
    }

    @MainThread
    public static boolean isDefaultBrowserSelf(Context context, String packageName) {
        boolean isDefault = false;
        for (String scheme : SCHEMES) {
            isDefault = TextUtils.equals(packageName,
                    getDefaultBrowser(context, scheme).activityInfo.packageName);
            if (isDefault) {
                break;
            }
        }
        return isDefault;
    }

    @MainThread
    private static ResolveInfo getDefaultBrowser(Context context, String scheme) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        // Flag 0 asks for the single best match, which reflects the user's chosen default if one
        // exists.
        return packageManager.resolveActivity(getIntentByScheme(scheme), 0);
    }

    /**
     * True only when all three hold: SDK below 24, not MIUI, and the reported default browser
     * package is not "android"; e.g. SDK 23 on a non-MIUI device with another browser set returns
     * true.
     */
    public static boolean checkNotMiuiAndAndroidSDKLessThan24(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N &&
                !FeedbackUtils.isMIUI() &&
                !TextUtils.equals(DeviceUtils.getDefaultBrowserPackageName(context), "android")){
            return true;
        }
        return false;
    }

    /**
     * Trace: SDK 24 or later opens the default-apps settings, MIUI below 24 opens its
     * preferred-apps action, and anything else opens the guide page with no overlay. Any
     * exception, such as no activity for the action, is swallowed, which also skips the overlay.
     */
    public static void startDefaultBrowserSettingActivity(final Context context){
        if (context == null)
        {
            return;
        }
        try {
           final Intent intent;
            // whether the settings guide page should be shown on top of the system settings
            boolean showSettingGuide = true;
           if (Build.VERSION.SDK_INT >= 24) {
                // 7.0以上跳转到默认应用设置界面
               intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
            }else if(FeedbackUtils.isMIUI()){
               intent = new Intent("miui.intent.action.PREFERRED_APPLICATION_SETTINGS");
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GIUDE_URL));
                showSettingGuide = false;
            }
            // NEW_TASK is needed because the Context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if(showSettingGuide){
                // Only the MIUI branch can reach SDK 23, since 24 and above take the first branch;
                // there the overlay is delayed so it opens after the settings screen.
                if (Build.VERSION.SDK_INT == 23){
                    postDelayedStartDefaultBrowserSettingActivity(context);
                }else {
                    context.startActivity(new Intent(context, DefaultBrowserSettingActivity.class));
                }
            }
        }catch (Exception e){
            return;
        }

    }

    private static void postDelayedStartDefaultBrowserSettingActivity(final Context context){
        // Posts to the UI thread after 500 ms and keeps a reference to the given Context until
        // then.
        ThreadHelper.postOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context,DefaultBrowserSettingActivity.class);
                context.startActivity(intent);
            }
        },500);
    }
}
