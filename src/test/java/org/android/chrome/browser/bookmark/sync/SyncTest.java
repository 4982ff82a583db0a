package org.android.chrome.browser.bookmark.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import calvovia.common2.provider.BrowserContract;

import com.happy.browser.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.bookmark.provider.BrowserProvider2;
import org.android.chrome.browser.bookmark.sync.history.HistoryEntity;
import org.android.chrome.browser.bookmark.sync.history.HistorySyncManager;
import org.android.chrome.browser.signin.SignInTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sync managers against a sync server on this machine: signing in pulls and pushes, dirty and
 * deleted rows go out, and the provider's flags are cleared once the server took them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, RecordedRequest> mRequests = new ConcurrentHashMap<>();
    private ContentResolver mResolver;
    private volatile boolean mServerFails;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(BrowserProvider2.class, BrowserContract.AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                mRequests.put(path, request);
                if (mServerFails) {
                    return new MockResponse().setResponseCode(500);
                }
                if (path.endsWith("/pull")) {
                    return new MockResponse().setBody(path.startsWith("/bookmark")
                            ? "{\"bookmarks\":[]}" : "{\"histories\":[]}");
                }
                return new MockResponse();
            }
        });
        mServer.start();
        BrowserSettings.getInstance().getPreferences().edit()
                .putString(AbstractSyncModel.PREF_SYNC_SERVER_URL, mServer.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    private int count(Uri uri, String selection) {
        try (Cursor c = mResolver.query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    private void signIn() {
        SignInTest.signIn(R.id.google_sign_in_button, Activity.RESULT_OK, SignInTest.googleAccount());
        shadowOf(SyncThreadHelper.getLooper()).idle();
    }

    private Uri insert(Uri table, String url) {
        ContentValues values = new ContentValues();
        values.put("title", "Example");
        values.put("url", url);
        return mResolver.insert(table, values);
    }

    @Test
    public void signInPullsThenPushesDirtyBookmarksAndHistoryAndClearsDirty() {
        insert(BrowserContract.Bookmarks.CONTENT_URI, "http://example.com/bookmark");
        insert(BrowserContract.History.CONTENT_URI, "http://example.com/history");

        signIn();

        RecordedRequest pull = mRequests.get("/bookmark/pull");
        assertEquals("GET", pull.getMethod());
        assertEquals("g-token", pull.getRequestUrl().queryParameter("token"));
        assertTrue(mRequests.get("/bookmark/push").getBody().readUtf8().contains("http://example.com/bookmark"));
        assertTrue(mRequests.get("/history/push").getBody().readUtf8().contains("http://example.com/history"));
        assertEquals(0, count(BrowserContract.Bookmarks.CONTENT_URI, "dirty = 1"));
        assertEquals(0, count(BrowserContract.History.CONTENT_URI, "dirty = 1"));
    }

    @Test
    public void historyPushSendsDeletedIdsAndEmptiesTheDeleteTable() {
        signIn();
        Uri row = insert(BrowserContract.History.CONTENT_URI, "http://example.com/page");
        mResolver.delete(row, null, null);

        HistorySyncManager.getInstance().push();
        shadowOf(SyncThreadHelper.getLooper()).idle();

        assertEquals("[" + row.getLastPathSegment() + "]",
                mRequests.get("/history/delete").getBody().readUtf8());
        assertEquals(0, count(BrowserContract.HistoryDelete.CONTENT_URI, null));
    }

    @Test
    public void pullMoreAsksForThePageAfterTheLastEntryAndReportsFinishOrFail() {
        signIn();
        final List<String> calls = new ArrayList<>();
        ISyncModel.PullMoreCallback callback = new ISyncModel.PullMoreCallback() {
            public void onStart() {
                calls.add("start");
            }

            public void onFinish() {
                calls.add("finish");
            }

            public void onFail() {
                calls.add("fail");
            }
        };
        HistoryEntity last = new HistoryEntity();
        last.setLastVisitedTime(500L);

        HistorySyncManager.getInstance().pullMore(last, callback);
        shadowOf(SyncThreadHelper.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("500", mRequests.get("/history/pull").getRequestUrl().queryParameter("lastVisitedTime"));

        mServerFails = true;
        HistorySyncManager.getInstance().pullMore(last, callback);
        shadowOf(SyncThreadHelper.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "finish", "start", "fail"), calls);
    }
}
