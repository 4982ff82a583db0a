package miui.support.app;

import android.content.res.Configuration;

/**
 * Receives the lifecycle of a miui.support Application. The defaults hand each call back to the
 * framework implementation of the application, so a subclass overrides only what it needs and
 * calls super for the rest.
 */
public class ApplicationDelegate {
    private Application mApplication;

    /**
     * Called by the application before onCreate.
     */
    void attach(Application application) {
        mApplication = application;
    }

    public void onCreate() {
        mApplication.superOnCreate();
    }

    public void onTerminate() {
        mApplication.superOnTerminate();
    }

    public void onLowMemory() {
        mApplication.superOnLowMemory();
    }

    public void onTrimMemory(int level) {
        mApplication.superOnTrimMemory(level);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mApplication.superOnConfigurationChanged(newConfig);
    }
}
