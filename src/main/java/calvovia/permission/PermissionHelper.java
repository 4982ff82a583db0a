/*
 * Checks Android runtime permissions through an AndroidPermissionDelegate and runs a task once
 * they are all held, and unwraps a Context to find its Activity. handlePermissionAndRun narrows
 * the asked-for permissions to the missing ones and checks that each missing one can still be
 * requested. It then either runs the task at once, refuses and optionally shows a toast for each
 * permission, or asks the delegate to request them and runs the task from the PermissionCallback.
 * The delegate owns the request and its result, so the task may run later and on whatever thread
 * the delegate calls back on.
 */
package calvovia.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import calvovia.common.util.SafeToast;

import java.util.ArrayList;

import miui.browser.permission.R;

public class PermissionHelper {

    /**
     * Same as the overload below, with toasts turned on for permissions that can no longer be
     * requested.
     */
    public static boolean handlePermissionAndRun(@NonNull Context context, @NonNull AndroidPermissionDelegate delegate, @Nullable final Runnable runnable, @NonNull String... requestPermissions) {
        return handlePermissionAndRun(context, delegate, runnable, true, requestPermissions);
    }
    /**
     * Returns false only when some missing permission cannot be requested, and the task is then
     * not run; true means either the task already ran or a request was issued, not that access was
     * granted.
     */
    public static boolean handlePermissionAndRun(@NonNull final Context context, @NonNull final AndroidPermissionDelegate delegate, @Nullable final Runnable runnable, boolean showToast, @NonNull String... requestPermissions) {
        // Example: asking for CAMERA and RECORD_AUDIO while CAMERA is held leaves only
        // RECORD_AUDIO, so the callback expects exactly one grant result.
        String[] permissions = shouldRequestPermissions(delegate, requestPermissions);

        if ( permissions.length > 0) {
            if (!canRequestPermissions(delegate, permissions)) {
                if (showToast) {
                    for (String per : permissions) {
                        showToast(context, per);
                    }
                }
                return false;
            }
            delegate.requestPermissions(permissions, new PermissionCallback() {
                @Override
                public void onRequestPermissionsResult(String[] resultPermissions, int[] grantResults) {
                    // A result whose length differs from the requested set, such as an interrupted
                    // request that returns empty arrays, is ignored and the task never runs.
                    if (grantResults.length == permissions.length) {
                        if (isGranted(grantResults) && runnable != null) {
                            try {
                                runnable.run();
                            } catch (Exception exception) {
                                // Adds each requested permission and its grant code to the
                                // rethrown exception as a suppressed exception, so a crash report
                                // shows the permission state when the task failed.
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < resultPermissions.length; i++) {
                                    builder.append("request permission is ");
                                    builder.append(resultPermissions[i]);
                                    builder.append(" ,result is ");
                                    builder.append(grantResults[i]);
                                }
                                exception.addSuppressed(new Exception(builder.toString()));
                                throw exception;
                            }
                        }
                    }
                }
            });
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
        return true;
    }

    /**
     * An empty array counts as granted.
     */
    private static boolean isGranted(int[] grants) {
        for (int grant : grants) {
            if (grant != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Every missing permission must be requestable; a single one that needs a manual trip to
     * settings blocks the whole request.
     */
    private static boolean canRequestPermissions(@NonNull AndroidPermissionDelegate delegate, @NonNull String[] permissions) {
        for (String permission : permissions) {
            if (!delegate.canRequestPermission(permission))
                return false;
        }
        return true;
    }

    /**
     * Keeps the caller's order and drops the permissions the delegate reports as already held.
     */
    private static String[] shouldRequestPermissions(@NonNull AndroidPermissionDelegate delegate,@NonNull  String... permissions) {
        ArrayList<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!delegate.hasPermission(permission))
                requestPermissions.add(permission);
        }
        return requestPermissions.toArray(new String[requestPermissions.size()]);
    }

    /**
     * Only storage, microphone, location and camera permissions have messages; any other
     * permission leaves the message null and shows nothing.
     */
    private static void showToast(Context context, String permission) {
        String message = null;
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message = context.getResources().getString(R.string.permission_open_storage);
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            message = context.getResources().getString(R.string.permission_open_mic);
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            message = context.getResources().getString(R.string.permission_open_location);
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            message = context.getResources().getString(R.string.permission_open_camera);
        }
        if (!TextUtils.isEmpty(message)) {
            //toast permission failed
            SafeToast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the chain of ContextWrapper base contexts recursively and returns null when it ends at
     * a context that is neither an Activity nor a wrapper.
     */
    public static Activity activityFromContext(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return activityFromContext(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
