package org.android.base;

import android.app.Application;

/**
 * Basic application functionality that the browser's base layer relies on: activity tracking
 * through {@link ApplicationStatus}.
 */
public class BaseChromiumApplication extends Application {
    // The OAID comes from the device vendor's identifier service, which this build does not
    // carry, so ad requests go without one.
    private static String sOaid = "";

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationStatus.initialize(this);
    }

    public static String getOaid() {
        return sOaid;
    }
}
