/*
 * Lists the device's storage volumes and their paths through reflection on the platform's
 * StorageManager.getVolumeList and StorageVolume.getPath methods. The list method is looked up
 * once when the class loads, while getPath is looked up on each call. Failures are printed and
 * turned into a null array or an empty path rather than thrown.
 */
package org.android.chrome.browser.util;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import calvovia.common.reflect.JavaReflect;

import java.lang.reflect.Method;

public class StorageUtil {

    private static Method GET_VOLUME_LIST;

    static {
        try {
            // If this lookup throws, GET_VOLUME_LIST stays null and later calls to
            // getStorageVolumes end in the catch below.
            GET_VOLUME_LIST = JavaReflect.ofDeclaredMethod(StorageManager.class, "getVolumeList");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the reflective call fails, so callers must check before iterating.
     */
    public static StorageVolume[] getStorageVolumes(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] storageVolumes = null;
        try {
            storageVolumes = (StorageVolume[]) JavaReflect.invokeMethod(GET_VOLUME_LIST, storageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storageVolumes;
    }

    /**
     * Looks up getPath on the volume's runtime class and returns "" if the lookup or call fails.
     */
    public static String getVolumePath(StorageVolume storageVolume) {
        String volumePath = "";
        try {
            Method getPath = JavaReflect.ofDeclaredMethod(storageVolume.getClass(), "getPath");
            volumePath = (String) JavaReflect.invokeMethod(getPath, storageVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumePath;
    }


}
