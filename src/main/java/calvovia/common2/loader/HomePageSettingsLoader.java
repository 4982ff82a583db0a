/*
 * Fetches home page settings from the network at most once per expiry period and stores the first
 * parsed bean locally. checkData compares the saved last-modify time with the expiry interval and,
 * when a refresh is due, runs one with no caller callback. The wrapping callback saves the bean
 * and records the current time only on success. A failed or empty refresh therefore leaves the
 * timestamp unchanged, and the next checkData tries again.
 */
package calvovia.common2.loader;

import calvovia.common.retrofit.error.EmptyException;
import calvovia.common.retrofit.error.ResponseThrowable;
import calvovia.common2.provider.HomePageSettingBean;
import calvovia.common2.provider.KVPrefs;

import java.util.ArrayList;
import java.util.List;

public class HomePageSettingsLoader extends DefaultDataLoader<HomePageSettingBean> {
    private static final String TAG = "HomePageSettingsLoader";
    private static final String KEY_LAST_MODIFY_TIME = "key_last_modify_time";

    private HomePageSettingsLoader() {
    }

    public static void checkData() {
        if (!isTimeOut()) {
            return;
        }
        new HomePageSettingsLoader().doRefresh(null);
    }

    private static boolean isTimeOut() {
        final long lastModifyTime = KVPrefs.getLong(HomePageSettingBean.getSavedKey(KEY_LAST_MODIFY_TIME), 0);
        HomePageSettingBean.logD("lastModifyTime : " + lastModifyTime);
        if (lastModifyTime == 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        // The expiry time is taken as hours, so 2 gives 7,200,000 ms; a result of zero or less
        // falls back to UPDATE_INTERVAL.
        long interval = HomePageSettingBean.getExpireTime() * 60 * 60 * 1000;
        if (interval <= 0) {
            interval = UPDATE_INTERVAL;
        }
        HomePageSettingBean.logD("interval : " + interval);

        HomePageSettingBean.logD("isTimeOut : " + (now - lastModifyTime > interval));

        return (now - lastModifyTime) > interval;
    }

    @Override
    public List<HomePageSettingBean> parseData(String data) {
        // A null bean gives an empty list, which the refresh callback treats as an error.
        HomePageSettingBean bean = HomePageSettingBean.parseJsonStr(data);
        List<HomePageSettingBean> list = new ArrayList<>();
        if (null != bean) {
            list.add(bean);
        }
        return list;
    }

    @Override
    public void doRefresh(final OnLoadCallback<HomePageSettingBean> callback) {
        super.doRefresh(new OnLoadCallback<HomePageSettingBean>() {
            @Override
            public void onLoadFinished(List<HomePageSettingBean> data) {
                // Empty results go to this wrapper's own onError, which only forwards to the
                // caller, so nothing is saved.
                if(null == data || data.isEmpty()) {
                    onError(new EmptyException());
                    return;
                }
                HomePageSettingBean.saveToLocal(data.get(0));
                KVPrefs.putLong(HomePageSettingBean.getSavedKey(KEY_LAST_MODIFY_TIME), System.currentTimeMillis());
                if (null != callback) {
                    callback.onLoadFinished(data);
                }
            }

            @Override
            public void onError(ResponseThrowable e) {
                if (null != callback) {
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public int configDataSources() {
        // Only the network and assets sources are enabled, unlike the ALL default.
        return Sources.NET | Sources.ASSETS;
    }

    /**
     * Three hours in milliseconds: 3 × 3,600,000 = 10,800,000.
     */
    public static final long UPDATE_INTERVAL = 60 * 60 * 1000 * 3;

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getSignKey() {
        return "YOUR_SIGN_KEY";
    }

    @Override
    protected String getKey() {
        return TAG;
    }

    @Override
    public String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }
}
