/*
 * Keeps the latest trending apps config pushed by TrendingAppsConfigProvider, which registers this
 * singleton as its listener, and exposes its title and whether ads should show.
 * onTrendingAppsChanged accepts only configs with a tag id and a positive ad size, tells the
 * weakly held data listener about a first or changed title, then replaces mConfig. checkNeedShowAd
 * must be called before isNeedShowAd to refresh the flag from the config's force value and the
 * user setting.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.text.TextUtils;

import java.lang.ref.WeakReference;

import org.android.chrome.browser.BrowserSettings;

public class TrendingAppsAdsProvider implements TrendingAppsConfigProvider.OnTrendingAppsConfigChangeListener {
    private static final String TAG = "TrendingAppsAdsProvider";
    
    private static TrendingAppsAdsProvider mInstance;
    
    private boolean mNeedShowAd = false;
    private TrendingAppsConfigProvider.TrendingAppsConfig mConfig;
    private WeakReference<OnDataChangeListener> mListenerRef;
    private WeakReference<OnAdsShowChangeListener> mOnAdsShowChangeListenerRef;
    
    /**
     * Double-checked locking creates a single instance lazily.
     */
    public static TrendingAppsAdsProvider getInstance(){
        if (mInstance == null) {
            synchronized (TrendingAppsAdsProvider.class) {
                if (mInstance == null) {
                    mInstance = new TrendingAppsAdsProvider();
                }
            }
        }
        return mInstance;        
    }

    private TrendingAppsAdsProvider(){
    }
    
    public String getTitle(){
        // Empty until a valid config has arrived.
        if( mConfig == null ){
            return "";
        }
        return mConfig.title;
    }
    
    private String getTagId(){
        if( mConfig == null ){
            return "";
        }
        return mConfig.tagId;        
    }
    
    public TrendingAppsAdsProvider init( String tagId, int size ){
        return this;
    }
    
    public TrendingAppsAdsProvider checkNeedShowAd(){
        // True only with a config whose force is set and the user setting enabled; returns this so
        // calls can be chained.
        mNeedShowAd = mConfig != null && 
                mConfig.force && 
                BrowserSettings.getInstance().isUserSetShowQuickLinkAd();
        return this;
    }
    
    public TrendingAppsAdsProvider filterInvalid(){
        return this;
    }
    
    public boolean isNeedShowAd(){
        // Returns the value computed by the last checkNeedShowAd call, false before any call.
        return mNeedShowAd;
    }
    
    public boolean checkAds(){
        if( !mNeedShowAd ){
            return false;
        }
        return false;
    }
    
    public void load(){
    }
    
    private void reload(){
    }
    
    @Override
    public void onTrendingAppsChanged( TrendingAppsConfigProvider.TrendingAppsConfig config ) {
        if( config == null ){
            return;
        }    

        // A config without a tag id, or with an ad size of 0 or less, is ignored, so the previous
        // one stays in effect.
        boolean avaliable = !TextUtils.isEmpty(config.tagId) && config.adSize>0;
        
        if( !avaliable ){
            return;
        }
        
        OnDataChangeListener listener = fetchDataChangeListener();
        // The first config and any later title change are reported. The callback
        // runs before the swap, so getTitle still returns the old title inside it.
        if( listener!= null && (mConfig == null || !TextUtils.equals(mConfig.title, config.title)) ){
            listener.onTitleChanged(config.title);
        }        
 
        mConfig = config;
    }

    private OnAdsShowChangeListener fetchOnAdsShowChangeListener() {
        if (mOnAdsShowChangeListenerRef == null) {
            return null;
        }

        return mOnAdsShowChangeListenerRef.get();
    }

    private OnDataChangeListener fetchDataChangeListener() {
        if (mListenerRef == null) {
            return null;
        }

        return mListenerRef.get();
    }

    public void setDataChangeListener(OnDataChangeListener listener) {
        // Held weakly so the provider does not keep the listener alive; a later call replaces the
        // earlier listener.
        mListenerRef = new WeakReference<>(listener);

    }    
    
    public void setOnAdsShowChangeListener(OnAdsShowChangeListener listener) {
        mOnAdsShowChangeListenerRef = new WeakReference<>(listener);

    }
    
    public interface OnDataChangeListener {

        void onTitleChanged(String title);

        void onAdsChanged();
    }
    
    public interface OnAdsShowChangeListener{
        
        void onAdsShowChanged(boolean show);
    }
}
