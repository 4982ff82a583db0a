package calvovia.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Build;

import calvovia.common.util.DataServerUtils;
import calvovia.common.util.DownloadCallback;
import calvovia.common.util.ImageDownloadCallable;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The requests the data updaters, image downloads and extractors make, served from this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private MockWebServer mServer;
    private String mRegion;

    @Before
    public void setUp() throws IOException {
        mRegion = LanguageUtil.region;
        LanguageUtil.region = "US";
        mServer = new MockWebServer();
        mServer.start();
    }

    @After
    public void tearDown() throws IOException {
        LanguageUtil.region = mRegion;
        mServer.shutdown();
    }

    @Test
    public void dataServerGetCarriesTheParamsAndGivesTheBody() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"sites\":[]}"));
        Map<String, String> params = new HashMap<>();
        params.put("r", "US");
        params.put("pkg", "com.happy.browser");
        String body = DataServerUtils.syncHttpRequestGet(mServer.url("/data").toString(), params);
        assertEquals("{\"sites\":[]}", body);
        assertEquals("/data?pkg=com.happy.browser&r=US", mServer.takeRequest().getPath());

        mServer.enqueue(new MockResponse().setResponseCode(500));
        assertNull(Network.downloadXml(null, new URL(mServer.url("/update").toString())));
    }

    @Test
    public void imageDownloadWritesTheFileAndReportsSuccess() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        mServer.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        Context context = RuntimeEnvironment.getApplication();
        final boolean[] succeeded = {false};
        boolean result = new ImageDownloadCallable(context, "icon.png", mTemp.getRoot().getPath(),
                mServer.url("/icon.png").toString(), new DownloadCallback() {
                    @Override
                    public void onSuccessed() {
                        succeeded[0] = true;
                    }

                    @Override
                    public void onFailed() {
                    }
                }).call();
        assertTrue(result && succeeded[0]);
        assertArrayEquals(png, Files.readAllBytes(new File(mTemp.getRoot(), "icon.png").toPath()));
    }

    @Test
    public void extractorFetchFillsTheAndroidReleaseIntoTheUserAgent() throws Exception {
        mServer.enqueue(new MockResponse().setBody("<html>video</html>"));
        String page = NetworkUtil.getHttpResponse(mServer.url("/watch").toString(),
                "Mozilla/5.0 (Linux; U; Android %s) Mobile");
        assertEquals("<html>video</html>", page);
        RecordedRequest request = mServer.takeRequest();
        assertEquals("Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + ") Mobile",
                request.getHeader("User-Agent"));

        mServer.enqueue(new MockResponse().setResponseCode(404));
        try {
            NetworkUtil.getHttpResponse(mServer.url("/gone").toString(), null);
            fail("a 404 must not pass for a page");
        } catch (IOException expected) {
        }
    }

    @Test
    public void nothingIsSentFromTheEuRegion() throws Exception {
        LanguageUtil.region = "DE";
        assertNull(RetrofitHelper.downloadStringSyncByGet(mServer.url("/update").toString()));
        assertEquals(0, mServer.getRequestCount());
    }
}
