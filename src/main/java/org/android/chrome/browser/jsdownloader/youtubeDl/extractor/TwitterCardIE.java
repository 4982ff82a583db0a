/*
 * Resolves a Twitter video card or video URL through the Twitter API. It reads the tweet id and
 * path kind from the URL, posts to guest/activate.json with a bearer header to get a guest token,
 * and then requests the tweet's video config with both headers. From the config's track object it
 * builds a Format holding the playback URL, a name taken from that URL's last path segment, and
 * the poster image.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl.extractor;

import android.net.Uri;
import android.support.annotation.NonNull;

import calvovia.common.network.RetrofitHelper;
import calvovia.common.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.android.chrome.browser.jsdownloader.JSDownloaderInfo;
import org.android.chrome.browser.jsdownloader.youtubeDl.Format;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDL;
import org.json.JSONObject;

public class TwitterCardIE extends Common.InfoExtractor {

    private static final String TAG = "TwitterCardIE";

    /**
     * Doubled groups give 4 groups: group 2 is the path kind (cards/tfw/v1, videos or
     * videos/tweet) and group 3 the numeric id, so /i/videos/tweet/123 gives videos/tweet and 123.
     */
    private static final String VALID_URL =
        "https?://(?:www\\.)?twitter\\.com/i/((cards/tfw/v1|videos(?:/tweet)?))/((\\d+))";

    private static final String API_BASE = "https://api.twitter.com/1.1";

    TwitterCardIE(@NonNull YoutubeDL downloader) {
        super(downloader);
    }

    @Override
    protected List<? extends JSDownloaderInfo> realExtract(String url)
        throws Exception {
        Matcher matcher = mUrlRe.matcher(url);
        // find is not checked; a non-matching URL throws from group, and extract returns null.
        matcher.find();
        int groupCount = matcher.groupCount();
        String twitterId = matcher.group(groupCount - 1);
        String card = matcher.group(groupCount - 2);
        LogUtil.i(TAG, twitterId + " " + card);

        HashMap<String, String> headers = new HashMap<>();
        // One header map serves both requests: activation sends Authorization and Referer, and
        // X-Guest-Token is added only afterwards, so these steps must stay in this order.
        headers.put("Authorization", "Bearer YOUR_BEARER_TOKEN");
        headers.put("Referer", url);
        String guestTokenUrl = String.format("%s/guest/activate.json", API_BASE);
        String string = RetrofitHelper.downloadStringSyncByPost(guestTokenUrl,
            new HashMap<String, Object>(), headers);
        LogUtil.i(TAG, "activate json received");
        JSONObject jsonObject = new JSONObject(string);
        // optString gives an empty string when the response has no guest_token, and the config
        // request is still sent with it.
        String guestToken = jsonObject.optString("guest_token");
        headers.put("X-Guest-Token", guestToken);

        String videoCfgUrl = String.format("%s/videos/tweet/config/%s.json", API_BASE, twitterId);
        string = RetrofitHelper.downloadStringSyncByGet(videoCfgUrl, headers, true);
        jsonObject = new JSONObject(string);
        JSONObject trackJObj = jsonObject.optJSONObject("track");
        LogUtil.i(TAG, "trackJObj " + trackJObj);
        if (trackJObj == null) {
            return null;
        }
        String playbackUrl = trackJObj.optString("playbackUrl");

        Format format = new Format();
        format.setUrl(playbackUrl);

        format.setTypeName("mp4");
        format.setFileType(1);
        // The name is the last path segment of the playback URL, e.g. .../pl/abc.mp4 gives
        // abc.mp4.
        format.setName(Uri.parse(format.getUrl()).getLastPathSegment());

        String posterImage = jsonObject.optString("posterImage");
        format.setCoverUrl(posterImage);
        return null;
    }


    @Override
    protected String getValidUrl() {
        return VALID_URL;
    }
}
