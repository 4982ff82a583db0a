/*
 * Singleton wrapper for statistics calls, gated on two conditions: the device is outside the EU
 * region and init has run. Each public method returns early in the EU region. init stores the
 * context and sets the initialised flag once.
 */
package miui.globalbrowser.common_business.report;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import miui.globalbrowser.common.network.EurUnionUtil;
import miui.globalbrowser.common.util.LanguageUtil;

public class MiStatWrapper {

    private boolean mIsInit;
    private Context mContext;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches Holder, and class
     * initialisation makes that construction thread-safe.
     */
    private static class Holder {
        static final MiStatWrapper INSTANCE = new MiStatWrapper();
    }

    public static MiStatWrapper getInstance() {
        return Holder.INSTANCE;
    }

    private MiStatWrapper() {
        mIsInit = false;
    }

    public void init(Context ctx) {
        // The context is stored even in the EU region, before the early return.
        mContext = ctx;
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        try {
            if (!mIsInit) {
                mIsInit = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordPageStart(Activity activity, String pageName) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        if (mIsInit) {
        }
    }

    public void recordPageEnd(Activity activity, String pageName) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        if (mIsInit) {
        }
    }

    public void recordCountEvent(String category, Map<String, String> params) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        if (mIsInit) {
            if (params != null) {
                // Writes into the caller's map, so the entry stays visible to the caller
                // afterwards; a null map is skipped.
                params.put("region", LanguageUtil.region);
            }
            category = "G_" + category;
        }
    }
}
