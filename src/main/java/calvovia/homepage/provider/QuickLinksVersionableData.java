/*
 * Manages the versioned JSON of quick-link grids. It fetches a fresh copy from the data server,
 * checks the reply, stores it in a folder named by its MD5_16 hash, and opens a stream over the
 * newest copy. Folder layout, preferences and version bookkeeping come from VersionableData; this
 * class supplies the names, keys and quick-link checks. After update writes the file, it records
 * the hash as the local version, calls the registered listener and starts cleanup of older data.
 * getInputStream prefers the downloaded copy and falls back to copies bundled in the app assets.
 */
package calvovia.homepage.provider;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import calvovia.common.Env;
import calvovia.common.util.DataServerUtils;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.MD5;
import calvovia.common2.provider.VersionableData;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;
import calvovia.common2.utils.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickLinksVersionableData extends VersionableData {
    private static final String DATA_FILE = "quicklinks-new.json";
    private static final String DATA_ID = "quicklinks-new";

    private static final String ID = "topsites";
    private static final String LAST_VERSION_HASH = "quicklink_last_version_hash";
    private static final String LOGTAG = "calvovia.homepage.provider.QuickLinksVersionableData";
    private static final String PREF_LAST_UPDATE_TIME_KEY = "quicklink_last_update_time";
    private static final String VERSION = "1";
    private static final String VERSION_HASH = "quicklink_version_hash";

    /**
     * Created when the class loads, so getInstance never returns null. Every caller shares this
     * instance and therefore its single listener.
     */
    private static QuickLinksVersionableData mInstance;
    /**
     * Only one listener is kept; setListener replaces any earlier one, and null clears it.
     */
    private QuickLinkDataListener mListener;

    public interface QuickLinkDataListener {
        void onQuickLinkDataChanged();
    }

    public static QuickLinksVersionableData getInstance() {
        return mInstance;
    }

    static {
        mInstance = new QuickLinksVersionableData();
    }

    /**
     * For a key k, the asset folder is "topsites-k", since getVersionDataID returns ID.
     */
    protected String getBuildinDataFolder(String densityFactory) {
        return getVersionDataID() + "-" + densityFactory;
    }

    /**
     * Yields the same name as getBuildinDataFolder, so the fallback in getInputStream retries the
     * identical asset path.
     */
    protected String getDefaultBuildinDataFolder(String densityFactory) {
        return getVersionDataID() + "-" + densityFactory;
    }

    public boolean shouldCheckUpdate(Context context) {
        return super.shouldCheckUpdate(context);
    }

    public String checkUpdate(Context context) {
        // The request carries the current time, app version code and name, a fixed server_code,
        // region and language, the anonymous id, the DeviceUtils.getGaid value, the build type and
        // Build.VERSION.INCREMENTAL, all as string parameters.
        String timestamp = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", timestamp);
        params.put("version_code", String.valueOf(Env.getVersionCode()));
        params.put("server_code", "100");

        String region = LanguageUtil.region;
        String language = LanguageUtil.language;

        params.put("r", region);
        params.put("l", language);

        String anonymousId = BrowserProviderProxy.getInstance().getAnonymousID();
        params.put("uuid", anonymousId);
        params.put("gaid", DeviceUtils.getGaid());
        params.put("version_name", Env.getVersionName());
        params.put("t", DeviceUtils.getBuildType());
        params.put("miui_version", Build.VERSION.INCREMENTAL);

        // The raw response body is returned unparsed; checkResponseAvailable holds the content
        // check.
        String result = DataServerUtils.syncHttpRequestGet("", params);
        return result;
    }

    public boolean checkResponseAvailable(String response) {
        // Beyond the base check, a reply must be JSON whose topGrids array has at least one entry.
        // An empty array, a missing key or text that does not parse all give false.
        boolean available = super.checkResponseAvailable(response);
        if (available) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray apps = json.optJSONArray("topGrids");
                return apps != null && apps.length() > 0;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public boolean update(Context context, String newData) {
        FileWriter writer = null;
        PrintWriter printWriter = null;

        // A null or empty reply is refused before anything touches the disk.
        if (TextUtils.isEmpty(newData)) {
            return false;
        }
        // The hash names the subfolder and becomes the local version, so identical content always
        // maps to the same folder.
        String md5 = MD5.MD5_16(newData);
        try {
            File folder = getVersionableFileFolder(context, File.separator + getVersionFileNameWithoutExtension(md5));
            File jsonFile = new File(folder, getDataFileName());
            writer = new FileWriter(jsonFile);
            printWriter = new PrintWriter(writer);

            printWriter.write(newData);
            printWriter.flush();
            // PrintWriter never throws on write errors, so checkError is the only signal of
            // failure. Returning here leaves the recorded version pointing at the previous data.
            if (printWriter.checkError()) {
                return false;
            }
            // The version is recorded only after a successful flush, so getInputStream is pointed
            // at the new folder only once its file is written.
            persistLocalVersion(context, md5);
            setVersionHash(context, md5);
            persistLocalVersion(context, md5);

            // The listener runs on the calling thread, after the new version is recorded and
            // before older data is cleaned.
            notifyListener();

            cleanOldDataThread(context);

        } catch (SecurityException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // Both writers are closed whether the write succeeded, failed checkError or threw; an
            // IOException from closing is ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            if (printWriter != null) {
                printWriter.close();
            }
        }
        // Reached only when the write passed checkError and no SecurityException or IOException
        // escaped.
        return true;
    }

    public ZipInputStream getInputStream(Context context, String contentName) throws IOException {
        // A null or empty name selects the main JSON file, quicklinks-new.json.
        if (TextUtils.isEmpty(contentName)) {
            contentName = getDataFileName();
        }
        // A non-empty local version means a downloaded copy should sit in the folder named by that
        // hash. Any failure to open it is dropped, and the bundled assets are tried instead.
        if (!TextUtils.isEmpty(getLocalVersion(context))) {
            File folder = getVersionableFileFolder(context);
            File path = new File(folder.getAbsolutePath() + File.separator
                    + getVersionFileNameWithoutExtension(getLocalVersion(context)));
            File subject = new File(path, contentName);
            try {
                InputStream inputstream = new FileInputStream(subject);
                return new ZipInputStream(inputstream, null,
                        "file://" + subject.getParent() + String.valueOf(File.separatorChar), false);
            } catch (Exception e2) {
            }
        }

        AssetManager assets = context.getAssets();
        // Keys in mVersionDataKeyChain are tried in order, and the first asset that opens wins. If
        // the file is missing and mWithDensity is set, the default folder is tried; any other
        // failure moves on to the next key.
        for (String density : mVersionDataKeyChain) {
            try {
                try {
                    InputStream inputstream = assets.open(getBuildinDataFolder(density) + "/" + contentName);
                    return new ZipInputStream(inputstream, null, "file:///android_asset/" + getBuildinDataFolder(density)
                            + String.valueOf(File.separatorChar), true);
                } catch (FileNotFoundException e1) {
                    if (mWithDensity) {
                        InputStream inputstream = assets.open(getDefaultBuildinDataFolder(density) + "/" + contentName);
                        return new ZipInputStream(inputstream, null, "file:///android_asset/"
                                + getDefaultBuildinDataFolder(density) + String.valueOf(File.separatorChar), true);
                    }
                }
            } catch (Exception e) {
            }
        }
        // Null when neither a download nor any bundled asset could be opened, so callers must
        // check for it.
        return null;
    }

    public void setListener(QuickLinkDataListener listener) {
        this.mListener = listener;
    }

    public void notifyListener() {
        if (mListener != null) {
            mListener.onQuickLinkDataChanged();
        }
    }

    /**
     * Both hash values live in the base class's string preferences under their own keys; update
     * writes only VERSION_HASH.
     */
    public String getLastVersionHash(Context context) {
        return getString(context, LAST_VERSION_HASH);
    }

    public void setLastVersionHash(Context context, String hash) {
        setString(context, LAST_VERSION_HASH, hash);
    }

    public String getVersionHash(Context context) {
        return getString(context, VERSION_HASH);
    }

    public void setVersionHash(Context context, String hash) {
        setString(context, VERSION_HASH, hash);
    }

    protected String getDataFileName() {
        return DATA_FILE;
    }

    public String getDataID() {
        return DATA_ID;
    }

    public String getLastUpdateTimeKey() {
        return PREF_LAST_UPDATE_TIME_KEY;
    }

    public String getVersion() {
        return VERSION;
    }

    public String getVersionDataID() {
        return ID;
    }
}
