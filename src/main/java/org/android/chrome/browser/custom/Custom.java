/*
 * Supplies fixed user-agent strings and a few constants for operator-specific builds.
 * cmccCustomUserAgent picks one string by testing BuildInfo device flags in a fixed order, and
 * cuCustomUserAgent returns a single constant. Apart from those flag checks nothing is computed at
 * runtime, and every string here is a compile-time constant.
 */
package org.android.chrome.browser.custom;

import calvovia.common.os.BuildInfo;

public class Custom {
    /**
     * Fallback string, returned by cmccCustomUserAgent when none of the BuildInfo flags it checks
     * is set.
     */
    private static final String CMCC_CUSTOM_USERAGENT = "Xiaomi_2013022_TD/V1 Linux/3.4.5 Android/4.2.1 Release/03.11.2013 Browser/AppleWebKit534.30 Mobile Safari/534.30 MBBMS/2.2 System/Android 4.2.1 XiaoMi/MiuiBrowser/1.0";
    private static final String H3_CMCC_CUSTOM_USERAGENT = "Xiaomi_2013122_TD/V1 Linux/3.4.5 Android/4.2.2 Release/03.11.2013 Browser/AppleWebKit534.30 Mobile Safari/534.30 MBBMS/2.2 System/Android 4.2.2 XiaoMi/MiuiBrowser/1.0 ";
    private static final String H2S_CMCC_CUSTOM_USERAGENT = "Xiaomi_2014011_TD/V1 Linux/3.4.5 Android/4.2.2 Release/02.18.2014 Browser/AppleWebKit534.30 Mobile Safari/534.30 XiaoMi/MiuiBrowser/1.0";
    private static final String H3_LTE_CMCC_CUSTOM_USERAGENT = "Xiaomi_2014022_TD-LTE/V1 Linux/3.4.67 Android/4.4.2 Release/04.07.2014 Browser/AppleWebKit537.36 Chrome/30.0.0.0 Mobile Safari/537.36 System/Android 4.4.2 XiaoMi/MiuiBrowser/1.0";
    private static final String H2S_TDDLTELC_CMCC_CUSTOM_USERAGENT = "Xiaomi_2014502_TD-LTE/V1 Linux/3.10.0 Android/4.4 Release/04.07.2014 Browser/AppleWebKit537.36 Chrome/30.0.0.0 Mobile Safari/537.36 System/Android 4.4 XiaoMi/MiuiBrowser/1.0";
    private static final String H2X_CMCC_CUSTOM_USERAGENT = "Xiaomi_2014112_TD-LTE/V1 Linux/3.10.28 Android/4.4.4 Release/11.11.2014 Browser/AppleWebKit537.36 Mobile Safari/537.36 System/Android 4.4.4 XiaoMi/MiuiBrowser/2.0.1";
    private static final String H2X_LC_CMCC_CUSTOM_USERAGENT = "Xiaomi_2014502_TD-LTE/V1 Linux/3.10.0 Android/4.4.4 Release/12.12.2014 Browser/AppleWebKit537.36 Chrome/30.0.0.0 Mobile Safari/537.36 System/Android 4.4.4 XiaoMi/MiuiBrowser/2.0.1";
    private static final String H3X_CMCC_CUSTOM_USERAGENT = "Xiaomi_2014911_TD-LTE/V1 Linux/3.10.28 Android/4.4.4 Release/2.2.2015 Browser/AppleWebKit537.36 Mobile Safari/537.36 System/Android 4.4.4 XiaoMi/MiuiBrowser/2.0.1";
    private static final String PISCES_CMCC_CUSTOM_USERAGENT = "Xiaomi_2013061_TD/V1 Linux/3.4.5 Android/4.2.1 Release/09.18.2013 Browser/AppleWebKit534.30 Mobile Safari/534.30 MBBMS/2.2 System/Android 4.2.1 XiaoMi/MiuiBrowser/1.0";
    private static final String MIFOUR_CMCC_CUSTOM_USERAGENT = "Xiaomi_2014216_TD-LTE/V1 Linux/3.4.0 Android/4.4.4 Release/20.10.2014 Browser/AppleWebKit537.36 Mobile Safari/537.36 System/Android 4.4.4 XiaoMi/MiuiBrowser/2.0.1";
    private static final String MIFIVE_CMCC_CUSTOM_USERAGENT = "Xiaomi_2014618_TD-LTE/V1 Linux/3.4.0 Android/4.4.4 Release/10.2.2014 Browser/AppleWebKit537.36 Mobile Safari/537.36 System/Android 4.4.4 XiaoMi/MiuiBrowser/2.0.1";
    /**
     * The only value cuCustomUserAgent returns, whatever the device flags are.
     */
    private static final String CU_CUSTOM_USERAGENT = "Mozilla/5.0 (Linux; U; Android 4.4.4) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36 XiaoMi/MiuiBrowser/2.1.1";
    // Add cmcc default home page
    public static final String CMCC_DEFAULT_HOMEPAGE = "http://go.10086.cn/rd/go/dh/";
    private static final String CMCC_VIDEO_HOST = "cmvideo.cn";

    /**
     * Public URL length limit of 2048; this class only declares it and never applies it itself.
     */
    public static final int    CMCC_URL_MAXIMUM_LENGHT = 2048;
    private static boolean     mIsShowingNetWorkDialog = false;

    /**
     * Returns the first match in a fixed priority order. Each variant flag is tested before the
     * broader flag of the same model: THREEX before THREE, TWOX_LC before TWO_X, TWO_S_TDDLTE_LC
     * before TWO_S, THREE_LTE before THREE. When several flags are true at once, the earlier test
     * wins. For example, a device reporting both IS_HONGMI_TWO_S_TDDLTE_LC and IS_HONGMI_TWO_S
     * gets the TDD-LTE string. Reordering these branches changes which string such devices
     * receive.
     */
    public static String cmccCustomUserAgent() {
        if (BuildInfo.IS_HONGMI_THREEX) {
            return H3X_CMCC_CUSTOM_USERAGENT;
        } else if (BuildInfo.IS_HONGMI_TWOX_LC) {
            return H2X_LC_CMCC_CUSTOM_USERAGENT;
        } else if (BuildInfo.IS_HONGMI_TWO_S_TDDLTE_LC) {
            return H2S_TDDLTELC_CMCC_CUSTOM_USERAGENT;
        } else if (BuildInfo.IS_HONGMI_TWO_S) {
            return H2S_CMCC_CUSTOM_USERAGENT;
        } else if (BuildInfo.IS_HONGMI_THREE_LTE) {
            return H3_LTE_CMCC_CUSTOM_USERAGENT;
        } else if (BuildInfo.IS_HONGMI_THREE) {
            return H3_CMCC_CUSTOM_USERAGENT;
        } else if (BuildInfo.IS_HONGMI_TWO_X) {
            return H2X_CMCC_CUSTOM_USERAGENT;
        } else if (BuildInfo.IS_MITHREE) {
            // IS_MITHREE is paired with the PISCES constant; the names differ, but this is the
            // string the branch returns.
            return PISCES_CMCC_CUSTOM_USERAGENT;
        } else if (BuildInfo.IS_MIFOUR) {
            return MIFOUR_CMCC_CUSTOM_USERAGENT;
        } else if (BuildInfo.IS_MIFIVE) {
            return MIFIVE_CMCC_CUSTOM_USERAGENT;
        }
        // Reached only when no flag above matched.
        return CMCC_CUSTOM_USERAGENT;
    }

    /**
     * Same fixed string on every device; no flags are consulted.
     */
    public static String cuCustomUserAgent() {
        return CU_CUSTOM_USERAGENT;
    }
}
