package org.android.chrome.browser.jsdownloader.youtubeDl.extractor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import calvovia.common.util.FileUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.android.chrome.browser.jsdownloader.JSDownloaderInfo;
import org.android.chrome.browser.jsdownloader.youtubeDl.ExtractException;
import org.android.chrome.browser.jsdownloader.youtubeDl.FormatEx;
import org.android.chrome.browser.jsdownloader.youtubeDl.RegexUtils;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDL;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDlUtils;
import org.android.chrome.browser.jsdownloader.youtubeDl.youtube.ExtractSigFunc;
import org.android.chrome.browser.jsdownloader.youtubeDl.youtube.ExtractSignatureFunction;
import org.android.chrome.browser.jsdownloader.youtubeDl.youtube.IFunc;
import org.android.chrome.browser.jsdownloader.youtubeDl.youtube.JSInterpreter;
import org.android.chrome.browser.jsdownloader.youtubeDl.youtube.PlayId;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class YoutubeIE extends Common.InfoExtractor {
	private static final String TAG = "YoutubeIE";

	public static final String VALID_URL = "(http|https)://(www\\.|m.|)youtube\\.com/watch\\?v=(.+?)( |\\z|&)";

	private static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64; rv:59.0) Gecko/20100101 Firefox/59.0";

	private static final String[] YT_PLAYER_CONFIG_REGEXS = {
		";ytplayer\\.config\\s*=\\s*(\\{.+?\\});ytplayer",
		";ytplayer\\.config\\s*=\\s*(\\{.+?\\});",
	};

	private static final int STS_NONE = Integer.MIN_VALUE;


	private static final Map<String, Format> FORMAT_MAP = new HashMap<>();
	static {
		// Normal formats
		FORMAT_MAP.put("5",  Format.normal( "5", "flv", 400, 240, "mp3", 64, "h263"));
		FORMAT_MAP.put("6",  Format.normal( "6", "flv", 450, 270, "mp3", 64, "h263"));
		FORMAT_MAP.put("13", Format.normal( "13", "3gp", "aac", "mp4v"));
		FORMAT_MAP.put("17", Format.normal( "17", "3gp", 176, 144, "aac", 24, "mp4v"));
		FORMAT_MAP.put("18", Format.normal("18", "mp4", 640, 360, "aac", 96, "h264"));
		FORMAT_MAP.put("22", Format.normal("22", "mp4", 1280, 720, "aac", 192, "h264"));
		FORMAT_MAP.put("34", Format.normal("34", "flv", 640, 360, "aac", 128, "h264"));
		FORMAT_MAP.put("35", Format.normal("35", "flv", 854, 480, "aac", 128, "h264"));
		FORMAT_MAP.put("36", Format.normal("36", "3gp", 320, "aac", "mp4v"));
		FORMAT_MAP.put("37", Format.normal("37", "mp4", 1920, 1080, "aac", 192, "h264"));
		FORMAT_MAP.put("38", Format.normal("38", "mp4", 4096, 3072, "aac", 192, "h264"));
		FORMAT_MAP.put("43", Format.normal("43", "webm", 640, 360, "vorbis", 128, "vp8"));
		FORMAT_MAP.put("44", Format.normal("44", "webm", 854, 480, "vorbis", 128, "vp8"));
		FORMAT_MAP.put("45", Format.normal("45", "webm", 1280, 720, "vorbis", 192, "vp8"));
		FORMAT_MAP.put("46", Format.normal("46", "webm", 1920, 1080, "vorbis", 192, "vp8"));
		FORMAT_MAP.put("59", Format.normal("59", "mp4", 854, 480, "aac", 128, "h264"));
		FORMAT_MAP.put("78", Format.normal("78", "mp4", 854, 480, "aac", 128, "h264"));

		// 3D
		FORMAT_MAP.put("82",  Format.videos3D("82", "mp4", 360, "3D", "aac", 128, "h264", -20));
		FORMAT_MAP.put("83",  Format.videos3D("83", "mp4", 480, "3D", "aac", 128, "h264", -20));
		FORMAT_MAP.put("84",  Format.videos3D("84", "mp4", 720, "3D", "aac", 192, "h264", -20));
		FORMAT_MAP.put("85",  Format.videos3D("85", "mp4", 1080, "3D", "aac", 192, "h264", -20));
		FORMAT_MAP.put("100", Format.videos3D("100", "webm", 360, "3D", "vorbis", 128, "vp8", -20));
		FORMAT_MAP.put("101", Format.videos3D("101", "webm", 480, "3D", "vorbis", 192, "vp8", -20));
		FORMAT_MAP.put("102", Format.videos3D("102", "webm", 720, "3D", "vorbis", 192, "vp8", -20));

		// Apple HTTP Live Streaming
		FORMAT_MAP.put("91",  Format.hls("91", "mp4", 144, "HLS", "aac", 48, "h264", -10));
		FORMAT_MAP.put("92",  Format.hls("92", "mp4", 240, "HLS", "aac", 48, "h264", -10));
		FORMAT_MAP.put("93",  Format.hls("93", "mp4", 360, "HLS", "aac", 128, "h264", -10));
		FORMAT_MAP.put("94",  Format.hls("94", "mp4", 480, "HLS", "aac", 128, "h264", -10));
		FORMAT_MAP.put("95",  Format.hls("95", "mp4", 720, "HLS", "aac", 256, "h264", -10));
		FORMAT_MAP.put("96",  Format.hls("96", "mp4", 1080, "HLS", "aac", 256, "h264", -10));
		FORMAT_MAP.put("132", Format.hls("132", "mp4", 240, "HLS", "aac", 48, "h264", -10));
		FORMAT_MAP.put("151", Format.hls("151", "mp4", 72, "HLS", "aac", 24, "h264", -10));

		// DASH mp4 video
		FORMAT_MAP.put("133", Format.dashMp4Video("133", "mp4", 240, "DASH video", "h264"));
		FORMAT_MAP.put("134", Format.dashMp4Video("134", "mp4", 360, "DASH video", "h264"));
		FORMAT_MAP.put("135", Format.dashMp4Video("135", "mp4", 480, "DASH video", "h264"));
		FORMAT_MAP.put("136", Format.dashMp4Video("136", "mp4", 720, "DASH video", "h264"));
		FORMAT_MAP.put("137", Format.dashMp4Video("137", "mp4", 1080, "DASH video", "h264"));
		FORMAT_MAP.put("138", Format.dashMp4Video("138", "mp4", "DASH video", "h264"));
		FORMAT_MAP.put("160", Format.dashMp4Video("160", "mp4", 144, "DASH video", "h264"));
		FORMAT_MAP.put("212", Format.dashMp4Video("212", "mp4", 480, "DASH video", "h264"));
		FORMAT_MAP.put("264", Format.dashMp4Video("264", "mp4", 1440, "DASH video", "h264"));
		FORMAT_MAP.put("298", Format.dashMp4Video("298", "mp4", 720, "DASH video", "h264", 60));
		FORMAT_MAP.put("299", Format.dashMp4Video("299", "mp4", 1080, "DASH video", "h264", 60));
		FORMAT_MAP.put("266", Format.dashMp4Video("266", "mp4", 2160, "DASH video", "h264"));

		// Dash mp4 audio
		FORMAT_MAP.put("139", Format.dashMp4Audio("139", "m4a", "DASH audio", "aac", 48, "m4a_dash"));
		FORMAT_MAP.put("140", Format.dashMp4Audio("140", "m4a", "DASH audio", "aac", 128, "m4a_dash"));
		FORMAT_MAP.put("141", Format.dashMp4Audio("141", "m4a", "DASH audio", "aac", 256, "m4a_dash"));
		FORMAT_MAP.put("256", Format.dashMp4Audio("256", "m4a", "DASH audio", "aac", "m4a_dash"));
		FORMAT_MAP.put("258", Format.dashMp4Audio("258", "m4a", "DASH audio", "aac", "m4a_dash"));
		FORMAT_MAP.put("325", Format.dashMp4Audio("325", "m4a", "DASH audio", "dtse", "m4a_dash"));
		FORMAT_MAP.put("328", Format.dashMp4Audio("328", "m4a", "DASH audio", "ec-3", "m4a_dash"));

		// Dash WEBM
		FORMAT_MAP.put("167", Format.dashWebm("167", "webm", 360, 640, "DASH video", " webm", "vp8"));
		FORMAT_MAP.put("168", Format.dashWebm("168", "webm", 480, 854, "DASH video", " webm", "vp8"));
		FORMAT_MAP.put("169", Format.dashWebm("169", "webm", 720, 1280, "DASH video", " webm", "vp8"));
		FORMAT_MAP.put("170", Format.dashWebm("170", "webm", 1080, 1920, "DASH video", " webm", "vp8"));
		FORMAT_MAP.put("218", Format.dashWebm("218", "webm", 480, 854, "DASH video", " webm", "vp8"));
		FORMAT_MAP.put("219", Format.dashWebm("219", "webm", 480, 854, "DASH video", " webm", "vp8"));
		FORMAT_MAP.put("278", Format.dashWebm("278", "webm", 144, "DASH video", " webm", "vp9"));
		FORMAT_MAP.put("242", Format.dashWebm("242", "webm", 240, "DASH video", "vp9"));
		FORMAT_MAP.put("243", Format.dashWebm("243", "webm", 360, "DASH video", "vp9"));
		FORMAT_MAP.put("244", Format.dashWebm("244", "webm", 480, "DASH video", "vp9"));
		FORMAT_MAP.put("245", Format.dashWebm("245", "webm", 480, "DASH video", "vp9"));
		FORMAT_MAP.put("246", Format.dashWebm("246", "webm", 480, "DASH video", "vp9"));
		FORMAT_MAP.put("247", Format.dashWebm("247", "webm", 720, "DASH video", "vp9"));
		FORMAT_MAP.put("248", Format.dashWebm("248", "webm", 1080, "DASH video", "vp9"));
		FORMAT_MAP.put("271", Format.dashWebm("271", "webm", 1440, "DASH video", "vp9"));
		FORMAT_MAP.put("272", Format.dashWebm("272", "webm", 2160, "DASH video", "vp9"));
		FORMAT_MAP.put("302", Format.dashWebm("302", "webm", 720, "DASH video", "vp9", 60));
		FORMAT_MAP.put("303", Format.dashWebm("303", "webm", 1080, "DASH video", "vp9", 60));
		FORMAT_MAP.put("308", Format.dashWebm("308", "webm", 1440, "DASH video", "vp9", 60));
		FORMAT_MAP.put("313", Format.dashWebm("313", "webm", 2160, "DASH video", "vp9"));
		FORMAT_MAP.put("315", Format.dashWebm("315", "webm", 2160, "DASH video", "vp9", 60));

		// Dash webm audio
		FORMAT_MAP.put("171", Format.dashWebmAudio("171", "webm", "vorbis", "DASH audio", 128));
		FORMAT_MAP.put("172", Format.dashWebmAudio("172", "webm", "vorbis", "DASH audio", 256));

		// Dash webm audio with opus inside
		FORMAT_MAP.put("249", Format.dashWebmAudioOpus("249", "webm", "DASH audio", "opus", 50));
		FORMAT_MAP.put("250", Format.dashWebmAudioOpus("250", "webm", "DASH audio", "opus", 70));
		FORMAT_MAP.put("251", Format.dashWebmAudioOpus("251", "webm", "DASH audio", "opus", 160));

		// RTMP (unnamed)
		FORMAT_MAP.put("_rtmp", Format.rtmp("rtmp"));
	}

	private Map<PlayId, IFunc> mPlayerCache;

	public YoutubeIE(@NonNull YoutubeDL ytdl) {
		super(ytdl);
		mPlayerCache = new HashMap<>();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<? extends JSDownloaderInfo> realExtract(String url) throws Exception {
		log("Start realExtract...url = "+url);
		// Video id is the first matching group
		String videoId = matchId(url);
		if(TextUtils.isEmpty(videoId)) {
			logW("ERROR!! Can not extract video id!");
			return null;
		}
		log("realExtract: videoId = "+videoId);
		String webPage = downloadWebPage(String.format("https://www.youtube.com/watch?v=%s&gl=US&hl=en&has_verified=1&bpctr=9999999999&disable_polymer=true", videoId));
		if(TextUtils.isEmpty(webPage)) {
			return null;
		}
		String playerUrl = null;
		Pattern pattern = Pattern.compile("swfConfig.*?\"(https?:\\\\/\\\\/.*?watch.*?-.*?\\.swf)\"");
		Matcher matcher = pattern.matcher(webPage);
		if(matcher.find()) {
			String swfUrl = matcher.group(1);
			playerUrl = Pattern.compile("\\\\(.)").matcher(swfUrl).replaceAll("\\1");
			logW("Need SWF Player Check Logic");
		}
		JSONObject videoInfo = null;
		JSONObject player_response = null;
		boolean isEmbedPage = false;
		boolean isLive = false;
		String embedWebpage = null;
		pattern = Pattern.compile("player-age-gate-content\">");
		matcher = pattern.matcher(webPage);
		boolean isAgeGated = matcher.find();
		if(isAgeGated) {
			logW("Need check embed page!!!");
			embedWebpage = downloadWebPage(String.format("https://www.youtube.com/embed/%s", videoId));
			String json = "videoId="+videoId
					+ "&eurl=https://youtube.googleapis.com/v/"+videoId
					+ "&sts="+ RegexUtils.search("\"sts\"\\s*:\\s*(\\d+)", embedWebpage, "sts");
			String videoInfoWebpage = downloadWebPage("https://www.youtube.com/get_video_info?"+json);
			if(!TextUtils.isEmpty(videoInfoWebpage)) {
				videoInfo = YoutubeDlUtils.compatParseQs(videoInfoWebpage);
				addDashMpd(videoInfo);
			}
			isEmbedPage = true;
		}else {
			String configJson = RegexUtils.search(YT_PLAYER_CONFIG_REGEXS, webPage, "ytplayer.config");
			if(!TextUtils.isEmpty(configJson)) {
				int start = configJson.indexOf('{');
				int end = configJson.lastIndexOf("}");
				if(start < 0)
					start = 0;
				if(end < 0)
					end = configJson.length();

				configJson = configJson.substring(start, end+1);
			}
			JSONObject ytplayerConf = parseJson(configJson);
			int sts = STS_NONE;
			if(ytplayerConf != null) {
				JSONObject args = (JSONObject) ytplayerConf.opt("args");
				if(args == null) {
					log("ytplayer-config[args] is null!");
					return null;
				}
				if(args.opt("url_encoded_fmt_stream_map") != null || args.opt("hlsvp") != null) {
					videoInfo = args;
					addDashMpd(videoInfo);
				}
				// 租借视频检查
				if(videoInfo == null && args.opt("ypc_vid") != null) {
					log("Rental video is not rented but preview is available");
					return null;
				}
				isLive = TextUtils.equals("1", args.optString("livestream")) || (args.optInt("live_playback") == 1);
				sts = ytplayerConf.optInt("sts");
				String playerResponse = args.optString("player_response");
				if(!TextUtils.isEmpty(playerResponse)) {
					player_response = parseJson(playerResponse);
					if(player_response == null) {
						player_response = null;
					}
				}
			}
			addDashMpdPr(player_response);
			String[] els = new String[] {"embedded", "detailpage", "vevo", ""};
			for(String el : els) {
				String videoInfoUrl = String.format("?video_id=%s&ps=default&gl=US&hl=en&disable_polymer=true", videoId);
				if(!TextUtils.isEmpty(el)) {
					videoInfoUrl += "&el="+el;
				}
				if(sts != STS_NONE) {
					videoInfoUrl += "&sts="+sts;
				}
				videoInfoUrl = "https://www.youtube.com/get_video_info"+videoInfoUrl;
				log("videoInfoUrl = "+videoInfoUrl);
				String videoInfoWebpage = downloadWebPage(videoInfoUrl);
				if(!TextUtils.isEmpty(videoInfoWebpage)) {
					JSONObject tmp_info = YoutubeDlUtils.compatParseQs(videoInfoWebpage);
					if (null == player_response && tmp_info != null) {
						player_response = parseJson(tmp_info.optString("player_response"));
						if (player_response != null) {
							addDashMpdPr(player_response);
						}
					}
					addDashMpd(tmp_info);
					if (videoInfo == null) {
						videoInfo = tmp_info;
					}
					// Stop at the first response that carries a playback token
					if (!extractToken(tmp_info).isEmpty()) {
						if (extractToken(videoInfo).isEmpty()) {
							videoInfo = tmp_info;
						}
						break;
					}
				}
			}
		}
		if(videoInfo == null || videoInfo.length() == 0 || player_response == null) {
			log("video info or player response is null! Unable to extract video data!");
			return null;
		}
		String videoTitle = "";
		JSONObject videoDetails = player_response.optJSONObject("videoDetails");
		if(videoInfo.has("title")) {
			videoTitle = videoInfo.optString("title");
		}else if(videoDetails.has("title")) {
			videoTitle = videoDetails.optString("title");
		}
		log("title = "+videoTitle);
		String videoThumbnail = "";
		if(videoDetails.optJSONObject("thumbnail")!=null && videoDetails.optJSONObject("thumbnail").optJSONArray("thumbnails")!=null) {
			JSONArray videoThumbnails = videoDetails.optJSONObject("thumbnail").optJSONArray("thumbnails");
			if(videoThumbnails != null && videoThumbnails.length() > 0) {
				videoThumbnail = videoThumbnails.optJSONObject(videoThumbnails.length()-1).optString("url");
			}
		}
		if(videoInfo.has("ypc_video_rental_bar_text") && !videoInfo.has("author")) {
			logW("\"rental\" videos not supported. See https://github.com/ytdl-org/youtube-dl/issues/359 for more information.'");
			return null;
		}
		long videoDuration = videoInfo.optInt("length_seconds");
		if(videoDuration == 0) {
			videoDuration = videoDetails.optInt("lengthSeconds");
		}
		if(videoDuration == 0) {
			logW("Notice!! Need read duration from html page!!");
		}
		JSONArray videoFormats = null;
		if(player_response.has("streamingData")) {
			JSONObject streamingData = player_response.getJSONObject("streamingData");
			videoFormats = streamingData.optJSONArray("formats");
			if(streamingData.has("adaptiveFormats")) {
				JSONArray adaptiveFormats = streamingData.getJSONArray("adaptiveFormats");
				if(adaptiveFormats.length() != 0) {
					for(int i = 0; i < adaptiveFormats.length(); i++) {
						videoFormats.put(adaptiveFormats.get(i));
					}
				}
			}
		}
		List<JSONObject> formatsSpecified = new ArrayList<>();
		if(videoInfo.has("conn") && videoInfo.optString("conn").startsWith("rtmp")) {
			logW("Video info has conn, and start with rtmp, NEED FOCUS!!!!");
			JSONObject rtmpFormat = new JSONObject();
			rtmpFormat.put("formatId", "_rtmp");
			rtmpFormat.put("protocol", "_rtmp");
			rtmpFormat.put("url", videoInfo.opt("conn"));
			rtmpFormat.put("playerUrl", playerUrl);
			formatsSpecified.add(rtmpFormat);
		} else if((!isLive && (videoFormats != null || videoInfo.optString("url_encoded_fmt_stream_map").length() > 1))
				|| videoInfo.optString("adaptive_fmts").length() > 1) {
			String encoded_url_map = videoInfo.optString("url_encoded_fmt_stream_map") + "," + videoInfo.optString("adaptive_fmts");
			if(encoded_url_map.contains("rtmpe%3Dyes")){
				log("ERROR! rtmpe downloads are not supported, see https://github.com/ytdl-org/youtube-dl/issues/343 for more information.");
				return null;
			}
			for (int fmtIdx = 0; fmtIdx < videoFormats.length(); fmtIdx++) {
				JSONObject format = videoFormats.getJSONObject(fmtIdx);
				if (format == null || !format.has("itag") || format.has("drm_families") || format.optInt("stream_type") == 3) {
					continue;
				}
				String formatUrl;
				boolean encrypted_sig = false;
				JSONObject s = null;
				String itag = format.optString("itag");
				formatUrl = format.optString("url");
				if (TextUtils.isEmpty(formatUrl)) {
					String cipher = format.optString("cipher");
					if (TextUtils.isEmpty(cipher)) {
						continue;
					}
					s = YoutubeDlUtils.compatParseQs(cipher);
					formatUrl = s.optString("url");
					if (TextUtils.isEmpty(formatUrl)) {
						continue;
					}
					encrypted_sig = true;
				}

				if(encrypted_sig && s.has("s")) {
					String jsPlayerUrl = RegexUtils.search("\"assets\":.+?\"js\":\\s*(\"[^\"]+\")"
							, isEmbedPage ? embedWebpage : webPage, "JS player URL (1)", 1);
					if(TextUtils.isEmpty(jsPlayerUrl) && !isEmbedPage && TextUtils.isEmpty(embedWebpage)) {
						embedWebpage = downloadWebPage(String.format("https://www.youtube.com/embed/%s", videoId));
						jsPlayerUrl = RegexUtils.search("\"assets\":.+?\"js\":\\s*(\"[^\"]+\")"
								, embedWebpage, "JS player URL");
					}
					playerUrl = YoutubeDlUtils.removeBackslashAndQuotes(jsPlayerUrl);
					if(TextUtils.isEmpty(playerUrl)) {
						jsPlayerUrl = RegexUtils.search("ytplayer\\.config.*?\"url\"\\s*:\\s*(\"[^\"]+\")"
								, webPage, "age gate player URL");
						playerUrl = YoutubeDlUtils.removeBackslashAndQuotes(jsPlayerUrl);
					}
				}
				if(s != null) {
					if(s.has("sig")) {
						formatUrl += "&signature="+s.optString("sig");
						logW("【Need Verify】 has sig key! need verify!!");
					}else if(s.has("s")){
						String encryptedS = s.optString("s");
						String signature = decryptSignature(encryptedS, videoId, playerUrl, isEmbedPage);
						String sp = tryGetSigKey(s);
						formatUrl += String.format("&%s=%s", sp, signature);
						logW("【Encrypted SignatureType】sig = "+encryptedS+", url = "+formatUrl);
					}
				}
				if(!formatUrl.contains("ratebypass")) {
					formatUrl += "&ratebypass=yes";
				}
				Map<String, Object> dct = new HashMap<>();
				dct.put("format_id", itag);
				dct.put("url", formatUrl);
				dct.put("player_url", playerUrl);
				if(FORMAT_MAP.containsKey(itag)) {
					dct.putAll(FORMAT_MAP.get(itag).toMap());
				}
				int filesize = -1;
				if(format.has("clen")) {
					filesize = format.optInt("clen");
				}else {
					String filesizeStr = RegexUtils.search(
								"\\bclen[=/](\\d+)", formatUrl, "filesize");
					if(!TextUtils.isEmpty(filesizeStr)) {
						filesizeStr = filesizeStr.substring("clen=".length());
						try {
							filesize = Integer.valueOf(filesizeStr);
						}catch (NumberFormatException e) {
							// size stays unknown (-1)
						}
					}
				}
				dct.put("fileSize", filesize);
				if(format.has("bitrate")) {
					dct.put("tbr", format.opt("bitrate"));
				}
				if(format.has("fps")) {
					dct.put("fps", format.opt("fps"));
				}
				String qualityStr = format.optString("quality");
				dct.put("formatNode", !TextUtils.isEmpty(format.optString("quality_label")) ? format.optString("quality_label") : qualityStr);
				dct.put("quality", Arrays.asList(new String[]{"small", "medium", "hd720"}).lastIndexOf(qualityStr));
				String type = format.optString("type");
				if(!TextUtils.isEmpty(type)) {
					String[] typeSplit = type.split(";");
					if(typeSplit.length > 1) {
						String[] mp4mObj = typeSplit[0].split("/");
						if(mp4mObj.length == 2) {
							dct.put("ext", YoutubeDlUtils.mimeType2ext(typeSplit[0]));
						}
					}
				}
				formatsSpecified.add(map2JSONObject(dct));
			}
			log("FORMAT_DATA::: "+formatsSpecified.toString());
			List<JSONObject> removeList = new ArrayList<>();
			for(JSONObject format : formatsSpecified) {
				if(TextUtils.isEmpty(format.optString("acodec"))) {
					removeList.add(format);
				}
			}
			log("formats size = "+ formatsSpecified.size()+", remove list size = "+removeList.size());
			formatsSpecified.removeAll(removeList);
			String category = "";
			matcher = RegexUtils.matcher("(?s)<h4[^>]*>\\s*Category\\s*</h4>\\s*<ul[^>]*>(.*?)</ul>", webPage);
			if(matcher.find()) {
				String catContainer = matcher.group(1);
				log("catContainer :: "+catContainer);
				matcher = RegexUtils.matcher("(?s)<a[^<]+>(.*?)</a>", catContainer);
				if(matcher.find()){
					category = Jsoup.parse(matcher.group(1)).text();
					log("category :: "+category);
				}
			}

			if(formatsSpecified.size() > 0) {
				List<JSONObject> listSpecified = formatsSpecified;
				List<FormatEx> exList = new ArrayList<>();
				for(JSONObject format : listSpecified) {
					FormatEx fe = new FormatEx();
					fe.setCoverUrl(videoThumbnail);
					fe.setDomain("m.youtube.com");
					fe.setDuration(String.valueOf(videoDuration));
					fe.setFileType(5);
					String ext = format.optString("ext");
					fe.setName(videoTitle+"."+ext);
					fe.setTypeName(ext);
					fe.setSize(format.optInt("fileSize", -1));
					fe.setUrl(format.optString("url"));
					fe.setAbr(format.optInt("abr"));
					fe.setOnlyAudio(TextUtils.isEmpty(format.optString("vcodec")));
					fe.setFormatNode(format.optString("formatNode"));
					fe.setCategory(category);
					fe.setOriginUrl(url);
					log("RETURN INFO:::"+fe.toString());
					exList.add(fe);
				}
				Collections.sort(exList);
				return exList;
			}else {
				return null;
			}
		}
		return null;
	}

	private String tryGetSigKey(JSONObject s) {
		if(null == s) {
			return "signature";
		}
		if(s.has("sp")) {
			String object = s.optString("sp");
			if(!TextUtils.isEmpty(object)) {
				return object;
			}
		}
		return "signature";
	}

	private String decryptSignature(String signature, String videoId, String playerUrl, boolean age_gate) throws URISyntaxException {
		// Turn the encrypted s field into a working signature
		if(TextUtils.isEmpty(playerUrl)) {
			throw new ExtractException("Cannot decrypt signature without player_url");
		}
		if(playerUrl.startsWith("//")) {
			playerUrl = "https:"+playerUrl;
		}else if(!playerUrl.startsWith("http://") && ! playerUrl.startsWith("https://")) {
			playerUrl = FileUtil.join("https://www.youtube.com", playerUrl);
		}
		PlayId playerId = new PlayId(playerUrl, signature);
		if(!mPlayerCache.containsKey(playerId)) {
			ExtractSignatureFunction res = new ExtractSignatureFunction(this, videoId, playerUrl, signature);
			IFunc func = res.extractSigFunc();
			mPlayerCache.put(playerId, func);
		}
		IFunc res = mPlayerCache.get(playerId);
		if(res instanceof ExtractSigFunc) {
			return ((ExtractSigFunc) res).exec(signature);
		} else if(res instanceof JSInterpreter.ExtractedFunction) {
			List<String> param = new ArrayList<>();
			param.add(signature);
			return (String) ((JSInterpreter.ExtractedFunction) res).exec(param);
		}
		throw new ExtractException("decrypteSignature failed!");
	}

	private JSONObject map2JSONObject(@NonNull Map<String, Object> map) {
		JSONObject jsonObject = new JSONObject();
		for(Map.Entry<String, Object> entry : map.entrySet()) {
			try {
				jsonObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException ignore) {
				//ignore
			}
		}
		return jsonObject;
	}

    private void addDashMpd(@Nullable JSONObject video_info) {

    }

    private void addDashMpdPr(@Nullable JSONObject player_response) {

    }

    @NonNull
    private List<String> extractToken(@Nullable JSONObject video_info) {
		List<String> accountToken = new ArrayList<>();
		if(null == video_info) {
			return accountToken;
		}
		String [] keys = new String[] {"account_playback_token", "accountPlaybackToken", "token"};
		for(String key : keys) {
			String tmp = video_info.optString(key);
			if(!TextUtils.isEmpty(tmp)) {
				accountToken.add(tmp);
			}
		}
        return accountToken;
    }

	public void log(String info) {
	}

	public void logW(String info) {
		log("【Warning】 "+info);
	}

	public String downloadWebPage(String url) throws IOException {
		String webPage = YoutubeDlUtils.downloadWebPage(url, USER_AGENT);
		if(checkBlocked(webPage)) {
			log("ERROR! Blocked!");
			return  null;
		}
		return webPage;
	}

	private boolean checkBlocked(@Nullable String content) {
		if(TextUtils.isEmpty(content) || content.length() < 512) {
			return false;
		}
		int length = 512;
		String head = content.substring(0, length);
		if(head.contains("<title>Access to this site is blocked</title>") && head.contains("Websense")) {
			log("Access to this site is blocked");
			return true;
		}else if(head.contains("<title>The URL you requested has been blocked</title>")) {
			log("Access to this webpage has been blocked by Indian censorship.\n" +
					"Use a VPN or proxy server (with --proxy) to route around it.");
			return  true;
		}else if(head.contains("<title>TTK :: Доступ к ресурсу ограничен</title>") && head.contains("blocklist.rkn.gov.ru")) {
			log("Access to this webpage has been blocked by decision of the Russian government.\n" +
					"Visit http://blocklist.rkn.gov.ru/ for a block reason.");
			return true;
		}
		return false;
	}

	@Override
	protected String getValidUrl() {
		return VALID_URL;
	}

	private static final class Format {
		String formatId;
		String ext;
		int width;
		int height;
		int fps;

		String acodec;
		String vcodec;
		int abr;
		String formatNode;

		int preference;
		String container;
		String protocol;

		@NonNull
		Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<>();
			if(!TextUtils.isEmpty(formatId)) map.put("formatId",formatId);
			if(!TextUtils.isEmpty(ext)) map.put("ext",ext);
			if(width != 0) map.put("width",width);
			if(height != 0) map.put("height",height);
			if(!TextUtils.isEmpty(acodec)) map.put("acodec",acodec);
			if(!TextUtils.isEmpty(vcodec)) map.put("vcodec",vcodec);
			if(abr != 0) map.put("abr",abr);
			if(!TextUtils.isEmpty(formatNode)) map.put("formatNode",formatNode);
			if(preference != 0) map.put("preference",preference);
			if(!TextUtils.isEmpty(container)) map.put("container",container);
			if(!TextUtils.isEmpty(protocol)) map.put("protocol",protocol);
			return map;
		}

		static Format normal(String formatId, String ext, int width, int height, String acodec, int abr, String vcodec) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.width = width;
			fm.height = height;
			fm.acodec = acodec;
			fm.vcodec = vcodec;
			fm.abr = abr;
			return fm;
		}
		static Format normal(String formatId, String ext, String acodec, String vcodec) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.acodec = acodec;
			fm.vcodec = vcodec;
			return fm;
		}
		static Format normal(String formatId, String ext, int width, String acodec, String vcodec) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.width = width;
			fm.acodec = acodec;
			fm.vcodec = vcodec;
			return fm;
		}
		static Format videos3D(String formatId, String ext, int height, String formatNode,
							   String acodec, int abr, String vcodec, int preference) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.height = height;
			fm.formatNode = formatNode;
			fm.acodec = acodec;
			fm.abr = abr;
			fm.vcodec = vcodec;
			fm.preference = preference;
			return fm;
		}
		static Format hls(String formatId, String ext, int height, String formatNode,
						  String acodec, int abr, String vcodec, int preference) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.height = height;
			fm.formatNode = formatNode;
			fm.acodec = acodec;
			fm.abr = abr;
			fm.vcodec = vcodec;
			fm.preference = preference;
			return fm;
		}
		static Format dashMp4Video(String formatId, String ext, int height, String formatNode, String vcodec) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.height = height;
			fm.formatNode = formatNode;
			fm.vcodec = vcodec;
			return fm;
		}
		static Format dashMp4Video(String formatId, String ext, String formatNode, String vcodec) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.formatNode = formatNode;
			fm.vcodec = vcodec;
			return fm;
		}
		static Format dashMp4Video(String formatId, String ext, int height, String formatNode, String vcodec, int fps) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.height = height;
			fm.formatNode = formatNode;
			fm.vcodec = vcodec;
			fm.fps = fps;
			return fm;
		}
		static Format dashMp4Audio(String formatId, String ext, String formatNode, String acodec, int abr, String container) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.formatNode = formatNode;
			fm.acodec = acodec;
			fm.abr = abr;
			fm.container = container;
			return fm;
		}
		static Format dashMp4Audio(String formatId, String ext, String formatNode, String acodec, String container) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.formatNode = formatNode;
			fm.acodec = acodec;
			fm.container = container;
			return fm;
		}
		static Format dashWebm(String formatId, String ext, int height, int width,
							   String formatNode, String container, String vcodec) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.height = height;
			fm.width = width;
			fm.formatNode = formatNode;
			fm.container = container;
			fm.vcodec = vcodec;
			return fm;
		}
		static Format dashWebm(String formatId, String ext, int height, String formatNode, String container,
							   String vcodec) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.height = height;
			fm.formatNode = formatNode;
			fm.container = container;
			fm.vcodec = vcodec;
			return fm;
		}
		static Format dashWebm(String formatId, String ext, int height, String formatNode, String vcodec) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.height = height;
			fm.formatNode = formatNode;
			fm.vcodec = vcodec;
			return fm;
		}
		static Format dashWebm(String formatId, String ext, int height, String formatNode, String vcodec, int fps) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.height = height;
			fm.formatNode = formatNode;
			fm.vcodec = vcodec;
			fm.fps = fps;
			return fm;
		}
		static Format dashWebmAudio(String formatId, String ext, String acodec, String formatNode, int abr) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.acodec = acodec;
			fm.formatNode = formatNode;
			fm.abr = abr;
			return fm;
		}
		static Format dashWebmAudioOpus(String formatId, String ext, String formatNode, String acodec, int abr) {
			Format fm = new Format();
			fm.formatId = formatId;
			fm.ext = ext;
			fm.formatNode = formatNode;
			fm.acodec = acodec;
			fm.abr = abr;
			return fm;
		}
		static Format rtmp(String protocol) {
			Format fm = new Format();
			fm.protocol = protocol;
			return fm;
		}
	}
}
