/*
 * Abstract base for loaders that holds a data-source bit mask, an init flag, a set of init
 * callbacks and the application context from Env. The constructor replaces the field's initial
 * mask with whatever configDataSources() returns from the subclass.
 */
package miui.globalbrowser.common_business.loader;

import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import miui.globalbrowser.common.Env;

/**
 * This is the loader for data.
 */
public abstract class DataLoader<T> implements Configurator {
    /**
     * The configured data sources, as a bit mask.
     */
    private int mDataSources = 62;

    private boolean mDataInit = false;
    private int mInitSource = -1;

    Set<Object> mOnDataInitCallbacks = new HashSet<>();

    protected Context mContext = Env.getContext();

    public DataLoader() {
        mDataSources = configDataSources();
    }

    public interface OnLoadCallback<T> {
    }

    public void loadDataFromRemote(Map<String, String> variablesMap, OnLoadCallback<T> callback) {
    }

}
