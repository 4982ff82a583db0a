/*
 * Parses the downloads provider content URI once, when the class loads.
 */
package calvovia.download;

import android.net.Uri;

public class DownloadConfig {

    public final static Uri DOWNLOAD_URI;

    static {
        DOWNLOAD_URI = Uri.parse("content://downloads/my_downloads");
    }
}
