package calvovia.common2.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Browser;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Set of utility methods for Intents.
 */
public class IntentUtils {
    /**
     * Always used together with setPackage(own package), so this class name resolves inside this
     * app only.
     */
    private static final String CHROME_ACTIVITY = "com.happy.android.apps.chrome.Main";

    // Approximate size limit of a parceled Intent.
    private static final int MAX_INTENT_SIZE_THRESHOLD = 750000;

    private static final String TAG = "IntentUtils";

    /**
     * Returns a list of components which can handle the given intent.
     *
     * @param context the application context
     * @param intent the intent in question
     * @return the list of components which can handle the intent
     */
    public static List<ComponentName> getIntentHandlers(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 does not restrict results to CATEGORY_DEFAULT, so the list may include
        // activities an implicit startActivity would not choose. The list is empty when nothing
        // matches.
        List<ResolveInfo> info = packageManager.queryIntentActivities(intent, 0);
        List<ComponentName> handlers = new ArrayList<>();
        for (ResolveInfo resolveInfo : info) {
            handlers.add(new ComponentName(resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name));
        }
        return handlers;
    }

    /**
     * This method verifies that at least one Activity can handle the given intent.
     */
    public static boolean canResolveActivity(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // Uses the same flag-0 query as getIntentHandlers, so true does not guarantee that
        // startActivity succeeds.
        List<ResolveInfo> info = pm.queryIntentActivities(intent, 0);
        return info.size() > 0;
    }

    /**
     * This method tries to find and launch an Activity for the given intent.
     */
    public static boolean safeStartActivity(Context context, Intent intent) {
        return safeStartActivity(context, intent, null);
    }

    /**
     * This method tries to find and launch an Activity for the given intent.
     */
    public static boolean safeStartActivity(Context context, Intent intent, @Nullable Bundle options) {
        try {
            // Only ActivityNotFoundException gives false. Any other exception from startActivity
            // propagates to the caller.
            context.startActivity(intent, options);
        } catch (ActivityNotFoundException ex) {
            return false;
        }
        return true;
    }

    /**
     * This method safely calls Intent.getBooleanExtra() to sidestep
     * issues with bad Parcels.
     */
    public static boolean safeGetBooleanExtra(Intent intent, String name, boolean defaultValue) {
        try {
            // Throwable is caught because unparcelling bad extras can fail with errors as well as
            // exceptions. A null intent also ends here and returns defaultValue.
            return intent.getBooleanExtra(name, defaultValue);
        } catch (Throwable e) {
            Log.e(TAG, "getBooleanExtra failed on intent " + intent);
            return defaultValue;
        }
    }

    /**
     * This method safely calls Intent.getIntExtra() to sidestep
     * issues with bad Parcels.
     */
    public static int safeGetIntExtra(Intent intent, String name, int defaultValue) {
        try {
            return intent.getIntExtra(name, defaultValue);
        } catch (Throwable e) {
            Log.e(TAG, "getIntExtra failed on intent " + intent);
            return defaultValue;
        }
    }

    /**
     * This method safely calls getInt() on a bundle to sidestep
     * issues with bad Parcels.
     */
    public static int safeGetInt(Bundle bundle, String name, int defaultValue) {
        try {
            return bundle.getInt(name, defaultValue);
        } catch (Throwable e) {
            Log.e(TAG, "getInt failed on bundle " + bundle);
            return defaultValue;
        }
    }

    /**
     * This method safely calls Intent.getLongExtra() to sidestep
     * issues with bad Parcels.
     */
    public static long safeGetLongExtra(Intent intent, String name, long defaultValue) {
        try {
            return intent.getLongExtra(name, defaultValue);
        } catch (Throwable e) {
            Log.e(TAG, "getLongExtra failed on intent " + intent);
            return defaultValue;
        }
    }

    /**
     * This method safely calls Intent.getStringExtra() to sidestep
     * issues with bad Parcels.
     */
    public static String safeGetStringExtra(Intent intent, String name) {
        try {
            // null means both "absent" and "read failed"; callers cannot tell them apart.
            return intent.getStringExtra(name);
        } catch (Throwable e) {
            Log.e(TAG, "getStringExtra failed on intent " + intent);
            return null;
        }
    }

    /**
     * This method safely calls getString() on a bundle to sidestep
     * issues with bad Parcels.
     */
    public static String safeGetString(Bundle bundle, String key) {
        try {
            return bundle.getString(key);
        } catch (Throwable e) {
            Log.e(TAG, "getString failed on bundle " + bundle);
            return null;
        }
    }

    /**
     * This method safely calls getBundleExtra() on an intent to sidestep
     * issues with bad Parcels.
     */
    public static Bundle safeGetBundleExtra(Intent intent, String name) {
        try {
            return intent.getBundleExtra(name);
        } catch (Throwable e) {
            Log.e(TAG, "getBundleExtra failed on intent " + intent);
            return null;
        }
    }

    /**
     * This method safely calls getBundle() on a Bundle to sidestep
     * issues with bad Parcels.
     */
    public static Bundle safeGetBundle(Bundle bundle, String key) {
        try {
            return bundle.getBundle(key);
        } catch (Throwable e) {
            Log.e(TAG, "getBundle failed on bundle " + bundle);
            return null;
        }
    }

    /**
     * This method safely calls getParcelable() on a Bundle to sidestep
     * issues with bad Parcels.
     */
    public static <T extends Parcelable> T safeGetParcelable(Bundle bundle, String key) {
        // The unchecked generic cast happens at the caller's assignment, outside this try. A value
        // of another Parcelable type therefore throws ClassCastException there, not null here.
        try {
            return bundle.getParcelable(key);
        } catch (Throwable e) {
            Log.e(TAG, "getParcelable failed on bundle " + bundle);
            return null;
        }
    }

    /**
     * This method safely calls Intent.getParcelableExtra() to sidestep
     * issues with bad Parcels.
     */
    public static <T extends Parcelable> T safeGetParcelableExtra(Intent intent, String name) {
        try {
            return intent.getParcelableExtra(name);
        } catch (Throwable e) {
            Log.e(TAG, "getParcelableExtra failed on intent " + intent);
            return null;
        }
    }

    /**
     * This method safely calls Intent#getParcelableArrayListExtra() to sidestep
     * issues with bad Parcels.
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(
            Intent intent, String name) {
        try {
            return intent.getParcelableArrayListExtra(name);
        } catch (Throwable e) {
            Log.e(TAG, "getParcelableArrayListExtra failed on intent " + intent);
            return null;
        }
    }

    /**
     * This method safely calls Intent#getStringArrayListExtra() to sidestep issues with bad Parcels.
     */
    public static ArrayList<String> safeGetStringArrayListExtra(Intent intent, String name) {
        try {
            return intent.getStringArrayListExtra(name);
        } catch (Throwable e) {
            Log.e(TAG, "getStringArrayListExtra failed on intent " + intent);
            return null;
        }
    }


    /**
     * This method safely calls Intent.getByteArrayExtra() to sidestep
     * issues with bad Parcels.
     */
    public static byte[] safeGetByteArrayExtra(Intent intent, String name) {
        try {
            return intent.getByteArrayExtra(name);
        } catch (Throwable e) {
            Log.e(TAG, "getByteArrayExtra failed on intent " + intent);
            return null;
        }
    }

    /**
     * Returns the size of the given Intent as Bytes according to Parcel.dataSize().
     * @param intent Intent object whose size should be returned.
     * @return Intent's data size in Bytes.
     */
    public static int getParceledIntentSize(Intent intent) {
        // Counts everything writeToParcel writes, extras included, in bytes.
        Parcel data = Parcel.obtain();
        intent.writeToParcel(data, 0);
        int dataSize = data.dataSize();
        data.recycle();
        return dataSize;
    }

    /**
     * Checks the approximate Intent data size and returns true if it exceeds
     * MAX_INTENT_SIZE_THRESHOLD Bytes.
     * @param intent Intent to be sent.
     * @return true if the parceled Intent is larger than MAX_INTENT_SIZE_THRESHOLD.
     */
    public static boolean isIntentTooLarge(Intent intent) {
        // The comparison is strict, so an Intent of exactly 750000 bytes is not too large.
        return getParceledIntentSize(intent) > MAX_INTENT_SIZE_THRESHOLD;
    }


    /**
     * 发送邮件
     * @param context
     * @param mailto
     */
    public static void doMailTo(Context context, String mailto) {
        if (mailto == null)
            return;
        Intent i;
        if (!mailto.startsWith("mailto")) {
            mailto = "mailto:" + mailto;
        }
        i = new Intent("android.intent.action.SENDTO", Uri.parse(mailto));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        if(context != null){
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException ex) {
                // When no app takes SENDTO, this tries the launcher activity of com.android.email.
                // Any failure there, including that package being absent, is swallowed, so this
                // method does not throw.
                try {
                    i = context.getPackageManager().getLaunchIntentForPackage("com.android.email");
                    context.startActivity(i);
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }
    }



    /**
     * 打开地图链接
     * @param context
     * @param mapUri
     */
    public static boolean doMapTo(Context context, String mapUri) {
        // Any exception, including a missing handler, gives false.
        try {
            Uri uri = Uri.parse(mapUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * * 使用浏览器打开网页
     *
     * @param context the context
     * @param url     the url
     */
    public static boolean openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            // setClassName together with setPackage pins the URL to this app's own activity.
            intent.setClassName(context, CHROME_ACTIVITY);
            intent.setData(uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            intent.setPackage(context.getPackageName());
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK for startActivity. An Activity
            // keeps the current task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * * 打开浏览器主界面
     *
     * @param context the context
     */
    public static boolean openMainActivity(Context context) {
        try {
            Intent intent = new Intent();
            // Uses the same own-package target and flag rule as openUrl, but sets no data URI.
            intent.setClassName(context, CHROME_ACTIVITY);
            intent.setPackage(context.getPackageName());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the intent without starting it, with the same target and flag rules as openUrl. The
     * caller launches it.
     */
    public static Intent getDownloadIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, CHROME_ACTIVITY);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(Uri.parse("calvovia://newtab/?tabIdx=2"));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        return intent;
    }

}
