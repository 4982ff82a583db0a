/*
 * Reads and acts on package data through the Android PackageManager: version codes, recent use,
 * launching an app, and the current app's label or a package's icon. getApkVersion supports
 * isPackageInstalled, and isAppActive calls isPackageInstalled first. Failed lookups become -1,
 * false or null instead of exceptions, except in isAppActive, which throws a bare Exception.
 */
package calvovia.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Map;

public class PackageManagerUtil {
	
	/**
	 * 安装App时，是否需要弹确认框
	 */
	public static final int INSTALL_FLAG_NEED_CONFIRM = 1;
	
	/**
	 * 安装期间是否需要弹Toast
	 */
	public static final int INSTALL_FLAG_SHOW_TOAST = 2;
	
	public static boolean isPackageInstalled(Context context, String packageName) {
		return getApkVersion(context, packageName) != -1;
	}
	
	/**
	 * Returns the installed versionCode, or -1 when the context or name is null or the package
	 * isn't found; isPackageInstalled treats -1 as absent.
	 */
	public static int getApkVersion(Context context, String packageName) {
		if (context != null && packageName != null) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				if (packageInfo != null) {
					return packageInfo.versionCode;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return -1;
	}
	
	/**
	 * 判断App在最近mills毫秒内是否使用过
	 *
	 * @throws Exception 系统版本过低或查询失败时
	 */
	@SuppressWarnings("deprecation")
    public static boolean isAppActive(Context context, String packageName, long mills) throws Exception {
		if (!isPackageInstalled(context, packageName)) {
			return false;
		}

		// The window covers the last mills milliseconds up to now; for example, mills = 60000
		// queries the past minute.
		long end = System.currentTimeMillis();
		long start = end - mills;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			throw new Exception();
		} else {
			try {
				// The usage stats service is reached through reflection, so any failure, including
				// a null service, becomes the same bare Exception as the pre-Lollipop case. The
				// result is a map keyed by package name, and a key is present only if stats exist
				// for that package in the window.
				Object usageStatsManager = context.getSystemService("usagestats");
				Class cls = usageStatsManager.getClass();
				
				Method method = cls.getDeclaredMethod("queryAndAggregateUsageStats", long.class, long.class);
				method.setAccessible(true);
				Object object = method.invoke(usageStatsManager, start, end);
				
				return ((Map) object).containsKey(packageName);
			} catch (Exception e) {
				throw new Exception();
			}
		}
	}
	
	/**
	 * 打开APP
	 */
	public static boolean openApp(Context context, String packageName)	{
		Intent intent;
		// A null context fails here inside the try, and the method returns false.
		try {
			PackageManager pm = context.getPackageManager();
			intent = pm.getLaunchIntentForPackage(packageName);
		} catch (Exception e) {
			return false;
		}

		if (intent == null) {
			return false;
		}
		
		// The intent is started only if it resolves to an activity, which avoids
		// ActivityNotFoundException from startActivity.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获得当前程序的名字
	 */
	public static CharSequence getApplicationName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
			return pm.getApplicationLabel(info);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获得包的程序图片
	 * @return 如果失败，则返回null
	 */
	public static Drawable getApplicationIcon(Context context, String packageName) {
		try {
			return  context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
