/*
 * Provides the shared base for site extractors: each subclass supplies a URL regex through
 * getValidUrl and a site-specific realExtract. The constructor compiles that regex once into
 * mUrlRe, which suitable, matchId and subclasses all reuse. Because getValidUrl runs inside the
 * base constructor, it must not rely on subclass instance fields, which are not yet set at that
 * point. extract wraps realExtract and reports any exception as null. The HLS helpers download a
 * playlist, turn each variant into a Format, and let getSuitableFormat keep the middle one after
 * sorting.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl.extractor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import calvovia.common.network.RetrofitHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.android.chrome.browser.jsdownloader.JSDownloaderInfo;
import org.android.chrome.browser.jsdownloader.youtubeDl.Format;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDL;
import org.json.JSONObject;

/**
 * 解析不同站点的公共操作
 */
public class Common {

    public abstract static class InfoExtractor {

        protected Pattern mUrlRe;

        @NonNull
        public YoutubeDL mYoutubeDL;

        InfoExtractor(@NonNull YoutubeDL downloader) {
            this.mUrlRe = Pattern.compile(getValidUrl());
            this.mYoutubeDL = downloader;
        }

        /**
         * Uses find, not matches, so the pattern only has to occur somewhere in the URL; an
         * unanchored regex also accepts URLs with extra text before or after it.
         */
        public boolean suitable(String url) {
            Matcher matcher = mUrlRe.matcher(url);
            return matcher.find();
        }

        /**
         * Callers enter here: network, parse and regex errors thrown by realExtract are printed
         * and become null, so null means either failure or nothing found.
         */
        public List<? extends JSDownloaderInfo> extract(String url) {
            try {
                return realExtract(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 获取url中的视频Id  （匹配倒数第二个group）
         *
         * @param url url
         * @return id
         */
        protected String matchId(String url) {
            // Takes the second-to-last capturing group, which is why subclass regexes wrap the id
            // in doubled parentheses; e.g. DailymotionIE has 3 groups, so group 2 holds the id.
            // The result of find is not checked, so a non-matching URL throws
            // IllegalStateException from group, which extract turns into null.
            Matcher matcher = mUrlRe.matcher(url);
            matcher.find();
            return matcher.group(matcher.groupCount() - 1);
        }

        /**
         * Tries the patterns in order and returns the whole match (group 0) of the first that
         * hits, not its capture group, so callers must trim the surrounding text themselves;
         * returns an empty string when none match.
         */
        protected String searchRegex(String[] patterns, String string, String name) {
            for (String pattern : patterns) {
                Pattern p = Pattern.compile(pattern);
                Matcher matcher = p.matcher(string);
                if (matcher.find()) {
                    return matcher.group(0);
                }
            }
            return "";
        }

        /**
         * 解析Json字符串
         *
         * @param json json字符串
         * @return jsonObject
         */
        protected JSONObject parseJson(String json) {
            // Returns null instead of throwing on malformed input, so callers must null-check the
            // result.
            try {
                return new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 从一个m3u8的地址下载内容并解析出format
         *
         * @param url play list url
         * @return Format
         */
        protected Format extractM3u8Formats(String url)
            throws IOException {
            // The playlist URL is passed on so that relative variant URIs can be resolved against
            // it.
            String playList = RetrofitHelper.downloadStringSyncByGet(url, true);
            return parseM3u8Formats(playList, url);
        }

        /**
         * 解析m3u8的内容
         *
         * @param text          内容
         * @param playListEntry entry url
         */
        protected Format parseM3u8Formats(String text, String playListEntry) {
            // Playlists containing the #EXT-X-FAXS-CM: tag yield no format.
            if (text.contains("#EXT-X-FAXS-CM:")) {
                return null;
            }
            // A target-duration tag marks an HLS media playlist (segments, not variants), so the
            // entry URL itself is the stream; fileType 3 is the value used for every m3u8 format
            // here.
            if (text.contains("#EXT-X-TARGETDURATION")) {
                Format format = new Format();
                format.setUrl(playListEntry);
                format.setFormatId("hls");
                format.setTypeName("m3u8");
                format.setFileType(3);
                return format;
            }

            String line;
            // Splits on CRLF, CR or LF; \r\n is tried first so a CRLF pair does not leave an empty
            // line between.
            String[] linesArr = text.split("\\r\\n|\\r|\\n");
            Map<String, String> media = new HashMap<>();

            List<Format> formatList = new ArrayList<>();
            for (String aLinesArr : linesArr) {
                line = aLinesArr;
                // Each stream-info tag clears media, so the attributes describe only the URIs that
                // follow. The regex reads KEY=value pairs whose quoted values may hold commas,
                // e.g. BANDWIDTH=800000,RESOLUTION=640x360,CODECS="a,b" gives three entries.
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    media.clear();
                    Matcher attr = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)")
                        .matcher(line.substring("#EXT-X-STREAM-INF:".length()));
                    while (attr.find()) {
                        media.put(attr.group(1), attr.group(2));
                    }
                }
                // Any line not starting with # is a URI and takes the attributes of the most
                // recent stream-info tag.
                if (!line.startsWith("#EXT-X-STREAM-INF:") && !line.startsWith("#")) {
                    Format format = new Format();
                    format.setFormatId("hls");
                    try {
                        // Relative URIs resolve against the playlist URL; on URISyntaxException
                        // neither the URL nor the size is set.
                        format.setUrl(new URI(playListEntry).resolve(line).toString());
                        String resolution = media.get("RESOLUTION");
                        if (!TextUtils.isEmpty(resolution)) {
                            Pattern pattern = Pattern.compile("((\\d+))[xX]((\\d+))");
                            Matcher matcher = pattern.matcher(resolution);
                            if (matcher.find()) {
                                int groupCount = matcher.groupCount();
                                // The doubled groups give groupCount 4, so group 2 is the width
                                // and group 3 the height: 1280x720 gives 1280 and 720.
                                int width = Integer.parseInt(matcher.group(groupCount - 2));
                                int height = Integer.parseInt(matcher.group(groupCount - 1));
                                format.setWidth(width);
                                format.setHeight(height);
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    // m3u8格式
                    format.setTypeName("m3u8");
                    // 视频格式
                    format.setFileType(3);

                    if (!TextUtils.isEmpty(format.getUrl())) {
                        formatList.add(format);
                    }
                }
            }
            return getSuitableFormat(formatList);
        }

        /**
         * 从多个format中选择一个合适的进行下载
         *
         * @param formatList format list
         * @return Format
         */
        protected Format getSuitableFormat(List<Format> formatList) {
            // A null list gives null, and so does an empty one.
            if (formatList == null) {
                return null;
            }

            int size = formatList.size();
            Format format = null;
            if (size > 0) {
                // Sorts the caller's list in place by Format's own ordering and takes the
                // upper-middle element: 4 formats gives index 2, 1 format gives index 0.
                Collections.sort(formatList);
                format = formatList.get(size / 2);
            }
            return format;
        }


        /**
         * Regex of the URLs this extractor handles; called from the base constructor.
         */
        protected abstract String getValidUrl();

        /**
         * Site-specific extraction, called through extract, which absorbs whatever it throws.
         */
        protected abstract List<? extends JSDownloaderInfo> realExtract(String url)
            throws Exception;

    }
}
