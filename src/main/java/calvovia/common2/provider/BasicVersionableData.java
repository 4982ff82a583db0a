/*
 * Keeps one locally cached, versioned data set per subclass, fetching update descriptors from a
 * server and storing them on disk. Version ids, hashes, timestamps, intervals and flags all live
 * in one shared preferences file, so every subclass shares it, and the subclass's ids keep its
 * keys apart. doUpgrade is the entry point: shouldCheckUpdate decides whether to fetch,
 * checkUpdate requests the descriptor with the local id, hash and version, and update validates it
 * through parse. update then writes the response into a per-hash folder, records the new version
 * and hash, and starts cleanOldData on a background thread to delete stale version folders.
 * Subclasses supply the ids and file names that every key and path is built from.
 */
package calvovia.common2.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import calvovia.common.network.Network;
import calvovia.common.network.RetrofitHelper;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasicVersionableData {
    /**
     * Lower bound, in minutes, applied by the private setTimeInterval to server-sent intervals
     * before they are converted to milliseconds.
     */
    public static final long MIN_TIME_INTERVAL_MINUTE = 10;             //mininum is 10 minutes

    private static final String LOGTAG = BasicVersionableData.class.getCanonicalName();
    /**
     * Suffix of the image folder name built in getVersionableImageFileFolder.
     */
    protected static final String RES_DATA_FOLDER = "images";
    /**
     * A single key, not prefixed by any data id, so this flag is shared by every subclass.
     */
    private static final String PREF_IS_NEW_FILE_AVAILABLE_KEY = "is_new_file_available";
    /**
     * Appended to getVersionDataID() to form the preference key for the previous hash.
     */
    protected static final String LAST_VERSION_HASH = "_last_version_hash";
    /**
     * Appended to getVersionDataID() to form the preference key for the current hash; for an id
     * "ql" the key is "ql_version_hash".
     */
    protected static final String VERSION_HASH = "_version_hash";
    //sharedpreferences file storing local versions
    protected static final String PREF_FILE_NAME = "VersionableDataInfo";
    /**
     * Base that getUpdateUrl prefixes to the version data id.
     */
    public static final String DATA_SERVER = "";
    //the time interval between two updates
    public static final long UPDATE_INTERVAL = 1000 * 60 * 60 * 24;    //one day
    //suffix of OTA data file names
    protected static final String OTA_SUFFIX = "OTA";

    /**
     * Reads the shared flag, defaulting to false when it has never been set.
     */
    public static boolean isNewFileAvailable(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_IS_NEW_FILE_AVAILABLE_KEY, false);
    }

    public static void setNewFileAvailable(Context context, boolean available) {
        final SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREF_IS_NEW_FILE_AVAILABLE_KEY, available).apply();
    }

    /**
     * get time interval to next update.
     * Here, time is data effective date,24 hours a day
     *
     * @param context
     * @param key     In general, versionDataId
     * @return value saved or default value
     */
    public static long getTimeInterval(Context context, String key) {
        // Missing context or key short-circuits to the one-day default without consulting the
        // expire time.
        if (context == null || key == null) {
            return UPDATE_INTERVAL;
        }
        // The expire time is treated as hours and converted to milliseconds; for example, 12 hours
        // gives 12 * 3,600,000 = 43,200,000 ms.
        long interval = HomePageSettingBean.getExpireTime() * 60 * 60 * 1000;
        // Zero or negative expire times fall back to UPDATE_INTERVAL.
        if (interval <= 0) {
            return UPDATE_INTERVAL;
        }
        return interval;
    }

    /**
     * set time interval between two updates.
     *
     * @param context
     * @param key     id of VersionableDataProvider that want to use independent time interval
     * @param value   time interval to next update
     */
    public static void setTimeInterval(Context context, String key, long value) {
        // Silently ignores null input; otherwise stores the value under the given key, which the
        // private overload builds as versionDataID + "_" + network name.
        if (context == null || key == null) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Instance form used by shouldCheckUpdate, keyed by this subclass's version data id.
     */
    public long getTimeInterval(Context context) {
        return getTimeInterval(context,getVersionDataID());
    }

    /**
     * Name of the optional JSON object in the server response that carries per-network update
     * intervals in minutes.
     */
    private static final String UPDATE_INTERVAL_MINUTES = "update_interval_minutes";
    protected static final String KEY_SEARCHENGINE = "searchengine";
    /**
     * One key for all subclasses, so whichever instance calls shouldCheckUpdate first consumes the
     * forced update.
     */
    protected static final String KEY_SEARCHENGINE_FORCE_UPDATE = "searchengine_force_update";

    /**
     * Network names looked up inside the update_interval_minutes object; each found value is saved
     * under versionDataID + "_" + name.
     */
    private static final String KEY_UPDATE_WIFI = "WIFI";
    private static final String KEY_UPDATE_3G = "3G";
    private static final String KEY_UPDATE_4G = "4G";
    private static final String KEY_UPDATE_2G = "2G";
    protected static final String KEY_QUICKLINKS = "quicklinks";


    /**
     * Result of parse: id, type and url come from the entry block, and hasData is true when any
     * recognized data block was found.
     */
    public static class UpdateResult {
        public String id;
        public String type;
        public String url;
        public long size;
        public boolean hasData;
    }

    /**
     * whether or not check update for the data
     *
     * @param context
     * @return true if time interval has expired after the latest update;false otherwise
     */
    public boolean shouldCheckUpdate(Context context) {
        //first check update new searchengine
        final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so the very first check resets the last update time to 0 and then
        // clears the flag, making this a one-shot forced refresh.
        boolean forceUpdate = prefs.getBoolean(KEY_SEARCHENGINE_FORCE_UPDATE, true);
        if (forceUpdate) {
            resetUpdateTime(context);
            prefs.edit().putBoolean(KEY_SEARCHENGINE_FORCE_UPDATE, false).apply();
        }

        // For example, with a 24-hour interval and a last update 25 hours ago the difference
        // exceeds the interval and a check is due; a stored time of 0 always triggers it.
        long interval = getTimeInterval(context);
        long latestUpdateTime = prefs.getLong(getLastUpdateTimeKey(), 0);
        // a latest update time in the future means the system time was changed
        return (System.currentTimeMillis() - latestUpdateTime > interval)
                || latestUpdateTime > System.currentTimeMillis();
    }

    /**
     * renew update time
     */
    public void renewUpdateTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Called by doUpgrade only when the server answered with a non-empty response.
        prefs.edit().putLong(getLastUpdateTimeKey(), System.currentTimeMillis()).apply();
    }

    public void resetUpdateTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Storing 0 makes the next shouldCheckUpdate see an elapsed time equal to the current
        // epoch milliseconds, which is larger than any realistic interval.
        prefs.edit().putLong(getLastUpdateTimeKey(), 0).apply();
    }

    /**
     * Subclass contract: these ids and names form every preference key and folder path this class
     * uses, so changing them orphans existing stored data.
     */
    abstract public String getDataID();

    abstract public String getVersionDataID();

    abstract public String getVersionableFileName(String hash);

    abstract public String getVersionableOTAFileName(String hash);

    abstract public String getLastUpdateTimeKey();

    /**
     * For version data id "ql" and language "en" the key is "ql-en"; it is the preference key of
     * the local version and the prefix of every version folder.
     */
    public String getVersionKey() {
        return getVersionDataID() + "-" + getLanguage();
    }

    /**
     * With key "ql-en" and hash "ab" this yields "ql-en-ab-OTA".
     */
    public String getVersionOTAFileNameWithoutExtension(String hash) {
        return getVersionKey() + "-" + hash + "-" + OTA_SUFFIX;
    }

    /**
     * With key "ql-en" and hash "ab" this yields "ql-en-ab", the name of the folder that update
     * writes into.
     */
    public String getVersionFileNameWithoutExtension(String hash) {
        return getVersionKey() + "-" + hash;
    }

    /**
     * get localversion of data
     *
     * @param context
     * @return data version created locally
     */
    public String getLocalVersion(Context context) {
        // Returns "" when nothing was persisted but null when context is null, so callers must
        // handle both.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                    Context.MODE_PRIVATE);
            return prefs.getString(getVersionKey(), "");
        }
        return null;
    }

    public void removeLocalVersion(Context context) {
        LogUtil.d(LOGTAG, "removeLocalVersion, getVersionKey: " + getVersionKey());
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        // Removing the key makes getLocalVersion return "" and checkUpdate send an empty id.
        prefs.edit().remove(getVersionKey()).apply();
    }

    public void persistLocalVersion(Context context, String newId) {
        LogUtil.d(LOGTAG, "persistLocalVersion, getVersionKey: " + getVersionKey()
                + ", newId: " + newId);
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        // update passes the hash here, so after an update the local version equals the hash and
        // canDeleteFile keeps that folder.
        prefs.edit().putString(getVersionKey(), newId).apply();
    }


    public String getLanguage() {
        // The language part of the version key comes from this static value, so a language change
        // selects a different key and folder set.
        return LanguageUtil.info;
    }

    abstract public String getVersion();

    protected abstract String getDataFileName();


    /**
     * Determine where to get the full resource json file. The nutshell representation of such
     * data is a JSON object that has the following format:
     * <p/>
     * <code>
     * {"quicklinks":{"id":"...","url":"..."}}
     * </code>
     * <p/>
     * The "id" will be used as the local version to identify the version, while URL is used to
     * indicate where the data can be downloaded.
     * <p/>
     */
    protected String getUpdateUrl(Context context) {
        // checkUpdate parses this string and appends the id, hash and ver query parameters to it.
        StringBuilder builder = new StringBuilder(DATA_SERVER);
        builder.append(getVersionDataID());
        return builder.toString();
    }

    public String getVersionHash(Context context) {
        // Returns "" when unset; the key depends only on the version data id, not on the language.
        return getString(context, getVersionDataID() + VERSION_HASH);
    }

    public void setVersionHash(Context context, String hash) {
        setString(context, getVersionDataID() + VERSION_HASH, hash);
    }

    public String getLastVersionHash(Context context) {
        // Stored under versionDataID + "_last_version_hash", also language independent.
        return getString(context, getVersionDataID() + LAST_VERSION_HASH);
    }

    public void setLastVersionHash(Context context, String hash) {
        setString(context, getVersionDataID() + LAST_VERSION_HASH, hash);
    }

    /**
     * This method determines where the new files should be placed on the disk. Normally this
     * should be called by the cleanup thread to decide which files needs to be deleted to clean up
     * the cache, as well as figuring out where the new versions of the data should be placed.
     *
     * @param context
     * @return The File object suggesting where those files should be.
     */
    public File getVersionableFileFolder(Context context) {
        return getVersionableFileFolder(context, "");
    }

    public File getVersionableFileFolder(Context context, String extraPath) {
        // Base path is files/data/<versionDataID>; update passes an extraPath such as "/ql-en-ab"
        // to get the per-hash subfolder.
        File folder = new File(context.getFilesDir(), "data/" + getVersionDataID() + extraPath);
        if (!folder.exists()) {
            // Double-checked creation; the lock is an interned string constant, so all instances
            // share one lock for folder creation.
            synchronized (PREF_FILE_NAME) {
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }
        }
        return folder;
    }

    /**
     * This method determines where the new image files should be placed on the disk.
     *
     * @param context
     * @return The File object suggesting where those files should be.
     */
    public File getVersionableImageFileFolder(Context context) {
        // Path is files/data/<versionDataID>/<dataID>-images, created on demand under the same
        // shared lock.
        File folder = new File(context.getFilesDir(),
                "data/" + getVersionDataID() + "/" + getDataID() + "-"
                        + getResourceDataFolder());
        if (!folder.exists()) {
            synchronized (PREF_FILE_NAME) {
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }
        }
        return folder;
    }


    /**
     * Return the desired data folder where the images will be stored.
     *
     * @return the name of the data folder.
     */
    protected static String getResourceDataFolder() {
        return RES_DATA_FOLDER;
    }


    /**
     * Actually invoke the network connection and download the data into the specified file.
     *
     * @param url url of the update.
     * @return true if the files are downloaded successfully; false otherwise.
     * @throws IOException
     */
    @SuppressWarnings("deprecation")
    protected boolean doUpgradeNow(Context context, String url, String filePath)
            throws IOException {
        FileOutputStream writer = null;
        boolean notifyFailure = false;
        try {
            // Write the downloaded content into the filePath specified.
            File outputFile = new File(filePath);

            // Opening the stream creates or truncates the target file before any download happens.
            writer = new FileOutputStream(outputFile);

            // The download helper reports success as a boolean, which is inverted into the failure
            // flag and back into the return value.
            notifyFailure = !RetrofitHelper.downloadFileSync(url, writer);
            return !notifyFailure;
        } catch (Exception ex) {
            // Every exception, including IOException, is turned into false, so callers never see
            // the declared IOException.
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // Ignore this shit...
                }
            }
        }
    }

    /**
     * Perform the upgrade logic.
     *
     * @return true if the function returns successfully (i.e. either upgrade is not needed or
     * upgrade is done; false otherwise.
     */
    public boolean doUpgrade(Context context, boolean forceUpdate) {
        boolean r = false;
        boolean renewUpdateTime = false;

        // A skipped check counts as success; forceUpdate bypasses the interval check.
        if (!forceUpdate && !shouldCheckUpdate(context)) {
            return true;
        }

        try {
            // This long string contains the data to be processed.
            String resultString = checkUpdate(context);
            // A null or empty response, as checkUpdate returns on network failure, is treated as
            // no answer.
            boolean responseAvailable = checkResponseAvailable(resultString);
            if (responseAvailable) {
                r = update(context, resultString);
            }
            // Assigned after update, so an exception thrown from update leaves the timer alone and
            // the next call retries; a non-empty response renews the timer even if update returned
            // false.
            renewUpdateTime = responseAvailable;
        } catch (SecurityException e) {
            if (LogUtil.enable()) {
                LogUtil.e(LOGTAG, "Failed to update " + this, e);
            }
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.e(LOGTAG, "Failed to update " + this, e);
            }
        }

        if (renewUpdateTime) {
            renewUpdateTime(context);
        }

        return r;
    }

    public boolean checkResponseAvailable(String resultString) {
        return !TextUtils.isEmpty(resultString);
    }

    public String checkUpdate(Context context) {
        String resultString = null;
        // The local version sent as id is "" when none has been persisted yet.
        Uri.Builder uriBuilder = Uri.parse(getUpdateUrl(context)).buildUpon();
        uriBuilder.appendQueryParameter("id", getLocalVersion(context));
        uriBuilder.appendQueryParameter("hash", getVersionHash(context));
        uriBuilder.appendQueryParameter("ver", getVersion());

        Uri uri = uriBuilder.build();
        try {
            if (LogUtil.enable()) {
                LogUtil.d(LOGTAG, "check update uri=" + uri.toString());
            }
            long start = SystemClock.elapsedRealtime();
            LogUtil.d(LOGTAG, "checkUpdate, start, uri: " + uri.toString());
            // Malformed URLs and IO failures are logged and leave resultString null.
            resultString = Network.downloadXml(context, new URL(uri.toString()));
            LogUtil.d(LOGTAG, "checkUpdate, end, span: " + (SystemClock.elapsedRealtime() - start)
                    + ", ret: " + resultString);

            if (LogUtil.enable()) {
                LogUtil.d(LOGTAG, "get data from server: " + resultString);
            }
        } catch (MalformedURLException e) {
            LogUtil.e(LOGTAG, "checkUpdate, MalformedURLException " + e);
        } catch (IOException e) {
            LogUtil.e(LOGTAG, "checkUpdate, IOException " + e);
        }

        // Null here makes checkResponseAvailable return false in doUpgrade.
        return resultString;
    }

    protected void appendLocationInfo(Uri.Builder builder, Context context) {

    }

    /**
     * Called by update after a successful write and before cleanup; it does nothing in this class.
     */
    public void notifyListener() {

    }

    public boolean update(Context context, String response) {
        UpdateResult newResult = parse(context, response);
        // nothing to update counts as success
        if (newResult == null || !newResult.hasData) {
            return true;
        }
        FileWriter writer = null;
        PrintWriter out = null;
        try {
            LogUtil.v(LOGTAG, String.format("trying to upgrade %s", getVersionKey()));
            JSONObject data = new JSONObject(response);
            // parse also accepts quicklinks or searchengine blocks, but writing requires a
            // top-level key equal to getDataID(), otherwise false.
            if (!data.has(getDataID())) {
                return false;
            }
            String hash  = getVersionHash(context);
            // The server hash, when present, names the new version; otherwise the currently stored
            // hash is reused, so the same folder is overwritten.
            if (data.has("hash")) {
                hash = data.getString("hash");
                LogUtil.v(LOGTAG, String.format("trying to upgrade %s from %s to %s", getVersionKey(), getVersionHash(context), hash));
            }
            // More IO stuff.
            File baseFolder = getVersionableFileFolder(context);
            // The hash comes from the response, so the folder it names must resolve canonically
            // inside the base folder; a hash containing "../" would resolve elsewhere and is
            // rejected.
            if (!isInsideFolder(baseFolder,
                    new File(baseFolder, getVersionFileNameWithoutExtension(hash)))) {
                throw new IOException("Data path outside of " + baseFolder);
            }
            // Creates files/data/<versionDataID>/<versionKey>-<hash> if missing; the raw response
            // JSON itself is the stored data file.
            File filePath = getVersionableFileFolder(context, "/" + getVersionFileNameWithoutExtension(hash));
            File outputFile = new File(filePath, getDataFileName());
            writer = new FileWriter(outputFile);
            out = new PrintWriter(writer);
            out.write(response);
            out.flush();
            // PrintWriter swallows write errors, so checkError is the only way a failed write is
            // detected here.
            if (out.checkError()) {
                throw new IOException("Failed to write " + outputFile);
            }

            // Version and hash are recorded only after a successful write, and cleanup starts
            // after that so the new folder is treated as current and kept.
            persistLocalVersion(context, hash);
            setVersionHash(context, hash);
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
            // Both writers are closed on every path, including the early return when the data id
            // is absent.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // Nothing special to be done at this point.
                }
            }
            if (out != null) {
                out.close();
            }
        }
        return false;
    }

    public UpdateResult parse(Context context, String data) {
        // Null or empty input is the only case that yields null; every other input yields a result
        // object.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        UpdateResult result = new UpdateResult();
        try {
            JSONObject json = new JSONObject(data);

            // Each network interval present is clamped and saved; for example, {"WIFI": 5} is
            // stored as 10 minutes, 600,000 ms.
            JSONObject interval = json
                    .optJSONObject(UPDATE_INTERVAL_MINUTES);
            if (interval != null) {
                if (interval.has(KEY_UPDATE_WIFI)) {
                    setTimeInterval(context, interval, KEY_UPDATE_WIFI);
                }

                if (interval.has(KEY_UPDATE_3G)) {
                    setTimeInterval(context, interval, KEY_UPDATE_3G);
                }
                if (interval.has(KEY_UPDATE_4G)) {
                    setTimeInterval(context, interval, KEY_UPDATE_4G);
                }

                if (interval.has(KEY_UPDATE_2G)) {
                    setTimeInterval(context, interval, KEY_UPDATE_2G);
                }
            }
            boolean exists = false;
            JSONObject entryBlock = null;
            // A quicklinks block takes precedence over the data id block; getJSONObject throws if
            // quicklinks is not an object, and the exception ends parsing with hasData false.
            if (json.has(KEY_QUICKLINKS)) {
                entryBlock = json.getJSONObject(KEY_QUICKLINKS);
            } else {
                entryBlock = json.optJSONObject(getDataID());
            }
            if (entryBlock != null) {
                exists = true;
            }
            if (exists) {
                result.url = entryBlock.optString("url");
                // Type falls back to "all" when absent; url and id fall back to "".
                result.type = entryBlock.optString("type", "all");
                result.id = entryBlock.optString("id");
            }
            if (!exists) {
                // The data id may also map to an array, which counts as data but leaves url, type
                // and id unset.
                JSONArray dataBlock = json.optJSONArray(getDataID());
                if (dataBlock != null) {
                    exists = true;
                }
            }

            // A searchengine object with a nested data object also counts as data; getJSONObject
            // throws if searchengine is not an object.
            if (json.has(KEY_SEARCHENGINE)) {
                JSONObject entry = json.getJSONObject(KEY_SEARCHENGINE);
                JSONObject dataBlock = entry.optJSONObject("data");
                if (dataBlock != null) {
                    exists = true;
                }
            }
            result.hasData = exists;
        } catch (JSONException e) {
            // It's fine.
            if (LogUtil.enable()) {
                // hasData is assigned last, so any exception leaves it false while fields read
                // earlier stay filled.
                LogUtil.e(LOGTAG, "parse, exception: " + e);
            }
        }
        return result;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The separator is appended so a sibling like ".../data/ql2" does not match base
        // ".../data/ql", and the base folder itself does not count as inside.
        String base = folder.getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    private void setTimeInterval(Context context, JSONObject json, String name) {
        if (context == null || json == null || name == null) {
            return;
        }
        // A missing or non-numeric value defaults to the minimum; anything below 10 minutes is
        // raised to 10.
        long minute = json.optLong(name, MIN_TIME_INTERVAL_MINUTE);
        if (minute < MIN_TIME_INTERVAL_MINUTE) {
            minute = MIN_TIME_INTERVAL_MINUTE;
        }
        long interval = minute * 60 * 1000;
        // Key example: version data id "ql" and name "WIFI" give "ql_WIFI".
        setTimeInterval(context, getVersionDataID() + "_" + name, interval);
    }

    /**
     * Removes old data that is not to be used, on a background thread.
     */
    public void cleanOldDataThread(final Context context) {
        // Each call starts a new unjoined thread, so update returns before the old folders are
        // gone.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                cleanOldData(context);
            }
        });
        // Lowest priority keeps cleanup from competing with foreground work.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Removes old data that is not to be used.
     *
     * @param context
     */
    public void cleanOldData(Context context) {
        try {
            File folder = getVersionableFileFolder(context);
            if (folder.exists() && folder.isDirectory()) {
                // The filter runs once per entry of files/data/<versionDataID>; only names passing
                // canDeleteFile are returned.
                File[] filesToBeDeleted = folder.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        if (!canDeleteFile(context, filename)) {
                            return false;
                        }
                        return true;
                    }
                });
                // listFiles returns null on an IO error, in which case nothing is deleted.
                if (filesToBeDeleted == null) {
                    return;
                }
                for (File fileToBeDeleted : filesToBeDeleted) {
                    if (fileToBeDeleted.exists()) {
                        deleteFileOrDirectory(context, fileToBeDeleted);
                    }
                }
            }
        } catch (SecurityException e) {
            LogUtil.e(LOGTAG, "error in cleaning up cache...", e);
        }
    }

    protected boolean canDeleteFile(Context context, String filename) {
        // A prefix test: with key "ql-en" and local version "ab", "ql-en-xy" is deleted while
        // "ql-en-ab" and also "ql-en-abc" are kept, and names without the key prefix are never
        // touched.
        return filename.startsWith(getVersionKey())
                && !filename.startsWith(getVersionFileNameWithoutExtension(getLocalVersion(context)));
    }

    /**
     * Deletes the file, or the directory together with its contents.
     */
    protected static void deleteFileOrDirectory(Context context, File f) {
        // Depth-first: children are deleted before their directory, since a non-empty directory
        // cannot be removed.
        if (f == null || !f.exists()) {
            return;
        }
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            // A null listing, which happens on an IO error, is handled like an empty directory.
            File[] files = f.listFiles();
            if (files == null || files.length == 0) {
                f.delete();
                return;
            }
            for (File child : files) {
                deleteFileOrDirectory(context, child);
            }
            f.delete();
        }
    }

    /**
     * Returns 0 both for null input and for a missing key, so callers cannot tell those cases
     * apart.
     */
    public long getLong(Context context, String key) {
        if (context != null && key != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                    Context.MODE_PRIVATE);
            return prefs.getLong(key, 0);
        }
        return 0;
    }

    public void setLong(Context context, String key, long value) {
        if (context != null && key != null) {
            final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                    Context.MODE_PRIVATE);
            prefs.edit().putLong(key, value).apply();
        }
    }

    /**
     * All accessors below use the same preferences file, so keys must be unique across subclasses;
     * null context or key makes setters no-ops.
     */
    public void setString(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Null input and a missing key both give "".
     */
    public String getString(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public void setStringSet(Context context, String key, Set<String> value) {
        if (context == null || key == null) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putStringSet(key, value).apply();
    }

    /**
     * Null input and a missing key both give a new empty set.
     */
    public Set<String> getStringSet(Context context, String key) {
        if (context == null || key == null) {
            return new HashSet<String>();
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getStringSet(key, new HashSet<String>());
    }

    /**
     * The caller's default is returned both for null input and for a missing key.
     */
    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public void setBoolean(Context context, String key, boolean value) {
        if (context == null || key == null) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Lets callers tell a missing key from one stored with a default-looking value.
     */
    public boolean hasKey(Context context, String key) {
        if (context == null || key == null) {
            return false;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.contains(key);
    }

    /**
     * Removal is applied asynchronously through apply(), like every write in this class.
     */
    public void deleteKey(Context context, String key) {
        if (context == null || key == null) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().remove(key).apply();
    }

}
