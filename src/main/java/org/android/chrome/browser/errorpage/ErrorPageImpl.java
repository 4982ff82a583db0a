/*
 * Backs the network error page with device checks and actions: boolean probes report airplane
 * mode, Wi-Fi, mobile data and whether any network is connected, and void methods open the
 * matching system settings screens, reload a WebView or start an activity from an intent URI. The
 * class keeps no state, so each method stands alone and can be called in any order. Every method
 * returns false or does nothing when its Context or WebView is null. checkWifiSetting,
 * checkApnSetting and checkNetworkAvailable log the failures they catch and answer false.
 */
package org.android.chrome.browser.errorpage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.net.URISyntaxException;

/**
 * Network state checks and settings shortcuts for the network error page
 */
public class ErrorPageImpl {

    public boolean checkAirPlaneMode(Context context) {
        if (context == null) {
            return false;
        }
        // Starts at 1 so that, together with the catch below, a missing setting reads as airplane
        // mode on.
        int status = 1;
        try {
            status = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON);
        } catch (Settings.SettingNotFoundException e) {
            status = 1;
        }
        // The setting holds 1 for on, so 0 yields false.
        return status == 1;
    }

    public boolean checkWifiSetting(Context context) {
        if (context == null) {
            return false;
        }
        WifiManager wifiMgr = (WifiManager) ((context.getApplicationContext()).
                getSystemService(Context.WIFI_SERVICE));
        boolean bEnabled = false;
        try {
            // A SecurityException is logged and leaves the result at false.
            bEnabled = wifiMgr.isWifiEnabled();
        } catch (SecurityException ex) {
            Log.e("ErrorPage", ex.toString());
        }
        return bEnabled;
    }

    public boolean checkApnSetting(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false; // Assume disabled
        try {
            // getMobileDataEnabled is hidden, so it is called by reflection
            Class cmClass = getClass().getClassLoader().
                    loadClass("android.net.ConnectivityManager");
            Method method = cmClass.getMethod("getMobileDataEnabled");
            // Any failure here, such as the method being absent, the manager being null or the
            // call being refused, is caught below and the result stays false.
            mobileDataEnabled = (Boolean) method.invoke(connMgr);
        } catch (Exception e) {
            Log.e("ErrorPage", e.toString());
        }
        return mobileDataEnabled;
    }

    public boolean checkNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        try {
            // Networks of every type are scanned and the first one in state CONNECTED returns
            // true. A null or empty array, or any exception, ends with false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ErrorPage", e.toString());
        }
        return false;
    }

    public void openAirPlaneModeSetting(Context ctx) {
        // Opens the airplane mode screen only while airplane mode reads as on, so a call made with
        // airplane mode off does nothing.
        if (ctx != null && checkAirPlaneMode(ctx)) {
            Intent mIntent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an
            // Activity, such as the application context.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(mIntent);
        }
    }

    /**
     * Unlike openAirPlaneModeSetting, this opens its screen without first checking any state.
     */
    public void openApnSetting(Context ctx) {
        if (ctx == null) {
            return;
        }
        Intent mIntent = new Intent(Settings.ACTION_APN_SETTINGS);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(mIntent);
    }

    public void openWifiSetting(Context ctx) {
        if (ctx == null) {
            return;
        }
        Intent netintent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        netintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(netintent);
    }

    public void openSettings(Context ctx) {
        if (ctx == null) {
            return;
        }
        final Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public boolean checkDataNetworkNotAvailable(Context context) {
        if (context == null) return false;
        // Reports true only when the system has no NetworkInfo at all for TYPE_MOBILE. A mobile
        // network that exists but is disconnected still yields false.
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network info means the data network is not available.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null) {
            return true;
        }
        return false;
    }

    public boolean reload(WebView webView) {
        if (webView == null) return false;
        // Returns true once the reload is requested, and false only for a null view.
        webView.reload();
        return true;
    }

    /**
     * Starts what an intent: URI of the page's links names, e.g. the browser settings.
     */
    public void startActivityFromUri(Context context, String uri) {
        if (context == null) {
            return;
        }
        try {
            // URI_INTENT_SCHEME parses an intent: URI into action, data, categories and the other
            // fields. A malformed string raises URISyntaxException, which is logged in the same
            // way as a missing handler.
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Clearing the explicit component and the selector leaves the system to resolve the
            // target from the action, data and categories alone. replaceExtras(null) then drops
            // any extras the URI carried.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.replaceExtras((Bundle) null);
            context.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            Log.e("ErrorPage", e.toString());
        }
    }
}
