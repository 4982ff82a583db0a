package org.android.chrome.browser.jsdownloader.youtubeDl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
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
    public void signatureFunctionOfServedPlayerIsRunAndCached() throws Exception {
        // A player whose signature function reverses, drops the first two chars and swaps 0 with 3.
        mServer.enqueue(new MockResponse().setBody("var window={};"
                + "var Xy={aB:function(a){a.reverse()},cD:function(a,b){a.splice(0,b)},"
                + "eF:function(a,b){var c=a[0];a[0]=a[b%a.length];a[b%a.length]=c}};"
                + "Qz=function(a){a=a.split(\"\");Xy.aB(a,0);Xy.cD(a,2);Xy.eF(a,3);return a.join(\"\")};"
                + "c&&(c=Qz(decodeURIComponent(c)));"));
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
}
