/*
 * Caches facts about the device's default locale in public static fields, which initialize fills
 * and the region checks and dump method read. initialize must run before the other methods see
 * populated values. region is set only while it is still empty, so a value assigned earlier
 * survives later calls.
 */
package calvovia.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.util.Locale;

public class LanguageUtil {
    public static Locale locale;
    public static String language;
    public static String country;
    public static String languageCode;
    public static String info;
    public static String region;
    public static boolean isInternational;
    public static boolean isChinaMainland;

    public static void initialize() {
        locale = Locale.getDefault();
        language = locale.getLanguage();
        country = locale.getCountry();
        // Any language other than zh counts as international.
        isInternational = !language.equals(Locale.CHINESE.toString());
        if (language != null && language.length() > 0) {
            if (country != null && country.length() > 0) {
                // For language en and country US, info becomes en-rUS and, if it is unset, region
                // becomes US.
                info = language + "-r" + country;
                if (TextUtils.isEmpty(region)) {
                    region = country;
                }
            } else {
                info = language;
                if (TextUtils.isEmpty(region)) {
                    region = null;
                }
            }
        } else {
            info = null;
            if (TextUtils.isEmpty(region)) {
                region = null;
            }
        }

        // Only info equal to zh-rCN, ignoring case, marks mainland China.
        isChinaMainland = "zh-rCN".equalsIgnoreCase(info);
        languageCode = getLanguageCode(language);
    }

    public static boolean isAssetOptional() {
        return isIndia();
    }

    public static boolean isIndia() {
        return "IN".equalsIgnoreCase(region);
    }

    /**
     * Builds the code from the current static region rather than from any locale, and also stores
     * it in the static languageCode field.
     */
    public static String getLanguageCode(String language) {
        languageCode = language + "-r" + region;
        return languageCode;
    }

    /**
     * Reads the locale from the context's resource configuration, which can differ from the
     * default locale cached by initialize.
     */
    public static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.locale;
    }

    public static void dumpLanguageInfo(PrintWriter pw, Context context) {
        pw.println("-----------DUMP LANGUAGE INFO-----------------");
        pw.print("    [language]: ");
        pw.println(language);
        pw.print("    [country]: ");
        pw.println(country);
        pw.print("    [info]: ");
        pw.println(info);
        pw.print("    [region]: ");
        pw.println(region);
        pw.print("    [locale]: ");
        pw.println(getLocale(context));
        pw.print("    [isInternational]: ");
        pw.println(isInternational);
        pw.print("    [isChinaMainland]: ");
        pw.println(isChinaMainland);
    }
}
