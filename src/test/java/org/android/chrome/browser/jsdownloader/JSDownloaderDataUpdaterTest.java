package org.android.chrome.browser.jsdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import calvovia.common2.provider.HomePageSettingBean;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.transaction.Interface.IHomePageDataChanged;
import calvovia.common2.transaction.runtime.ObserverManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class JSDownloaderDataUpdaterTest {
    private static final String SCRIPT = "window.downloader && enableDownloader();";
    private MockWebServer mServer;
    private volatile String mBody;

    @Before
    public void setUp() throws Exception {
        mServer = new MockWebServer();
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(mBody);
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    /** The home-page settings as the server sends them, naming a script and its MD5 prefix. */
    private String settings(int version, String md5Prefix) throws Exception {
        JSONObject video = new JSONObject()
                .put("status", 1)
                .put("version", version)
                .put("downloadUrl", mServer.url("/downloader." + md5Prefix + ".js").toString())
                .put("whiteList", new JSONArray().put("video.example"));
        return new JSONObject().put("expireTime", 6).put("videoDownload", video.toString()).toString();
    }

    private void waitFor(int requests, int version) throws Exception {
        for (int i = 0; i < 500 && (mServer.getRequestCount() < requests
                || KVPrefs.getJSDownloaderVersion() < version); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
    }

    @Test
    public void newScriptNamedByHomePageSettingsIsFetchedAndCheckedByMd5() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSDownloaderDataUpdater updater = JSDownloaderDataUpdater.getInstance();
        // the application's start registers it; each test's application adds it once more, so
        // keep a single registration for this run
        assertTrue(ObserverManager.getObserverList(IHomePageDataChanged.class).contains(updater));
        ObserverManager.unregister(IHomePageDataChanged.class, updater);
        ObserverManager.register(IHomePageDataChanged.class, updater);
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(SCRIPT.getBytes("UTF-8"))));
        Field file = JSDownloaderDataUpdater.class.getDeclaredField("mJSDownloaderFile");
        file.setAccessible(true);
        File stored = (File) file.get(updater);

        // a file whose content does not match the MD5 in its name is dropped
        mBody = SCRIPT + " ";
        HomePageSettingBean.parseJsonStr(settings(2, md5.substring(0, 20)));
        waitFor(1, 0);
        assertFalse(stored.exists());
        assertEquals(0, KVPrefs.getJSDownloaderVersion());

        // the matching one is kept, with its version and white list, and is what read() gives
        mBody = SCRIPT;
        HomePageSettingBean.parseJsonStr(settings(3, md5.substring(0, 20)));
        waitFor(2, 3);
        assertTrue(stored.exists());
        assertEquals(3, KVPrefs.getJSDownloaderVersion());
        assertTrue(KVPrefs.getJSDownloaderWhiteList().contains("video.example"));
        assertEquals(SCRIPT, updater.read(context).trim());
    }
}
