/*
 * Describes the home-site ("yellowpage") data set to the versioned-data framework. checkUpdate
 * sends a synchronous GET with locale, device and build parameters. checkResponseAvailable
 * additionally requires a non-empty "sites" array. update writes a non-empty response into a
 * folder named after its MD5_16 hash, records that hash, and then notifies the single registered
 * YellowPageDataListener and starts cleanup. The two-argument getInputStream tries the file for
 * the recorded local version first. It then tries built-in assets for each key in
 * mVersionDataKeyChain, and returns null when nothing opens.
 */
package org.android.chrome.browser.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import calvovia.common.util.DataServerUtils;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.LogUtil;
import calvovia.common.util.MD5;
import calvovia.common2.provider.VersionableData;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;
import calvovia.common2.utils.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VersionableData implementation for Yellow Page
 */
public class HomeSiteVersionableData extends VersionableData {

    protected static final String PREF_LAST_UPDATE_TIME_KEY = "last_update_time";
    private static final String LOGTAG = HomeSiteVersionableData.class.getName();
    /**
     * The versioned ID and the data ID differ: "yellowpagev6n-new" is reported by
     * getVersionDataID, "yellowpage-new" by getDataID.
     */
    private static final String ID = "yellowpagev6n-new";
    private static final String DATA_ID = "yellowpage-new";
    private static final String VERSION = "1";
    private static final String DATA_FILE = "yellowpage-new.json";

    /**
     * Eager singleton; together with the private constructor, getInstance is the only way to reach
     * it.
     */
    private static HomeSiteVersionableData mInstance = new HomeSiteVersionableData();

    private HomeSiteVersionableData() {

    }

    public static HomeSiteVersionableData getInstance() {
        return mInstance;
    }

    @Override
    protected String getBuildinDataFolder(String baseVersionName) {
        // No density segment: base version "1" gives "yellowpagev6n-new-1", and
        // getDefaultBuildinDataFolder returns the same string.
        return "yellowpagev6n-new" + "-" + baseVersionName;
    }

    @Override
    protected String getDefaultBuildinDataFolder(String baseVersionName) {
        return "yellowpagev6n-new" + "-" + baseVersionName;
    }

    @Override
    protected String getDataFileName() {
        return DATA_FILE;
    }

    @Override
    public String getUpdateUrl(Context context) {
        // no update endpoint is configured
        return "";
    }

    @Override
    public String checkUpdate(Context context) {
        LogUtil.d(LOGTAG, "checkUpdate...");
        final String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", timestamp);
        params.put("version_code", String.valueOf(20230503));
        params.put("server_code", "100");
        params.put("r", LanguageUtil.region);
        params.put("l", LanguageUtil.language);
        params.put("uuid", BrowserProviderProxy.getInstance().getAnonymousID());
        // Beyond the fast-search parameters, this request adds gaid, the build type under "t", and
        // Build.VERSION.INCREMENTAL under "miui_version".
        params.put("gaid", DeviceUtils.getGaid());
        params.put("version_name", "5.0.2");
        params.put("t", DeviceUtils.getBuildType());
        params.put("miui_version", Build.VERSION.INCREMENTAL);
        return DataServerUtils.syncHttpRequestGet(getUpdateUrl(context), params);
    }

    @Override
    public boolean checkResponseAvailable(String response) {
        // The base check runs first, and a false from it is returned unchanged.
        boolean result = super.checkResponseAvailable(response);
        if (result) {
            try {
                // The response must parse as a JSON object with a non-empty "sites" array.
                // {"sites":[]}, a missing key or malformed JSON all end in false.
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.optJSONArray("sites");
                if (jsonArray != null && jsonArray.length() > 0) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        return result;
    }

    @Override
    public boolean update(Context context, String response) {
        FileWriter filewriter = null;
        PrintWriter writer = null;
        try {
            // Null or empty responses return false before any file is touched.
            if (TextUtils.isEmpty(response)) {
                return false;
            }
            String versionHash = MD5.MD5_16(response);

            // Folder name derived from the content hash; getInputStream rebuilds the same path
            // from getLocalVersion.
            String folderPath = "/" + getVersionFileNameWithoutExtension(versionHash);
            File folder = getVersionableFileFolder(context, folderPath);

            // save file
            File dataFile = new File(folder, getDataFileName());
            filewriter = new FileWriter(dataFile);
            writer = new PrintWriter(filewriter);
            writer.write(response);
            writer.flush();
            // PrintWriter hides IO errors, so checkError is checked before the version is
            // recorded.
            if (writer.checkError()) {
                return false;
            }

            // write to sharedPreference and delete old file
            persistLocalVersion(context, versionHash);
            // Recording the hash before notifying lets the listener read the new file straight
            // away.
            setVersionHash(context, versionHash);

            persistLocalVersion(context, versionHash);

            // Dispatches to this class's override, which calls the registered
            // YellowPageDataListener.
            notifyListener();
            cleanOldDataThread(context);

            return true;
        } catch (SecurityException e) {
            LogUtil.e(LOGTAG, "error in update data...", e);
        } catch (IOException e) {
            LogUtil.e(LOGTAG, "error in update data...", e);
        } finally {
            // Both writers are closed whether update returned true, returned false or hit an
            // exception.
            if (filewriter != null) {
                try {
                    filewriter.close();
                } catch (IOException ioe) {
                }
            }
            if (writer != null) {
                writer.close();
            }
        }
        return false;
    }

    @Override
    public void notifyListener() {
        LogUtil.d(LOGTAG, "the server data updated, to notify ui");
        if (mListener != null) {
            mListener.onServerDataChanged();
        }
    }

    public interface YellowPageDataListener {
        void onServerDataChanged();
    }

    /**
     * Holds a single listener: setListener replaces any previous one, and null disables
     * notification.
     */
    private YellowPageDataListener mListener;

    public void setListener(YellowPageDataListener listener) {
        mListener = listener;
    }

    /**
     * Unlike FastSearchVersionableData, a failure to open the local file does not return null
     * here; it falls through to the built-in assets.
     */
    public VersionableData.ZipInputStream getInputStream(Context context, String dataFile) throws IOException {
        if (TextUtils.isEmpty(dataFile)) {
            dataFile = getDataFileName();
        }
        if (!TextUtils.isEmpty(getLocalVersion(context))) {
            ZipInputStream zis = null;
            File folder = getVersionableFileFolder(context);
            File subFolder = new File(folder.getAbsolutePath() + File.separator + getVersionFileNameWithoutExtension(getLocalVersion(context)));
            File file = new File(subFolder, dataFile);

            try {
                zis = new ZipInputStream(new FileInputStream(file), null, "file://" + file.getParent() + "/", false);
                return zis;
            } catch (Exception fnfe) {
                if (LogUtil.enable()) {
                    LogUtil.w(LOGTAG, "Warning: can not open file: " + file.getAbsolutePath() + ". Try to continue");
                }
            }
        }

        // Asset fallback, reached when there is no local version or the local file could not be
        // opened.
        AssetManager mgr = context.getAssets();
        String filename = null;
        for (String versionKey : mVersionDataKeyChain) {
            try {
                // Kept outside the inner try so the warning below names the last path attempted.
                filename = getBuildinDataFolder(versionKey) + "/" + dataFile;
                InputStream bufis = mgr.open(filename);
                if (LogUtil.enable()) {
                    LogUtil.v(LOGTAG, "Load data from build in: " + filename);
                }
                // add base url which easy to deal with image url in data file
                return new ZipInputStream(bufis, null, "file:///android_asset/" + getBuildinDataFolder(versionKey) + "/", true);
            } catch (FileNotFoundException fnfe) {
                // Density fallback runs only when mWithDensity is set. For this class both folder
                // methods return the same path, so it reopens the same asset name.
                if (mWithDensity) {
                    try {
                        filename = getDefaultBuildinDataFolder(versionKey) + "/" + dataFile;
                        InputStream bufis = mgr.open(filename);
                        if (LogUtil.enable()) {
                            LogUtil.v(LOGTAG, "Load data from build in: " + filename);
                        }
                        // add base url which easy to deal with image url in data file
                        return new ZipInputStream(bufis, null, "file:///android_asset/" + getDefaultBuildinDataFolder(versionKey) + "/", true);
                    } catch (Exception e) {
                        // Ignore, try to continue
                    }
                } else {
                    // With no density fallback, a missing asset skips the warning and moves to the
                    // next key.
                    continue;
                }
            } catch (Exception e) {
                // Ignore, try to continue
            }

            // Reached after a failed density fallback or any other exception while opening.
            if (LogUtil.enable()) {
                LogUtil.w(LOGTAG, "Warning: can not open file: " + filename + ". Try to continue");
            }
        }
        // Every key has failed, so callers must handle a null stream.
        LogUtil.e(LOGTAG, "Error: can not find any potential data file.");
        return null;
    }

    @Override
    public String getVersionDataID() {
        return ID;
    }

    @Override
    public String getDataID() {
        return DATA_ID;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getLastUpdateTimeKey() {
        return PREF_LAST_UPDATE_TIME_KEY;
    }
}
