/*
 * Lazily created singleton that copies values from BrowserSettings into public static fields when
 * initConfig runs, and can print them. USE_SANDBOX reads false until initConfig has been called.
 */
package org.android.chrome.browser;

import android.content.Context;

import java.io.PrintWriter;

public class BrowserConfig {
    private final static String TAG = "BrowserConfig";

    private static BrowserConfig mInstance;

    private Context mContext;
    private BrowserSettings mBrowserSettings;

    // public configs
    public static boolean USE_SANDBOX;

    private BrowserConfig() {

    }

    public static BrowserConfig getInstance() {
        if (mInstance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from creating two instances.
            synchronized (BrowserConfig.class) {
                if (mInstance == null) {
                    mInstance = new BrowserConfig();
                }
            }
        }
        return mInstance;
    }

    public void initConfig(Context context) {
        mContext = context;
        mBrowserSettings = BrowserSettings.getInstance();

        USE_SANDBOX = mBrowserSettings.isUseSandbox();

        refreshConfig();
    }

    private void refreshConfig() {

    }

    /**
     * Static, so it prints whatever USE_SANDBOX holds now, even before initConfig.
     */
    public static void dumpBrowserConfig(PrintWriter writer) {
        writer.println("-----------DUMP BROWSER CONFIG-----------------");

        writer.print("    [use_sandbox]: ");
        writer.println(USE_SANDBOX);
    }
}
