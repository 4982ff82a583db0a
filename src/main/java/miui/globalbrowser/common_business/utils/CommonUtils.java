/*
 * Checks whether an app package is installed and turns a JSON array into a list of its non-empty
 * strings.
 */
package miui.globalbrowser.common_business.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CommonUtils {
    public static boolean isHasPackage(Context context, String pckage) {
        //check has installed app
        if (context == null || TextUtils.isEmpty(pckage)) {
            return false;
        }
        boolean isHasPackage = false;
        // On API levels above 20 the wrapper's list is requested without system info. A hit
        // returns at once; a miss or an empty list falls through to a direct PackageManager
        // lookup.
        boolean useNoSystemInfo = Build.VERSION.SDK_INT > 20;
        List<String>pkgNameList = PackageManagerWrapper.getInstance().getPkgNameList(
                useNoSystemInfo);
        if (pkgNameList != null && pkgNameList.size() > 0) {
            isHasPackage = pkgNameList.contains(pckage);
            if (isHasPackage) {
                return true;
            }
        }
        PackageInfo packageInfo = null;
        try {
            // Any exception, such as the package not being found, leaves packageInfo null, so the
            // method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(pckage, 0);
        } catch (Exception e) {
        }
        isHasPackage = packageInfo != null;
        return isHasPackage;
    }
    /**
     * Never returns null; entries whose optString is empty are dropped, so the list can be shorter
     * than the array.
     */
    public static List ArrayToList(JSONArray array){
        List<String> list = new ArrayList<String>();
        if(array == null || array.length() <= 0){
            return list;
        }

        for (int i=0; i<array.length(); i++) {
            String deep = array.optString(i);
            if (!TextUtils.isEmpty(deep)) {
                list.add(deep);
            }
        }
        return list;
    }
}
