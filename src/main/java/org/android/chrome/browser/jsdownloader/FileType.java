/*
 * Integer codes for the kind of item a JSDownloaderInfo describes, as returned by getFileType and
 * stored in the dialog arguments.
 */
package org.android.chrome.browser.jsdownloader;

/**
 * Define jsDownloaderInfo Type
 */

public final class FileType {
    public static final int MP3 = 0;
    public static final int SD_MP4 = 1;
    public static final int HD_MP4 = 2;
    public static final int M3U8 = 3;
    public static final int TWITTER = 4;

    public static final int YOUTUBE = 5;
    public static final int PORNHUB = 6;
    public static final int XNXX = 7;
    public static final int XVIDEOS = 8;
    public static final int DAILYMOTION = 9;
    public static final int INSTAGRAM_VIDEO = 10;
    public static final int INSTAGRAM_IMAGE = 11;
    public static final int XHAMSTER = 12;



    /**
     * Not instantiable; only the constants are meant for use.
     */
    private FileType() {
    }
}
