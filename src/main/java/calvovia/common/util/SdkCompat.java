/*
 * Gives version-safe access to platform calls added in later Android releases: multi-window state,
 * navigation bar color, themed color state lists, pinned or broadcast home-screen shortcuts, and
 * notification color. Most of the newer calls go through reflection, and each Method is cached in
 * a static field after its first successful lookup. A failed lookup leaves the field null, so the
 * next call tries again. When the API level is too low or reflection throws, each method falls
 * back to false, does nothing, or uses the older API.
 */
package calvovia.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import calvovia.common.reflect.JavaReflect;

import java.lang.reflect.Method;

public class SdkCompat {
	private static Method sMethod_IS_IN_MULTI_WINDOW_MODE = null;
	
	@TargetApi(Build.VERSION_CODES.N)
	public static boolean isInMultiWindowMode(Activity mContext) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return false;
		}
			
		if (sMethod_IS_IN_MULTI_WINDOW_MODE == null) {
			try {
				sMethod_IS_IN_MULTI_WINDOW_MODE = JavaReflect.ofDeclaredMethod(Activity.class, "isInMultiWindowMode");
			} catch (Exception e) {
			}
		}

		if (sMethod_IS_IN_MULTI_WINDOW_MODE != null) {
			try {
				// A null result fails when unboxed here and, like any other failure, leads to
				// false.
				return (Boolean) JavaReflect.invokeMethod(sMethod_IS_IN_MULTI_WINDOW_MODE, mContext);
			} catch (Exception e) {
			}
		}

		return false;
	}
	
	private static Method sMethod_SET_NAVIGATION_BAR_COLOR = null;
	
	@SuppressWarnings("unused")
	public static void setNavigationBarColor(Window window, int color)
	{
		// Below Lollipop, or when the lookup or the call fails, nothing is done.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
		
		if (sMethod_SET_NAVIGATION_BAR_COLOR == null){

			try {
				sMethod_SET_NAVIGATION_BAR_COLOR = JavaReflect.ofDeclaredMethod(Window.class, "setNavigationBarColor", int.class);
			} catch (Exception e) {

			}
		}

		if (sMethod_SET_NAVIGATION_BAR_COLOR != null) {

			try {
				JavaReflect.invokeMethod(sMethod_SET_NAVIGATION_BAR_COLOR, window, color);
			} catch (Exception e) {
			}
		}
	}
	
	private static Method sMethod_GET_COLOR_STATE_LIST = null;

	@SuppressWarnings("deprecation")
	public static ColorStateList getColorStateList(Resources resources, int id, Resources.Theme theme) {
		// Below Marshmallow the theme is ignored and the one-argument form is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return resources.getColorStateList(id);
		}
		
		if (sMethod_GET_COLOR_STATE_LIST == null) {
			try {
				sMethod_GET_COLOR_STATE_LIST = JavaReflect.ofDeclaredMethod(Resources.class, "getColorStateList",
						int.class, Resources.Theme.class);
			} catch (Exception e) {
			}
		}

		if (sMethod_GET_COLOR_STATE_LIST != null) {
			try {
				return (ColorStateList) JavaReflect.invokeMethod(sMethod_GET_COLOR_STATE_LIST, resources, id, theme);
			} catch (Exception e) {
			}
		}

		// This line is reached only when reflection failed on Marshmallow or later, and the theme
		// argument is dropped.
		return resources.getColorStateList(id);
	}
	

	
	public static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
	
	private static Method sMETHOD_IS_REQUEST_PIN_SHORTCUT_SUPPORTED = null;
	private static Method sMETHOD_REQUEST_PIN_SHORTCUT = null;
	private static Method sMETHOD_SET_SHORT_LABEL = null;
	
	@SuppressWarnings("deprecation")
	public static void sendShortcut(Context context, String name, Bitmap bitmap, int iconResId, Intent intent)
	{
		if (context == null || TextUtils.isEmpty(name)) return;
		
        // Up to API 25 the shortcut is requested by broadcasting the launcher install action; a
        // bitmap and a resource icon are both attached when given, and "duplicate" set to false
        // asks the launcher not to add a second copy.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            Intent shortcut = new Intent(INSTALL_SHORTCUT_ACTION);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra("duplicate", false);
            
            if (bitmap != null)
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            
            if (iconResId != 0) {
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResId));
            }
            
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(shortcut);
        } else {
            // This path builds an Icon, so if there is neither a bitmap nor a resource id, nothing
            // happens.
            if ((bitmap == null && iconResId == 0) || TextUtils.isEmpty(name)) {
                return;
            }
            
            // getSystemService(Class) is only reached on API 26 or later, where it is available.
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (sMETHOD_IS_REQUEST_PIN_SHORTCUT_SUPPORTED == null) {
                try {
                    sMETHOD_IS_REQUEST_PIN_SHORTCUT_SUPPORTED =
                            JavaReflect.ofDeclaredMethod(ShortcutManager.class, "isRequestPinShortcutSupported");
                } catch (Exception e) {
                }
            }
            
            if (sMETHOD_REQUEST_PIN_SHORTCUT == null) {
                try {
                    sMETHOD_REQUEST_PIN_SHORTCUT =
                            JavaReflect.ofDeclaredMethod(ShortcutManager.class, "requestPinShortcut", ShortcutInfo.class, IntentSender.class);
                } catch (Exception e) {
                }
            }
            
           
            if (sMETHOD_SET_SHORT_LABEL == null) {
                try {
                    sMETHOD_SET_SHORT_LABEL =
                            JavaReflect.ofDeclaredMethod(ShortcutInfo.Builder.class, "setShortLabel", CharSequence.class);
                } catch (Exception e) { }
            }

            // Pinning goes ahead only when all three methods were found and the launcher reports
            // that it supports pinning; otherwise the call does nothing.
            if (sMETHOD_IS_REQUEST_PIN_SHORTCUT_SUPPORTED != null &&
                sMETHOD_REQUEST_PIN_SHORTCUT != null &&
                sMETHOD_SET_SHORT_LABEL != null) {
                try {
                    if ((boolean)(Boolean)JavaReflect.invokeMethod(sMETHOD_IS_REQUEST_PIN_SHORTCUT_SUPPORTED, shortcutManager)) {
                        // A bitmap is used in preference to the resource id when both are given.
                        final Icon icon = (bitmap == null) ?
                                 Icon.createWithResource(context, iconResId) :
                                 Icon.createWithBitmap(bitmap);

                        // name is used as both the shortcut id and its short label, so a second
                        // shortcut with the same name reuses that id.
                        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, name)
                                .setIcon(icon)
                                .setIntent(intent);
                        JavaReflect.invokeMethod(sMETHOD_SET_SHORT_LABEL, builder, name);
                        ShortcutInfo info = builder.build();
                        // Passing null as the IntentSender means there is no callback on success;
                        // any failure while building or pinning is printed and ignored.
                        JavaReflect.invokeMethod(sMETHOD_REQUEST_PIN_SHORTCUT, shortcutManager, info, null);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
	}
	
	/**
	 * 设置Notification显示颜色
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressWarnings("deprecation")
	public static void setNotifyColor(Notification.Builder builder, int color) {
		if (builder == null) { return; }
		
		// setColor is only available from Lollipop, so on older versions the method returns
		// without changing the builder.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		
		builder.setColor(color);
	}
	
}
