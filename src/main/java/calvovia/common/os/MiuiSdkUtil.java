/*
 * Reaches MIUI-only framework classes, fields and methods through JavaReflect, and falls back to
 * fixed defaults when they are missing. The static initializer first gives every public constant a
 * default, then replaces each group with the MIUI value if it can be read. Each method resolves
 * its Class and Method on first use, keeps them in static fields and reuses them on later calls.
 * Any exception is caught, logged through LogUtil only when LogUtil.enable() is true, and turned
 * into a default result such as null, "unknow", 1, false or the IMEI. Only getMiuiDeviceId is
 * synchronized.
 */
package calvovia.common.os;

import android.accounts.Account;
import android.app.ApplicationErrorReport;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import calvovia.common.reflect.JavaReflect;
import calvovia.common.util.LogUtil;
import calvovia.common.util.UserInfo;

import java.lang.reflect.Method;

/**
 * wrapper of Miui sdk
 */
public class MiuiSdkUtil
{
	public final static String ACTION_XIAOMI_USER_INFO_CHANGED = "com.xiaomi.action.XIAOMI_USER_INFO_CHANGED";

    public static final String EXTRA_WIPE_SYNCED_DATA = "extra_wipe_synced_data";

    /**
     * Same bit as View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which exists from API 23. It is written as
     * a literal so the class still compiles against older SDKs, and it is only applied behind an
     * SDK_INT >= 23 check.
     */
    private static final int FLAG_SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 0x2000;

    /**
     * Non-final so the static initializer can replace the default of 1 with the value of
     * miui.util.ErrorReport's field when that class exists.
     */
    public static int FLAG_UNMETERED_NETWORK_ONLY;

    private static final String TAG = "MiuiSdkUtil";

    private static final int USER_MODE_ELDER = 1;

    private static final int USER_MODE_NORMAL = 0;

    /**
     * Device id cached by getMiuiDeviceId once MIUI returns a non-null value. It is read and
     * written only inside that synchronized method. An IMEI fallback is never stored here.
     */
    private static String sUserId;

    public static String EXTRA_BUNDLE;

    public static String EXTRA_UPDATE_TYPE;

    public static String EXTRA_WIPE_DATA;

    public static int TYPE_ADD;

    public static int TYPE_REMOVE;

    public static String UPLOAD_LOG;
    public static int EXTRA_FLAG_STATUS_BAR_DARK_MODE;

    /**
     * Cached reflective handles. Null means "not resolved yet". A failed lookup leaves the field
     * null, so the next call tries the lookup again instead of remembering the failure.
     */
    private static Method ADDEXTRAFLAGS;

    private static Method CLEAREXTRAFLAGS;

    public static String XIAOMI_ACCOUNT_TYPE;

    private static Method GET_DEFAULT;

    private static Method GET_DEVICES_NAME;

    private static Method GET_MIUI_DEVICE_ID;

    private static Method GET_SCALE_MODE;

    private static Method GET_USER_MODE;

    private static Method GET_XIAOMIACCOUNT;

    private static Method IS_SCREEN_PAPER_MODE_SUPPORTED;

    private static Method MARK_WEBVIEW_CREATED;

    private static Method SEND_EXCEPTION_REPORT;

    private static Method SET_MESSAGE_COUNT;

    /**
     * Scale-mode codes. The defaults 11 to 15 apply when android.content.res.MiuiConfiguration
     * cannot be read. isLargeUiMode compares getScaleMode() against LARGE, HUGE and GODZILLA.
     */
    public static int UI_MODE_TYPE_SCALE_GODZILLA;

    public static int UI_MODE_TYPE_SCALE_HUGE;

    public static int UI_MODE_TYPE_SCALE_LARGE;

    public static int UI_MODE_TYPE_SCALE_MEDIUM;

    public static int UI_MODE_TYPE_SCALE_SMALL;

    /**
     * Class handles loaded on demand. android_provider_MiuiSettings_System is shared by
     * getDeviceName and isScreenPaperModeSupported, so whichever runs first loads it for both.
     */
    private static Class<?> android_content_res_MiuiConfiguration;

    private static Class<?> android_provider_MiuiSettings_ScreenEffect;

    private static Class<?> android_provider_MiuiSettings_System;

    private static Class<?> miui_accounts_ExtraAccountManager;

    private static Class<?> miui_content_res_ThemeFontChangeHelper;

    private static Class<?> miui_os_Build;

    private static Class<?> miui_telephony_TelephonyManagerEx;

    private static Class<?> miui_util_ErrorReport;

    static {
        // Defaults are assigned before any reflection, so every public field holds a usable value
        // even if every lookup below fails.
        EXTRA_BUNDLE = "extra_bundle";
        EXTRA_FLAG_STATUS_BAR_DARK_MODE = 16;
        EXTRA_UPDATE_TYPE = "extra_update_type";
        EXTRA_WIPE_DATA = "extra_wipe_data";
        FLAG_UNMETERED_NETWORK_ONLY = 1;
        TYPE_ADD = 2;
        TYPE_REMOVE = 1;
        UI_MODE_TYPE_SCALE_GODZILLA = 11;
        UI_MODE_TYPE_SCALE_HUGE = 15;
        UI_MODE_TYPE_SCALE_LARGE = 14;
        UI_MODE_TYPE_SCALE_MEDIUM = 13;
        UI_MODE_TYPE_SCALE_SMALL = 12;
        UPLOAD_LOG = "upload_log_pref";
        XIAOMI_ACCOUNT_TYPE = "com.xiaomi";
        // Each group of lookups has its own try, so a missing class stops only its own group and
        // the later groups still run.
        try {
            FLAG_UNMETERED_NETWORK_ONLY = JavaReflect.ofDeclaredField("miui.util.ErrorReport", "FLAG_UNMETERED_NETWORK_ONLY").getInt(null);
        } catch (Exception e) {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "get field miui.util.ErrorReport.FLAG_UNMETERED_NETWORK_ONLY ex = " + e);
            }
        }
        try {
            // These three reads share one try. If, say, EXTRA_UPDATE_TYPE is missing, EXTRA_BUNDLE
            // keeps the MIUI value already read, while EXTRA_UPDATE_TYPE and EXTRA_WIPE_DATA keep
            // their defaults.
            EXTRA_BUNDLE = (String) JavaReflect.ofDeclaredField("miui.accounts.ExtraAccountManager", "EXTRA_BUNDLE").get(null);
            EXTRA_UPDATE_TYPE = (String) JavaReflect.ofDeclaredField("miui.accounts.ExtraAccountManager", "EXTRA_UPDATE_TYPE").get(null);
            EXTRA_WIPE_DATA = (String) JavaReflect.ofDeclaredField("miui.accounts.ExtraAccountManager", "EXTRA_WIPE_DATA").get(null);
        } catch (Exception e) {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "get field miui.accounts.ExtraAccountManager.EXTRA_BUNDLE EXTRA_UPDATE_TYPE EXTRA_WIPE_DATA ex = " + e);
            }
        }
        try {
            TYPE_REMOVE = JavaReflect.ofDeclaredField("miui.accounts.ExtraAccountManager", "TYPE_REMOVE").getInt(null);
            TYPE_ADD = JavaReflect.ofDeclaredField("miui.accounts.ExtraAccountManager", "TYPE_ADD").getInt(null);
        } catch (Exception e) {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "get field miui.accounts.ExtraAccountManager.TYPE_REMOVE TYPE_ADD ex = " + e);
            }
        }
        try {
            // The "$" form is the binary name of a nested class, which is what class lookup by
            // string expects.
            UPLOAD_LOG = (String) JavaReflect.ofDeclaredField("miui.provider.ExtraSettings$Secure", "UPLOAD_LOG").get(null);
        } catch (Exception e) {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "get field miui.provider.ExtraSettings.Secure.UPLOAD_LOG ex = " + e);
            }
        }
        try {
            // This value is what setStatusBarDarkMode and setStatusBarLightMode pass to the hidden
            // Window extra-flag methods. If the lookup fails, they use the default of 16.
            EXTRA_FLAG_STATUS_BAR_DARK_MODE = JavaReflect.ofDeclaredField("android.view.MiuiWindowManager$LayoutParams", "EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
        } catch (Exception e) {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "get field android.view.MiuiWindowManager.LayoutParams.EXTRA_FLAG_STATUS_BAR_DARK_MODE ex = " + e);
            }
        }
        try {
            XIAOMI_ACCOUNT_TYPE = (String) JavaReflect.ofDeclaredField("miui.content.ExtraIntent", "XIAOMI_ACCOUNT_TYPE").get(null);
        } catch (Exception e) {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "get field miui.content.ExtraIntent.Secure.XIAOMI_ACCOUNT_TYPE ex = " + e);
            }
        }
        try {
            // The five reads run in order inside one try. A failure partway leaves the earlier
            // constants with MIUI values and the later ones with their defaults.
            UI_MODE_TYPE_SCALE_SMALL = JavaReflect.ofDeclaredField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_SMALL").getInt(null);
            UI_MODE_TYPE_SCALE_MEDIUM = JavaReflect.ofDeclaredField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_MEDIUM").getInt(null);
            UI_MODE_TYPE_SCALE_LARGE = JavaReflect.ofDeclaredField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_LARGE").getInt(null);
            UI_MODE_TYPE_SCALE_HUGE = JavaReflect.ofDeclaredField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_HUGE").getInt(null);
            UI_MODE_TYPE_SCALE_GODZILLA = JavaReflect.ofDeclaredField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_GODZILLA").getInt(null);
        } catch (Exception e) {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "get field android.content.res.MiuiConfiguration.UI_MODE_TYPE_SCALE_* mode ex = " + e);
            }
        }
    }

    /**
     * Calls the static ExtraAccountManager.getXiaomiAccount(context), with a null receiver because
     * the method is static. Returns null when the class or method is absent or the call throws.
     */
    public static Account getXiaomiAccount(Context context) {
        try
        {
            // The class and the method are resolved together, and only while the method cache is
            // still null.
            if (GET_XIAOMIACCOUNT == null) {
                miui_accounts_ExtraAccountManager = JavaReflect.forName("miui.accounts.ExtraAccountManager");
                GET_XIAOMIACCOUNT = JavaReflect.ofDeclaredMethod(miui_accounts_ExtraAccountManager, "getXiaomiAccount", new Class[]{Context.class});
            }
            Account account = (Account) JavaReflect.invokeMethod(GET_XIAOMIACCOUNT, null, new Object[]{context});
            return account;
        }
        catch (Exception e)
        {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "getXiaomiAccount ex = " + e);
            }
        }
        return null;
    }

    /**
     * Calls the static ErrorReport.sendExceptionReport and ignores its result. Integer.TYPE
     * matches a primitive int parameter, and the boxed flags are unboxed by reflection. Failures
     * are only logged.
     */
    public static void sendExceptionReport(Context context, String message, ApplicationErrorReport.CrashInfo crashInfo, int flags) {
        try
        {
            if (SEND_EXCEPTION_REPORT == null) {
                miui_util_ErrorReport = JavaReflect.forName("miui.util.ErrorReport");
                SEND_EXCEPTION_REPORT = JavaReflect.ofDeclaredMethod(miui_util_ErrorReport, "sendExceptionReport", new Class[]{Context.class, String.class, ApplicationErrorReport.CrashInfo.class, Integer.TYPE});
            }
            JavaReflect.invokeMethod(SEND_EXCEPTION_REPORT, null, new Object[]{context, message, crashInfo, Integer.valueOf(flags)});
        }
        catch (Exception e)
        {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "sendExceptionReport ex = " + e);

            }
        }
    }


    /**
     * Reads a plain secure setting with no reflection. Settings.Secure.getInt returns defValue
     * when the setting is absent or is not an integer.
     */
    public static int getInt(ContentResolver resolver, String name, int defValue)
    {
        return Settings.Secure.getInt(resolver, name, defValue);
    }


    public static void setMessageCount(Notification notification, int count)
    {
        try
        {
            // The hidden extraNotification field is read from this notification on every call. If
            // it is null, getClass() below throws, and the exception is caught and logged.
            Object extraNotification = JavaReflect.ofDeclaredField(Notification.class, "extraNotification").get(notification);
            if (SET_MESSAGE_COUNT == null) {
                // The method is looked up on the runtime class of the first extraNotification seen
                // and then reused for all later notifications.
                SET_MESSAGE_COUNT = JavaReflect.ofDeclaredMethod(extraNotification.getClass(), "setMessageCount", new Class[]{Integer.TYPE});
            }
            JavaReflect.invokeMethod(SET_MESSAGE_COUNT, extraNotification, new Object[] {count});
        }
        catch (Exception e)
        {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "setMessageCount ex = " + e);
            }
        }
    }

    /**
     * Makes the status bar use dark content in two steps: the MIUI extra flag through
     * Window.addExtraFlags, then the standard light-status-bar bit on API 23 and later. Both steps
     * share one try, so if addExtraFlags cannot be resolved or invoked, the API 23 bit is not set
     * either.
     */
    public static void setStatusBarDarkMode(Window window)
    {
        try
        {
            if (ADDEXTRAFLAGS == null) {
                ADDEXTRAFLAGS = JavaReflect.ofDeclaredMethod(Window.class, "addExtraFlags", new Class[]{Integer.TYPE});
            }
            JavaReflect.invokeMethod(ADDEXTRAFLAGS, window, new Object[]{Integer.valueOf(EXTRA_FLAG_STATUS_BAR_DARK_MODE)});
            if (Build.VERSION.SDK_INT >= 23)
            {
                View decorView = window.getDecorView();
                // The bit is ORed into the current visibility so other system UI flags survive.
                // For example, 0x0400 | 0x2000 gives 0x2400.
                decorView.setSystemUiVisibility(FLAG_SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | decorView.getSystemUiVisibility());
            }
        }
        catch (Exception e)
        {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "setStatusBarDarkMode ex = " + e);
            }
        }
    }

    /**
     * Reverses setStatusBarDarkMode by clearing the MIUI extra flag and, on API 23 and later, the
     * light-status-bar bit.
     */
    public static void setStatusBarLightMode(Window window)
    {
        try
        {
            if (CLEAREXTRAFLAGS == null) {
                CLEAREXTRAFLAGS = JavaReflect.ofDeclaredMethod(Window.class, "clearExtraFlags", new Class[]{Integer.TYPE});
            }
            JavaReflect.invokeMethod(CLEAREXTRAFLAGS, window, new Object[]{Integer.valueOf(EXTRA_FLAG_STATUS_BAR_DARK_MODE)});
            if (Build.VERSION.SDK_INT >= 23)
            {
                View decorView = window.getDecorView();
                // The mask with the complement clears only that bit. For example, 0x2400 & ~0x2000
                // gives 0x0400.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~FLAG_SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        catch (Exception e)
        {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "setStatusBarLightMode ex = " + e);
            }
        }
    }

    /**
     * Calls MiuiSettings.System.getDeviceName statically and returns the literal "unknow" when the
     * class or method is missing or the call throws.
     */
    public static String getDeviceName(Context context)
    {
        try
        {
            if (android_provider_MiuiSettings_System == null) {
                android_provider_MiuiSettings_System = JavaReflect.forName("android.provider.MiuiSettings$System");
            }
            if (GET_DEVICES_NAME == null) {
                GET_DEVICES_NAME = JavaReflect.ofMethod(android_provider_MiuiSettings_System, "getDeviceName", new Class[]{Context.class});
            }
            String deviceName = (String)JavaReflect.invokeMethod(GET_DEVICES_NAME, null, new Object[]{context});
            return deviceName;
            }
        catch (Exception e)
        {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "getDeviceName ex = " + e);
            }
        }
        return "unknow";
    }

    /**
     * Calls ThemeFontChangeHelper.markWebViewCreated(context) for its side effect only. Failures
     * are logged and ignored.
     */
    public static void markWebViewCreated(Context context)
    {
        try
        {
            if (MARK_WEBVIEW_CREATED == null) {
                miui_content_res_ThemeFontChangeHelper = JavaReflect.forName("miui.content.res.ThemeFontChangeHelper");
                MARK_WEBVIEW_CREATED = JavaReflect.ofDeclaredMethod(miui_content_res_ThemeFontChangeHelper, "markWebViewCreated", new Class[]{Context.class});
            }
            JavaReflect.invokeMethod(MARK_WEBVIEW_CREATED, null, new Object[]{context});
        }
        catch (Exception e)
        {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "markWebViewCreated ex = " + e);
            }
        }
    }

    /**
     * Returns MIUI's current scale mode, or 1 on any failure. With the default constants, 1
     * matches none of 11 to 15, so isLargeUiMode then reports false.
     */
    public static int getScaleMode()
    {
        try
        {
            if (GET_SCALE_MODE == null) {
                android_content_res_MiuiConfiguration = JavaReflect.forName("android.content.res.MiuiConfiguration");
                GET_SCALE_MODE = JavaReflect.ofDeclaredMethod(android_content_res_MiuiConfiguration, "getScaleMode", new Class[0]);
            }
            Integer scaleMode = (Integer)JavaReflect.invokeMethod(GET_SCALE_MODE, null, new Object[0]);
            return scaleMode;
        }
        catch (Exception e)
        {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "getScaleMode ex = " + e);
            }
            return 1;
        }
    }

	/**
	 * Returns the cached id if there is one. Otherwise it resolves both methods when either is
	 * missing, gets the instance from the static getDefault(), and calls getMiuiDeviceId on it. A
	 * non-null result is cached. A null result or any Throwable, including linkage errors, falls
	 * through to UserInfo.getIMEI, which is not cached and so runs again on the next call.
	 */
	public static synchronized String getMiuiDeviceId(Context context) {
		try {
			if (sUserId != null)
				return sUserId;
			else if (GET_MIUI_DEVICE_ID == null || GET_DEFAULT == null) {
				miui_telephony_TelephonyManagerEx = JavaReflect.forName("miui.telephony.TelephonyManagerEx");
				GET_DEFAULT = JavaReflect.ofDeclaredMethod(miui_telephony_TelephonyManagerEx, "getDefault");
				GET_MIUI_DEVICE_ID = JavaReflect.ofDeclaredMethod(miui_telephony_TelephonyManagerEx, "getMiuiDeviceId");
			}
			sUserId = (String) JavaReflect.invokeMethod(GET_MIUI_DEVICE_ID, GET_DEFAULT.invoke(null));
			if (sUserId != null)
				return sUserId;
		} catch (Throwable th) {
			if(LogUtil.enable()) {
				LogUtil.d(TAG, "getMiuiDeviceId ex = " + th);
			}
		}
		return UserInfo.getIMEI(context);
	}
	
    /**
     * True only for LARGE, HUGE or GODZILLA. For example, with the defaults a scale mode of 14
     * gives true, while 12 (SMALL) or 13 (MEDIUM) gives false.
     */
    public static boolean isLargeUiMode()
    {
        int scaleMode = getScaleMode();
        return (scaleMode == UI_MODE_TYPE_SCALE_LARGE) || (scaleMode == UI_MODE_TYPE_SCALE_HUGE) || (scaleMode == UI_MODE_TYPE_SCALE_GODZILLA);
    }

    /**
     * Checks in two stages. It first asks MiuiSettings.System.isScreenPaperModeSupported(). If
     * that is false or fails, it reads the static boolean field of the same name on
     * MiuiSettings.ScreenEffect. It returns false only when neither gives true.
     */
    public static boolean isScreenPaperModeSupported()
    {
        boolean supported = false;
        try
        {
            if (android_provider_MiuiSettings_System == null) {
                android_provider_MiuiSettings_System = JavaReflect.forName("android.provider.MiuiSettings$System");
            }
            if (IS_SCREEN_PAPER_MODE_SUPPORTED == null) {
                IS_SCREEN_PAPER_MODE_SUPPORTED = JavaReflect.ofMethod(android_provider_MiuiSettings_System, "isScreenPaperModeSupported", new Class[0]);
            }
            supported = ((Boolean)JavaReflect.invokeMethod(IS_SCREEN_PAPER_MODE_SUPPORTED, null, new Object[0])).booleanValue();
        }
        catch (Exception e)
        {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "isScreenPaperModeSupported ex = " + e);
            }
        }
        // A true from the method is returned at once. A false result still goes on to the field
        // lookup below.
        if (supported) {
            return supported;
        }
        // fall back to the static field on MiuiSettings.ScreenEffect
        try
        {
            if (android_provider_MiuiSettings_ScreenEffect == null) {
                android_provider_MiuiSettings_ScreenEffect = JavaReflect.forName("android.provider.MiuiSettings$ScreenEffect");
            }
            supported = JavaReflect.ofDeclaredField(android_provider_MiuiSettings_ScreenEffect, "isScreenPaperModeSupported").getBoolean(null);
            return supported;
        }
        catch (Exception e) {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "isScreenPaperModeSupported ex = " + e);
            }
        }
        return false;
    }

    /**
     * True when miui.os.Build.getUserMode() returns 1, the same value as USER_MODE_ELDER. Missing
     * classes, a failed call or a null result that cannot be unboxed all end in the catch and give
     * false.
     */
    public static boolean isLiteMode()
    {
        try
        {
            if (miui_os_Build == null) {
                miui_os_Build = JavaReflect.forName("miui.os.Build");
            }
            if (GET_USER_MODE == null) {
                GET_USER_MODE = JavaReflect.ofDeclaredMethod(miui_os_Build, "getUserMode", new Class[0]);
            }
            return ((Integer)JavaReflect.invokeMethod(GET_USER_MODE, null, new Object[0])).intValue() == 1;
        }
        catch (Exception e) {
            if(LogUtil.enable()) {
                LogUtil.d(TAG, "isLiteMode ex = " + e);
            }
        }
        return false;
    }

}
