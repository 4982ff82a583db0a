/*
 * Keeps the page-injected downloader script on disk and in memory, and refreshes it from remote
 * home-page settings. When settings arrive, HomePageDataChanged parses the video-download JSON off
 * the main thread and stores the on/off flag. When a newer version with a non-empty whitelist
 * comes in, it downloads the script through handleWrite, which checks it against a hash carried in
 * the file name before the version and whitelist are saved. read serves the script from a cache,
 * loading the downloaded file or else the bundled asset, and clear empties that cache.
 */
package org.android.chrome.browser.jsdownloader;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;

import calvovia.common.Env;
import calvovia.common.annotation.KeepAll;
import calvovia.common.network.RetrofitHelper;
import calvovia.common.util.FileUtil;
import calvovia.common.util.MD5;
import calvovia.common2.provider.HomePageSettingBean;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.transaction.Interface.IHomePageDataChanged;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class JSDownloaderDataUpdater implements IHomePageDataChanged {

    /**
     * Created lazily; volatile so the double-checked lock in getInstance publishes a fully built
     * object.
     */
    private static volatile JSDownloaderDataUpdater sInstance;
    private static final String DOWNLOADER_FILE_NAME = "download.data";
    private static final String JS_ASSET_PATH = "jsdownloader/downloader.js";
    private File mJSDownloaderParentFile;
    private File mJSDownloaderFile;
    // 下载器js的内容
    private volatile String mDownloaderJavaScript = null;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private JSDownloaderDataUpdater() {
        // Both paths are fixed once here, so write, handleWrite and read always work on the same
        // file in the app's private files directory.
        String parentPath = Env.getContext().getFilesDir().getPath() + "/data/jsdownloader";
        mJSDownloaderParentFile = new File(parentPath);
        mJSDownloaderFile = new File(mJSDownloaderParentFile, DOWNLOADER_FILE_NAME);
    }

    public static JSDownloaderDataUpdater getInstance() {
        if (sInstance == null) {
            synchronized (JSDownloaderDataUpdater.class) {
                if (sInstance == null) {
                    sInstance = new JSDownloaderDataUpdater();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void HomePageDataChanged(final HomePageSettingBean homePageSetBean) {
        // Without a video-download JSON there is nothing to update, so the stored flag, version
        // and whitelist keep their old values.
        if (homePageSetBean == null || TextUtils.isEmpty(homePageSetBean.getVideoDownload())) {
            return;
        }

        mCompositeDisposable.add(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // 解析
                VideoDownload videoDownload = new Gson().fromJson(homePageSetBean.getVideoDownload(), VideoDownload.class);
                if (videoDownload != null) {
                    // 1. 保存功能开关;
                    // 2. 根据版本比较，判断是否去更新download.data文件，并保存版本号；
                    // 3. 保存url白名单；
                    final boolean isJSDownloaderEnable = videoDownload.status == 1;
                    KVPrefs.setJSDownloaderConfigEnable(isJSDownloaderEnable);
                    // An update needs the feature on and a version strictly above the stored one:
                    // with 3 stored, remote 4 downloads and remote 3 does not.
                    if (isJSDownloaderEnable && videoDownload.version > KVPrefs.getJSDownloaderVersion()) {
                        if (videoDownload.whiteList != null && videoDownload.whiteList.length > 0) {
                            // Version and whitelist are stored only after a verified download. A
                            // failed download leaves the old version in place, so the next
                            // settings change tries again.
                            if (handleWrite(videoDownload.downloadUrl)) {
                                KVPrefs.setJSDownloaderVersion(videoDownload.version);
                                KVPrefs.setJSDownloaderWhiteList(new HashSet<>(Arrays.asList(videoDownload.whiteList)));
                                // Drops the cached script so the next read loads the new file
                                // instead of serving the old text.
                                clear();
                                e.onNext(true);
                            }
                        }
                    }
                } else {
                    e.onError(new Exception("videoDownload is null"));
                }

                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }));
    }

    /**
     * Downloads into the fixed file, then takes the text between the first and last dot of the
     * URL's guessed file name as the expected hash. It compares that, ignoring case, with the
     * first 20 hex characters of the file's MD5. For "downloader.0123456789abcdef0123.js" the
     * expected value is "0123456789abcdef0123". A name with fewer than two dots fails.
     */
    private synchronized boolean handleWrite(String downLoadUrl) {
        boolean result = false;
        boolean writeResult = write(downLoadUrl);
        if (writeResult) {
            final String downloadFileName = URLUtil.guessFileName(downLoadUrl, null, null);
            if (!TextUtils.isEmpty(downloadFileName) && mJSDownloaderFile != null
                    && downloadFileName.indexOf('.') < downloadFileName.lastIndexOf('.')) {
                String targetMD5 = downloadFileName.substring(downloadFileName.indexOf('.') + 1, downloadFileName.lastIndexOf('.'));
                final String realFileMD5 = MD5.getFileMD5(mJSDownloaderFile);
                if (!TextUtils.isEmpty(realFileMD5)) {
                    result = targetMD5.equalsIgnoreCase(realFileMD5.substring(0, 20));
                }
            }
        }

        // A failed or unverified download is deleted, so read falls back to the bundled asset
        // rather than using it.
        if (!result && mJSDownloaderFile != null) {
            mJSDownloaderFile.delete();
        }

        return result;
    }

    private synchronized boolean write(String downLoadUrl) {
        boolean result = false;
        FileOutputStream fos = null;
        try {
            if (!mJSDownloaderParentFile.exists()) {
                mJSDownloaderParentFile.mkdirs();
            }

            // The result of mkdirs is not used; this second exists check decides whether writing
            // can go on.
            if (!mJSDownloaderParentFile.exists()) {
                return result;
            }

            // Opening the stream truncates any earlier file. Any exception from opening or
            // downloading is caught and reported as false.
            fos = new FileOutputStream(mJSDownloaderFile);
            result = RetrofitHelper.downloadFileSync(downLoadUrl, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }

        return result;
    }

    // 读取下载器js，如果下载器文件不存在，读取assets里面的
    public synchronized String read(Context context) {
        // The cached text is reused while it is non-empty. Otherwise the downloaded file is tried
        // first, and the asset replaces text that is missing or fails checkJsValid.
        if (TextUtils.isEmpty(mDownloaderJavaScript)) {
            if (mJSDownloaderFile != null && mJSDownloaderFile.exists()) {
                try {
                    mDownloaderJavaScript = FileUtil.readJsonFromInputStream(new FileInputStream(mJSDownloaderFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!checkJsValid(mDownloaderJavaScript)) {
                mDownloaderJavaScript = FileUtil.readJsonFormAssets(context, JS_ASSET_PATH);
            }
        }

        return mDownloaderJavaScript;
    }

    public synchronized void clear() {
        mDownloaderJavaScript = null;
    }

    // 校验js内容
    public boolean checkJsValid(String javaScript) {
        // The helper appends a call to enableDownloader after the script, so content that never
        // names it is rejected.
        return !TextUtils.isEmpty(javaScript) && javaScript.contains("enableDownloader");
    }

    /**
     * Gson fills these fields from the JSON keys of the same names. status 1 means enabled, and
     * version is compared with the stored version.
     */
    @KeepAll
    public static final class VideoDownload {
        public int status;
        public int version;
        public String downloadUrl;
        public String[] whiteList;
    }

}
