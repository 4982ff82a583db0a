/*
 * Checks and requests Android runtime permissions by calling Context.checkSelfPermission and
 * Activity.requestPermissions through reflection, caching each Method in a static field after its
 * first lookup. grantPermissions chooses a permission list, keeps those that checkSelfPermission
 * reports as not granted, and requests them all together. When a lookup or call throws, the error
 * is printed: the check then reports false, and the request is not made.
 */
package calvovia.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import calvovia.common.reflect.JavaReflect;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class PermissionUtil {
    private static final String TAG	= "PermissionUtil";
    
	/** Android6.0新增方法 */
	private static Method sCheckSelfPermission	= null;

	/**
	 * 动态权限
	 */
	private static final String[] RUNTIME_PERMISSIONS = {
			Manifest.permission.ACCESS_COARSE_LOCATION, // 系统设置中的 定位
			Manifest.permission.ACCESS_FINE_LOCATION, // 系统设置中的 定位
			Manifest.permission.WRITE_EXTERNAL_STORAGE, // 系统设置中的 存储空间
			Manifest.permission.CAMERA, // 系统设置中的 拍摄
	};

	private static final String[] DEBUG_RUNTIME_PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE, // 系统设置中的 电话
			Manifest.permission.ACCESS_COARSE_LOCATION, // 系统设置中的 定位
			Manifest.permission.ACCESS_FINE_LOCATION, // 系统设置中的 定位
			Manifest.permission.WRITE_EXTERNAL_STORAGE, // 系统设置中的 存储空间
			Manifest.permission.GET_ACCOUNTS, // 系统设置中的 联系人
			Manifest.permission.CAMERA, // 系统设置中的 拍摄
	};

	public static void grantPermissions(Activity activity) {
		ArrayList<String>	needPermissions = new ArrayList<String>();
		String[]			permissions = null;

		// A package name containing "debug" selects the six-entry list, which adds phone state and
		// accounts to the four release permissions.
		boolean isDebug = activity.getPackageName().contains("debug");
		if (isDebug) {
			permissions = DEBUG_RUNTIME_PERMISSIONS;
		} else {
			permissions = RUNTIME_PERMISSIONS;
		}

		for (String permission : permissions) {
			if (!checkSelfPermission(activity, permission)) {
                if (LogUtil.enable()) {
                    LogUtil.d(TAG, "grantPermissions(): need:" + permission);
                }

				needPermissions.add(permission);
			}
		}
		String[] needs = new String[needPermissions.size()];
		needPermissions.toArray(needs);
		// Request code 1 is passed back to the activity's permission-result callback; if every
		// permission is already granted, the array is empty and nothing is requested.
		requestPermissions(activity, needs, 1);
	}

	private static Method	REQUEST_PERMISSIONS	= null;
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// An empty array requests nothing; a null array throws here, outside the try.
		if (permissions.length > 0) {
			try {
				if (REQUEST_PERMISSIONS == null) {
					REQUEST_PERMISSIONS = JavaReflect.ofDeclaredMethod(Activity.class, "requestPermissions",
							String[].class, int.class);
				}

				JavaReflect.invokeMethod(REQUEST_PERMISSIONS, activity, permissions, requestCode);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean checkSelfPermission(Context context, String permission) {
        if (LogUtil.enable()) {
            LogUtil.d(TAG, "checkSelfPermission(): permission:" + permission);
        }

		try {
			if (sCheckSelfPermission == null) {
				sCheckSelfPermission = JavaReflect.ofDeclaredMethod(Context.class, "checkSelfPermission",
						String.class);
			}

			// The reflected call returns a boxed int, which is compared with PERMISSION_GRANTED; a
			// null return fails when unboxed and, like any other failure, gives false.
			int result = ((Integer) JavaReflect.invokeMethod(sCheckSelfPermission, context, permission)).intValue();
			return (result == PackageManager.PERMISSION_GRANTED);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean checkStoragePermission(Activity activity) {
		return checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static boolean checkGetLocationPermission(Activity activity) {
		// Location counts as granted only when both fine and coarse location are granted.
		if (checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
				&& checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return true;
		}

		return false;
	}
}
