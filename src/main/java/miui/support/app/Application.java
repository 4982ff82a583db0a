/*
 * Builds the class proxy during construction, then asks subclasses for an ApplicationDelegate
 * through onCreateApplicationDelegate. Each overridden lifecycle callback is final and forwards to
 * the delegate when one exists, otherwise to the framework implementation, which the
 * package-private superX methods also expose to code in this package.
 */
package miui.support.app;

import android.content.res.Configuration;

import miui.support.internal.app.ClassProxyManager;

public class Application extends android.app.Application {
    /**
     * Set once in the constructor; null means every callback falls through to the framework.
     */
    private ApplicationDelegate mApplicationDelegate;

    private boolean mInitialized;

    public Application() {
        if (!init()) {
            return;
        }
        mInitialized = true;
        // Runs during the constructor, so an override runs before its own subclass's field
        // initializers have.
        mApplicationDelegate = onCreateApplicationDelegate();
    }

    /**
     * Any Throwable from building the class proxy is printed and swallowed, and true is returned
     * either way, so construction continues.
     */
    private boolean init() {
        try {
            ClassProxyManager.buildClassProxy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    public final ApplicationDelegate getApplicationDelegate() {
        return mApplicationDelegate;
    }

    @Override
    public final void onCreate() {
        if (!mInitialized) {
            return;
        }
        if (mApplicationDelegate != null) {
            // Attaching first means the delegate already holds this application when its onCreate
            // runs.
            mApplicationDelegate.attach(this);
        }
        if (mApplicationDelegate != null) {
            mApplicationDelegate.onCreate();
        } else {
            superOnCreate();
        }
    }

    /**
     * Package-private path to the framework's onCreate, which the final override skips whenever a
     * delegate is set.
     */
    final void superOnCreate() {
        super.onCreate();
    }

    @Override
    public final void onTerminate() {
        if (mApplicationDelegate != null) {
            mApplicationDelegate.onTerminate();
        } else {
            superOnTerminate();
        }
    }

    final void superOnTerminate() {
        super.onTerminate();
    }

    @Override
    public final void onLowMemory() {
        if (mApplicationDelegate != null) {
            mApplicationDelegate.onLowMemory();
        } else {
            superOnLowMemory();
        }
    }

    final void superOnLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onTrimMemory(int level) {
        if (mApplicationDelegate != null) {
            mApplicationDelegate.onTrimMemory(level);
        } else {
            superOnTrimMemory(level);
        }
    }

    final void superOnTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        if (mApplicationDelegate != null) {
            mApplicationDelegate.onConfigurationChanged(configuration);
        } else {
            superOnConfigurationChanged(configuration);
        }
    }

    final void superOnConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Default returns null, keeping all callbacks on framework behavior; subclasses override to
     * supply a delegate.
     */
    public ApplicationDelegate onCreateApplicationDelegate() {
        return null;
    }
}
