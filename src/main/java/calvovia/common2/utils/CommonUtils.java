/*
 * Checks whether a package is installed, first against the list from PackageManagerWrapper and
 * then through the system PackageManager, and converts a JSONArray into a list of its non-empty
 * strings.
 */
package calvovia.common2.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CommonUtils {
    public static boolean isHasPackage(Context context, String pkgName) {
        if (context != null && !TextUtils.isEmpty(pkgName)) {
            List<String> pkgNameList = PackageManagerWrapper.getInstance().getPkgNameList(Build.VERSION.SDK_INT > 20);
            if (pkgNameList != null && pkgNameList.size() > 0) {
                if (pkgNameList.contains(pkgName)) {
                    return true;
                }
            }
            // Reached when the list is empty or lacks the name; any exception from getPackageInfo,
            // such as NameNotFoundException, counts as not installed.
            try {
                context.getPackageManager().getPackageInfo(pkgName, 0);
                return true;
            } catch (Exception e) {
                return false;
            }

        }
        return false;
    }

    public static List ArrayToList(JSONArray array) {
        List<String> pkgList = new ArrayList<>();
        // A null or empty array yields an empty list, never null.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                String referer = array.optString(i);
                if (!TextUtils.isEmpty(referer)) {
                    pkgList.add(referer);
                }
            }
        }
        return pkgList;
    }
}
