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

public class TopSearchVersionableData extends VersionableData {
    private static final String TAG = "TopSearchVersionableData";

    private static final String DATA_FILE = "top_search.json";
    private static final String VERSION = "1";

    private static final String PREF_LAST_UPDATE_TIME_KEY = "top_search_last_update_time";
    private static final String ID = "top_search";

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static TopSearchVersionableData mInstance = new TopSearchVersionableData();

    public static TopSearchVersionableData getInstance() {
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
        Map<String, String> map = new HashMap<String, String>();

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
            // Returns before any writer is opened, so the finally block has nothing to close.
            if(TextUtils.isEmpty(resp)){
                return false;
            }

            // Identical responses give the same hash and so the same folder, which makes a
            // repeated update overwrite one file.
            final String resp_hash = MD5.MD5_16(resp);

            File tmpfolder = getVersionableFileFolder(context, "/" + getVersionFileNameWithoutExtension(resp_hash));
            File tmp = new File(tmpfolder, getDataFileName());
            ostream = new FileWriter(tmp);
            oprinter = new PrintWriter(ostream);
            oprinter.write(resp);
            oprinter.flush();
            // PrintWriter hides IOExceptions. If checkError reports one, the function returns
            // false before the version is recorded, so the old version stays current.
            if (oprinter.checkError()) {
                return false;
            }

            persistLocalVersion(context, resp_hash);

            setVersionHash(context, resp_hash);
            // Listeners are notified only after the new hash is persisted and set.
            notifyListener();
            cleanOldDataThread(context);
            return true;
        }catch(SecurityException e){
            LogUtil.e(TAG, "error in update data...", e);
        }catch(IOException e){
            LogUtil.e(TAG, "error in update data...", e);
        }finally {
            try {
                if (ostream != null) {
                    ostream.close();
                }
            }catch (IOException e) {
                LogUtil.e(TAG, "error in update data finally...", e);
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
        if(isImage){//图片文件存放在另一个文件夹，不在版本文件目录下
            tmpfolder = getVersionableImageFileFolder(context);
            tmpImage = new File(tmpfolder.getAbsolutePath() + File.separator + fileName);
        }
        try {
            ZipInputStream inputStream = new ZipInputStream(new FileInputStream(tmpImage), null, "file://" + tmpImage.getParent()+"/", false);
            return inputStream;
        }catch (Exception e){
            if (LogUtil.enable()) {
                LogUtil.w(TAG, "Warning: can not open file: " + tmpImage.getAbsolutePath());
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

    @Override
    public String getLastUpdateTimeKey(){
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
}
