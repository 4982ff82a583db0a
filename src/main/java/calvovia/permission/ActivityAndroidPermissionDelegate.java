package calvovia.permission;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * Requests runtime permissions through an activity. Each request gets its own request code, kept
 * with its callback until the activity hands the result back through handlePermissionResult.
 */
public class ActivityAndroidPermissionDelegate implements AndroidPermissionDelegate {

    /**
     * Codes run from REQUEST_CODE_BASE up to REQUEST_CODE_BASE + REQUEST_CODE_RANGE - 1, then wrap,
     * so they stay clear of the activity's own request codes.
     */
    private static final int REQUEST_CODE_BASE = 1000;
    private static final int REQUEST_CODE_RANGE = 100;

    /**
     * Marks a permission as asked once: a denied permission that was asked before
     * and whose rationale Android no longer shows was denied for good.
     */
    private static final String PERMISSION_REQUESTED_KEY_PREFIX = "HasRequestedAndroidPermission::";

    private final WeakReference<Activity> mActivity;
    private final SparseArray<PermissionCallback> mOutstandingRequests = new SparseArray<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mNextRequestCode;

    public ActivityAndroidPermissionDelegate(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public boolean hasPermission(String permission) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean canRequestPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Activity activity = mActivity.get();
        if (activity == null) {
            return false;
        }
        if (isPermissionRevokedByPolicy(permission)) {
            return false;
        }
        if (activity.shouldShowRequestPermissionRationale(permission)) {
            return true;
        }
        // Never asked yet: the system dialog can still be shown.
        return !getPreferences(activity).getBoolean(getRequestedKey(permission), false);
    }

    @Override
    public boolean isPermissionRevokedByPolicy(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Activity activity = mActivity.get();
        if (activity == null) {
            return false;
        }
        return activity.getPackageManager().isPermissionRevokedByPolicy(permission,
                activity.getPackageName());
    }

    /**
     * When the request cannot be sent (no activity, or Android before M), the callback still gets
     * an answer, posted, with the current state of each permission.
     */
    @Override
    public void requestPermissions(final String[] permissions, final PermissionCallback callback) {
        Activity activity = mActivity.get();
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int requestCode = REQUEST_CODE_BASE + mNextRequestCode;
            mNextRequestCode = (mNextRequestCode + 1) % REQUEST_CODE_RANGE;
            mOutstandingRequests.put(requestCode, callback);
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int[] results = new int[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    results[i] = hasPermission(permissions[i])
                            ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                callback.onRequestPermissionsResult(permissions, results);
            }
        });
    }

    /**
     * Returns false for a request code this delegate did not send, so the activity handles it.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = mActivity.get();
        if (activity != null) {
            SharedPreferences.Editor editor = getPreferences(activity).edit();
            for (String permission : permissions) {
                editor.putBoolean(getRequestedKey(permission), true);
            }
            editor.apply();
        }
        PermissionCallback callback = mOutstandingRequests.get(requestCode);
        mOutstandingRequests.delete(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onRequestPermissionsResult(permissions, grantResults);
        return true;
    }

    private static SharedPreferences getPreferences(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    /**
     * Keyed by the permission itself: since Android 10 platform permissions no longer report a
     * usable group.
     */
    private static String getRequestedKey(String permission) {
        return PERMISSION_REQUESTED_KEY_PREFIX + permission;
    }
}
