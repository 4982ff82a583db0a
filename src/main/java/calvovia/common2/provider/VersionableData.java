/*
 * Resolves data pages for a versioned data set: getInputStream first opens the page from the
 * folder of the locally installed version, or from the image folder, and then searches bundled
 * assets, while getBuildInputStream searches only the assets. The asset search walks the key chain
 * in order and, for each key, tries the subclass's build-in folder and then its default folder.
 * The key chain is a static array, so constructing any instance or calling refreshKeyChain
 * replaces the order used by every instance. Downloads that the superclass's upgrade step accepts
 * are unzipped beside the archive. Each result is a ZipInputStream carrying the open stream and a
 * base URL for the folder it came from.
 */
package calvovia.common2.provider;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import calvovia.common.os.BuildInfo;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.Log;
import calvovia.common.util.LogUtil;
import calvovia.common.util.ZipUtil;
import calvovia.common2.utils.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/**
 * this class function is that for get data zip input
 */
public abstract class VersionableData extends BasicVersionableData {

    private static final String LOGTAG = "VersionableData";
    public static final String DEFAULT = "default";
    protected static final String SUFFIX = "zip";
    /**
     * for keychain
     */
    protected static String[] mVersionDataKeyChain = null;

    /**
     * When false, the asset search tries only getBuildinDataFolder for each key and skips the
     * default folder, so a missing page moves straight on to the next key without logging.
     */
    protected boolean mWithDensity = true;

    /**
     * Key order is the carrier (skipped when DeviceUtils reports "unknown"), then "default", then
     * the language info when it is set; with no known carrier, for example, the chain holds
     * "default" followed by the language info.
     */
    protected VersionableData() {
        ArrayList<String> keychanin = new ArrayList<String>();
        if (!TextUtils.equals(DeviceUtils.getCarrier(), "unknown")) {
            keychanin.add(DeviceUtils.getCarrier());
        }
        keychanin.add(DEFAULT);
        if (LanguageUtil.info != null) {
            keychanin.add(LanguageUtil.info);
        }
        mVersionDataKeyChain = new String[keychanin.size()];
        mVersionDataKeyChain = keychanin.toArray(mVersionDataKeyChain);
    }

    @Override
    public String getVersionableFileName(String channel) {
        // With data ID "news", language "en" and channel "beta", this gives "news-en-beta.zip",
        // and the OTA variant below gives "news-en-beta-OTA.zip".
        return String.format("%s-%s-%s.%s", getVersionDataID(), getLanguage(), channel, SUFFIX);
    }

    @Override
    public String getVersionableOTAFileName(String channel) {
        return String.format("%s-%s-%s-%s.%s", getVersionDataID(), getLanguage(), channel,
                "OTA", SUFFIX);
    }

    /*
     * rebuild the key chain used to look up build-in data
     */
    public void refreshKeyChain() {
        // Unlike the constructor, this drops the carrier key and adds "default" only on
        // international builds; on other builds without language info the chain is empty, and
        // every asset search then returns null.
        ArrayList<String> keychanin = new ArrayList<String>();
        if (BuildInfo.IS_INTERNATIONAL_BUILD) {
            keychanin.add(DEFAULT);
        }
        if (LanguageUtil.info != null) {
            keychanin.add(LanguageUtil.info);
        }
        mVersionDataKeyChain = new String[keychanin.size()];
        mVersionDataKeyChain = keychanin.toArray(mVersionDataKeyChain);
    }

    @Override
    protected boolean doUpgradeNow(Context context, String version, String localFilePath)
            throws IOException {
        boolean res = super.doUpgradeNow(context, version, localFilePath);
        if (res) {
            // Unzip the downloaded file.
            if (LogUtil.enable()) {
                LogUtil.w(LOGTAG, "unzip file" + localFilePath);
            }
            // This runs only when the superclass reports success, and the result is passed through
            // unchanged; String.replace removes every ".zip" occurrence, so "/dl/news-en-beta.zip"
            // unzips into "/dl/news-en-beta".
            String outputDir = localFilePath.replace(".zip", "");
            ZipUtil.unZipFile(localFilePath, outputDir);
        }
        return res;
    }

    /**
     * Pairs an opened stream with the base URL of its folder and whether it came from assets;
     * every construction in this class passes a null ZipFile. The caller must call close to
     * release the stream.
     */
    public static class ZipInputStream {

        private InputStream mInputStream;
        private ZipFile mZipFile;
        private String mBaseUrl;
        private boolean mIsFromAssets = false;

        public ZipInputStream(InputStream inputStream, ZipFile zipFile, String baseUrl,
                boolean isFromAssets) {
            mInputStream = inputStream;
            mZipFile = zipFile;
            mBaseUrl = baseUrl;
            mIsFromAssets = isFromAssets;
        }

        public InputStream getInputStream() {
            return mInputStream;
        }

        public String getBaseUrl() {
            return mBaseUrl;
        }

        public boolean isFromAsset() {
            return mIsFromAssets;
        }

        /**
         * Closes the stream and then the zip file, swallowing IOException and OutOfMemoryError;
         * each field is nulled only after a successful close, so a repeated call skips whatever
         * was already closed.
         */
        public void close() {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                    mInputStream = null;
                } catch (IOException e) {
                } catch (OutOfMemoryError oome) {
                } 
            }

            if (mZipFile != null) {
                try {
                    mZipFile.close();
                    mZipFile = null;
                } catch (IOException e) {
                } catch (OutOfMemoryError oome) {
                } 

            }
        }
    }

    /**
     * get zip file stream input for get inputstream
     * @param context
     * @param page requested page
     * @param isFandom whether to read from the versionable image folder
     * @return the stream, or null if no data file could be opened
     * @throws IOException
     */
    public ZipInputStream getInputStream(Context context, String page, boolean isFandom)
            throws IOException {
        // An empty or null page means the main data file named by getDataFileName.
        if (TextUtils.isEmpty(page)) {
            page = getDataFileName();
        }
        String version = getLocalVersion(context);
        Log.d(LOGTAG, "getInputStream, page: " + page + ", localVersion: " + version
                + ", isReadImage: " + isFandom);
        // Local files are tried only when a version is installed or the image folder was
        // requested; otherwise the search goes straight to the assets.
        if (!TextUtils.isEmpty(version) || isFandom) {
            File localDataFolder = getVersionableFileFolder(context);
            File dataFile = new File(localDataFolder.getAbsolutePath() + File.separator
                    + getVersionFileNameWithoutExtension(getLocalVersion(context)), page);

            // The image path skips the version subfolder: the page sits directly under
            // getVersionableImageFileFolder.
            if (isFandom) {
                localDataFolder = getVersionableImageFileFolder(context);
                dataFile = new File(localDataFolder.getAbsolutePath() + File.separator + page);
            }
            try {
                return new ZipInputStream(new FileInputStream(dataFile), null,
                        "file://" + dataFile.getParent() + "/", false);
            } catch (Exception e) {
                if (LogUtil.enable()) {
                    LogUtil.w(LOGTAG,
                            "Warning: can not open file: " + dataFile.getAbsolutePath()
                                    + ". Try to continue");
                }

                // A missing main data file ends the search here with null, while any other page
                // falls through to the bundled assets.
                if (TextUtils.equals(page, getDataFileName())) {
                    return null;
                }
            }
        }

        // try to access buildin data.
        AssetManager assetManager = context.getAssets();

        String dataFile = null;

        // Keys are tried in chain order and the first asset that opens wins; with the chain
        // carrier, "default", the carrier's folders are searched before those of the "default"
        // key.
        for (String key : mVersionDataKeyChain) {
            try {
                // firstly try the build-in folder for this key
                dataFile = getBuildinDataFolder(key) + "/" + page;
                try {
                    InputStream inputStream = assetManager.open(dataFile);
                    if (LogUtil.enable()) {
                        LogUtil.v(LOGTAG, "Load data from build in: " + dataFile);
                    }
                    return new ZipInputStream(inputStream, null, "file:///android_asset/"
                            + getBuildinDataFolder(key) + "/", true);
                } catch (FileNotFoundException e) {
                    // ignore it for fallback search
                }

                // This is reached only when the per-key folder lacked the page; if this open also
                // fails, the outer catch logs it and the loop moves on to the next key.
                if (mWithDensity) {
                    // secondly try default data folder
                    dataFile = getDefaultBuildinDataFolder(key) + "/" + page;
                    InputStream inputStream = assetManager.open(dataFile);
                    if (LogUtil.enable()) {
                        LogUtil.v(LOGTAG, "Load data from build in: " + dataFile);
                    }
                    return new ZipInputStream(inputStream, null, "file:///android_asset/"
                            + getDefaultBuildinDataFolder(key) + "/", true);
                }
            } catch (Exception e) {
                // Any other failure, including an IOException other than FileNotFoundException
                // from the first open, skips the rest of this key rather than ending the search.
                if (LogUtil.enable()) {
                    LogUtil.w(LOGTAG, "Warning: can not open file: " + dataFile + ". Try to continue");
                }
            }
        }

        // Reached when every key failed or the chain is empty.
        LogUtil.e(LOGTAG, "Error: can not find any potential data file.");
        return null;
    }

    /**
     * Runs the same asset search as the second half of getInputStream but never looks at
     * downloaded versions, so it returns the bundled copy even when a local version is installed.
     */
    public ZipInputStream getBuildInputStream(Context context, String page) throws IOException {
        if (TextUtils.isEmpty(page)) {
            page = getDataFileName();
        }

        // try to access buildin data.
        AssetManager assetManager = context.getAssets();

        String dataFile = null;

        for (String key : mVersionDataKeyChain) {
            try {
                // firstly try the build-in folder for this key
                dataFile = getBuildinDataFolder(key) + "/" + page;
                try {
                    InputStream inputStream = assetManager.open(dataFile);
                    if (LogUtil.enable()) {
                        LogUtil.v(LOGTAG, "Load data from build in: " + dataFile);
                    }
                    return new ZipInputStream(inputStream, null, "file:///android_asset/"
                            + getBuildinDataFolder(key) + "/", true);
                } catch (FileNotFoundException e) {
                    // ignore it for fallback search
                }

                if (mWithDensity) {
                    // secondly try default data folder
                    dataFile = getDefaultBuildinDataFolder(key) + "/" + page;
                    InputStream inputStream = assetManager.open(dataFile);
                    if (LogUtil.enable()) {
                        LogUtil.v(LOGTAG, "Load data from build in: " + dataFile);
                    }
                    return new ZipInputStream(inputStream, null, "file:///android_asset/"
                            + getDefaultBuildinDataFolder(key) + "/", true);
                }
            } catch (Exception e) {
                if (LogUtil.enable()) {
                    LogUtil.w(LOGTAG, "Warning: can not open file: " + dataFile + ". Try to continue");
                }
            }
        }

        LogUtil.e(LOGTAG, "Error: can not find any potential data file.");
        return null;
    }

    protected abstract String getBuildinDataFolder(String key);

    /**
     * Asset folder searched second for a key, consulted only while mWithDensity is true.
     */
    protected abstract String getDefaultBuildinDataFolder(String key);
}
