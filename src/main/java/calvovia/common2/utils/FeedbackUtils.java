/*
 * Starts a user feedback flow. On devices that isMIUI accepts, it sends a vendor bug-report intent
 * carrying the package name and app title; on other devices, or when no activity handles that
 * intent, it opens an email compose screen instead. The email body is a block of localized labels,
 * each followed by a value: app version, package name, device model, locale country and language,
 * and SDK level. The device check reads the manufacturer and system build.prop, then falls back to
 * a package lookup.
 */
package calvovia.common2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import calvovia.common.Env;
import calvovia.common.util.AutoClose;
import calvovia.common.util.PackageManagerUtils;
import calvovia.common2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class FeedbackUtils {

    /**
     * Action and extra keys read by the vendor's bug-report activity; the extras carry this app's
     * package name and display title.
     */
    private static final String MIUI_INTENT_ACTION_BUGREPORT = "miui.intent.action.BUGREPORT";
    private static final String MAILTO = "mailto:";
    private static final String PACKAGE_NAME = "packageName";
    private static final String APP_TITLE = "appTitle";
    // 全球邮件反馈邮箱
    private static final String GLOBAL_EMAIL_ADDRESS = "feedback@mail.example";
    private static final String GLOBAL_EMAIL_TITLE = "Feedback-Happy Browser";

    //MIUI上用小米反馈，其他情况用Mail提交Feedback
    public static void invokeFeekback(Context ctx) {
        // isMIUI reads a system file on every call, so each feedback request does disk I/O before
        // choosing a path.
        if (isMIUI()) {
            invokeMiuiFeekbackDialog(ctx);
        } else {
            composeEmail(ctx);
        }
    }

    /**
     * 通过小米的反馈机制发送反馈
     */
    private static void invokeMiuiFeekbackDialog(Context ctx) {
        final Intent i = new Intent(MIUI_INTENT_ACTION_BUGREPORT);
        i.putExtra(PACKAGE_NAME, ctx.getPackageName());
        i.putExtra(APP_TITLE, ctx.getString(R.string.common_business_app_name));
        // Checking resolution first avoids ActivityNotFoundException on devices that pass the
        // check but lack the reporter; those devices get email instead.
        if (i.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(i);
        } else {
            composeEmail(ctx);
        }
    }

    /**
     * 通过E-mail发送反馈信息
     */
    private static void composeEmail(Context ctx) {
        // ACTION_SENDTO with a bare "mailto:" URI resolves only to mail apps; the recipient goes
        // in the EXTRA_EMAIL array rather than in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(MAILTO));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{GLOBAL_EMAIL_ADDRESS});
        intent.putExtra(Intent.EXTRA_SUBJECT, GLOBAL_EMAIL_TITLE);
        intent.putExtra(Intent.EXTRA_TEXT, getEmailExtraInfo(ctx));
        // When no mail app resolves, the method returns without starting anything or notifying the
        // caller.
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(intent);
        }
    }

    private static String getEmailExtraInfo(Context ctx) {
        // The leading blank lines leave space above the info block for the user's own text.
        StringBuilder sb = new StringBuilder("\n\n");
        sb.append("-----------------------------------------------------------\n");

        Resources res = ctx.getResources();
        sb.append(res.getText(R.string.common_business_feedback_send_email_body_extra_info)).append("\n");
        sb.append("-----------------------------------------------------------\n");
        sb.append(res.getText(R.string.common_business_info_app_version)).append(getAppVersionName(ctx)).append("\n");
        sb.append(res.getText(R.string.common_business_info_app_package_name)).append(ctx.getPackageName()).append("\n");

        sb.append(res.getText(R.string.common_business_info_product)).append(Build.MODEL).append("\n");
        // Country and language names are rendered in the default locale's language; for example, a
        // French locale gives "France" and "français".
        sb.append(res.getText(R.string.common_business_info_location)).append(res.getConfiguration().locale.getDisplayCountry()).append("\n");
        sb.append(res.getText(R.string.common_business_info_language)).append(res.getConfiguration().locale.getDisplayLanguage()).append("\n");

        sb.append(res.getText(R.string.common_business_info_system)).append("Android").append("\n");
        sb.append(res.getText(R.string.common_business_info_system_version)).append(Build.VERSION.SDK_INT).append("\n");

        return sb.toString();
    }

    private static String getAppVersionName(Context ctx) {
        final PackageInfo info = PackageManagerUtils.getPackageInfo(ctx, ctx.getPackageName(), 0);
        // A failed lookup yields ""; a null versionName is appended by StringBuilder as the text
        // "null".
        return info != null ? info.versionName : "";
    }

    private static boolean hasMiuiCloudservice() {
        final PackageInfo info = PackageManagerUtils.getPackageInfo(Env.getContext(), "com.miui.cloudservice", 0);
        // Requiring FLAG_SYSTEM means a user-installed copy of that package does not count.
        return info != null && ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public static boolean isMIUI() {
        // The manufacturer comparison is exact and case-sensitive.
        if (android.os.Build.MANUFACTURER.equals("Xiaomi")) {
            FileInputStream fis = null;
            try {
                Properties prop = new Properties();
                fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                prop.load(fis);
                // Any one of the three properties is enough; their values are not inspected.
                if (prop.getProperty("ro.miui.ui.version.code", null) != null || prop.getProperty("ro.miui.ui.version.name", null) != null
                        || prop.getProperty("ro.miui.internal.storage", null) != null) {
                    return true;
                }
            } catch (IOException e) {
                // An unreadable build.prop is logged and falls through to the package check below.
                e.printStackTrace();
            } finally {
                // The stream may still be null here if opening the file threw.
                AutoClose.closeQuietly(fis);
            }
        }
        // Reached whenever the manufacturer differs, no property matched, or reading failed.
        return hasMiuiCloudservice();
    }
}
