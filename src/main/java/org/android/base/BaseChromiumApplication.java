package org.android.base;

import android.app.Application;

/**
 * Basic application functionality that the browser's base layer relies on: activity tracking
 * through {@link ApplicationStatus}.
 */
public class BaseChromiumApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationStatus.initialize(this);
    }

    /**
     * The OAID comes from the device vendor's identifier service, which this build does not
     * carry, so ad requests go without one.
     */
    public static String getOaid() {
        return "";
    }
}
