/*
 * Static holder for the current search position, search method and dialog-guide place, shared by
 * reporting code. The search setters ignore null or empty input, so the previous value is kept.
 * setDialogGuideFrom stores anything, including null.
 */
package miui.globalbrowser.common_business.report;

import android.text.TextUtils;

public class ReportConstants {
    private static String mDialogGuidePlace;
    private static String mSearchPosition;
    private static String mSearchMethod;
    private static String mNewsChannel;
    private static String mNewsContentType;
    /**
     * Public and mutable, with no accessor or synchronization around it.
     */
    public static boolean mRealVisitWebPage = false;

    public static void setSearchPosition(String position) {
        if (!TextUtils.isEmpty(position)) {
            mSearchPosition = position;
        }
    }

    public static String getSearchPosition() {
        return mSearchPosition;
    }

    public static void setSearchMethod(String method) {
        if (!TextUtils.isEmpty(method)) {
            mSearchMethod = method;
        }
    }

    public static String getSearchMethod() {
        return mSearchMethod;
    }

    public static void setDialogGuideFrom(String place) {
        mDialogGuidePlace = place;
    }

    public static String getDialogGuidePlace() {
        return mDialogGuidePlace;
    }


}
