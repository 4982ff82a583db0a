/*
 * Extracts low and high quality MP4 links from video pages on the hosts its pattern names. The
 * page is fetched with a mobile browser user agent, and the title, thumbnail and both video URLs
 * are read by regex from the player setup calls in the HTML. Each URL found becomes a FormatEx,
 * labelled 360 for the low one and 720 for the high one, with the page URL stored as the domain.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl.extractor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import calvovia.common.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.android.chrome.browser.jsdownloader.JSDownloaderInfo;
import org.android.chrome.browser.jsdownloader.youtubeDl.FormatEx;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDL;

public class XnxxIE extends Common.InfoExtractor {
    /**
     * The trailing video-* means video followed by zero or more hyphens; together with find, any
     * URL that contains one of these hosts followed by /video passes.
     */
    private static final String XNXX_VALID_URL = "https?://(?:video|www)\\.(?:xnxx|xvideos)\\"
        + ".(?:tv|com)/video-*";
    private static final Pattern XNXX_URL_PATTERN = Pattern.compile(XNXX_VALID_URL);
    private static final Pattern XNXX_TV_URL_PATTERN = Pattern.compile("https?://(?:video|www)\\.xnxx\\.tv/video-*");
    /**
     * Each pattern lazily captures the single-quoted argument of a player call, so the value ends
     * at the first '); for example setVideoTitle('Clip'); gives Clip.
     */
    private static final Pattern GET_LOW_VIDEO_PATTERN = Pattern.compile("setVideoUrlLow\\(\\'(.+?)\\'\\);");
    private static final Pattern GET_HIGH_VIDEO_PATTERN = Pattern.compile("setVideoUrlHigh\\(\\'(.+?)\\'\\);");
    private static final Pattern GET_TITLE_PATTERN = Pattern.compile("setVideoTitle\\(\\'(.+?)\\'\\);");
    private static final Pattern GET_THUMB_URL_PATTERN = Pattern.compile("setThumbUrl\\(\\'(.+?)\\'\\);");

    public XnxxIE(@NonNull YoutubeDL downloader) {
        super(downloader);
    }

    @Override
    protected List<? extends JSDownloaderInfo> realExtract(String url)
        throws Exception {
        // A network error gives null from fetchBody and ends extraction with null; a missing title
        // or thumbnail leaves an empty string instead.
        String html = fetchBody(url);
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        String videoTitle = "";
        Matcher matcher = GET_TITLE_PATTERN.matcher(html);
        if (matcher.find()) {
            videoTitle = matcher.group(1);
        }

        String thumbnailUrl = "";
        matcher = GET_THUMB_URL_PATTERN.matcher(html);
        if (matcher.find()) {
            thumbnailUrl = matcher.group(1);
        }

        return parseDownloadInfo(html, url, thumbnailUrl, videoTitle);
    }

    private static List<FormatEx> parseDownloadInfo(String html, String url, String thumbnailUrl,
                                                    String videoTitle) {
        List<FormatEx> formatExList = new ArrayList<>();

        String lowVideoUrl = null;
        // Only the first matching call is used; with no match lowVideoUrl stays null and no low
        // format is added.
        Matcher matcher = GET_LOW_VIDEO_PATTERN.matcher(html);
        if (matcher.find())
            lowVideoUrl = matcher.group(1);
        if (!TextUtils.isEmpty(lowVideoUrl)) {
            FormatEx lowFormatEx = new FormatEx();
            // 下载url
            lowFormatEx.setUrl(lowVideoUrl);
            // 封面
            lowFormatEx.setCoverUrl(thumbnailUrl);
            // 文件名称
            lowFormatEx.setName(videoTitle + ".mp4");
            // format格式
            lowFormatEx.setFormatId("360");
            // 站点域名
            lowFormatEx.setDomain(url);
            // format格式
            lowFormatEx.setTypeName("mp4");
            // 视频格式
            lowFormatEx.setFileType(1);
            // 分辨率
            lowFormatEx.setFormatNode("360P");

            formatExList.add(lowFormatEx);
        }

        String highVideoUrl = null;
        matcher = GET_HIGH_VIDEO_PATTERN.matcher(html);
        if (matcher.find())
            highVideoUrl = matcher.group(1);
        // Unlike the low URL, the high one must also start with http to be kept; the returned list
        // can be empty but is never null.
        if (!TextUtils.isEmpty(highVideoUrl) && highVideoUrl.startsWith("http")) {
            FormatEx highFormatEx = new FormatEx();
            // 下载url
            highFormatEx.setUrl(highVideoUrl);
            // 封面
            highFormatEx.setCoverUrl(thumbnailUrl);
            // 文件名称
            highFormatEx.setName(videoTitle + ".mp4");
            // format格式
            highFormatEx.setFormatId("720");
            // 站点域名
            highFormatEx.setDomain(url);
            // format格式
            highFormatEx.setTypeName("mp4");
            // 视频格式
            highFormatEx.setFileType(1);
            // 分辨率
            highFormatEx.setFormatNode("720P");

            formatExList.add(highFormatEx);
        }
        return formatExList;
    }

    /**
     * Any exception during the request is printed and becomes null.
     */
    private static String fetchBody(String url) {
        try {
            return NetworkUtil.getHttpResponse(url, "Mozilla/5.0 (Linux; U; Android %s) "
                + "AppleWebKit/537.36 " + "(KHTML, like Gecko) Version/4.0 Chrome/61.0.3163.128 "
                + "Mobile Safari/537.36");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getValidUrl() {
        return XNXX_VALID_URL;
    }
}
