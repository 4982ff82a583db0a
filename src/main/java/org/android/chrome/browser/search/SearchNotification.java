/*
 * Posts an ongoing quick-search notification whose tap sends ACTION to this package. The enabled
 * flag comes from the argument, or from the "miui_quicksearch_enabled" default preference, which
 * is false when unset. init creates the low-importance channel on Android O and later and fills
 * the builder. Only when the flag is on does it get an icon, custom content showing the current
 * engine icon, and a tap intent. start and cancel work on the same tag and id. start posts a fresh
 * build of the builder that init filled, so a change of engine shows only after init runs again.
 */
package org.android.chrome.browser.search;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.happy.browser.R;

import calvovia.common.os.MiuiSdkUtil;
import calvovia.common.util.SdkCompat;
import calvovia.common2.utils.DeviceUtils;

public class SearchNotification {
    public static final String ACTION = "miui.browser.search.FAST_SEARCH";
    private static final String CHANNEL_ID = "quick_search";

    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;

    private boolean mIsOpenNotify;

    public SearchNotification(Context context) {
        boolean isEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("miui_quicksearch_enabled", false);
        init(context, isEnable);
    }

    public SearchNotification(Context context, boolean isEnable) {
        init(context, isEnable);
    }

    public void init(Context context, boolean isEnable) {
        mIsOpenNotify = isEnable;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; older versions use the builder without
        // a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.url_hint), NotificationManager.IMPORTANCE_LOW));
            mBuilder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            mBuilder = new Notification.Builder(context);
        }
        // When disabled, the builder gets no icon or content, and start never posts it.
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
            // A tap opens the browser with the address bar ready for a search.
            Intent search = new Intent(ACTION).setPackage(context.getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT means that each init reuses one
            // PendingIntent and updates it, rather than adding another.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, search,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        MiuiSdkUtil.setMessageCount(mBuilder.build(), 0);
    }

    public void start() {
        // Cancelling first replaces any earlier copy, and it also removes the notification when
        // the flag is now off.
        cancel();

        if (mIsOpenNotify) {
            // The tag and id must match those in cancel, or cancel would miss this notification.
            mNotificationManager.notify(SearchNotification.class.getSimpleName(), 0, mBuilder.build());
        }
    }

    public void cancel() {
        mNotificationManager.cancel(SearchNotification.class.getSimpleName(), 0);
    }

    private boolean needShowBarcodeBtn(Context context) {
        // True only when some activity resolves the scan action under MATCH_DEFAULT_ONLY.
        Intent intent = new Intent(DeviceUtils.getScanBarcodeAction(context));
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public void setSearchEngine(RemoteViews views, Context context) {
        final SearchEngineDataProvider provider = SearchEngineDataProvider.getInstance(context);
        String name = provider.getSearchEngine();
        // With no engine name set, the layout keeps its own icon.
        if (!TextUtils.isEmpty(name)) {
            views.setImageViewBitmap(R.id.icon_search, provider.getIconByType(name, SearchEngineDataProvider.IconType.SEARCH_ENGINE));
        }
    }
}
