/*
 * Decides and records whether the browser may hand a link to another app, and reports deep-link
 * results back to page script. A singleton created on first use loads app-forward black and white
 * lists from preferences once. It then keeps the user's allow and deny answers in memory, keyed by
 * "package|source". The confirm dialog adds to those answers and launches the intent. For deep
 * links, setDeepLinkJsCallback must store the target first; loadDeepLinkFail or
 * loadDeepLinkSuccess then pass a numeric result code for that stored target to
 * JsCallbackExecutor.
 */
package org.android.chrome.browser.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.webkit.WebView;

import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;

import java.util.HashSet;
import java.util.Set;

import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.tab.Tab;

public class OpenAppUtil {
    private static final String EVENT_STRING = "openapp_%s_%s";
    private static final String EVENT = "openapp";
    /**
     * Created lazily by getsInstance; there is no synchronization, so all callers are expected to
     * use one thread.
     */
    private static OpenAppUtil sInstance;
    /**
     * The black and white lists come from KVPrefs and may be null, which the lookup methods treat
     * as "not listed".
     */
    private Set<String> mAppForwardBlackList;
    private Set<String> mAppForwardWhiteList;
    /**
     * The allow and deny sets stay null until the first dialog answer creates them, and they live
     * only as long as this instance.
     */
    private Set<String> mUserAllowHistory;
    private Set<String> mUserDenyHistory;

    /**
     * Joins package and source into one history key, e.g. "com.example.app" and "webapp" give
     * "com.example.app|webapp".
     */
    private static final String HOST_PACKAGE_DIVIDER = "|";
    /**
     * The deep-link fields hold the last values given to setDeepLinkJsCallback and are never
     * cleared here, so later result calls report to the same callback.
     */
    private String mDeepLinkPackageName;
    private String mDeepLinkJsCallBack;
    private String mDeepLinkUrl;
    private WebView mDeepLinkWebView;
    /**
     * Only set and read through its accessors; no other method here consults it.
     */
    private boolean mIsLoadFromDeepLink;

    public static final String WEBAPP_OPEN_APP_SOURCE = "webapp";
    public static final String VIDEO_MANAGER_OPEN_APP_SOURCE = "video_manager";
    public static final String IMAGE_QR_CODE_OPEN_APP_SOURCE = "image_qr_code";
    public static final String SUG_OPEN_APP_SOURCE = "sug";


    /**
     * Result codes are sent to the page callback as decimal strings: 1 and 2 mean no deep-link URL
     * was stored, 3 is reported on success, and 4 and 5 mean a URL was stored but the app was
     * started, or failed to start, by package name.
     */
    public final static int DEEPLINK_NULL_LAUNCH_APP_SUCCESS = 1;
    public final static int DEEPLINK_NULL_LAUNCH_APP_FAIL = 2;
    public final static int DEEPLINK_EXIT_LAUNCH_APP_SUCCESS = 3;
    public final static int DEEPLINK_EXIT_LAUNCH_APP_BY_PACKAGE_NAME_SUCCESS = 4;
    public final static int DEEPLINK_EXIT_LAUNCH_APP_BY_PACKAGE_NAME_FAIL = 5;

    /**
     * The constructor loads the preference lists, so the first call does that read and later calls
     * return the cached instance.
     */
    public static OpenAppUtil getsInstance() {
        if (sInstance == null) {
            sInstance = new OpenAppUtil();
        }

        return sInstance;
    }

    private OpenAppUtil() {
        initData();
    }

    public boolean isInBlackList(String packageName) {
        return mAppForwardBlackList != null && mAppForwardBlackList.contains(packageName);
    }

    public boolean isInWhiteList(String packageName) {
        return mAppForwardWhiteList != null && mAppForwardWhiteList.contains(packageName);
    }

    /**
     * An answer counts only for the same package and source pair; allowing "pkg|webapp" says
     * nothing about "pkg|sug".
     */
    public boolean hasUserAllowed(String packageName, String source){
        return mUserAllowHistory!= null &&mUserAllowHistory.contains(packageName + HOST_PACKAGE_DIVIDER + source);
    }

    public boolean hasUserDenied(String packageName, String source){
        return mUserDenyHistory!= null && mUserDenyHistory.contains(packageName + HOST_PACKAGE_DIVIDER + source);
    }

    /**
     * Runs only from the constructor, so preference changes made later are not picked up by the
     * existing singleton.
     */
    private void initData() {
        mAppForwardBlackList = KVPrefs.getAppForwardBlackList();
        mAppForwardWhiteList = KVPrefs.getAppForwardWhiteList();
    }

    /**
     * Tries the application label, then the ResolveInfo's own label, then the empty_app_name
     * string, so a non-empty name is returned unless that string resource is itself empty.
     */
    public static String getAppName(ResolveInfo resolveInfo, PackageManager pm, Resources res) {
        String appName = null;
        if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.applicationInfo != null) {
            appName = resolveInfo.activityInfo.applicationInfo.loadLabel(pm).toString();
        }

        if (TextUtils.isEmpty(appName)) {
            appName = resolveInfo.loadLabel(pm).toString();
        }

        if (TextUtils.isEmpty(appName)) {
            appName = res.getString(R.string.empty_app_name);
        }

        return appName;
    }

    /**
     * The answer is recorded before anything is launched, so a later hasUserAllowed or
     * hasUserDenied check for the same key can skip the dialog; url and referrer are not read.
     */
    public void showOpenAppConfirmDialog(final ChromeActivity activity, final Tab tab, final Intent intent,
                                                String appName, String url, String packageName, final String source, String referrer ) {
        final String entry = packageName + HOST_PACKAGE_DIVIDER + source;
        String message = String.format(activity.getResources().getString(R.string.open_app_confirm_message), appName);
        Dialog dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(calvovia.ui.R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mUserAllowHistory == null) {
                            mUserAllowHistory = new HashSet<String>();
                        }
                        mUserAllowHistory.add(entry);

                        try {
                            // A request code of -1 asks for no result, and the empty tab is closed
                            // only when a new activity was actually started.
                            boolean started = activity.startActivityIfNeeded(intent, -1, ActivityAnimationUtil.getActivityCustomAnimation(activity).toBundle());
                            if(started){
                                activity.closeEmptyTabIfNeed(tab);
                            }

                        }catch (ActivityNotFoundException e) {
                        }
                    }
                }).setNegativeButton(calvovia.ui.R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mUserDenyHistory == null) {
                            mUserDenyHistory = new HashSet<String>();
                        }
                        mUserDenyHistory.add(entry);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mUserDenyHistory == null) {
                            mUserDenyHistory = new HashSet<String>();
                        }
                        mUserDenyHistory.add(entry);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Must be called before loadDeepLinkFail or loadDeepLinkSuccess, otherwise those report with
     * null web view, callback and package.
     */
    public void setDeepLinkJsCallback(String deeplinkUrl, String packageName, String callback, WebView webView){
        mDeepLinkJsCallBack = callback;
        mDeepLinkPackageName = packageName;
        mDeepLinkUrl = deeplinkUrl;
        mDeepLinkWebView = webView;
    }

    public boolean isLoadFromDeepLink(){
        return mIsLoadFromDeepLink;
    }

    public void setIsLoadFromDeepLink(boolean isLoadFromDeepLink){
        mIsLoadFromDeepLink = isLoadFromDeepLink;
    }

    /**
     * Trace: with a stored package that has a launch intent and starts, it returns true and
     * reports 4 if a URL was stored, else 1. In every other case it returns false and reports 5 if
     * a URL was stored, else 2. The callback is always invoked.
     */
    public boolean loadDeepLinkFail(Context context){
        boolean isHtmlFallBack = false;
        int exitCode;
        if(!TextUtils.isEmpty(mDeepLinkPackageName)){
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(mDeepLinkPackageName);
            if (launchIntent != null) {//本地有这个应用
                try {
                    context.startActivity(launchIntent, ActivityAnimationUtil.getActivityCustomAnimation(context).toBundle());
                    isHtmlFallBack = true;
                    if(!TextUtils.isEmpty(mDeepLinkUrl)){
                        exitCode = DEEPLINK_EXIT_LAUNCH_APP_BY_PACKAGE_NAME_SUCCESS;
                    }else{
                        exitCode = DEEPLINK_NULL_LAUNCH_APP_SUCCESS;
                    }


                } catch (ActivityNotFoundException e) {
                    if(TextUtils.isEmpty(mDeepLinkUrl)){
                        exitCode = DEEPLINK_NULL_LAUNCH_APP_FAIL;
                    }else{
                        exitCode = DEEPLINK_EXIT_LAUNCH_APP_BY_PACKAGE_NAME_FAIL;
                    }
                }

            }else{
                if(TextUtils.isEmpty(mDeepLinkUrl)){
                    exitCode = DEEPLINK_NULL_LAUNCH_APP_FAIL;
                }else{
                    exitCode = DEEPLINK_EXIT_LAUNCH_APP_BY_PACKAGE_NAME_FAIL;
                }
            }

        }else{
            if(TextUtils.isEmpty(mDeepLinkUrl)){
                exitCode = DEEPLINK_NULL_LAUNCH_APP_FAIL;
            }else{
                exitCode = DEEPLINK_EXIT_LAUNCH_APP_BY_PACKAGE_NAME_FAIL;
            }
        }

        JsCallbackExecutor.getInstance().perform(mDeepLinkWebView, mDeepLinkJsCallBack, mDeepLinkPackageName, String.valueOf(exitCode));
        return isHtmlFallBack;

    }

    /**
     * Always reports code 3 for the stored target and returns true.
     */
    public boolean loadDeepLinkSuccess(){
        JsCallbackExecutor.getInstance().perform(mDeepLinkWebView, mDeepLinkJsCallBack, mDeepLinkPackageName, String.valueOf(DEEPLINK_EXIT_LAUNCH_APP_SUCCESS));
        return true;
    }
}
