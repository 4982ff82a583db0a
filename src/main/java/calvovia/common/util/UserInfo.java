package calvovia.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class UserInfo {

    /**
     * The device's IMEI, or null when the phone state may not be read or there is none.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
