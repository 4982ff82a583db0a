package org.android.chrome.browser;

import android.app.Activity;
import android.content.Context;

import calvovia.common.Env;
import calvovia.common.util.LanguageUtil;
import calvovia.common2.app.Common;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.provider.NotificationPrefs;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.transaction.Interface.IBrowserProvider;
import calvovia.common2.transaction.Interface.IHomePageDataChanged;
import calvovia.common2.transaction.runtime.ObserverManager;
import calvovia.common2.transaction.runtime.ServiceManager;
import calvovia.common2.utils.DeviceUtils;
import calvovia.common2.utils.UrlUtils;
import calvovia.homepage.HomePageKVPrefs;
import calvovia.homepage.utils.HomepagePrefs;

import miui.support.app.MiuiSupport;

import org.android.base.ApplicationStatus;
import org.android.base.BaseChromiumApplication;
import org.android.chrome.browser.jsdownloader.JSDownloaderDataUpdater;
import org.android.chrome.browser.search.DefaultSearchEnginesUtil;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.util.UrlUtilities;

/**
 * The browser's application: sets up the base layer at start. The analytics and ad SDKs start
 * only in {@link #initSDK}, after the user has accepted the privacy terms.
 */
public class ChromeApplication extends BaseChromiumApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Env.setContext(this);
        KVPrefs.initialize(this);
        NotificationPrefs.initialize(this);
        HomePageKVPrefs.initialize(this);
        HomepagePrefs.initialize(this);
        LanguageUtil.initialize();
        DeviceUtils.initialize(this);
        BrowserConfig.getInstance().initConfig(this);
        Common.setCommonDelegate(new CommonDelegate());
        MiuiSupport.setMiuiSupportDelegate(new MiuiSupportDelegate());
        ServiceManager.registerService(IBrowserProvider.class, new BrowserProvider());
        ObserverManager.register(IHomePageDataChanged.class, JSDownloaderDataUpdater.getInstance());
        // Once consent was given on an earlier run, the SDKs start with the process.
        if (!KVPrefs.isNeedShowPrivacyAlert()) {
            initSDK(this);
        }
    }

    /**
     * Starts the analytics and ad SDKs; called once the user has accepted the privacy terms.
     */
    public static void initSDK(Context context) {
        BrowserReportUtils.init();
    }

    /**
     * Answers the base layer's questions about the browser's state: device, search engine and the
     * current tab.
     */
    private static class CommonDelegate implements Common.CommonDelegate {
        @Override
        public boolean isTabletMode() {
            return DeviceUtils.isTablet();
        }

        @Override
        public String composeSearchUrl(String value) {
            return UrlUtilities.composeSearchUrl(value);
        }

        @Override
        public boolean getIncognitoMode() {
            Tab tab = getCurrentTab();
            return tab != null && tab.isIncognito();
        }

        @Override
        public String getTitle() {
            Tab tab = getCurrentTab();
            return tab != null ? tab.getTitle() : null;
        }

        @Override
        public String getUrl() {
            Tab tab = getCurrentTab();
            return tab != null ? tab.getUrl() : null;
        }

        private static Tab getCurrentTab() {
            Activity activity = ApplicationStatus.getLastTrackedFocusedActivity();
            return activity instanceof ChromeActivity ? ((ChromeActivity) activity).getActivityTab() : null;
        }
    }

    /**
     * Tablet facts come from the device, dark mode from the browser's night mode.
     */
    private static class MiuiSupportDelegate implements MiuiSupport.Delegate {
        @Override
        public boolean isTabletMode() {
            return DeviceUtils.isTabletMode();
        }

        @Override
        public boolean isTablet() {
            return DeviceUtils.isTablet();
        }

        @Override
        public boolean isDarkModeEnabled() {
            return BrowserSettings.getInstance().isNightModeEnabled();
        }
    }

    /**
     * Answers the base layer's questions about the browser (through BrowserProviderProxy).
     */
    private static class BrowserProvider implements IBrowserProvider {
        @Override
        public boolean isNightModeEnabled() {
            return BrowserSettings.getInstance().isNightModeEnabled();
        }

        @Override
        public String getLanguage() {
            return LanguageUtil.language;
        }

        @Override
        public boolean urlHasAcceptableScheme(String url) {
            return url != null && UrlUtils.ACCEPTED_URI_SCHEMA.matcher(url).matches();
        }

        /**
         * True when the focused activity is the only running one in its task.
         */
        @Override
        public boolean isLastActivityInTask() {
            Activity current = ApplicationStatus.getLastTrackedFocusedActivity();
            if (current == null) {
                return false;
            }
            int count = 0;
            for (Activity activity : ApplicationStatus.getRunningActivities()) {
                if (!activity.isFinishing() && activity.getTaskId() == current.getTaskId()) {
                    count++;
                }
            }
            return count <= 1;
        }

        @Override
        public String getReportSearchEngine() {
            return DefaultSearchEnginesUtil.getInstance(Env.getContext()).getReportSearchEngine();
        }
    }
}
