package org.android.chrome.browser.jsdownloader.youtubeDl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calvovia.common.network.RetrofitHelper;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.android.chrome.browser.jsdownloader.FileType;
import org.android.chrome.browser.jsdownloader.JSDownloaderInfo;
import org.android.chrome.browser.jsdownloader.youtubeDl.extractor.YoutubeIE;
import org.android.chrome.browser.jsdownloader.youtubeDl.youtube.ExtractSigFunc;
import org.android.chrome.browser.jsdownloader.youtubeDl.youtube.ExtractSignatureFunction;
import org.android.chrome.browser.jsdownloader.youtubeDl.youtube.IFunc;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Download this video": each site's extractor turns a page served from this machine into formats. */
@RunWith(RobolectricTestRunner.class)
public class ExtractorsTest {
    /** A player whose signature function reverses, drops the first two chars and swaps 0 with 3. */
    private static final String PLAYER = "var window={};"
            + "var Xy={aB:function(a){a.reverse()},cD:function(a,b){a.splice(0,b)},"
            + "eF:function(a,b){var c=a[0];a[0]=a[b%a.length];a[b%a.length]=c}};"
            + "Qz=function(a){a=a.split(\"\");Xy.aB(a,0);Xy.cD(a,2);Xy.eF(a,3);return a.join(\"\")};"
            + "c&&(c=Qz(decodeURIComponent(c)));";
    private MockWebServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new MockWebServer();
        mServer.start();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    @Test
    public void xvideosPageGivesLowAndHighFormats() throws Exception {
        mServer.enqueue(new MockResponse().setBody("<script>html5player.setVideoTitle('Clip');"
                + "html5player.setThumbUrl('http://img.test/t.jpg');"
                + "html5player.setVideoUrlLow('http://cdn.test/low.mp4');"
                + "html5player.setVideoUrlHigh('http://cdn.test/high.mp4');</script>"));

        List<? extends JSDownloaderInfo> formats = new YoutubeDL()
                .extractInfo(mServer.url("/video-x1/clip").toString(), FileType.XVIDEOS);

        assertNotNull("xvideos has an extractor", formats);
        assertEquals(2, formats.size());
        assertEquals("http://cdn.test/low.mp4", formats.get(0).getUrl());
        assertEquals("360P", ((FormatEx) formats.get(0)).getNode());
        assertEquals("720P", ((FormatEx) formats.get(1)).getNode());
        assertEquals("Clip.mp4", formats.get(1).getName());
        assertEquals("http://img.test/t.jpg", formats.get(1).getCoverUrl());
    }

    @Test
    public void pornhubPageSkipsHlsAndKeepsMp4Qualities() throws Exception {
        mServer.enqueue(new MockResponse().setBody("var flashvars = {\"video_title\":\"Clip\","
                + "\"mediaDefinitions\":[{\"format\":\"hls\",\"quality\":\"720\",\"videoUrl\":\"http://cdn.test/m.m3u8\"},"
                + "{\"format\":\"mp4\",\"quality\":\"480\",\"videoUrl\":\"http://cdn.test/480.mp4\"}]};"));

        List<? extends JSDownloaderInfo> formats = new YoutubeDL()
                .extractInfo(mServer.url("/view_video.php?viewkey=abc").toString(), FileType.PORNHUB);

        assertEquals(1, formats.size());
        assertEquals("http://cdn.test/480.mp4", formats.get(0).getUrl());
        assertEquals("480", ((FormatEx) formats.get(0)).getNode());
        assertEquals("Clip.mp4", formats.get(0).getName());
    }

    @Test
    public void eachSiteCodePicksItsOwnExtractor() throws Exception {
        // One page in both the xvideos and the Pornhub layout: the code alone decides which is read.
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("<script>html5player.setVideoTitle('X');"
                        + "html5player.setVideoUrlLow('http://cdn.test/low.mp4');"
                        + "html5player.setVideoUrlHigh('http://cdn.test/high.mp4');</script>"
                        + "var flashvars = {\"video_title\":\"P\",\"mediaDefinitions\":"
                        + "[{\"format\":\"mp4\",\"quality\":\"480\",\"videoUrl\":\"http://cdn.test/480.mp4\"}]};");
            }
        });
        String url = mServer.url("/view_video.php?viewkey=abc").toString();
        YoutubeDL ytdl = new YoutubeDL();

        assertEquals("X.mp4", ytdl.extractInfo(url, FileType.XNXX).get(0).getName());
        assertEquals("P.mp4", ytdl.extractInfo(url, FileType.PORNHUB).get(0).getName());
        // YouTube and Dailymotion read only their own addresses; other codes have no extractor.
        for (int code : new int[]{FileType.YOUTUBE, FileType.DAILYMOTION, FileType.M3U8, FileType.XHAMSTER,
                FileType.TWITTER}) {
            assertNull("code " + code, ytdl.extractInfo(url, code));
        }
        assertEquals(2, mServer.getRequestCount());
    }

    @Test
    public void signatureFunctionOfServedPlayerIsRunAndCached() throws Exception {
        mServer.enqueue(new MockResponse().setBody(PLAYER));
        String player = mServer.url("/s/player/abcd1234/player_ias.vflset/en_US/base.js").toString();
        YoutubeIE ie = new YoutubeIE(new YoutubeDL());

        IFunc func = new ExtractSignatureFunction(ie, "vid", player, "ABCDEFGH").extractSigFunc();
        // "ABCDEFGH" reversed "HGFEDCBA", minus two "FEDCBA", 0<->3 "CEDFBA".
        assertEquals("CEDFBA", ((ExtractSigFunc) func).exec("ABCDEFGH"));

        // Same player and signature shape: the spec comes from the cache, the player is not fetched again.
        IFunc again = new ExtractSignatureFunction(ie, "vid", player, "12345678").extractSigFunc();
        assertEquals("354621", ((ExtractSigFunc) again).exec("12345678"));
        assertEquals(1, mServer.getRequestCount());
    }

    @Test
    public void youtubeWatchPageGivesItsFormatsWithTheDecryptedSignature() throws Exception {
        final String page = new String(Files.readAllBytes(Paths.get(
                getClass().getResource("/jsdownloader/youtube_watch.html").toURI())), StandardCharsets.UTF_8);
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/watch")) {
                    return new MockResponse().setBody(page);
                }
                // the player script; get_video_info answers nothing more
                return new MockResponse().setBody(request.getPath().startsWith("/s/player/") ? PLAYER : "");
            }
        });
        // The site stands on this machine: every page the extractor asks for is served from here.
        YoutubeIE ie = new YoutubeIE(new YoutubeDL()) {
            @Override
            public String downloadWebPage(String url) throws IOException {
                return super.downloadWebPage(url.replace("https://www.youtube.com/", mServer.url("/").toString()));
            }
        };

        List<? extends JSDownloaderInfo> formats = ie.extract("https://www.youtube.com/watch?v=abcdefghijk");

        // 18 and 22 with sound, 140 sound only; 137 (no audio codec) is left out.
        assertEquals(3, formats.size());
        Map<String, FormatEx> byNode = new HashMap<>();
        for (JSDownloaderInfo info : formats) {
            byNode.put(((FormatEx) info).getNode(), (FormatEx) info);
        }
        FormatEx sd = byNode.get("360p");
        assertEquals("https://media.test/18.mp4?ratebypass=yes", sd.getUrl());
        assertEquals("Clip.mp4", sd.getName());
        assertEquals(1000, sd.getSize());
        assertEquals("https://i.ytimg.test/large.jpg", sd.getCoverUrl());
        assertEquals("Music & Songs", sd.getCategory());
        assertEquals(FileType.YOUTUBE, sd.getFileType());
        assertEquals("https://media.test/22.mp4?ratebypass=yes&sig=CEDFBA", byNode.get("720p").getUrl());
        assertTrue("audio is labelled by its bit rate", byNode.get("128K").isOnlyAudio());
        assertEquals("Clip.m4a", byNode.get("128K").getName());
    }

    @Test
    public void dailymotionPageAndItsMetadataGiveTheMiddleMp4() throws Exception {
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/video/x7abc")) {
                    return new MockResponse().setBody("<script>var config = {\"context\":{\"metadata_template_url1\":\""
                            + mServer.url("/meta/:videoId") + "\"}};</script>");
                }
                return new MockResponse().setBody("{\"title\":\"Clip\",\"qualities\":{"
                        + "\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"http://cdn.test/m.m3u8\"}],"
                        + "\"380\":[{\"type\":\"video/mp4\",\"url\":\"http://cdn.test/H264-512x384/v.mp4\"}],"
                        + "\"720\":[{\"type\":\"video/mp4\",\"url\":\"http://cdn.test/H264-1280x720/v.mp4\"}],"
                        + "\"1080\":[{\"type\":\"video/mp4\",\"url\":\"http://cdn.test/H264-1920x1080/v.mp4\"}]}}");
            }
        });
        // The extractor asks for the site's own page address: the shared client sends it to this machine.
        Field client = RetrofitHelper.class.getDeclaredField("sOkHttpClient");
        client.setAccessible(true);
        client.set(null, new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                HttpUrl url = chain.request().url();
                return chain.proceed(chain.request().newBuilder().url(url.host().endsWith("dailymotion.com")
                        ? url.newBuilder().scheme("http").host(mServer.getHostName()).port(mServer.getPort()).build()
                        : url).build());
            }
        }).build());
        Method init = RetrofitHelper.class.getDeclaredMethod("init");
        init.setAccessible(true);
        init.invoke(null);

        List<? extends JSDownloaderInfo> formats = new YoutubeDL()
                .extractInfo("https://www.dailymotion.com/video/x7abc", FileType.DAILYMOTION);

        // mp4 only, sorted by height, the middle one kept.
        assertEquals(1, formats.size());
        assertEquals("http://cdn.test/H264-1280x720/v.mp4", formats.get(0).getUrl());
        assertEquals("Clip.mp4", formats.get(0).getName());
        assertEquals("/video/x7abc", mServer.takeRequest().getPath());
        assertEquals("/meta/x7abc", mServer.takeRequest().getPath());
    }
}
