/*
 * Loads suggestion icons by URL through three tiers: an access-ordered memory map of up to ten
 * bitmaps, a soft-reference map that receives entries evicted from it, and files in an image
 * directory under the app's external files dir. When all three miss, a background download can
 * start. A single instance is shared, and its constructor schedules deletion of stale files. A
 * download writes a file named by a key built from the URL, then notifies Observable observers
 * with the full URL. Views then ask again and hit the disk tier, which decodes the file, rounds
 * its corners and caches it.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.happy.browser.R;

import calvovia.common.network.RetrofitHelper;
import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common.util.BitmapUtil;
import calvovia.common.util.ContextUtils;
import calvovia.common.util.LogUtil;
import calvovia.common.util.NetworkUtil;
import calvovia.common2.provider.KVPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Set;

public class SuggestionIconUtil extends Observable {
	private static final String LOG = SuggestionIconUtil.class.getName();

	// 图标缓存的阶级，目前只做两级缓存。
	private final int MAX_CAPACITY = 10;
	private final String IMAGEDIR;
	private final String IMAGE = "image";

	private static SuggestionIconUtil sInstence;
	private final Context mContext;
	private int mIconCornerSize;

	// 第一层缓存
	private HashMap<String, Bitmap> mFirstLevelCache;
	// 第二层缓存，防止内存溢出用的
	HashMap<String, SoftReference<Bitmap>> mSecondLevelCache;
	// Keys whose download is in progress
	private final Set<String> mDownloadingKeys = new HashSet<String>();

	private SuggestionIconUtil() {
		// The third constructor argument true orders entries by access, so get and put move a key
		// to the end and the eldest entry is the least recently used one.
		this.mFirstLevelCache = new LinkedHashMap<String, Bitmap>(5, 0.75f,
				true) {

			@Override
			protected boolean removeEldestEntry(
					java.util.Map.Entry<String, Bitmap> eldest) {
				// Runs after each put. The evicted bitmap stays reachable through a soft reference
				// until the collector clears it; a cleared reference later reads as a miss, and
				// such entries are never promoted back.
				if (size() > MAX_CAPACITY) {
					mSecondLevelCache.put(eldest.getKey(),
							new SoftReference<Bitmap>(eldest.getValue()));
					return true;
				}
				return false;
			}

		};
		this.mSecondLevelCache = new HashMap<String, SoftReference<Bitmap>>();
		mContext = ContextUtils.getApplicationContext();
		mIconCornerSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.suggestion_icon_corner_size);
		IMAGEDIR = mContext.getExternalFilesDir(null) + File.separator + IMAGE;
		clearOldImage();
	}

	public static SuggestionIconUtil getInstance() {
		synchronized (LOG) {
			if (sInstence == null) {
				sInstence = new SuggestionIconUtil();
			}
		}
		return sInstence;
	}

	public void clearOldImage() {
		BrowserExecutorManager.postForIoTasks(new Runnable() {
			public void run() {
				File image = new File(IMAGEDIR);
				if (!image.exists() || !image.isDirectory()) {
					return;
				}

				File[] files = image.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String filename) {
						File file = new File(dir.getAbsolutePath(), filename);
						long interval = System.currentTimeMillis()
								- file.lastModified();
						// A file counts as stale when its last-modified time is older than the
						// configured interval. getBitmapFromData refreshes that time on each disk
						// read, so icons still in use survive.
						if (interval > KVPrefs.getSuggestDeleteIconInterval()) {
							return true;
						}
						return false;
					}
				});

				if (files == null) {
					return;
				}

				for (File file : files) {
					if (file.exists()) {
						deleteFileOrDirectory(file);
					}
				}
			}

		});
	}

	private void deleteFileOrDirectory(final File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (LogUtil.enable()) {
			LogUtil.d(LOG, "delete file " + file);
		}
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File files[] = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
				return;
			}
			int size = files.length;
			for (int i = 0; i < size; i++) {
				// Recurses depth-first so a directory is emptied before its own delete, which
				// fails on a non-empty directory.
				deleteFileOrDirectory(files[i]);
			}
			file.delete();
		}
	}

	private final Bitmap getBitmap(String url, boolean needGet) {
		String[] urlResult = url.split("/");
		if (urlResult.length < 2) {
			return null;
		}
		String key = urlResult[urlResult.length - 2] + "_"
				+ urlResult[urlResult.length - 1];
		Bitmap bitmap = null;
		// 内存缓存
		if ((bitmap = getBitmapFromCache(key)) != null) {
			return bitmap;
		}

		// 本地文件
		if ((bitmap = getBitmapFromData(key)) != null) {
			putBitmapIntoCache(key, bitmap);
			return bitmap;
		}

		// Only this path starts a download, and never on a 2G connection. The result is null now
		// and arrives later through the observer notification.
		if (needGet && !NetworkUtil.is2GNetwork(mContext)) {
			getBitmapFromNet(url, key);
		}
		return null;
	}

	// 获取图片的逻辑
	public final Bitmap getIcon(String url, boolean needGet) {
		if (!TextUtils.isEmpty(url)) {
			return getBitmap(url, needGet);
		}
		return null;
	}

	private synchronized void putBitmapIntoCache(String url, Bitmap bitmap) {
		if (!mFirstLevelCache.containsValue(bitmap)) {
			mFirstLevelCache.put(url, bitmap);
		}
	}

	private synchronized Bitmap getBitmapFromCache(String url) {
		if (mFirstLevelCache.containsKey(url)) {
			return mFirstLevelCache.get(url);
		} else if (mSecondLevelCache.containsKey(url)) {
			SoftReference<Bitmap> softRef = mSecondLevelCache.get(url);
			if (softRef.get() != null) {
				return softRef.get();
			}
		}
		return null;
	}

	private Bitmap getBitmapFromData(String file) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(file)) {
			return null;
		}

		InputStream input = null;
		try {
			File file2 = new File(IMAGEDIR);
			file = file2.getAbsolutePath() + File.separator + file;
			File file3 = new File(file);
			// Touching the file marks it as recently used for clearOldImage. On a missing file
			// this just fails, and the FileInputStream constructor below throws, which returns
			// null.
			file3.setLastModified(System.currentTimeMillis());
			input = new FileInputStream(file3);
		} catch (FileNotFoundException e) {
			if (LogUtil.enable()) {
				LogUtil.d(LOG, "catch an exception : " + e);
			}
			return bitmap;
		}
		bitmap = BitmapFactory.decodeStream(input);
		if (bitmap != null) {
			// The decoded bitmap is copied and the copy drawn with rounded corners of
			// mIconCornerSize over white, so what gets cached is the rounded result.
			Bitmap newBitmap = Bitmap.createBitmap(bitmap);
			bitmap = BitmapUtil.toRoundCorner(newBitmap,
					bitmap.getWidth(), bitmap.getHeight(), mIconCornerSize,
					Color.WHITE, false);
		}
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public synchronized void destory() {
		mFirstLevelCache.clear();
		mSecondLevelCache.clear();
	}

	private void getBitmapFromNet(final String url, final String key) {
		synchronized (mDownloadingKeys) {
			// Set.add returns false when the key is already present, so a second request for an
			// icon that is still downloading returns without posting another task.
			if (!mDownloadingKeys.add(key)) {
				return;
			}
		}
		try {
			BrowserExecutorManager.postForLongTimeTasks(new Runnable() {

				@Override
				public void run() {
					FileOutputStream fOutputstream = null;
					File file2 = null;
					boolean downloaded = false;
					try {
						File file = new File(IMAGEDIR);
						if (!file.exists()) {
							file.mkdirs();
						}

						file2 = new File(file.getAbsoluteFile()
								+ File.separator + key);
						fOutputstream = new FileOutputStream(file2);
						// The stream is opened before the download; the file is removed again if
						// the download fails.
						if (RetrofitHelper.downloadFileSync(url, fOutputstream)) {
							downloaded = true;
							synchronized (SuggestionIconUtil.this) {
								// Observable.notifyObservers does nothing unless setChanged was
								// called first. Observers run on this worker thread and receive
								// the full URL, not the key.
								setChanged();
								notifyObservers(url);
								if (LogUtil.enable()) {
									LogUtil.d(LOG, "Download Image " + file2);
								}
								clearChanged();
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fOutputstream != null) {
							try {
								fOutputstream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// A failed download leaves a partial file, which is deleted here so the
						// disk tier never decodes it. The key is then released so a later request
						// can retry.
						if (!downloaded && file2 != null) {
							file2.delete();
						}
						synchronized (mDownloadingKeys) {
							mDownloadingKeys.remove(key);
						}
					}
				}
			});
		} catch (Exception e) {
			// If posting the task throws, the key is released here, since the task's finally block
			// never runs.
			synchronized (mDownloadingKeys) {
				mDownloadingKeys.remove(key);
			}
		}
	}
}
