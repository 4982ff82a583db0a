/*
 * Chooses an extractor for a source by an integer code and returns the list of download infos the
 * extractor builds. Holds one Cache, created with this instance, and passes itself to each
 * extractor it builds.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl;

import android.support.annotation.NonNull;

import java.util.List;

import org.android.chrome.browser.jsdownloader.FileType;
import org.android.chrome.browser.jsdownloader.JSDownloaderInfo;
import org.android.chrome.browser.jsdownloader.youtubeDl.extractor.Common;
import org.android.chrome.browser.jsdownloader.youtubeDl.extractor.DailymotionIE;
import org.android.chrome.browser.jsdownloader.youtubeDl.extractor.PHIE;
import org.android.chrome.browser.jsdownloader.youtubeDl.extractor.XnxxIE;
import org.android.chrome.browser.jsdownloader.youtubeDl.extractor.YoutubeIE;

public class YoutubeDL {

    @NonNull
    public final Cache mCache = new Cache(this);

    public YoutubeDL() {
    }

    /**
     * The code is a {@link FileType}: Dailymotion, YouTube, Pornhub and xnxx/xvideos select an
     * extractor. Any other code returns null without extracting.
     */
    public List<? extends JSDownloaderInfo> extractInfo(String source, int _interface) {
        // A new extractor is built on every call, and code 7 and FileType.XVIDEOS use the same
        // extractor class.
        Common.InfoExtractor ie = null;
        switch (_interface) {
            case FileType.DAILYMOTION:
                ie = new DailymotionIE(this);
                break;
            case 5:
                ie = new YoutubeIE(this);
                break;
            case 6:
                ie = new PHIE(this);
                break;
            case 7:
            case FileType.XVIDEOS:
                ie = new XnxxIE(this);
                break;
        }

        // The chosen extractor's result is returned as is.
        return ie != null ? ie.extract(source) : null;
    }
}
