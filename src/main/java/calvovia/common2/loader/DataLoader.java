/*
 * Loads a list of T from the first of three sources that yields data: a database read, a JSON file
 * under the app's files directory, and an assets JSON file named by the locale description. Each
 * source runs only if both the bitmask from configDataSources and the caller's requested bitmask
 * include it. The three reads are chained on IO threads, so a later one starts only when the
 * earlier ones gave nothing. Subclasses supply parsing, keys and paths through the implemented
 * interfaces. The first callback-based load, successful or not, marks the loader initialized and
 * notifies registered OnDataInitCallbacks once, and static helpers pack and unpack per-locale
 * text.
 */
package calvovia.common2.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import calvovia.common.Env;
import calvovia.common.retrofit.ERROR;
import calvovia.common.retrofit.ExceptionHandle;
import calvovia.common.retrofit.Parser;
import calvovia.common.retrofit.error.ResponseThrowable;
import calvovia.common.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据加载类，支持从DB、本地文件和assets加载数据
 */
public abstract class DataLoader<T> implements Configurator, Parser<List<T>>, Request<List<T>>, Decoder {
    private static final String TAG = "DataLoader";

    protected Context mContext;

    /**
     * Bitmask of supported sources, which also carries loading state through setLoading. The value
     * ALL is replaced by configDataSources() before any use.
     */
    private int mDataSources = Sources.ALL;
    /**
     * Becomes true once, on the main thread, after the first callback-based local load ends;
     * nothing here resets it.
     */
    private boolean mDataInit = false;
    /**
     * Source that produced the most recently emitted data; -1 until some source has produced data.
     */
    private int mInitSource = -1;
    /**
     * A set, so registering the same callback twice keeps one entry; iteration order is not
     * defined.
     */
    Set<OnDataInitCallback> mOnDataInitCallbacks = new HashSet<>();

    public DataLoader() {
        mContext = Env.getContext();
        // configDataSources runs inside the constructor, before subclass field initializers, so
        // its result must not depend on subclass fields.
        mDataSources = configDataSources();
    }

    private String getTag() {
        // Appends the subclass key so log lines from different loaders can be told apart.
        return TAG + "-" + getKey();
    }

    public boolean isDataInit() {
        return mDataInit;
    }

    public void registDataCallback(OnDataInitCallback callback) {
        if (callback != null) {
            mOnDataInitCallbacks.add(callback);
        }
    }

    public void unregistDataCallback(OnDataInitCallback callback) {
        if (callback != null) {
            mOnDataInitCallbacks.remove(callback);
        }
    }

    public void notifyDataInit() {
        Log.d(getTag(), "notifyDataInit, mInitSource: " + Sources.getSourceName(mInitSource));
        // Registering or unregistering a callback from inside onDataInit changes the set
        // mid-iteration and raises ConcurrentModificationException.
        for (OnDataInitCallback callback : mOnDataInitCallbacks) {
            callback.onDataInit();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Source配置
    ///////////////////////////////////////////////////////////////////////////

    /** 是否支持某个source，用于在source中排除某些数据源 */
    protected boolean isSupportSource(int source) {
        return Sources.isSupportSource(mDataSources, source);
    }

    /** 判断sources中是否包含source */
    protected boolean isSupportSource(int sources, int source) {
        return Sources.isSupportSource(sources, source);
    }

    ///////////////////////////////////////////////////////////////////////////
    // DB相关接口
    ///////////////////////////////////////////////////////////////////////////
    public boolean isInitFromDB() {
        // True only when the last emitted data came from the DB step.
        return Sources.isDb(mInitSource);
    }

    protected List<T> readDataFromDb() {
        // The default empty list counts as no data in the DB step, so the DB source yields nothing
        // unless a subclass overrides this.
        return new ArrayList<>();
    }


    ///////////////////////////////////////////////////////////////////////////
    //  local接口
    ///////////////////////////////////////////////////////////////////////////
    public String readDataFormLocal() {
        return readJsonFormLocal(getLocalDataPath());
    }

    protected String getLocalRootPath() {
        // The app's private files directory with a trailing separator, ready for a file name to be
        // appended.
        return mContext.getFilesDir() + File.separator;
    }

    protected String readJsonFormLocal(String filePath) {
        Log.d(getTag(), "readJsonFormLocal, filePath: " + filePath);
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            // A missing or unreadable file leaves fis null, and readJsonFromInputStream then
            // returns null.
            fis = new FileInputStream(file);
        } catch (IOException e) {
            Log.e(getTag(), "IOException: " + e);
        }
        return readJsonFromInputStream(fis);
    }

    protected boolean removeDataFromLocal() {
        return FileUtil.remove(getLocalDataPath());
    }

    protected boolean saveDataToLocal() {
        // Writes whatever getJsonData returns, which is an empty string unless overridden.
        return saveDataToLocal(getJsonData());
    }

    protected boolean saveDataToLocal(String json) {
        return FileUtil.writeData(getLocalDataPath(), json);
    }


    ///////////////////////////////////////////////////////////////////////////
    //  assets相关接口
    ///////////////////////////////////////////////////////////////////////////
    public String readDataFormAssets() {
        String filePath = getAssetsDataPath();
        return readJsonFormAssets(filePath);
    }

    protected String getAssetsDataPath() {
        // The assets file name comes from the parsed locale description; a null description makes
        // the path null, and readJsonFormAssets then returns null.
        LocaleDescriptionInfo channelInfo = LocaleDescriptionInfo.parseData(this);
        if (channelInfo == null) {
            Log.i(getTag(), "LocaleDescriptionInfo is null !");
            return null;
        }
        String filePath = FileUtil.join(getAssetsRootPath(), channelInfo.json);
        return filePath;
    }

    protected String readJsonFormAssets(String filePath) {
        Log.d(getTag(), "readJsonFormAssets, filePath: " + filePath);
        // A null or empty path returns null without opening assets.
        if (TextUtils.isEmpty(filePath)) {
            Log.i(getTag(), "filePath is empty !");
            return null;
        }
        InputStream is = null;
        try {
            is = mContext.getAssets().open(filePath);
        } catch (IOException e) {
            Log.e(getTag(), "File doesn't exist: " + filePath, e);
        }
        return readJsonFromInputStream(is);
    }

    protected String readJsonFromInputStream(InputStream is) {
        if (is == null) {
            Log.i(getTag(), "readJsonFromInputStream, is == null");
            return null;
        }
        String json = null;
        try {
            // Bytes are decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                    Charset.defaultCharset()));
            StringBuffer sb = new StringBuffer();
            String line;
            // Lines are joined without separators, so the lines "{" and "}" become "{}"; an empty
            // stream gives "" and a read error gives null.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            json = sb.toString();
        } catch (IOException e) {
            Log.e(getTag(), "IOException: " + e);
        } finally {
            try {
                // The stream is closed here whether reading succeeded or not, so this method takes
                // ownership of it.
                is.close();
            } catch (IOException e) {
                Log.e(getTag(), "IOException: " + e);
            }
        }
        return json;
    }

    public String getAssetsIconPath(String iconPath) {
        return "";
    }

    public String readChannelDescriptionFormAssets() {
        return readJsonFormAssets(getAssetsDescriptionFilePath());
    }


    ///////////////////////////////////////////////////////////////////////////
    //  多语言，数据最后处理成 "country1:value|country2:value..."
    ///////////////////////////////////////////////////////////////////////////
    /**
     *
     * @param multiLanguage
     * @return country1:value|country2:value 这种格式的字符串，空值用第一个有效值代替
     * @throws JSONException
     */
    public static String encodeMultiLanguage(JSONObject multiLanguage) throws JSONException {
        StringBuffer sb = new StringBuffer();
        Iterator<String> itorDefault = multiLanguage.keys();
        // The first pass picks the first value that is neither empty nor the text "null" as the
        // fallback; it stays "" when no value qualifies.
        String defaultName = "";
        while (itorDefault.hasNext()) {
            String text = multiLanguage.getString(itorDefault.next());
            if (!TextUtils.isEmpty(text) && !text.equalsIgnoreCase("null")) {
                defaultName = text;
                break;
            }
        }
        Iterator<String> itor = multiLanguage.keys();
        while (itor.hasNext()) {
            String lang = itor.next();
            String text = multiLanguage.getString(lang);
            // Example: {"en":"Hi","fr":""} gives "en:Hi|fr:Hi"; if every value is empty, the
            // result is "en:|fr:".
            if (TextUtils.isEmpty(text) || text.equalsIgnoreCase("null")) {
                text = defaultName;
            }
            sb.append(lang).append(":").append(text);
            // 最后一个不用加|了
            if (itor.hasNext()) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    public static String decodeMultiLanguageByLocale(Context context, String multiLanguage) {
        if (TextUtils.isEmpty(multiLanguage)) {
            return multiLanguage;
        }
        // Locale.toString gives forms such as en_US, so keys must use that form to match; case is
        // ignored.
        String languageTag = context.getResources().getConfiguration().locale.toString();
        String[] countryLanguages = multiLanguage.split("\\|");
        if (countryLanguages == null || countryLanguages.length <= 0) {
            return multiLanguage;
        }
        String[] countryLanguage = null;
        String defaultText = multiLanguage;
        for (int i = 0; i < countryLanguages.length; i++) {
            // An entry counts only when it splits into exactly two parts, so a value holding ':'
            // or an empty one such as "fr:" is skipped, because split drops the trailing empty
            // part.
            countryLanguage = countryLanguages[i].split(":");
            if (countryLanguage == null || countryLanguage.length != 2) {
                continue;
            }
            // The fallback is the first entry's text only if that entry is well formed; otherwise
            // the whole input string is returned when nothing matches.
            if (i == 0) {
                defaultText = countryLanguage[1];
            }
            // 匹配country，返回对应的text
            if (countryLanguage[0].equalsIgnoreCase(languageTag)) {
                // With "en_US:Hi|fr_FR:Salut", locale fr_FR returns "Salut" and de_DE falls back
                // to "Hi".
                return countryLanguage[1];
            }
        }
        return defaultText;
    }



    // 是否是uri
    public boolean isUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        if (uri.startsWith("http://") || uri.startsWith("file:///")
                || uri.startsWith("assets://")) {
            return true;
        }
        return false;
    }

    protected void setLoading(int source, boolean isLoading) {
        // Loading flags are kept in the same mDataSources bitmask and updated through Sources.
        mDataSources = Sources.setLoading(mDataSources, source, isLoading);
    }

    public boolean isLoading() {
        return Sources.isLoading(mDataSources);
    }


    ///////////////////////////////////////////////////////////////////////////
    //  rx 相关
    ///////////////////////////////////////////////////////////////////////////
    private Consumer<List<T>> loadConsumer(final OnLoadCallback<T> callback) {
        return new Consumer<List<T>>() {
            @Override
            public void accept(List<T> values) throws Exception {
                if (callback != null) {
                    callback.onLoadFinished(values);
                }
            }
        };
    }

    private Consumer<Throwable> errorConsumer(final OnLoadCallback callback) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors that are not already ResponseThrowable are wrapped with ERROR.UNKNOWN, so
                // onError always receives a ResponseThrowable; a null callback drops the error.
                if (callback != null) {
                    //访问获得对应的Exception
                    if (throwable instanceof ResponseThrowable) {
                        callback.onError((ResponseThrowable) throwable);
                    } else {
                        callback.onError(new ResponseThrowable(throwable, ERROR.UNKNOWN));
                    }
                }
            }
        };
    }

    private Observable<List<T>> handleException(Throwable throwable) {
        // Maps the throwable through ExceptionHandle and delivers it as the stream's error, so
        // subscribers get it through their error path.
        return Observable.error(ExceptionHandle.handleException(throwable));
    }

    public void loadDataFromLocal(final int source, final OnLoadCallback<T> callback) {
        // Wraps the caller's callback so that the first completion, success or error, also marks
        // the loader initialized and notifies the init callbacks.
        OnLoadCallback<T> onLoadCallback = new OnLoadCallback<T>() {
            @Override
            public void onLoadFinished(List<T> values) {
                if (callback != null) {
                    callback.onLoadFinished(values);
                }
                callbackInit();
            }

            @Override
            public void onError(ResponseThrowable e) {
                if (callback != null) {
                    callback.onError(e);
                }
                callbackInit();
            }

            void callbackInit() {
                // The check and the write both run on the main thread through observeOn, so only
                // the first load ever notifies.
                if (!isDataInit()) {
                    mDataInit = true;
                    notifyDataInit();
                }
            }
        };
        // Reads run on IO threads; results and errors are delivered on the main thread.
        loadDataFromLocal(source)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadConsumer(onLoadCallback), errorConsumer(onLoadCallback));
    }

    public Observable<List<T>> loadDataFromLocal(final int source) {
        // The requested bitmask must be configured and include the NATIVE bits, otherwise the
        // caller gets an error instead of data.
        if (!isSupportSource(source) || !isSupportSource(source,
                Sources.NATIVE)) {
            Log.w(getTag(), "unsupported source: " + Integer.toBinaryString(source));
            return handleException(new Throwable("unsupported Sources.NET"));
        }
        Observable<List<T>> dbObs = Observable.create(new ObservableOnSubscribe<List<T>>() {
            @Override
            public void subscribe(ObservableEmitter<List<T>> e) throws Exception {
                // Each step needs its source both in the configured bitmask and in the caller's
                // request.
                if (isSupportSource(Sources.DB) && isSupportSource(source, Sources.DB)) {
                    Log.d(getTag(), "readDataFromDb..");
                    List<T> data = readDataFromDb();
                    // Only non-empty data is emitted; otherwise the step just completes and the
                    // next source gets its turn.
                    if (data != null && !data.isEmpty()) {
                        mInitSource = Sources.DB;
                        e.onNext(data);
                    }
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());

        Observable<List<T>> localObs = Observable.create(new ObservableOnSubscribe<List<T>>() {
            @Override
            public void subscribe(ObservableEmitter<List<T>> e) throws Exception {
                if (isSupportSource(Sources.LOCAL) && isSupportSource(source, Sources.LOCAL)) {
                    Log.d(getTag(), "readDataFormLocal..");
                    String json = readDataFormLocal();
                    // An exception thrown while reading or parsing ends the whole chain with an
                    // error, and later sources are not tried.
                    List<T> data = parseData(json);
                    if (data != null && !data.isEmpty()) {
                        // mInitSource is written on an IO thread just before the data is emitted.
                        mInitSource = Sources.LOCAL;
                        e.onNext(data);
                    }
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());

        Observable<List<T>> assetsObs = Observable.create(new ObservableOnSubscribe<List<T>>() {
            @Override
            public void subscribe(ObservableEmitter<List<T>> e) throws Exception {
                if (isSupportSource(Sources.ASSETS) && isSupportSource(source, Sources.ASSETS)) {
                    Log.d(getTag(), "readDataFormAssets..");
                    String json = readDataFormAssets();
                    List<T> data = parseData(json);
                    if (data != null && !data.isEmpty()) {
                        mInitSource = Sources.ASSETS;
                        e.onNext(data);
                    }
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());

        // Emitted when no source yields data, so the caller gets an empty list as a success rather
        // than an error.
        List<T> defaultData = new ArrayList<>();
        // concat subscribes to each source only after the previous one completes, and first stops
        // after one item; when the DB returns rows, for example, the local file and assets are
        // never read.
        Observable<List<T>> result =
             Observable.concat(dbObs,  localObs, assetsObs)
                    .filter(new Predicate<List<T>>() {
                        @Override
                        public boolean test(List<T> list) throws Exception {
                            return list != null && !list.isEmpty();
                        }
                    })
                    .first(defaultData)
                    .toObservable();
        return result;
    }

    public void loadDataFromRemote(Map<String,String> params, OnLoadCallback<T> callback) {

    }
    protected abstract String getUri(Map<String,String> params);

    protected abstract String getKey();

    protected abstract void setNewData(List<T> data);

    /**
     * This default empty content is what saveDataToLocal() writes unless a subclass overrides it.
     */
    protected String getJsonData() {
        return "";
    }


    /**
     * Each callback-based load ends in exactly one of these two calls, on the main thread.
     */
    public interface OnLoadCallback<T> {
        void onLoadFinished(List<T> values);
        void onError(ResponseThrowable e);
    }

    public interface OnDataInitCallback {
        void onDataInit();
    }

}
