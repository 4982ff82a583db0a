/*
 * Holds MIUI framework constants and helpers reached through reflection, with every failure
 * caught. Each constant starts with a fallback value, which the static block overwrites with the
 * framework's field when it can be read. Fields are grouped in try blocks, so a failure part-way
 * through a group keeps fallbacks only for the fields not yet read. The methods look up framework
 * classes and methods on first use and cache them in static fields. On any failure they log at
 * debug level and fall back to a default rather than throwing.
 */
package miui.globalbrowser.common.os;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import miui.globalbrowser.common.reflect.JavaReflect;
import miui.globalbrowser.common.util.LogUtil;

public class MiuiSdkUtil {
    /**
     * Fallback used when miui.util.ErrorReport or its field cannot be read.
     */
    public static int FLAG_UNMETERED_NETWORK_ONLY = 1;

    public static String EXTRA_BUNDLE = "extra_bundle";
    public static String EXTRA_UPDATE_TYPE = "extra_update_type";
    public static String EXTRA_WIPE_DATA = "extra_wipe_data";
    public static int TYPE_REMOVE = 1;
    public static int TYPE_ADD = 2;

    public static String UPLOAD_LOG = "upload_log_pref";
    /**
     * Fallback flag value used when MiuiWindowManager.LayoutParams cannot be read.
     */
    public static int EXTRA_FLAG_STATUS_BAR_DARK_MODE = 16;

    public static String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";
    private static Method GET_XIAOMIACCOUNT;

    public static int UI_MODE_TYPE_SCALE_SMALL = 12;
    public static int UI_MODE_TYPE_SCALE_MEDIUM = 13;
    public static int UI_MODE_TYPE_SCALE_LARGE = 14;
    public static int UI_MODE_TYPE_SCALE_HUGE = 15;
    /**
     * Fallback scale mode ids, replaced from MiuiConfiguration when possible. isLargeUiMode
     * compares the current mode against the large, huge and godzilla values.
     */
    public static int UI_MODE_TYPE_SCALE_GODZILLA = 11;

    private static Method IS_SCREEN_PAPER_MODE_SUPPORTED;

    private static Class<?> android_provider_MiuiSettings_ScreenEffect;
    private static Method GET_USER_MODE;

    private static Class<?> android_provider_MiuiSettings_System;
    private static Method GET_MIUI_DEVICE_ID;

    private static Class<?> miui_content_res_ThemeFontChangeHelper;
    private static Method GET_DEFAULT;
    private static Method GET_DEVICES_NAME;

    private static Class<?> miui_accounts_ExtraAccountManager;
    private static Method ADDEXTRAFLAGS;
    private static Method CLEAREXTRAFLAGS;

    private static Method MARK_WEBVIEW_CREATED;

    private static Class<?> miui_os_Build;

    private static String sUserId;

    private static Class<?> miui_util_ErrorReport;
    private static Method SEND_EXCEPTION_REPORT;

    private static Class<?> miui_telephony_TelephonyManagerEx;
    private static Method SET_MESSAGE_COUNT;

    static {
        try {
            Field f = JavaReflect.ofDeclaredField("miui.util.ErrorReport", "FLAG_UNMETERED_NETWORK_ONLY");
            // getInt with a null receiver reads the static field.
            FLAG_UNMETERED_NETWORK_ONLY = f.getInt(null);
        } catch (Exception ex) {
            if (LogUtil.enable()) {
                LogUtil.d("MiuiSdkUtil", "get field miui.util.ErrorReport.FLAG_UNMETERED_NETWORK_ONLY ex = " + ex);
            }
        }

        // The three reads share one try. If EXTRA_UPDATE_TYPE fails, EXTRA_BUNDLE keeps the value
        // already read, while EXTRA_UPDATE_TYPE and EXTRA_WIPE_DATA keep their fallbacks.
        try {
            Field f = null;
            f = JavaReflect.ofDeclaredField("miui.accounts.ExtraAccountManager", "EXTRA_BUNDLE");
            EXTRA_BUNDLE = (String)f.get(null);

            f = JavaReflect.ofDeclaredField("miui.accounts.ExtraAccountManager", "EXTRA_UPDATE_TYPE");
            EXTRA_UPDATE_TYPE = (String)f.get(null);

            f = JavaReflect.ofDeclaredField("miui.accounts.ExtraAccountManager", "EXTRA_WIPE_DATA");
            EXTRA_WIPE_DATA = (String)f.get(null);
        } catch (Exception ex) {
            if (LogUtil.enable()) {
                LogUtil.d("MiuiSdkUtil", "get field miui.accounts.ExtraAccountManager.EXTRA_BUNDLE"
                        + " EXTRA_UPDATE_TYPE EXTRA_WIPE_DATA ex = " + ex);
            }
        }

        try {
            Field f = null;
            f = JavaReflect.ofDeclaredField("miui.accounts.ExtraAccountManager", "TYPE_REMOVE");
            TYPE_REMOVE = f.getInt(null);

            f = JavaReflect.ofDeclaredField("miui.accounts.ExtraAccountManager", "TYPE_ADD");
            TYPE_ADD = f.getInt(null);
        } catch (Exception ex) {
            if (LogUtil.enable()) {
                LogUtil.d("MiuiSdkUtil", "get field miui.accounts.ExtraAccountManager.TYPE_REMOVE"
                        + " TYPE_ADD ex = " + ex);
            }
        }

        try {
            // The $ names the nested class Secure inside ExtraSettings by its binary name.
            Field f = JavaReflect.ofDeclaredField("miui.provider.ExtraSettings$Secure", "UPLOAD_LOG");
            UPLOAD_LOG = (String)f.get(null);
        } catch (Exception ex) {
            if (LogUtil.enable()) {
                LogUtil.d("MiuiSdkUtil", "get field miui.provider.ExtraSettings.Secure.UPLOAD_LOG ex = "
                        + ex);
            }
        }

        try {
            Field f = JavaReflect.ofDeclaredField("android.view.MiuiWindowManager$LayoutParams",
                    "EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            EXTRA_FLAG_STATUS_BAR_DARK_MODE = f.getInt(null);
        } catch (Exception ex) {
            if (LogUtil.enable()) {
                LogUtil.d("MiuiSdkUtil",
                        "get field android.view.MiuiWindowManager.LayoutParams.EXTRA_FLAG_STATUS_BAR_DARK_MODE ex = "
                                + ex);
            }
        }

        try {
            Field f = JavaReflect.ofDeclaredField("miui.content.ExtraIntent", "XIAOMI_ACCOUNT_TYPE");
            XIAOMI_ACCOUNT_TYPE = (String)f.get(null);
        } catch (Exception ex) {
            if (LogUtil.enable()) {
                LogUtil.d("MiuiSdkUtil", "get field miui.content.ExtraIntent.Secure.XIAOMI_ACCOUNT_TYPE ex = "
                        + ex);
            }
        }
        
        // The five scale ids are read in order, and a failure leaves that id and every later one
        // at its fallback.
        try {
            Field f = JavaReflect.ofDeclaredField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_SMALL");
            UI_MODE_TYPE_SCALE_SMALL = f.getInt(null);
            
            f = JavaReflect.ofDeclaredField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_MEDIUM");
            UI_MODE_TYPE_SCALE_MEDIUM = f.getInt(null);
            
            f = JavaReflect.ofDeclaredField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_LARGE");
            UI_MODE_TYPE_SCALE_LARGE = f.getInt(null);
            
            f = JavaReflect.ofDeclaredField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_HUGE");
            UI_MODE_TYPE_SCALE_HUGE = f.getInt(null);
            
            f = JavaReflect.ofDeclaredField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_GODZILLA");
            UI_MODE_TYPE_SCALE_GODZILLA = f.getInt(null);
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.d("MiuiSdkUtil", "get field android.content.res.MiuiConfiguration.UI_MODE_TYPE_SCALE_* mode ex = " + e);
            }
        }
    }

    /**
     * Reads the notification's extraNotification field and calls setMessageCount on that object
     * with the count. The method is resolved from the object's runtime class on the first
     * successful lookup and cached. A missing field, a null object or a failed call is logged and
     * ignored.
     */
    public static void setMessageCount(Notification notification, int messageCount) {
        try {
            Field f = JavaReflect.ofDeclaredField(Notification.class, "extraNotification");
            Object o = f.get(notification);
            // A failed lookup leaves the cache null, so the next call tries again.
            if (SET_MESSAGE_COUNT == null) {
                SET_MESSAGE_COUNT = JavaReflect.ofDeclaredMethod(o.getClass(), "setMessageCount", int.class);
            }
            JavaReflect.invokeMethod(SET_MESSAGE_COUNT, o, messageCount);
        } catch (Exception ex) {
            if (LogUtil.enable()) {
                LogUtil.d("MiuiSdkUtil", "setMessageCount ex = " + ex);
            }
        }
    }

    /**
     * Returns the current scale mode from the static MiuiConfiguration.getScaleMode, or 1 if
     * finding the class or method, or making the call, fails.
     */
    public static int getScaleMode() {
        
        try {
            // The class and method are cached together, and after a failure both lookups are
            // retried on the next call.
            if(GET_SCALE_MODE == null) {
                android_content_res_MiuiConfiguration = JavaReflect.forName("android.content.res.MiuiConfiguration");
                GET_SCALE_MODE = JavaReflect.ofDeclaredMethod(android_content_res_MiuiConfiguration, "getScaleMode");
            }
            
            // A null receiver invokes the static method. A null result would throw on unboxing and
            // reach the catch, giving 1.
            return (Integer) JavaReflect.invokeMethod(GET_SCALE_MODE, null);
        } catch (Exception ex) {
            if (LogUtil.enable()) {
                LogUtil.d("MiuiSdkUtil", "getScaleMode ex = " + ex);
            }
        }
        // 1 matches none of the fallback scale ids 11 to 15, so with the fallbacks isLargeUiMode
        // returns false here.
        return 1;
    }
    
    /**
     * These are declared after getScaleMode but only read inside methods, so their position does
     * not change behavior.
     */
    private static Class<?> android_content_res_MiuiConfiguration;
    private static Method GET_SCALE_MODE;
    
    /**
     * True for the large, huge and godzilla modes. With the fallback ids, modes 14, 15 and 11 give
     * true, while 12, 13 or the failure value 1 give false.
     */
    public static boolean isLargeUiMode() {
        int mode = MiuiSdkUtil.getScaleMode();
        return (mode == UI_MODE_TYPE_SCALE_LARGE || 
                mode == UI_MODE_TYPE_SCALE_HUGE || 
                mode == UI_MODE_TYPE_SCALE_GODZILLA);
    }
}
