package org.android.chrome.browser.search;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.happy.browser.R;

import calvovia.common.os.MiuiSdkUtil;
import calvovia.common.util.SdkCompat;
import calvovia.common2.utils.DeviceUtils;

/**
 * Ongoing quick-search notification with a custom view. It is posted under a fixed tag and id, so
 * start replaces it and cancel removes it.
 */
public class SearchNotification {
    public static final String ACTION = "miui.browser.search.FAST_SEARCH";

    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;

    private boolean mIsOpenNotify;

    public SearchNotification(Context context) {
        // The no-argument form follows the "miui_quicksearch_enabled" preference, which defaults
        // to off.
        boolean isEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("miui_quicksearch_enabled", false);
        init(context, isEnable);
    }

    public SearchNotification(Context context, boolean isEnable) {
        init(context, isEnable);
    }

    public void init(Context context, boolean isEnable) {
        mIsOpenNotify = isEnable;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(context);
        // When disabled the builder stays bare and start never posts it.
        if (mIsOpenNotify) {
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.miui_search_notify_view);
            mBuilder.setSmallIcon(R.drawable.ic_notify_small_icon)
                .setWhen(System.currentTimeMillis())
                .setContentText("ContentText")
                .setContentTitle("ContentTitle")
                .setOngoing(true);
            SdkCompat.setNotifyColor(mBuilder, ContextCompat.getColor(context, R.color.theme_color));
            setSearchEngine(view, context);
            mBuilder.setContent(view);
        }
        // Builds a notification only to hand a message count of zero to MiuiSdkUtil; this one is
        // not posted.
        MiuiSdkUtil.setMessageCount(mBuilder.build(), 0);
    }

    public void start() {
        // Cancels first so repeated starts leave a single notification, and a disabled instance
        // clears an earlier one.
        cancel();

        if (mIsOpenNotify) {
            mNotificationManager.notify(SearchNotification.class.getSimpleName(), 0, mBuilder.build());
        }
    }

    public void cancel() {
        mNotificationManager.cancel(SearchNotification.class.getSimpleName(), 0);
    }

    private boolean needShowBarcodeBtn(Context context) {
        // True only if some activity resolves the device's barcode-scan action.
        Intent intent = new Intent(DeviceUtils.getScanBarcodeAction(context));
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public void setSearchEngine(RemoteViews views, Context context) {
        final SearchEngineDataProvider provider = SearchEngineDataProvider.getInstance(context);
        String name = provider.getSearchEngine();
        // With no selected engine, the layout's own icon is left in place.
        if (!TextUtils.isEmpty(name)) {
            views.setImageViewBitmap(R.id.icon_search, provider.getIconByType(name, SearchEngineDataProvider.IconType.SEARCH_ENGINE));
        }
    }
}
