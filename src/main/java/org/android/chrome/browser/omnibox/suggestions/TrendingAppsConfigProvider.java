/*
 * Loads a small JSON config (tag id, title, ad count, reload and force) from versioned, zipped
 * data and hands it to one listener, the TrendingAppsAdsProvider wired in the constructor.
 * initData starts the first load, while the constructor only registers for update notifications.
 * Each load parses on an AsyncTask and delivers the result, possibly null, on the main thread
 * through notifyUpdated. When HomePageDataUpdator signals a change and the version hash has moved,
 * mInited is cleared and the file is parsed again.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import calvovia.common.util.Log;
import calvovia.common2.provider.VersionableData;

import java.io.InputStreamReader;

import org.android.chrome.browser.update.HomePageDataUpdator;
import org.android.chrome.browser.update.TrendingAppsConfigVersionableData;

public class TrendingAppsConfigProvider extends DataSetObservable {
    private static final String TAG = "TrendingAppsConfigProvider";

    private Context mContext;
    /**
     * True after a successful parse; initTrendingAppsConfig returns null while it is set, so
     * repeated initData calls do not reload.
     */
    private boolean mInited;
    
    private static volatile TrendingAppsConfigProvider sInstance;
    
    /**
     * Must be called for the first load, since the constructor starts none.
     */
    public void initData(){
        initTrendingAppsConfigOnMainThread();
    }
    
    /**
     * Double-checked locking over the volatile field; the context passed on later calls is
     * ignored.
     */
    public static TrendingAppsConfigProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TrendingAppsConfigProvider.class) {
                if (sInstance == null) {
                    sInstance = new TrendingAppsConfigProvider(context);
                }
            }
        }
        return sInstance;
    }
    private TrendingAppsConfigProvider(Context context){
        // The application context is kept so the singleton does not retain an Activity.
        mContext = context.getApplicationContext();
        HomePageDataUpdator.getInstance().registerObserver(observer);
        // Creating this provider also creates the ads provider singleton and makes it the only
        // listener.
        setOnTrendingAppsConfigChangeListener(TrendingAppsAdsProvider.getInstance());
    }
    
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if( mContext != null ){
                String lastVersionHash = TrendingAppsConfigVersionableData.getInstance()
                        .getLastVersionHash(mContext);
                String currentVersionHash = TrendingAppsConfigVersionableData.getInstance()
                        .getVersionHash(mContext);
                Log.i(TAG, "lastVersionHash: "+lastVersionHash+" ; currentVersionHash : "+currentVersionHash+" ; ");
                // Only a non-empty hash that differs from the recorded one triggers a reload; the
                // hash is recorded as soon as the load starts, before parsing ends.
                if (!TextUtils.isEmpty(currentVersionHash) && !TextUtils.equals(lastVersionHash, currentVersionHash)) {
                    // Cleared so initTrendingAppsConfig does not return early.
                    mInited = false;
                    initTrendingAppsConfigOnMainThread();
                    TrendingAppsConfigVersionableData.getInstance().setLastVersionHash(mContext, currentVersionHash);
                }                
            }
        }
    };

    @SuppressLint("StaticFieldLeak")
    private void initTrendingAppsConfigOnMainThread() {
        new AsyncTask<Void, Void, TrendingAppsConfig>() {

            @Override
            protected TrendingAppsConfig doInBackground(Void... params) {
                return initTrendingAppsConfig();
            }

            @Override
            protected void onPostExecute(TrendingAppsConfig config) {
                notifyUpdated( config );
            }

        }.execute();        
    }
    
    @SuppressWarnings("deprecation")
    private TrendingAppsConfig initTrendingAppsConfig() {
        if( mInited ){
            return null;
        }

        TrendingAppsConfig config = null;

        VersionableData.ZipInputStream is = null;
        try {
            is = TrendingAppsConfigVersionableData.getInstance().getInputStream(mContext, null, false);
            if (is == null) {
                // No data yet; mInited stays false so a later change can retry.
                return null;
            }
            JsonReader reader = new JsonReader(new InputStreamReader(
                    is.getInputStream(), "UTF-8"));
            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(reader).getAsJsonObject();

            config = new TrendingAppsConfig();
            // Each key is required: a missing one throws, the catch returns null, and the listener
            // receives null, which TrendingAppsAdsProvider ignores.
            config.tagId = root.get("tagId").getAsString();
            config.title = root.get("title").getAsString();
            // The JSON key "number" is stored as adSize.
            config.adSize = root.get("number").getAsInt();
            config.reload = root.get("reload").getAsInt();
            config.force = root.get("force").getAsBoolean();
            
            mInited = true;
        } catch (Exception e) {
            Log.d(TAG, "Failed to parse trending apps config source file");
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // A close failure is rethrown unchecked through sneakyThrow.
                    throw sneakyThrow(e);
                }
            }
        }

        return config;
    }

    private void notifyUpdated( TrendingAppsConfig config ) {
        // Null results are forwarded too, so the listener has to handle them.
        if( mListener != null  ){
            mListener.onTrendingAppsChanged(config);
        }
    }
    
    private OnTrendingAppsConfigChangeListener mListener;
    private void setOnTrendingAppsConfigChangeListener( OnTrendingAppsConfigChangeListener listener ){
        mListener = listener;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    public interface OnTrendingAppsConfigChangeListener {
        public void onTrendingAppsChanged( TrendingAppsConfig config );
    }
    
    public class TrendingAppsConfig {
        public String tagId;
        public String title;
        public int reload;
        public int adSize;
        public boolean force;
        
        @Override
        public String toString() {
            return "[" + "tagId: " + tagId + ", title: " + title + ", reload: " + reload + ", adSize: " + adSize + ", force: " + force + "]";
        }        
    }
}
