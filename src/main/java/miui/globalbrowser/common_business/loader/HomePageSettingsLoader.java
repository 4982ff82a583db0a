/*
 * Decides whether the home page settings are stale and, if so, starts a refresh. The constructor
 * is private, so checkData() is the only way in, and it creates a loader only after isTimeOut()
 * reports that the last saved modify time is older than the expiry window.
 */
package miui.globalbrowser.common_business.loader;

import miui.globalbrowser.common_business.provider.HomePageSettingBean;
import miui.globalbrowser.common_business.provider.KVPrefs;

/**
 * A periodically updatable data loader for the home page settings
 */
public class HomePageSettingsLoader
        extends DefaultDataLoader<HomePageSettingBean> {

    private HomePageSettingsLoader() {
    }

    public static void checkData() {
        if (!isTimeOut()) {
            return;
        }
        new HomePageSettingsLoader().doRefresh(null);
    }

    private static boolean isTimeOut() {
        String key = HomePageSettingBean.getSavedKey("key_last_modify_time");
        long lastModifyTime = KVPrefs.getLong(key, 0);
        logD("lastModifyTime : " + lastModifyTime);
        // A stored value of 0 means no modify time has ever been saved, so the data counts as
        // expired right away.
        if (lastModifyTime == 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        //get hour
        long hour = 3; // default to 3 hours
        long expire_time = HomePageSettingBean.getExpireTime();// hour
        // Only a positive remote expiry time replaces the three-hour default; zero or a negative
        // value keeps 3.
        if (expire_time > 0) { // remote update
            hour = expire_time;
        }
        // With the default of 3 hours, the interval is 3 × 60 × 60 × 1000 = 10,800,000 ms; a
        // strictly greater gap counts as timed out.
        long interval = hour * 60 * 60 * 1000; //milliseconds
        logD("interval : " + interval);
        logD("isTimeOut : " + (now - lastModifyTime > interval));
        return now - lastModifyTime > interval;
    }

    private static void logD(String msg) {
        HomePageSettingBean.logD(msg);
    }

    @Override
    public void doRefresh(OnLoadCallback<HomePageSettingBean> onDataInit) {
        super.doRefresh(new OnLoadCallback<HomePageSettingBean>() {
        });
    }

    /**
     * Configure your data sources
     *
     * @return data sources bit mask
     */
    @Override
    public int configDataSources() {
        // This value overrides the DefaultDataLoader mask and is the value the DataLoader
        // constructor stores.
        return 48;
    }
}
