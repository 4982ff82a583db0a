// Stand-in for Umeng's UMConfigure (analytics set-up): a local recorder, no network.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Starts analytics for the process. Until {@link #init} runs, {@code MobclickAgent} records
 * nothing.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static Context sContext;

    public static void init(Context context, int deviceType, String pushSecret) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context analytics was started with, or null before {@link #init}.
     */
    public static Context getContext() {
        return sContext;
    }
}
