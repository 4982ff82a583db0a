/*
 * Supplies trending-apps config as a VersionableData subclass, shared through an eagerly created
 * singleton. checkUpdate fetches the config with locale, anonymous id, fixed version values and a
 * timestamp. update stores a non-empty response under a folder named by its MD5_16 hash, then
 * records the hash, notifies listeners and calls the cleanup of old data, in that order.
 * getInputStream reads files back through the recorded version's folder, or images through a
 * separate image folder. A static language-changed flag is kept apart from the instance and is
 * reached only through its static accessors.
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

public class TrendingAppsConfigVersionableData extends VersionableData {
    private static final String LOGTAG = TrendingAppsConfigVersionableData.class.getSimpleName();

    private static final String DATA_FILE = "trending_apps.json";
    private static final String VERSION = "1";

    private static final String PREF_LAST_UPDATE_TIME_KEY = "trending_apps_last_update_time";
    private static final String ID = "trending_apps";

    /**
     * Built when the class loads, so every caller shares this one instance without locking.
     */
    private static TrendingAppsConfigVersionableData mInstance = new TrendingAppsConfigVersionableData();

    public static TrendingAppsConfigVersionableData getInstance() {
        return mInstance;
    }

    @Override
    protected String getBuildinDataFolder(String densticyName) {
        return ID + "-" + densticyName + "/" + DisplayUtil.getDensityName();
    }

    @Override
    protected String getDefaultBuildinDataFolder(String densticyName) {
        return ID + "-" + densticyName + "/" + DisplayUtil.getDefaultDensityName();
    }

    @Override
    public String checkUpdate(Context context){
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> map = new HashMap<>();

        map.put("r", LanguageUtil.region);
        map.put("l", LanguageUtil.language);

        String uuid = BrowserProviderProxy.getInstance().getAnonymousID();
        map.put("uuid", uuid);

        String vName = "5.0.2";
        map.put("version_name", vName);

        int vCode = 20230503;
        map.put("version_code", String.valueOf(vCode));

        String sCode = "100";
        map.put("server_code", sCode);


        map.put("timestamp", timestamp);
        String requestUrl = getUpdateUrl(context);
        String resp = DataServerUtils.syncHttpRequestGet(requestUrl, map);
        return resp;
    }

    @Override
    public boolean update(Context context, String resp){
        FileWriter ostream  = null;
        PrintWriter oprinter = null;

        try{
            // An empty or null response returns false before any file is created.
            if(TextUtils.isEmpty(resp)){
                return false;
            }

            // The version is the content hash, so unchanged data resolves to the same folder and
            // file.
            final String resp_hash = MD5.MD5_16(resp);

            File tmpfolder = getVersionableFileFolder(context, "/" + getVersionFileNameWithoutExtension(resp_hash));
            File tmp = new File(tmpfolder, getDataFileName());
            ostream = new FileWriter(tmp);
            oprinter = new PrintWriter(ostream);
            oprinter.write(resp);
            oprinter.flush();
            // PrintWriter reports write errors only through checkError. Returning false here skips
            // recording the hash, so readers keep using the previous version.
            if (oprinter.checkError()) {
                return false;
            }

            persistLocalVersion(context, resp_hash);

            setVersionHash(context, resp_hash);
            // Runs after the new hash is persisted and set, and before the old data is cleaned.
            notifyListener();
            cleanOldDataThread(context);
            return true;
        }catch(SecurityException e){
            LogUtil.e(LOGTAG, "error in update data...", e);
        }catch(IOException e){
            LogUtil.e(LOGTAG, "error in update data...", e);
        }finally {
            // Closes the FileWriter, then the PrintWriter. A close failure is only logged and does
            // not change the result already chosen.
            try {
                if (ostream != null) {
                    ostream.close();
                }
            }catch (IOException e) {
                LogUtil.e(LOGTAG, "error in update data finally...", e);
            }

            if(oprinter != null){
                oprinter.close();
            }
        }
        return false;
    }

    @Override
    protected String getUpdateUrl(Context context) {
        return "";
    }

    @Override
    public ZipInputStream getInputStream(Context context,String fileName, boolean isImage) throws IOException{
        if(TextUtils.isEmpty(fileName)){
            fileName = getDataFileName();
        }

        if(TextUtils.isEmpty(getLocalVersion(context))){
            return null;
        }

        File tmpfolder = getVersionableFileFolder(context);

        File tmpImage = new File(tmpfolder.getAbsolutePath() + File.separator + getVersionFileNameWithoutExtension(getLocalVersion(context)), fileName);
        if(isImage){
            tmpfolder = getVersionableImageFileFolder(context);
            tmpImage = new File(tmpfolder.getAbsolutePath() + File.separator + fileName);
        }
        try {
            ZipInputStream inputStream = new ZipInputStream(new FileInputStream(tmpImage), null, "file://" + tmpImage.getParent()+"/", false);
            return inputStream;
        }catch (Exception e){
            if (LogUtil.enable()) {
                LogUtil.w(LOGTAG, "Warning: can not open file: " + tmpImage.getAbsolutePath());
            }
        }
        return null;
    }

    @Override
    public String getDataID(){
        return ID;
    }

    @Override
    public String getVersionDataID() {
        return ID;
    }

    /**
     * Returns the static flag; it is false until setLanguageChanged(true) is called.
     */
    public static boolean isLanguageChanged() {
        return sLanguageChanged;
    }

    public static void setLanguageChanged(boolean languageChanged) {
        sLanguageChanged = languageChanged;
    }

    /**
     * Static, so it is shared process-wide and is read and written only through the two accessors
     * above.
     */
    private static boolean sLanguageChanged = false;

    @Override
    public String getLastUpdateTimeKey(){
        return PREF_LAST_UPDATE_TIME_KEY;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    protected String getDataFileName() {
        return DATA_FILE;
    }
}
