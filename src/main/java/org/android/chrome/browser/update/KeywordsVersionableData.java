/*
 * Keeps the keyword list as a versioned data set. update stores a server response in a folder
 * named after its MD5_16 hash, records that hash as the local version, notifies listeners and
 * starts removal of older folders. getInputStream then opens files inside the folder of whichever
 * version is recorded, so readers see new data only after update has persisted the hash.
 * checkUpdate builds and sends the request whose answer a caller can hand to update. One lazily
 * created instance holds the single listener slot.
 */
package org.android.chrome.browser.update;

import android.content.Context;
import android.text.TextUtils;

import calvovia.common.util.DataServerUtils;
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

@SuppressWarnings("deprecation")
public class KeywordsVersionableData extends VersionableData{
	private final static String LOGTAG = KeywordsVersionableData.class.getName();
	private final static String DATA_ID = "keywords";
	private final static String VERSION = "1";
	private final static String ID = "kw";
	/**
	 * 3,600,000 ms, one hour, the upper bound applied in getTimeInterval.
	 */
	private final static long TIMEINTERVAL = 1 * 60 * 60 * 1000;
	private final static String DATA_FILE = "keywords.json";
	protected final static String PREF_KEYWORDS_LAST_UPDATE_TIME_KEY = "keywords_last_update_time";
	
	/**
	 * Volatile, so a thread that reads a non-null reference outside the lock also sees a fully
	 * built object.
	 */
	private static volatile KeywordsVersionableData sInstance = null;
	
	/**
	 * Holds one listener only; a new one replaces the old, and null clears it.
	 */
	private OnKeyWordsUpdateListener mOnKeyWordsUpdateListener = null;
	
	/**
	 * The inner null test stops two threads that both passed the outer test from each building an
	 * instance; once it exists, no lock is taken.
	 */
	public static KeywordsVersionableData getInstance(){
		if (null == sInstance) {
			synchronized (LOGTAG) {
				if (null == sInstance) {
					sInstance = new KeywordsVersionableData();
				}
			}
		}
		return sInstance;
	}

	public void setOnKeyWordsUpdateListener(
			OnKeyWordsUpdateListener listener) {
		mOnKeyWordsUpdateListener = listener;
	}
	
	public interface OnKeyWordsUpdateListener {
		public void onKeyWordsUpdate();
	}
	
	@Override
	public void notifyListener() {
		super.notifyListener();
		if (mOnKeyWordsUpdateListener != null) {
			mOnKeyWordsUpdateListener.onKeyWordsUpdate();
		}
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
		return PREF_KEYWORDS_LAST_UPDATE_TIME_KEY;
	}

	@Override
	public String getVersionDataID() {
		return ID;
	}

	@Override
	protected String getBuildinDataFolder(String lang) {
		return ID+"-"+lang;
	}

	@Override
	protected String getDefaultBuildinDataFolder(String lang) {
		return ID+"-"+lang;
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
	public long getTimeInterval(Context context) {
		return Math.min(TIMEINTERVAL, super.getTimeInterval(context));
	}

	
	@Override
	protected boolean canDeleteFile(Context c, String filename) {
		return (!filename.equals(getVersionFileNameWithoutExtension(getVersionHash(c))));
	}
	
	@Override
	public boolean update(Context context, String respData) {
		FileWriter fwriter = null;
		PrintWriter writer = null;
		
		try {
			// TextUtils.isEmpty also catches null, so a missing response is rejected here.
			if (TextUtils.isEmpty(respData)) {
				return false;
			}

			// The folder name comes from the content, so identical responses map to the same
			// folder.
			String hash = MD5.MD5_16(respData);

			File fileDirectory = getVersionableFileFolder(context, "/" + getVersionFileNameWithoutExtension(hash));
			File dataFile = new File(fileDirectory, getDataFileName());

			fwriter = new FileWriter(dataFile);
			writer = new PrintWriter(fwriter);
			writer.write(respData);
			writer.flush();
			// PrintWriter swallows IOExceptions, so checkError after flush is the only sign that
			// the write failed.
			if (writer.checkError()) {
				return false;
			}

			// Reached only after a successful write, so the recorded version never names a folder
			// whose write failed in this call.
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
			// Errors from closing fwriter are ignored; PrintWriter.close throws no checked
			// exception.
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
        
        return DataServerUtils.syncHttpRequestGet(getUpdateUrl(context), params);
	}
}
