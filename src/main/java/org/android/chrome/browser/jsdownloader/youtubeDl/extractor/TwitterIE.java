package org.android.chrome.browser.jsdownloader.youtubeDl.extractor;

import android.support.annotation.NonNull;

import java.util.List;

import org.android.chrome.browser.jsdownloader.JSDownloaderInfo;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDL;

/**
 * 转发ie
 */
public class TwitterIE extends Common.InfoExtractor {

    /**
     * The id sits in doubled parentheses so matchId's second-to-last group yields it; group 1, the
     * user name, is not read.
     */
    private static final String VALID_URL =
        "https?://(?:www\\.|m\\.|mobile\\.)?twitter\\.com/(?:i/web|([^/]+))/status/((\\d+))";

    TwitterIE(@NonNull YoutubeDL downloader) {
        super(downloader);
    }

    @Override
    protected List<? extends JSDownloaderInfo> realExtract(String url)
        throws Exception {

        String twitterId = matchId(url);
        String twitterUrl = String.format("https://twitter.com/i/videos/tweet/%s", twitterId);

        JSDownloaderInfo downloaderInfo = new JSDownloaderInfo();
        downloaderInfo.setType("url_transparent");
        downloaderInfo.setUrl(twitterUrl);

        return null;
    }

    @Override
    protected String getValidUrl() {
        return VALID_URL;
    }
}
