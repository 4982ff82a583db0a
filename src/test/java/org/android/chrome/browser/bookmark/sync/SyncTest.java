package org.android.chrome.browser.bookmark.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import calvovia.common2.provider.BrowserContract;

import com.happy.browser.R;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.bookmark.provider.BrowserProvider2;
import org.android.chrome.browser.bookmark.sync.bookmark.BookmarkSyncManager;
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
 * The sync managers against a sync server on this machine: dirty rows and deleted rows go out,
 * and the provider's flags are cleared once the server took them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final MockWebServer mServer = new MockWebServer();
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(BrowserProvider2.class, BrowserContract.AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mServer.start();
        BrowserSettings.getInstance().getPreferences().edit()
                .putString(AbstractSyncModel.PREF_SYNC_SERVER_URL, mServer.url("/").toString()).commit();
        SignInTest.signIn(R.id.google_sign_in_button, Activity.RESULT_OK, SignInTest.googleAccount());
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    private RecordedRequest next() throws InterruptedException {
        RecordedRequest request = mServer.takeRequest(5, TimeUnit.SECONDS);
        assertTrue("no request", request != null);
        return request;
    }

    private int count(Uri uri, String selection) {
        try (Cursor c = mResolver.query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    private void idleSyncThread() {
        shadowOf(SyncThreadHelper.getLooper()).idle();
    }

    @Test
    public void bookmarkSyncPullsThenPushesDirtyRowsAndClearsDirty() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"bookmarks\":[]}"));
        mServer.enqueue(new MockResponse());
        ContentValues values = new ContentValues();
        values.put("title", "Example");
        values.put("url", "http://example.com/");
        mResolver.insert(BrowserContract.Bookmarks.CONTENT_URI, values);

        BookmarkSyncManager.getInstance().sync();
        idleSyncThread();

        RecordedRequest pull = next();
        assertEquals("GET", pull.getMethod());
        assertEquals("/bookmark/pull", pull.getRequestUrl().encodedPath());
        assertEquals("g-token", pull.getRequestUrl().queryParameter("token"));
        RecordedRequest push = next();
        assertEquals("/bookmark/push", push.getRequestUrl().encodedPath());
        assertTrue(push.getBody().readUtf8().contains("http://example.com/"));
        assertEquals(0, count(BrowserContract.Bookmarks.CONTENT_URI, "dirty = 1"));
    }

    @Test
    public void historyPushSendsDirtyRowsThenDeletedIdsAndEmptiesTheDeleteTable() throws Exception {
        ContentValues values = new ContentValues();
        values.put("title", "Page");
        values.put("url", "http://example.com/page");
        values.put("date", 1000L);
        Uri row = mResolver.insert(BrowserContract.History.CONTENT_URI, values);
        mServer.enqueue(new MockResponse());
        HistorySyncManager.getInstance().push();
        idleSyncThread();
        RecordedRequest push = next();
        assertEquals("/history/push", push.getRequestUrl().encodedPath());
        assertTrue(push.getBody().readUtf8().contains("http://example.com/page"));
        assertEquals(0, count(BrowserContract.History.CONTENT_URI, "dirty = 1"));

        mResolver.delete(row, null, null);
        mServer.enqueue(new MockResponse());
        HistorySyncManager.getInstance().push();
        idleSyncThread();
        RecordedRequest delete = next();
        assertEquals("/history/delete", delete.getRequestUrl().encodedPath());
        assertEquals("[" + row.getLastPathSegment() + "]", delete.getBody().readUtf8());
        assertEquals(0, count(BrowserContract.HistoryDelete.CONTENT_URI, null));
    }
}
