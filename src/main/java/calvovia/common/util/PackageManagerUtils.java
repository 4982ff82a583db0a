/*
 * Wraps PackageManager lookups so that each failure is printed and returned as false or null
 * instead of thrown. Every method is static synchronized, so all of them share the class lock and
 * run one at a time across threads. isApkInstalled parses an APK file and checks whether the
 * system knows its package name. The other methods fetch labels, ApplicationInfo, Resources,
 * PackageInfo and icons for a package or an archive.
 */
package calvovia.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class PackageManagerUtils {

	// 解析apk包，再检查其包名是否已安装
	public static synchronized boolean isApkInstalled(String apkPath,
			Context context) {
		if (TextUtils.isEmpty(apkPath))
			return false;
		boolean result = false;
		PackageManager pm = null;
		PackageInfo packageInfo = null;
		try {
			pm = context.getPackageManager();
			// A file that can't be parsed gives null here; the NullPointerException on the next
			// line is then caught, and the result is false.
			packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;

			// Only this lookup decides the result: it throws when no package with the archive's
			// name is known, and GET_UNINSTALLED_PACKAGES also matches packages that were
			// uninstalled but kept their data.
			pm.getApplicationInfo(appInfo.packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static synchronized String getAppName(Context context,
			String pkgName) {
		if (TextUtils.isEmpty(pkgName))
			return null;
		String name = null;
		PackageManager pm = null;
		try {
			pm = context.getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
			// A missing package or a null context leaves name as null.
			name = pm.getApplicationLabel(applicationInfo).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	public static synchronized ApplicationInfo getApplicationInfo(
			PackageManager pm, String pkgName) {
		if (TextUtils.isEmpty(pkgName) || pm == null)
			return null;
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = pm.getApplicationInfo(pkgName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return applicationInfo;
	}

	public static synchronized Resources getResources(PackageManager pm,
			ApplicationInfo applicationInfo) {
		if (applicationInfo == null || pm == null)
			return null;
		Resources res = null;
		try {
			res = pm.getResourcesForApplication(applicationInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public synchronized static PackageInfo getPackageInfo(Context context,
			String pkgName, int flags) {
		PackageInfo info = null;
		// There are no argument checks here: an exception from a null context or an unknown
		// package is printed, and null is returned.
		try {
			info = context.getPackageManager().getPackageInfo(pkgName, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public synchronized static PackageInfo getPackageArchiveInfo(
			PackageManager pm, String apkPath) {
		PackageInfo info = null;
		try {
			info = pm.getPackageArchiveInfo(apkPath, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public synchronized static Drawable getApplicationIcon(PackageManager pm,
			ApplicationInfo appinfo) {
		Drawable d = null;
		try {
			d = pm.getApplicationIcon(appinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}
}
