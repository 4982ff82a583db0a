/*
 * Returns a named subdirectory of the app's external cache directory, creating it first if it is
 * missing.
 */
package calvovia.exo.utils;

import calvovia.exo.base.config.ExoPlayerConfig;

import java.io.File;

public class FileUtils {

    public static File getXKCacheDirectory(){
        File cacheDir = ExoPlayerConfig.getInstance().getContext().getExternalCacheDir();
        cacheDir = new File(cacheDir,"xiangkan");

        // mkdir creates only the last path level, so the parent cache directory must already
        // exist.
        if(!cacheDir.exists()){
            cacheDir.mkdir();
        }

        return cacheDir;
    }
}
