/*
 * Keeps search engine data as a versioned data set. update stores a response under a folder named
 * by its MD5_16 hash, records the hash, notifies listeners and starts cleanup. getInputStream
 * reads from the recorded version's folder. Two shared-preference helpers keep an earlier search
 * engine name alongside the data. checkUpdate adds the device model to the usual request
 * parameters.
 */
package org.android.chrome.browser.update;

import android.content.Context;
import android.os.Build;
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

public class SearchEngineVersionableData extends VersionableData {
	private final static String LOGTAG = SearchEngineVersionableData.class.getName();
	private final static String ID = "searchengine";

	private final static String URL_SUFFIX = "searchengine/v6n";
	private final static String VERSION = "1";
	private final static String DATA_FILE = "searchengine.json";
	private final static String PREF_LAST_UPDATE_TIME_KEY = "searchengine_last_update_time";
	/**
	 * Built at class load; getInstance returns this same object every time.
	 */
	private static SearchEngineVersionableData mInstance=new SearchEngineVersionableData();
	public static SearchEngineVersionableData getInstance(){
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
		// For lang "en" this gives searchengine-en/ followed by DisplayUtil.getDensityName().
		return ID+"-"+lang + "/" + DisplayUtil.getDensityName();
	}

	@Override
	protected String getDefaultBuildinDataFolder(String lang) {
		// Same layout using the default density name.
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
			// Also rejects null, since TextUtils.isEmpty treats it as empty.
			if (TextUtils.isEmpty(respData)) {
				return false;
			}

			String hash = MD5.MD5_16(respData);

			File fileDirectory = getVersionableFileFolder(context, "/" + getVersionFileNameWithoutExtension(hash));
			File dataFile = new File(fileDirectory, getDataFileName());

			fwriter = new FileWriter(dataFile);
			writer = new PrintWriter(fwriter);
			writer.write(respData);
			writer.flush();
			// Turning the silent PrintWriter error into an IOException routes it to the catch
			// below, which logs it and lets the method return false.
			if (writer.checkError()) {
				throw new IOException("failed to write " + dataFile.getAbsolutePath());
			}

			// Runs only after a successful write, so the recorded version never names a folder
			// that failed here.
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
			// fwriter close errors are swallowed; writer.close throws no checked exception.
			if (fwriter != null)
				try {
					fwriter.close();
				} catch (IOException ex) {
				}
			if (writer != null)
				writer.close();
		}
		return false;
	}
	/**
	 * Public as well as static, so callers may change it directly as well as through
	 * setLanguageChanged; nothing guards concurrent access.
	 */
	public static boolean mLanguageChanged = false;
	public static boolean isLanguageChanged(){
		return mLanguageChanged;
	}
	
	public static void setLanguageChanged(boolean aStatus){
		mLanguageChanged = aStatus;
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
            	if (LogUtil.enable()) {
            		LogUtil.w(LOGTAG, "Warning: can not open file: " + resfile.getAbsolutePath());
            	}
            	zipStream = null;
            }
		}
		return zipStream;
	}
	
	/**
	 * Returns "" for a null context or when nothing was stored; mode 0 is a private preferences
	 * file shared with setOldSearchEngine.
	 */
	public String getOldSearchEngine(Context context) {
		if (context == null) return "";
		return context.getSharedPreferences("VersionableDataInfo", 0).getString("old_searchEngine", "");
	}
	
	private static final String OLD_SEARCHENGINE = "old_searchEngine";
	
	/**
	 * apply writes asynchronously, so a read right after goes through the in-memory copy; a null
	 * context is ignored.
	 */
	public void setOldSearchEngine(Context context, String name) {
		if (context == null) return;
		context.getSharedPreferences("VersionableDataInfo", 0).edit().putString(OLD_SEARCHENGINE, name).apply();
	}
	/**
	 * Like the other requests but also sends Build.MODEL, then logs the raw response before
	 * returning it.
	 */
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
        params.put("model", Build.MODEL);
		String ret = DataServerUtils.syncHttpRequestGet(getUpdateUrl(context), params);
		Log.d(LOGTAG, "ret:" + ret);
        return ret;
	}
}
