/*
 * Keeps launcher configuration as a versioned data set. update writes a response into a folder
 * named by its MD5_16 hash, records that hash and notifies listeners, and getInputStream opens
 * files from the recorded version's folder. checkUpdate fetches a response and logs it. Built-in
 * folders are chosen by language plus screen density. A static flag records a language change
 * until a caller resets it.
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

@SuppressWarnings("deprecation")
public class LauncherConfigVersionableData extends VersionableData{
	private final static String LOGTAG = "LauncherConfigVersionableData";
	private final static String ID = "launcher_config";
	private final static String VERSION = "1";
	private final static String DATA_FILE = "launcher_config.json";
	private final static String PREF_LAST_UPDATE_TIME_KEY = "launcher_config_last_update_time";

	/**
	 * Created when the class loads, so getInstance needs no locking and returns the same object
	 * every time.
	 */
	private static LauncherConfigVersionableData mInstance=new LauncherConfigVersionableData();
	
	public static LauncherConfigVersionableData getInstance(){
		return mInstance;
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

	@Override
	public String getVersionDataID() {
		return ID;
	}

	@Override
	protected String getBuildinDataFolder(String lang) {
		// For lang "en" this gives launcher_config-en/ followed by whatever
		// DisplayUtil.getDensityName returns.
		return ID+"-"+lang + "/" + DisplayUtil.getDensityName();
	}

	@Override
	protected String getDefaultBuildinDataFolder(String lang) {
		// Same layout, but with the default density name.
		return ID+"-"+lang + "/" + DisplayUtil.getDefaultDensityName();
	}
	
	@Override
	protected String getDataFileName() {
		return DATA_FILE;
	}

	@Override
	protected String getUpdateUrl(Context context) {
		return "";
	}

	
	@Override
	public boolean update(Context context, String respData) {
		FileWriter fwriter = null;
		PrintWriter writer = null;
		
		try {
			if (TextUtils.isEmpty(respData)) {
				return false;
			}

			// Identical responses hash alike and so land in the same folder.
			String hash = MD5.MD5_16(respData);

			File fileDirectory = getVersionableFileFolder(context, "/" + getVersionFileNameWithoutExtension(hash));
			File dataFile = new File(fileDirectory, getDataFileName());

			fwriter = new FileWriter(dataFile);
			writer = new PrintWriter(fwriter);
			writer.write(respData);
			writer.flush();
			// PrintWriter hides IOExceptions, so the failure is detected here, logged, and returns
			// false before any version is recorded.
			if (writer.checkError()) {
				LogUtil.e(LOGTAG, "error in write data...");
				return false;
			}

			// Runs only after a successful write, so the local version never points to a folder
			// whose write failed here.
			persistLocalVersion(context, hash);
			setVersionHash(context, hash);
			persistLocalVersion(context, hash);

			notifyListener();

			cleanOldDataThread(context);
			return true;
		} catch (SecurityException ex) {
			LogUtil.e(LOGTAG, "error in update data...", ex);
		} catch (IOException ex) {
			LogUtil.e(LOGTAG, "error in update data...", ex);
		} finally {
			// A failure closing fwriter is logged but does not change the result.
			if (fwriter != null)
				try {
					fwriter.close();
				} catch (IOException ex) {
					LogUtil.e(LOGTAG, "error in close stream...", ex);
				}
			if (writer != null)
				writer.close();
		}
		return false;
	}
	
	/**
	 * A plain static field with no locking; it keeps its value until setLanguageChanged is called
	 * again.
	 */
	private static boolean sLanguageChanged = false;
	public static boolean isLanguageChanged(){
		return sLanguageChanged;
	}
	
	public static void setLanguageChanged(boolean aStatus){
		sLanguageChanged = aStatus;
	}
	
	@Override
	public ZipInputStream getInputStream(Context context, String filename, boolean refresh) {
		
		if (TextUtils.isEmpty(filename)) {
			filename = getDataFileName();
		}
		
		ZipInputStream zipStream = null;
		if (!TextUtils.isEmpty(getLocalVersion(context))) {
			File folder = getVersionableFileFolder(context);
            File resfile = new File(folder.getAbsolutePath() + File.separator + getVersionFileNameWithoutExtension(getLocalVersion(context)), filename);
            if(refresh) {
            	folder = getVersionableImageFileFolder(context);
            	resfile = new File(folder.getAbsolutePath() + File.separator + filename);
            }

            try {
            	zipStream = new VersionableData.ZipInputStream(new FileInputStream(resfile), null, "file://" + resfile.getParent() + "/", false);
            } catch (Exception ex) {
            	// Unlike the other read paths, the exception itself is passed to the warning log.
            	if (LogUtil.enable()) {
            		LogUtil.w(LOGTAG, "Warning: can not open file: " + resfile.getAbsolutePath(), ex);
            	}
            	zipStream = null;
            }
		}
		return zipStream;
	}
	@Override
	public String checkUpdate(Context context) {

		String timestamp = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", timestamp);
        params.put("version_code", String.valueOf(20230503));
        params.put("server_code", "100");
        params.put("r", LanguageUtil.region);
        params.put("l", LanguageUtil.language);
        params.put("uuid", BrowserProviderProxy.getInstance().getAnonymousID());
        params.put("version_name", "5.0.2");
        params.put("pkg", context.getPackageName());
        String url = getUpdateUrl(context);
        String ret = DataServerUtils.syncHttpRequestGet(url, params);
        Log.d(LOGTAG, "ret:" + ret);
        return ret;
	}
}
