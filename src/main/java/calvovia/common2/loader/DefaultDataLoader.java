/*
 * Extends DataLoader with an in-memory list of the latest items and with request URLs that carry
 * device and app query parameters. initData reads through loadDataFromLocal with the NATIVE
 * sources, while doRefresh goes to loadDataFromRemote. getUri merges createUrlBasicParams with the
 * caller's parameters and wraps them with getUrl and getSignKey, and decryptData uses
 * getSecretKey. The defaults here return null or Sources.ALL, and HomePageSettingsLoader replaces
 * them with its own endpoint, key and sources.
 */
package calvovia.common2.loader;

import android.os.Build;

import calvovia.common.Env;
import calvovia.common.util.DataWrapperUtils;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.NetworkUtil;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;
import calvovia.common2.utils.DeviceUtils;
import calvovia.common2.utils.LocationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DefaultDataLoader<T> extends DataLoader<T> {
    private static final String TAG = "DefaultDataLoader";

    /**
     * Builds a fresh map on every call, with the basic parameters first and the caller's entries
     * after. A caller key such as "r" or "timestamp" therefore replaces the generated value, and a
     * null map yields only the basic parameters.
     */
    protected Map<String, String> getParams(Map<String, String> params) {
        Map<String, String> map = new HashMap<>();
        map.putAll(createUrlBasicParams());
        if (params != null) {
            map.putAll(params);
        }
        return map;
    }

    /**
     * Holds the latest list passed to setNewData; getData returns this same list object, so
     * callers see later replacements.
     */
    private final List<T> mData = new ArrayList<T>();

    public void initData(OnLoadCallback<T> callback) {
        loadDataFromLocal(Sources.NATIVE, callback);
    }

    public void doRefresh(Map<String, String> params, OnLoadCallback<T> callback) {
        loadDataFromRemote(params, callback);
    }

    public void doRefresh(OnLoadCallback<T> callback) {
        // The cast picks the two-argument overload, so a subclass that overrides this one-argument
        // method is not re-entered.
        doRefresh((Map<String, String>) null, callback);
    }

    @Override
    protected String getUri(Map<String, String> params) {
        String url = DataWrapperUtils.wrapperUriWithParameter(getUrl(), getSignKey(), getParams(params));
        return url;
    }

    protected Map<String, String> createCookieBasicParams() {
        return new HashMap<>();
    }

    protected Map<String, String> createUrlBasicParams() {
        Map<String, String> params = new HashMap<>();
        // A new timestamp is taken each time the map is built, so once per getUri call.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("version_code", String.valueOf(1));
        params.put("server_code", "100");
        params.put("r", LanguageUtil.region);
        params.put("pkg", mContext.getPackageName());
        params.put("uuid", BrowserProviderProxy.getInstance().getAnonymousID());
        params.put("version_name", Env.getVersionName());
        params.put("t", DeviceUtils.getBuildType());
        params.put("n", NetworkUtil.getNetworkType(mContext));
        params.put("d", Build.MODEL);
        params.put("l", BrowserProviderProxy.getInstance().getLanguage());
        // Location entries are added last and overwrite any earlier key of the same name.
        params.putAll(LocationUtil.getInstance(mContext).createLocationInfo());
        return params;
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public void setNewData(List<T> adsList) {
        // A null list leaves the current data untouched, while an empty list clears it.
        if (null == adsList) {
            return;
        }
        mData.clear();
        mData.addAll(adsList);
    }

    @Override
    public String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String decryptData(String encryptStr) {
        String originalData = DataWrapperUtils.decryptResponseData(getSecretKey(), encryptStr);
        return originalData;
    }

    @Override
    public String getSignKey() {
        return "YOUR_SIGN_KEY";
    }

    @Override
    protected String getKey() {
        return null;
    }

    @Override
    public int configDataSources() {
        return Sources.ALL;
    }

    @Override
    public String getLocalDataPath() {
        return null;
    }

    @Override
    public String getAssetsRootPath() {
        return null;
    }

    @Override
    public String getAssetsDescriptionFilePath() {
        return null;
    }
}
