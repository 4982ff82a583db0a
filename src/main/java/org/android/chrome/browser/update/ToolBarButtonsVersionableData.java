/*
 * Supplies toolbar-button data as a VersionableData subclass, shared through a lazily created
 * singleton. checkUpdate sends a GET request with app, locale and identifier parameters and
 * returns the raw response. update stores a non-empty response in a folder named from its MD5_16
 * hash, then records that hash as the local version and calls the cleanup of old data.
 * getInputStream later resolves data files through that recorded version, or image files through a
 * separate folder that has no version. The refresh interval is capped at six hours.
 */
package org.android.chrome.browser.update;

import android.content.Context;
import android.text.TextUtils;

import calvovia.common.util.DataServerUtils;
import calvovia.common.util.DisplayUtil;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.Log;
import calvovia.common.util.MD5;
import calvovia.common2.provider.VersionableData;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;
import calvovia.common2.utils.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class ToolBarButtonsVersionableData extends VersionableData {
    private static final String LOGTAG = ToolBarButtonsVersionableData.class.getSimpleName();

    private static final String DATA_FILE = "toolbar_cms.json";
    private static final String VERSION = "1";

    private static final long BOTTOM_UPDATE_INTERVAL = 1000L * 3600 * 6; /* 6 hours */
    private static final String PREF_LAST_UPDATE_TIME_KEY = "toolbar_cms_last_update_time";
    private static final String ID = "toolbar_cms";

    /**
     * volatile with double-checked locking, so other threads see a fully built instance and the
     * lock is taken only on the first calls.
     */
    private static volatile ToolBarButtonsVersionableData sInstance = null;

    public static ToolBarButtonsVersionableData getInstance() {
        if (sInstance == null) {
            synchronized (ToolBarButtonsVersionableData.class) {
                if (sInstance == null) {
                    sInstance = new ToolBarButtonsVersionableData();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds "toolbar_cms-" + the given name + "/" + the current density name from DisplayUtil.
     */
    @Override
    protected String getBuildinDataFolder(String densticyName) {
        return ID + "-" + densticyName + "/" + DisplayUtil.getDensityName();
    }

    /**
     * Same layout, but it uses DisplayUtil's default density name in place of the current one.
     */
    @Override
    protected String getDefaultBuildinDataFolder(String densticyName) {
        return ID + "-" + densticyName + "/" + DisplayUtil.getDefaultDensityName();
    }

    @Override
    public boolean update(Context context, String resp) {
        FileWriter fileWriter = null;
        PrintWriter printWriter = null;
        try {
            if (!TextUtils.isEmpty(resp)) {
                // The content hash serves as the version. Identical responses map to the same
                // folder and file, so a repeated download overwrites rather than adds.
                final String newVersion = MD5.MD5_16(resp);
                File newLocalVersionfolder = getVersionableFileFolder(context, "/" + getVersionFileNameWithoutExtension(newVersion));
                File newLocalVersioFile = new File(newLocalVersionfolder, getDataFileName());
                fileWriter = new FileWriter(newLocalVersioFile);
                printWriter = new PrintWriter(fileWriter);
                printWriter.write(resp);
                printWriter.flush();
                // PrintWriter does not throw on write failures. checkError is the only way to
                // detect one, and returning here leaves the previously recorded version in place.
                if (printWriter.checkError()) {
                    return false;
                }
                // The hash is recorded only after the file is written and flushed, so the recorded
                // version names a folder that already holds its data.
                persistLocalVersion(context, newVersion);
                setVersionHash(context, newVersion);
                // Called only after the new version has been persisted and set.
                cleanOldDataThread(context);
                return true;
            }
        } catch (SecurityException | IOException e) {
            Log.e(LOGTAG, "error in update data...", e);
        } finally {
            // Runs on every path. For an empty response both writers are still null and nothing is
            // closed, so control falls through to return false.
            try {
                if (fileWriter != null)
                    fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (printWriter != null)
                printWriter.close();
        }
        return false;
    }

    @Override
    public String checkUpdate(Context context) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", timestamp);
        int vCode = 20230503;
        map.put("version_code", String.valueOf(vCode));
        String sCode = "100";
        map.put("server_code", sCode);
        map.put("r", LanguageUtil.region);
        map.put("l", LanguageUtil.language);
        String uuid = BrowserProviderProxy.getInstance().getAnonymousID();
        map.put("uuid", uuid);
        String gaid = DeviceUtils.getGaid();
        map.put("gaid", gaid);
        String vName = "5.0.2";
        map.put("version_name", vName);
        map.put("pkg", context.getPackageName());
        String requestUrl = getUpdateUrl(context);
        String resp = DataServerUtils.syncHttpRequestGet(requestUrl, map);
        Log.i(LOGTAG, "Response : " + resp);
        return resp;
    }

    @Override
    protected String getUpdateUrl(Context context) {
        return "";
    }

    @Override
    public ZipInputStream getInputStream(Context paramContext, String fileName, boolean forImage) throws IOException {
        if (TextUtils.isEmpty(fileName)) {
            fileName = getDataFileName();
        }
        if (!TextUtils.isEmpty(getLocalVersion(paramContext))) {
            File magicFolder = getVersionableFileFolder(paramContext);
            File magicFile = new File(magicFolder.getAbsolutePath() + File.separator + getVersionFileNameWithoutExtension(getLocalVersion(paramContext)), fileName);
            if (forImage) {
                magicFolder = getVersionableImageFileFolder(paramContext);
                magicFile = new File(magicFolder.getAbsolutePath() + File.separator + fileName);
            }
            if (!magicFile.exists()) {
                return null;
            }
            FileInputStream fs;
            try {
                fs = new FileInputStream(magicFile);
                return new ToolBarButtonsVersionableData.ZipInputStream(fs, null, magicFile.getAbsolutePath(), false);
            } catch (Exception e) {
                Log.w(LOGTAG, "Warning: can not open file: " + magicFile.getAbsolutePath());
                return null;
            }
        }
        return null;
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
    public String getLastUpdateTimeKey() {
        return PREF_LAST_UPDATE_TIME_KEY;
    }

    @Override
    protected String getDataFileName() {
        return DATA_FILE;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public long getTimeInterval(Context c) {
        // Takes the smaller of six hours and the base interval. If the base returned 24 hours, the
        // result is 6 hours; if it returned 1 hour, the result stays 1 hour.
        return Math.min(BOTTOM_UPDATE_INTERVAL, super.getTimeInterval(c));
    }
}
