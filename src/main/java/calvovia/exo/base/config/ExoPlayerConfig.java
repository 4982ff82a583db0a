/*
 * Process-wide holder of player settings, reached through a single instance created eagerly and
 * returned by getInstance. Each setter returns that instance so setup calls can be chained, and
 * plain getters read the values later. Alerter and ImageLoader start as no-op implementations and
 * the O2O prefix as "unknown", so readers get a usable value even if setup never supplies one. The
 * context, HTTP params, FileProvider authorities and market installer ref stay null until they are
 * set.
 */
package calvovia.exo.base.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * ExoPlayer配置类
 */
@SuppressWarnings({"unused","FieldCanBeLocal"})
public class ExoPlayerConfig {
    public static ExoPlayerConfig getInstance() {
        return sConfig;
    }

    // Initialized when the class loads, so getInstance never returns null even though it is
    // declared first.
    private static final ExoPlayerConfig sConfig = new ExoPlayerConfig();

    private boolean mDebug;
    private boolean mPreview;
    private Context mContext;
    // No-op default: alerts do nothing and neither runnable runs until alerter() installs a real
    // implementation.
    private Alerter mAlerter = new Alerter() {
        @Override
        public void alert(Activity context, String title, String message, String positive, String negative, Runnable positiveRun, Runnable negativeRun) {
        }
    };
    private Map<String, String> mHttpParams;

    private ImageLoader mImageLoader = new ImageLoader() {
        @Override
        public void load(ImageView target, String url, int defaultRes) {
        }
    };
    private String mMarketInstallerRef;

    private String mFileProviderAuthorities;
    // This default stays when o2oPrefix receives null or an empty string.
    private String mO2OPrefix = "unknown";
    private boolean mHttps;

    // Private, so the shared object from getInstance is the only instance.
    private ExoPlayerConfig() {

    }

    // Stores the application context rather than the one passed in, so this static singleton does
    // not hold an Activity; a null argument throws NullPointerException.
    public ExoPlayerConfig context(Context context) {
        mContext = context.getApplicationContext();
        return this;
    }

    public ExoPlayerConfig debug(boolean debug) {
        mDebug = debug;
        return this;
    }

    public ExoPlayerConfig preview(boolean preview) {
        mPreview = preview;
        return this;
    }

    public ExoPlayerConfig https(boolean https) {
        mHttps = https;
        return this;
    }

    // Each call replaces the previous params with a fresh HashMap copy, so later changes to the
    // caller's map are not seen; a null argument leaves an empty map rather than null.
    public ExoPlayerConfig httpParams(Map<String, String> httpParams) {
        mHttpParams = new HashMap<>();
        if (httpParams != null) {
            mHttpParams.putAll(httpParams);
        }
        return this;
    }

    // A null argument is ignored and the current loader is kept, which is the no-op default at
    // first; alerter() follows the same rule.
    public ExoPlayerConfig imageLoader(ImageLoader imageLoader) {
        if (imageLoader != null) {
            mImageLoader = imageLoader;
        }
        return this;
    }

    public ExoPlayerConfig alerter(Alerter alerter) {
        if (alerter != null) {
            mAlerter = alerter;
        }
        return this;
    }

    public ExoPlayerConfig marketInstallerRef(String marketInstallerRef) {
        mMarketInstallerRef = marketInstallerRef;
        return this;
    }

    public ExoPlayerConfig fileProviderAuthorities(String fileProviderAuthorities) {
        mFileProviderAuthorities = fileProviderAuthorities;
        return this;
    }

    public ExoPlayerConfig o2oPrefix(String o2oPrefix) {
        if (!TextUtils.isEmpty(o2oPrefix)) {
            mO2OPrefix = o2oPrefix;
        }
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    // Returns the stored map itself, so changes made by callers affect the config; the result is
    // null until httpParams has been called.
    public Map<String, String> getHttpParams() {
        return mHttpParams;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public Alerter getAlerter() {
        return mAlerter;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public boolean isPreview() {
        return mPreview;
    }

    public boolean isHttps() {
        return mHttps;
    }

    public String getFileProviderAuthorities() {
        return mFileProviderAuthorities;
    }

    public String getMarketInstallerRef() {
        return mMarketInstallerRef;
    }

    public String getO2OPrefix() {
        return mO2OPrefix;
    }
}
