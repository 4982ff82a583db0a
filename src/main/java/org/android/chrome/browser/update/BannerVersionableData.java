/*
 * Stores a banner JSON payload on disk in a folder named after the content's MD5-based hash, and
 * serves it back as a stream. update writes the content into that hash folder, then records the
 * hash as the local version, notifies listeners and starts cleanup of old data through inherited
 * helpers. getInputStream rebuilds the folder path from the stored local version, so it finds
 * nothing until some local version has been recorded. checkUpdate sends a GET request with locale,
 * device and app fields and returns the raw response. A static language-changed flag is kept here
 * for other code to set and read.
 */
package org.android.chrome.browser.update;

import android.content.Context;
import android.text.TextUtils;

import calvovia.common.util.DataServerUtils;
import calvovia.common.util.DisplayUtil;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.Log;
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

public class BannerVersionableData extends VersionableData {
    private static final String LOGTAG = BannerVersionableData.class.getCanonicalName();
    private static final String ID = "banner";
    private static final String DATA_FILE = "banner.json";
    private static final String VERSION = "1";

    private static final String PREF_LAST_UPDATE_TIME_KEY = "banner_last_update_time";
    /**
     * Created eagerly when the class initializes, so getInstance needs no locking and always
     * returns this same object.
     */
    private static BannerVersionableData mInstance = new BannerVersionableData();
    /**
     * Static and separate from the singleton's state; it starts false and changes only through
     * setLanguageChanged.
     */
    private static boolean sLanguageChanged = false;

    public static BannerVersionableData getInstance() {
        return mInstance;
    }

    @Override
    protected String getBuildinDataFolder(String folderSuffix) {
        // The bundled data path adds a density subfolder, e.g. suffix "s" gives "banner-s/"
        // followed by DisplayUtil's density name.
        return ID + "-" + folderSuffix + "/" + DisplayUtil.getDensityName();
    }

    @Override
    protected String getDefaultBuildinDataFolder(String folderSuffix) {
        return ID + "-" + folderSuffix + "/" + DisplayUtil.getDefaultDensityName();
    }

    @Override
    public String getDataID() {
        return ID;
    }

    @Override
    public String getVersionDataID() {
        return ID;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    protected String getUpdateUrl(Context context) {
        return "";
    }

    @Override
    protected String getDataFileName() {
        return DATA_FILE;
    }

    @Override
    public String getLastUpdateTimeKey() {
        return PREF_LAST_UPDATE_TIME_KEY;
    }

    @Override
    public boolean update(Context context, String content) {
        FileWriter fout = null;
        PrintWriter out = null;
        try {
            // Null or empty content is rejected before hashing, so no folder is created and no
            // version is recorded.
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            // The hash names the version folder, so identical content always maps to the same
            // folder and its file is overwritten.
            String currentHash = MD5.MD5_16(content);
            File folder = getVersionableFileFolder(context, "/" + getVersionFileNameWithoutExtension(currentHash));
            File f = new File(folder, getDataFileName());
            fout = new FileWriter(f);

            out = new PrintWriter(fout);
            out.write(content);
            out.flush();
            // PrintWriter does not throw on write failures, so checkError is the only signal;
            // returning here leaves the previously recorded version in place.
            if (out.checkError()) {
                return false;
            }

            // The version is recorded only after a successful write, and listeners are notified
            // after the hash is set, so a listener reading through getInputStream resolves the new
            // folder.
            persistLocalVersion(context, currentHash);
            setVersionHash(context, currentHash);
            persistLocalVersion(context, currentHash);
            notifyListener();
            cleanOldDataThread(context);
            return true;
        } catch (SecurityException e) {
            LogUtil.e(LOGTAG, "error in update data...", e);
        } catch (IOException e) {
            LogUtil.e(LOGTAG, "error in update data...", e);
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    LogUtil.e(LOGTAG, "error in close stream...", e);
                }
            }
            if (out != null) {
                out.close();
            }
        }
        return false;
    }

    public static boolean isLanguageChanged() {
        return sLanguageChanged;
    }

    public static void setLanguageChanged(boolean languageChanged) {
        sLanguageChanged = languageChanged;
    }

    @Override
    public ZipInputStream getInputStream(Context context, String filename, boolean useImageFolder) {
        // A null or empty filename falls back to the main data file.
        if (TextUtils.isEmpty(filename)) {
            filename = getDataFileName();
        }
        // Without a recorded local version there is no hash folder to look in, so the method
        // returns null.
        if (!TextUtils.isEmpty(getLocalVersion(context))) {
            File dataFolder = getVersionableFileFolder(context);
            // Resolves to <data folder>/<version file name for the stored hash>/<filename>.
            File file = new File(dataFolder.getAbsolutePath() + File.separator + getVersionFileNameWithoutExtension(getLocalVersion(context)), filename);
            // With useImageFolder set, the version folder is ignored and the file is taken
            // directly from the image folder.
            if (useImageFolder) {
                File folder = getVersionableImageFileFolder(context);
                file = new File(folder.getAbsolutePath() + File.separator + filename);
            }
            try {
                return new ZipInputStream(new FileInputStream(file), null, "file://" + file.getParent() + "/", false);
            } catch (Exception e) {
                if (LogUtil.enable()) {
                    LogUtil.w(LOGTAG, "Warning: can not open file: " + file.getAbsolutePath(), e);
                }
                return null;
            }
        }
        return null;
    }

    @Override
    public String checkUpdate(Context context) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("version_code", String.valueOf(20230503));
        params.put("server_code", "100");
        params.put("r", LanguageUtil.region);
        params.put("l", LanguageUtil.language);
        params.put("uuid", BrowserProviderProxy.getInstance().getAnonymousID());
        params.put("version_name", "5.0.2");
        params.put("pkg", context.getPackageName());
        // The response string is returned unparsed; checking and storing it is left to the caller.
        String ret = DataServerUtils.syncHttpRequestGet(getUpdateUrl(context), params);
        Log.d(LOGTAG, "ret:" + ret);
        return ret;
    }
}
