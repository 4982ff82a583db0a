package calvovia.common2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import calvovia.common.util.LogUtil;

import java.net.URISyntaxException;

/**
 * Opens an app link of a quick link: an "intent:" URI, a market URI or any URI an installed app
 * handles.
 */
public class MarketUtils {
    private static final String TAG = "MarketUtils";

    private static final String MARKET_DETAILS_URI = "market://details?id=";

    /**
     * Starts the app the link names. When no app takes it, the market page of the link's package
     * is opened, and failing that a web link opens in this browser.
     */
    public static void handleLinkUrl(String url, Context context) {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            LogUtil.e(TAG, "bad link url: " + url, e);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (IntentUtils.canResolveActivity(context, intent)
                && IntentUtils.safeStartActivity(context, intent)) {
            return;
        }
        String pkgName = intent.getPackage();
        if (!TextUtils.isEmpty(pkgName)) {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS_URI + pkgName));
            if (!(context instanceof Activity)) {
                market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (IntentUtils.safeStartActivity(context, market)) {
                return;
            }
        }
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            IntentUtils.openUrl(context, url);
        }
    }
}
