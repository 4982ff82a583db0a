package calvovia.common2.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import calvovia.common.Env;
import calvovia.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the names of the installed packages, read once from PackageManager and read again after a
 * package is added or removed.
 */
public class PackageManagerWrapper {
    private static final String TAG = "PackageManagerWrapper";

    private static PackageManagerWrapper sInstance;

    private List<String> mAllPkgNames;
    private List<String> mNoSystemPkgNames;

    private PackageManagerWrapper() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        Env.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clear();
            }
        }, filter);
    }

    public static synchronized PackageManagerWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new PackageManagerWrapper();
        }
        return sInstance;
    }

    private synchronized void clear() {
        mAllPkgNames = null;
        mNoSystemPkgNames = null;
    }

    /**
     * @param noSystem true leaves out the packages of system applications
     * @return the package names; empty when PackageManager cannot be read
     */
    public synchronized List<String> getPkgNameList(boolean noSystem) {
        if (mAllPkgNames == null) {
            mAllPkgNames = new ArrayList<>();
            mNoSystemPkgNames = new ArrayList<>();
            try {
                List<PackageInfo> packages = Env.getContext().getPackageManager().getInstalledPackages(0);
                for (PackageInfo info : packages) {
                    mAllPkgNames.add(info.packageName);
                    if (info.applicationInfo == null
                            || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        mNoSystemPkgNames.add(info.packageName);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "getInstalledPackages failed", e);
            }
        }
        return new ArrayList<>(noSystem ? mNoSystemPkgNames : mAllPkgNames);
    }
}
