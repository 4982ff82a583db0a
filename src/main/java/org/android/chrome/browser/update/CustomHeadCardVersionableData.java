/*
 * Keeps the custom head card JSON in hash-named version folders with the same write, record,
 * notify and clean sequence as the banner data. update additionally requires the content to parse
 * as a JSON object that contains an "img" key. The singleton is created lazily with double-checked
 * locking. cleanOldData runs the inherited cleanup and then posts a background task that deletes
 * entries in the image folder last modified more than 30 days ago. checkUpdate sends a larger set
 * of device fields than the banner request.
 */
package org.android.chrome.browser.update;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common.util.DataServerUtils;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.LogUtil;
import calvovia.common.util.MD5;
import calvovia.common2.provider.VersionableData;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;
import calvovia.common2.utils.DeviceUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomHeadCardVersionableData extends VersionableData {
    private static final String LOGTAG = CustomHeadCardVersionableData.class.getCanonicalName();
    private static final String ID = "topcontentv6n";
    private static final String DATA_FILE = "customheadcard.json";
    private static final String VERSION = "2";

    private static final String DATA_ID = "data";
    protected static final String PREF_LAST_UPDATE_TIME_KEY = "custom_head_card_last_update_time";
    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * partly constructed instance.
     */
    private static volatile CustomHeadCardVersionableData sInstance;

    /**
     * 30 × 86,400,000 ms = 2,592,000,000 ms. deleteFile compares each file's age against this
     * value.
     */
    public static final long DELETE_DATA_INTERVAL = 30 * DateUtils.DAY_IN_MILLIS; // 30 days

    public static CustomHeadCardVersionableData getInstance() {
        if (sInstance == null) {
            // Locks on the static LOGTAG string, so all callers share one monitor; the second null
            // check stops two threads that both passed the first check from creating two
            // instances.
            synchronized (LOGTAG) {
                if (sInstance == null) {
                    sInstance = new CustomHeadCardVersionableData();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getBuildinDataFolder(String folderSuffix) {
        // Unlike the banner data, there is no density subfolder, and the default path is identical
        // to this one.
        return ID + "-" + folderSuffix;
    }

    @Override
    protected String getDefaultBuildinDataFolder(String folderSuffix) {
        return ID + "-" + folderSuffix;
    }

    @Override
    public String getDataID() {
        // The data ID ("data") differs from the version data ID ("topcontentv6n").
        return DATA_ID;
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
    public String getUpdateUrl(Context context) {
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
    public String checkUpdate(Context context) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("version_code", String.valueOf(20230503));
        params.put("server_code", "100");
        params.put("r", LanguageUtil.region);
        params.put("l", LanguageUtil.language);
        params.put("uuid", BrowserProviderProxy.getInstance().getAnonymousID());
        params.put("gaid", DeviceUtils.getGaid());
        params.put("version_name", "5.0.2");
        params.put("pkg", context.getPackageName());
        params.put("t", DeviceUtils.getBuildType());
        // Sends the platform's incremental build string.
        params.put("miui_version", Build.VERSION.INCREMENTAL);
        String ret = DataServerUtils.syncHttpRequestGet(getUpdateUrl(context), params);
        LogUtil.d(LOGTAG, "checkUpdate, ret: " + ret);
        return ret;
    }

    @Override
    public boolean update(Context context, String content) {
        FileWriter fout = null;
        PrintWriter out = null;
        try {
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            // Non-JSON text, or a JSON array such as "[]", throws JSONException, which the catch
            // below turns into a false return.
            JSONObject obj = new JSONObject(content);
            // Content without an "img" key, such as {"title":"x"}, is rejected before anything is
            // written or recorded.
            if (!obj.has("img")) {
                return false;
            }
            String currentHash = MD5.MD5_16(content);
            File folder = getVersionableFileFolder(context, "/" + getVersionFileNameWithoutExtension(currentHash));
            File f = new File(folder, getDataFileName());
            fout = new FileWriter(f);

            out = new PrintWriter(fout);
            out.write(content);
            out.flush();
            if (out.checkError()) {
                return false;
            }

            persistLocalVersion(context, currentHash);
            setVersionHash(context, currentHash);
            persistLocalVersion(context, currentHash);
            notifyListener();
            cleanOldDataThread(context);
            return true;
        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "error in update data...", e);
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
    public void cleanOldData(final Context context) {
        // The base cleanup runs first on the calling thread; the image purge is only posted, so
        // this method returns before any image file is deleted.
        super.cleanOldData(context);

        BrowserExecutorManager.postForIoTasks(new Runnable() {
            @Override
            public void run() {
                CustomHeadCardVersionableData.this.deleteFile(context, getVersionableImageFileFolder(context));
            }
        });
    }

    private void deleteFile(Context context, File dir) {
        try {
            LogUtil.e(LOGTAG, "start delete files");
            // A missing path or a plain file means there is nothing to scan.
            if (!dir.exists() || !dir.isDirectory()) {
                return;
            }
            File[] cacheImageFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File file = new File(dir.getAbsolutePath(), filename);
                    // Keeps only entries older than DELETE_DATA_INTERVAL: a file modified 31 days
                    // ago is accepted for deletion, and one modified 29 days ago is kept.
                    if (System.currentTimeMillis() - file.lastModified() > DELETE_DATA_INTERVAL) {
                        return true;
                    } else return false;
                }
            });
            // listFiles returns null when the directory cannot be read.
            if (cacheImageFiles == null) {
                return; // There's no directory
            }
            for (File pathName : cacheImageFiles) {
                // An entry may vanish between listing and deletion, so it is rechecked here.
                if (!pathName.exists()) {
                    continue;
                }
                deleteFileOrDirectory(context, pathName);
            }
        } catch (SecurityException e) {
            LogUtil.e(LOGTAG, "error in cleaning up cache...", e);
        }
    }
}
