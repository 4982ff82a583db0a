/*
 * Extracts MP4 download formats for a Dailymotion video. The id taken from the URL is used to
 * fetch the video page, a player config JSON is cut out of it by regex, and its metadata object is
 * used, or fetched from a separate metadata endpoint when the page lacks it. Each video/mp4 entry
 * under metadata.qualities becomes a Format carrying title, duration and poster, and only the
 * middle one after sorting is returned.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl.extractor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import calvovia.common.network.RetrofitHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.android.chrome.browser.jsdownloader.JSDownloaderInfo;
import org.android.chrome.browser.jsdownloader.youtubeDl.Format;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDL;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDlUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DailymotionIE extends Common.InfoExtractor {

    /**
     * Case-insensitive; group 1 is the optional host prefix and the id sits in doubled
     * parentheses, so matchId picks group 2 of 3, e.g. /video/x7abc gives x7abc.
     */
    private static final String VALID_URL =
        "(?i)https?://(?:(www|touch)\\.)?dailymotion\\.[a-z]{2,3}/"
            + "(?:(?:(?:embed|swf|#)/)?video|swf)/(([^/?_]+))";

    /**
     * Tried in this order by searchRegex, with the more specific forms first (the first needs a
     * newline after the call). Without DOTALL the lazy .+? cannot cross lines, so the config has
     * to sit on one line.
     */
    private static final String[] PLAYER_V5_PATTERN_ARR = {
        "buildPlayer\\((\\{.+?\\})\\);\\n",
        "playerV5\\s*=\\s*dmp\\.create\\([^,]+?,\\s*"
            + "(\\{.+?\\})\\);",
        "buildPlayer\\((\\{.+?\\})\\);",
        "var\\s+config\\s*=\\s*(\\{.+?\\});",
        "__PLAYER_CONFIG__\\s*=\\s*(\\{.+?\\});"};

    public DailymotionIE(@NonNull YoutubeDL downloader) {
        super(downloader);
    }

    @Override
    protected List<? extends JSDownloaderInfo> realExtract(String url)
        throws Exception {
        // A URL the regex does not match makes matchId throw, and extract then returns null.
        String videoId = matchId(url);
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        String webPage = RetrofitHelper.downloadStringSyncByGet(
            String.format("https://www.dailymotion.com/video/%s", videoId), true);
        String playerV5Json = searchRegex(PLAYER_V5_PATTERN_ARR, webPage, "player v5");
        if (!TextUtils.isEmpty(playerV5Json)) {
            // Keeps the text from the first { to the last } inclusive, e.g. buildPlayer({"a":1});
            // becomes {"a":1}.
            int startIndex = playerV5Json.indexOf('{');
            if (startIndex < 0) {
                startIndex = 0;
            }
            int endIndex = playerV5Json.lastIndexOf("}");
            if (endIndex < 0) {
                endIndex = playerV5Json.length();
            }
            playerV5Json = playerV5Json.substring(startIndex, endIndex + 1);
        }
        // parseJson gives null for an empty or malformed string, and the method then falls through
        // to return null.
        JSONObject playerV5 = parseJson(playerV5Json);
        if (playerV5 != null) {
            JSONObject metadata = playerV5.optJSONObject("metadata");
            if (metadata == null) {
                // 页面中没有metadata时，单独请求metadata接口
                JSONObject context = playerV5.optJSONObject("context");
                String metadataTemplateUrl;
                if (context != null) {
                    // The template carries a :videoId placeholder that is replaced with the id.
                    metadataTemplateUrl = context.optString("metadata_template_url1");
                } else {
                    metadataTemplateUrl = null;
                }
                String metadataUrl;
                if (!TextUtils.isEmpty(metadataTemplateUrl)) {
                    metadataUrl = metadataTemplateUrl.replace(":videoId", videoId);
                } else {
                    // With no template, the metadata URL is built from the id plus embedder (the
                    // original page URL), integration and GK_PV5_NEON query parameters.
                    String baseUrl = String.format(
                        "https://www.dailymotion.com/player/metadata/video/%s", videoId);
                    HashMap<String, String> query = new HashMap<>();
                    query.put("embedder", url);
                    query.put("integration", "inline");
                    query.put("GK_PV5_NEON", "1");
                    metadataUrl = YoutubeDlUtils.updateUrlQuery(baseUrl, query);
                }
                String metadataJson = RetrofitHelper.downloadStringSyncByGet(metadataUrl, true);
                // Unlike parseJson, this constructor throws on bad JSON, and the exception leaves
                // realExtract.
                metadata = new JSONObject(metadataJson);
            }
            JSONObject qualities = metadata.optJSONObject("qualities");
            if (qualities == null) {
                return null;
            }
            Iterator<String> qualityIterator = qualities.keys();
            // Doubled groups give groupCount 4, so groups 2 and 3 are width and height:
            // H264-1280x720 in a media URL gives 1280 and 720. URLs without this token leave the
            // size unset.
            Pattern resolutionPattern = Pattern.compile("H264-((\\d+))x((\\d+))");
            List<Format> formatList = new ArrayList<>();
            String title = metadata.optString("title");
            String duration = metadata.optString("duration");
            String posterUrl = metadata.optString("poster_url");
            while (qualityIterator.hasNext()) {
                String quality = qualityIterator.next();
                // Each quality key maps to an array of media entries; the key becomes part of the
                // format id, e.g. http-720.
                JSONArray mediaArray = qualities.optJSONArray(quality);
                for (int i = 0; i < mediaArray.length(); i++) {
                    JSONObject media = mediaArray.optJSONObject(i);
                    String mediaUrl = media.optString("url");
                    if (!TextUtils.isEmpty(mediaUrl)) {
                        String type = media.optString("type");
                        // Only entries typed video/mp4 become formats, so manifest and other
                        // stream types are skipped.
                        if (!"application/vnd.lumberjack.manifest".equals(type)
                            && "video/mp4".equals(type)) {
                            Format format = new Format();
                            format.setUrl(mediaUrl);
                            format.setFormatId("http-" + quality);
                            Matcher matcher = resolutionPattern.matcher(mediaUrl);
                            if (matcher.find()) {
                                int groupCount = matcher.groupCount();
                                format.setWidth(Integer.parseInt(matcher.group(groupCount - 2)));
                                format.setHeight(Integer.parseInt(matcher.group(groupCount - 1)));
                            }
                            format.setName(title + ".mp4");
                            format.setDuration(duration);
                            format.setCoverUrl(posterUrl);
                            format.setDomain("www.dailymotion.com");
                            format.setTypeName("mp4");
                            // fileType 1 is used for direct MP4 files across these extractors, and
                            // 3 for m3u8.
                            format.setFileType(1);
                            formatList.add(format);
                        }
                    }
                }
            }
            int size = formatList.size();
            if (size > 0) {
                // 排序后取中间的一个
                Collections.sort(formatList);
                int middle = size / 2;
                return formatList.subList(middle, middle + 1);
            }
        }
        return null;
    }

    @Override
    protected String getValidUrl() {
        return VALID_URL;
    }
}
