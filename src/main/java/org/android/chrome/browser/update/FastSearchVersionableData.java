/*
 * Describes the fast-search data set to the versioned-data framework it extends: the asset folder
 * names for built-in data, the data file name, the ID and version strings, and the preference key
 * for the last update time. checkUpdate sends a synchronous GET with device, locale and app
 * parameters and returns the raw response. update writes a non-empty response into a folder named
 * after its MD5_16 hash, records that hash as the local version, and then notifies listeners and
 * starts old-data cleanup. getInputStream reads the file back for the recorded version. A static
 * flag separately records whether the language changed.
 */
package org.android.chrome.browser.update;

import android.content.Context;
import android.text.TextUtils;

import calvovia.common.util.DataServerUtils;
import calvovia.common.util.DisplayUtil;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.LogUtil;
import calvovia.common.util.MD5;
import calvovia.common2.provider.VersionableData;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * The VersionableData implementation for fast search
 */
public class FastSearchVersionableData extends VersionableData {

    private static final String LOGTAG = "FastSearchVersionableData";

    /**
     * The same ID is returned by both getVersionDataID and getDataID.
     */
    private static final String ID = "fastsearch";
    private static final String VERSION = "1";
    private static final String DATA_FILE = "fastsearch.json";
    private static final String URL_SUFFIX = "fastsearch/v6n";
    private static final String PREF_LAST_UPDATE_TIME_KEY = "fast_search_last_update_time";
    
    /**
     * Created when the class loads; getInstance hands out this one object.
     */
    private static FastSearchVersionableData mInstance = new FastSearchVersionableData();

    public static FastSearchVersionableData getInstance() {
        return mInstance;
    }

    @Override
    protected String getBuildinDataFolder(String baseVersionName) {
        // Yields "fastsearch-<baseVersionName>/<density name>", so built-in assets are split per
        // screen density.
        return "fastsearch-" + baseVersionName + "/" + DisplayUtil.getDensityName();
    }

    @Override
    protected String getDefaultBuildinDataFolder(String baseVersionName) {
        // Same layout as getBuildinDataFolder but with the default density name, giving a fallback
        // folder when no density-specific one applies.
        return "fastsearch-"+baseVersionName+"/"+DisplayUtil.getDefaultDensityName();
    }

    @Override
    protected String getDataFileName() {
        return DATA_FILE;
    }

    @Override
    protected String getUpdateUrl(Context context) {
        // no update endpoint is configured
        return "";
    }

    @Override
    public String checkUpdate(Context context) {
        // A fresh timestamp per call, so two checks never send identical query strings.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", timestamp);
        // version_code and version_name are fixed literals here, not read from the installed
        // package.
        params.put("version_code", String.valueOf(20230503));
        params.put("server_code", "100");
        params.put("r", LanguageUtil.region);
        params.put("l", LanguageUtil.language);
        params.put("uuid", BrowserProviderProxy.getInstance().getAnonymousID());
        params.put("version_name", "5.0.2");
        params.put("pkg", context.getPackageName());
        return DataServerUtils.syncHttpRequestGet(getUpdateUrl(context), params);
    }

    @Override
    public String getVersionDataID() {
        return ID;
    }

    @Override
    public String getDataID() {
        return ID;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getLastUpdateTimeKey() {
       return PREF_LAST_UPDATE_TIME_KEY;
    }

    /**
     * Saves the server response as the new local data version.
     *
     * @param context
     * @param response
     */
    @Override
    public boolean update(Context context, String response) {
        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        FileWriter filewriter = null;
        PrintWriter writer = null;
        try {
            // TextUtils.isEmpty also covers null, so a null or empty response returns false before
            // any file is created.
            if (TextUtils.isEmpty(response)) {
                return false;
            }
            // The folder name comes from the content hash, so an identical response maps to the
            // same folder and overwrites its file.
            String versionHash = MD5.MD5_16(response);
            String folderPath = "/" + getVersionFileNameWithoutExtension(versionHash);
            File folder = getVersionableFileFolder(context, folderPath);
            // save file
            File dataFile = new File(folder, getDataFileName());
            filewriter = new FileWriter(dataFile);
            writer = new PrintWriter(filewriter);
            writer.write(response);
            writer.flush();
            // PrintWriter does not throw on write errors; checkError is the only signal, and
            // returning here leaves the recorded local version unchanged.
            if (writer.checkError()) {
                return false;
            }
            // write to sharedPreference and delete old file
            persistLocalVersion(context, versionHash);
            // The version hash is recorded before listeners run, so anything they trigger through
            // getInputStream resolves the new folder.
            setVersionHash(context, versionHash);

            persistLocalVersion(context, versionHash);

            notifyListener();
            cleanOldDataThread(context);

            return true;
        } catch (SecurityException e) {
            // Both handlers only log, then fall through to the final return false.
            LogUtil.e(LOGTAG, "error in update data...", e);
        } catch (IOException e) {
            LogUtil.e(LOGTAG, "error in update data...", e);
        } finally {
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
    public ZipInputStream getInputStream(Context context, String dataFile, boolean persistent) throws IOException {
        // A null or empty name falls back to fastsearch.json.
        if (TextUtils.isEmpty(dataFile)) {
            dataFile = getDataFileName();
        }
        // With no recorded local version this returns null; there is no built-in asset fallback
        // here.
        if (!TextUtils.isEmpty(getLocalVersion(context))) {
            ZipInputStream zis = null;
            File folder = getVersionableFileFolder(context);
            File subFolder = new File(folder.getAbsolutePath() + File.separator + getVersionFileNameWithoutExtension(getLocalVersion(context)));
            File file = new File(subFolder, dataFile);
            // When persistent is true the version folder is ignored and the file is read straight
            // from the image folder.
            if (persistent) {
                File folder1 = getVersionableImageFileFolder(context);
                file = new File(folder1.getAbsolutePath() + File.separator + dataFile);
            }

            try {
                zis = new ZipInputStream(new FileInputStream(file), null, "file://" + file.getParent() + "/", false);
                return zis;
            } catch (Exception fnfe) {
                if (LogUtil.enable()) {
                    LogUtil.w(LOGTAG, "Warning: can not open file: " + file.getAbsolutePath());
                }
            }
        }
        return null;
    }

    /**
     * Process-wide and false at start; it changes only through setLanguageChanged.
     */
    private static boolean sLanguageChanged = false;

    public static boolean isLanguageChanged() {
        return sLanguageChanged;
    }

    public static void setLanguageChanged(boolean changed) {
        sLanguageChanged = changed;
    }
    

}
