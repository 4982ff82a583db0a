/*
 * Process-wide singleton that gates event recording on region and initialization. Each record
 * method first returns when EurUnionUtil reports the EU region. init stores the context and,
 * outside that region, sets the flag that recordCountEvent checks. recordCountEvent then stamps
 * the region into the caller's map.
 */
package calvovia.common2.report;

import android.app.Activity;
import android.content.Context;

import calvovia.common.network.EurUnionUtil;
import calvovia.common.util.LanguageUtil;

import java.util.Map;

public class MiStatWrapper {
    public static final String APP_ID = "YOUR_MISTAT_APP_ID";
    public static final String APP_TOKEN = "YOUR_MISTAT_APP_TOKEN";
    public static final String APP_CHANNEL = "miui";
    private static final int UPLOAD_INTERVAL_TIME = 90000;
    private static final int UPLOAD_VALUE = 10240;
    private static final String MISTAT_PREFIX = "G_";

    private Context mContext;
    /**
     * Stays false in the EU region, because init returns before it is set.
     */
    private boolean mIsInit = false;

    private MiStatWrapper() {

    }

    public static MiStatWrapper getInstance() {
        // The Holder class is loaded on the first call, and the JVM's class initialization
        // guarantees that only one instance is built, even when the first calls are concurrent.
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        // The context is stored before the region check, so it is kept even in the EU region.
        mContext = context;
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        try {
            mIsInit = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordPageStart(Activity activity, String pageName) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
    }

    public void recordPageEnd(Activity activity, String pageName) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
    }

    public void recordCountEvent(String category, Map<String, String> eventMap) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        // Changes the caller's own map, adding or overwriting its region entry with
        // LanguageUtil.region. If init has not set the flag, or the map is null, nothing is
        // written.
        if (mIsInit) {
            if (eventMap != null) {
                eventMap.put("region", LanguageUtil.region);
            }
        }
    }

    private static class Holder {
        static final MiStatWrapper INSTANCE = new MiStatWrapper();
    }
}
