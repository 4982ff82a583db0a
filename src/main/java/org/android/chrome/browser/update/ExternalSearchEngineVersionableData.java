/*
 * Stores external search engine JSON in hash-named version folders, following the same write,
 * record, notify and clean sequence as the other versionable data. getInputStream first tries the
 * downloaded copy for the stored local version. When no local version is recorded, or opening the
 * file fails, it clears a BrowserSettings flag and delegates to SearchEngineVersionableData with
 * the same arguments. The singleton is created eagerly at class load.
 */
package org.android.chrome.browser.update;

import android.content.Context;
import android.text.TextUtils;

import calvovia.common.util.DisplayUtil;
import calvovia.common.util.LogUtil;
import calvovia.common.util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.android.chrome.browser.BrowserSettings;

public class ExternalSearchEngineVersionableData extends SearchEngineVersionableData {
    private static final String LOGTAG = ExternalSearchEngineVersionableData.class.getCanonicalName();
    public static final String ID = "external_searchengine";
    public static final String DATA_FILE = "external_searchengine.json";
    public static final String VERSION = "1";
    public static final String PREF_LAST_UPDATE_TIME_KEY = "searchengine_last_update_time";

    private static ExternalSearchEngineVersionableData mInstance = new ExternalSearchEngineVersionableData();

    public static ExternalSearchEngineVersionableData getInstance(){
        return mInstance;
    }

    @Override
    protected String getBuildinDataFolder(String folderSuffix) {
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
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            // The MD5-based hash of the content names the version folder and becomes the recorded
            // local version.
            String currentHash = MD5.MD5_16(content);
            File folder = getVersionableFileFolder(context, "/" + getVersionFileNameWithoutExtension(currentHash));
            File f = new File(folder, getDataFileName());
            fout = new FileWriter(f);
            out = new PrintWriter(fout);
            out.write(content);
            out.flush();
            // PrintWriter reports write failures only through checkError; returning false here
            // leaves the earlier version recorded.
            if (out.checkError()) {
                return false;
            }

            // The version is recorded only after the file is fully written, and listeners are
            // notified after the hash is set.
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
                }
            }
            if (out != null) {
                out.close();
            }
        }
        return false;
    }

    @Override
    public ZipInputStream getInputStream(Context context, String filename, boolean useImageFolder) {
        // A null or empty filename defaults to the external search engine data file.
        if (TextUtils.isEmpty(filename)) {
            filename = getDataFileName();
        }
        if (!TextUtils.isEmpty(getLocalVersion(context))) {
            File dataFolder = getVersionableFileFolder(context);
            File file = new File(dataFolder.getAbsolutePath() + File.separator + getVersionFileNameWithoutExtension(getLocalVersion(context)), filename);
            // useImageFolder bypasses the version folder and reads the file directly from the
            // image folder.
            if (useImageFolder) {
                File folder = getVersionableImageFileFolder(context);
                file = new File(folder.getAbsolutePath() + File.separator + filename);
            }
            try {
                return new ZipInputStream(new FileInputStream(file), null, "file://" + file.getParent() + "/", false);
            } catch (Exception e) {
                // Unlike the banner data, a failed open does not return null; after the warning,
                // control falls through to the superclass fallback below.
                if (LogUtil.enable()) {
                    LogUtil.w(LOGTAG, "Warning: can not open file: " + file.getAbsolutePath());
                }
            }
        }

        // Reached only when no local version is recorded or the downloaded file could not be
        // opened; the flag is cleared before the fallback runs.
        BrowserSettings.setLastTimeLaunchFromNavScreen(false);
        // Passes the possibly defaulted filename on unchanged, so the superclass looks up the
        // external data file name.
        return super.getInputStream(context, filename, useImageFolder);
    }
}
