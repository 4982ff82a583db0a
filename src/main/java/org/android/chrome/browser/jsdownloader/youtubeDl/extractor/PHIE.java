/*
 * Extracts direct download formats from a video page whose URL contains viewkey=. The page is
 * fetched with a mobile browser user agent, the title is read from its "video_title" field, and
 * the mediaDefinitions array is cut out by scanning for brackets and then parsed as JSON. Each
 * non-HLS entry with a videoUrl becomes a FormatEx carrying its format, its quality and a file
 * name built from the title.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl.extractor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import calvovia.common.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.android.chrome.browser.jsdownloader.JSDownloaderInfo;
import org.android.chrome.browser.jsdownloader.youtubeDl.FormatEx;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDL;
import org.json.JSONArray;
import org.json.JSONObject;

public class PHIE extends Common.InfoExtractor {

    /**
     * Matched with find, so the host only has to appear somewhere in the URL; parseVideoUrl also
     * requires viewkey=.
     */
    private static final String VALID_URL = "(http|https)://(www"
        + "\\.|m.|)porhub\\.com/";

    public PHIE(@NonNull YoutubeDL downloader) {
        super(downloader);
    }

    @Override
    protected List<? extends JSDownloaderInfo> realExtract(String url)
        throws Exception {
        return parseVideoUrl(url);
    }

    private List<FormatEx> parseVideoUrl(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // Only video pages carry a viewkey parameter; any other URL gives null without a
            // network request.
            if (!url.contains("viewkey=")) {
                return null;
            }
            //获取html源码
            String html = fetchBody(url);
            if (TextUtils.isEmpty(html)) {
                return null;
            }

            String videoTitle = parseVideoTitle(html);
            return parseDownloadInfo(html, videoTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String parseVideoUrl(JSONObject data) {
        try {
            String dataUrl = "";
            if (data.opt("s1") instanceof JSONObject) {
                dataUrl += parseVideoUrl(data.getJSONObject("s1"));
            } else if (data.opt("s1") instanceof String) {
                dataUrl += data.getString("s1");
            }
            if (!TextUtils.isEmpty(data.optString("s2"))) {
                dataUrl += data.getString("s2");
            }
            return dataUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getScriptJson(String pageSource, String empty) {
        String js = pageSource.split("playerObjList")[0];
        ScriptEngine scriptEngine = new ScriptEngineManager().getEngineByName("rhino");
        String result = null;
        try {
            scriptEngine.eval(js);
            Gson gson = new Gson();
            result = gson.toJson(scriptEngine.get("flashvars_" + empty));
        } catch (ScriptException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从页面源码中解析视频名
     */
    private static String parseVideoTitle(String pageSource) {
        // 这是视频名的固定前缀
        String VIDEO_TITLE_TAG = "\"video_title\"";

        String title = "";
        int startIndex = pageSource.indexOf(VIDEO_TITLE_TAG);
        if (startIndex < 0) {
            return title;
        }

        // Skips the tag plus one character, normally the colon, so scanning starts right after
        // "video_title":.
        startIndex = startIndex + VIDEO_TITLE_TAG.length() + 1;

        int quoteStart = -1;
        int quoteEnd = -1;
        // The first quote becomes quoteStart; on that same pass i equals quoteStart, so the loop
        // goes on and the next quote becomes quoteEnd. E.g. "video_title":"My clip", gives My
        // clip.
        for (int i = startIndex; i < pageSource.length(); i++) {
            String c = pageSource.substring(i, i + 1);
            if (quoteStart == -1 && "\"".equals(c)) {
                quoteStart = i;
            }
            if ("\"".equals(c)) {
                if (i > quoteStart) {
                    quoteEnd = i;
                    break;
                }
                quoteEnd = i;
            }
        }
        // No quote after the tag, or only one, leaves quoteEnd not beyond quoteStart and gives the
        // empty title.
        if (quoteStart < 0 || quoteEnd <= quoteStart) {
            return title;
        }
        title = pageSource.substring(quoteStart + 1, quoteEnd);
        return title;
    }

    private static List<FormatEx> parseDownloadInfo(String pageSource, String params0)
        throws Exception {
        // params0 is the title, used to build the file names.
        String VIDEO_URL_TAG = "mediaDefinitions";

        int startIndex = pageSource.indexOf(VIDEO_URL_TAG);
        if (startIndex < 0) {
            return null;
        }
        int quoteStart = -1;
        int quoteEnd = -1;
        // Starting at the mediaDefinitions key, quoteStart is the first [ and quoteEnd the first ]
        // directly preceded by }, which ends an array of objects: mediaDefinitions":[{...},{...}]
        // spans from [ to ]. A ] after any other character does not count as the end.
        for (int i = startIndex; i < pageSource.length(); i++) {
            String c = pageSource.substring(i, i + 1);
            if ("[".equals(c) && quoteStart == -1) {
                quoteStart = i;
            }
            if (i > 0) {
                String c2 = pageSource.substring(i - 1, i);
                if ("]".equals(c) && "}".endsWith(c2)) {
                    quoteEnd = i;
                    break;
                }
            }
        }
        if (quoteStart < 0 || quoteEnd <= quoteStart) {
            return null;
        }
        List<FormatEx> formatExList = new ArrayList<>();

        String jsonStr = pageSource.substring(quoteStart, quoteEnd + 1);
        // Malformed JSON throws JSONException, which parseVideoUrl catches and turns into null.
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);

            String downloadUrl = obj.optString("videoUrl");
            if (!TextUtils.isEmpty(downloadUrl)) {
                boolean defaultQuality = obj.optBoolean("defaultQuality");
                String format = obj.optString("format");
                String quality = obj.optString("quality");

                // 跳过hls格式
                if (!TextUtils.equals("hls", format)) {
                    FormatEx ex = new FormatEx();
                    ex.setUrl(downloadUrl);
                    ex.setFormatId(format);
                    ex.setName(params0 + "." + format);
                    ex.setDomain("www.pornhub.com");
                    // format格式
                    ex.setTypeName("mp4");
                    ex.setFileType(1);
                    ex.setFormatNode(quality);

                    formatExList.add(ex);
                }
            }
        }
        return formatExList;
    }

    private static String fetchBody(String url) {
        try {
            // Requests the page with a mobile browser user agent; any exception is printed and
            // becomes null.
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
        return VALID_URL;
    }
}
