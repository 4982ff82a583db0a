package org.android.chrome.browser.bookmark.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.bookmark.BookmarkAndHistoryActivity;
import org.android.chrome.browser.bookmark.provider.BrowserProvider2;
import org.android.chrome.browser.bookmark.sync.bookmark.BookmarkSyncManager;
import org.android.chrome.browser.bookmark.sync.history.HistoryEntity;
import org.android.chrome.browser.bookmark.sync.history.HistorySyncManager;
import org.android.chrome.browser.signin.SignInTest;
import org.json.JSONArray;
import org.json.JSONObject;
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
    private final Map<String, Integer> mCounts = new ConcurrentHashMap<>();
    private ContentResolver mResolver;
    private volatile boolean mServerFails;
    private volatile Runnable mDuringPush;
    private volatile String mBookmarkPull = "{\"bookmarks\":[]}";
    private volatile String mHistoryPull = "{\"histories\":[]}";

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(BrowserProvider2.class, BrowserContract.AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                mRequests.put(path, request);
                mCounts.merge(path, 1, Integer::sum);
                if (mServerFails) {
                    return new MockResponse().setResponseCode(500);
                }
                Runnable duringPush = mDuringPush;
                if (duringPush != null && path.endsWith("/push")) {
                    mDuringPush = null;
                    duringPush.run();
                }
                if (path.endsWith("/pull")) {
                    return new MockResponse().setBody(path.startsWith("/bookmark")
                            ? mBookmarkPull : mHistoryPull);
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

    private int pushes(String path) {
        return mCounts.getOrDefault(path, 0);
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

    /** Signing in adds what the account has and this device lacks, and keeps this device's own rows. */
    @Test
    public void signInAddsPulledBookmarksAndHistoryAndKeepsLocalRows() {
        Uri here = insert(BrowserContract.History.CONTENT_URI, "http://example.com/here");
        mBookmarkPull = "{\"bookmarks\":[{\"bmId\":500,\"name\":\"Pulled\","
                + "\"href\":\"http://example.com/pulled\",\"parent\":1}]}";
        mHistoryPull = "{\"histories\":[{\"hId\":500,\"name\":\"Pulled\",\"href\":\"http://example.com/pulled\","
                + "\"lastVisitedTime\":1000,\"visits\":2},{\"hId\":" + here.getLastPathSegment()
                + ",\"name\":\"Other\",\"href\":\"http://example.com/other\"}]}";

        signIn();

        assertEquals(1, count(BrowserContract.Bookmarks.CONTENT_URI, "url = 'http://example.com/pulled'"));
        assertEquals(1, count(BrowserContract.History.CONTENT_URI, "url = 'http://example.com/pulled' AND visits = 2"));
        assertEquals(1, count(here, "url = 'http://example.com/here'"));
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

    /** A bookmark push goes out after every 5th user change, a history push after every 10th. */
    @Test
    public void userChangesArePushedEveryFifthBookmarkAndTenthHistoryChange() {
        // The managers outlive a Robolectric test: schedule them again for this one.
        BookmarkSyncManager.getInstance().stopSchedule();
        HistorySyncManager.getInstance().stopSchedule();
        signIn();
        int bookmarkPushes = pushes("/bookmark/push");
        int historyPushes = pushes("/history/push");
        List<Integer> pushedAt = new ArrayList<>();
        for (int change = 1; change <= 10; change++) {
            insert(BrowserContract.Bookmarks.CONTENT_URI, "http://example.com/b" + change);
            insert(BrowserContract.History.CONTENT_URI, "http://example.com/h" + change);
            shadowOf(SyncThreadHelper.getLooper()).idle();
            if (pushes("/bookmark/push") > bookmarkPushes) {
                pushedAt.add(change);
                bookmarkPushes = pushes("/bookmark/push");
            }
        }
        assertEquals(2, pushedAt.size());
        assertEquals(5, pushedAt.get(1) - pushedAt.get(0));
        assertEquals(historyPushes + 1, pushes("/history/push"));
    }

    /** A push carries the dirty rows, deleted bookmarks among them, and leaves out rows sync wrote. */
    @Test
    public void pushSendsOnlyDirtyRowsWithDeletedBookmarks() throws Exception {
        signIn();
        insert(BrowserContract.Bookmarks.CONTENT_URI, "http://example.com/new");
        mResolver.delete(insert(BrowserContract.Bookmarks.CONTENT_URI, "http://example.com/gone"),
                null, null);
        insert(BrowserContract.Bookmarks.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build(), "http://example.com/synced");
        insert(BrowserContract.History.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build(), "http://example.com/seen");

        BookmarkSyncManager.getInstance().push();
        HistorySyncManager.getInstance().push();
        shadowOf(SyncThreadHelper.getLooper()).idle();

        JSONArray bookmarks = new JSONObject(mRequests.get("/bookmark/push").getBody().readUtf8())
                .getJSONArray("bookmarks");
        Map<String, Integer> deletedByUrl = new HashMap<>();
        for (int i = 0; i < bookmarks.length(); i++) {
            deletedByUrl.put(bookmarks.getJSONObject(i).getString("href"),
                    bookmarks.getJSONObject(i).getInt("deleted"));
        }
        assertEquals(Integer.valueOf(0), deletedByUrl.get("http://example.com/new"));
        assertEquals(Integer.valueOf(1), deletedByUrl.get("http://example.com/gone"));
        assertFalse(deletedByUrl.containsKey("http://example.com/synced"));
        assertNull(mRequests.get("/history/push"));
    }

    /** A bookmark renamed while its push is on the way keeps the new name and stays to be pushed. */
    @Test
    public void bookmarkRenamedDuringItsPushKeepsTheNewNameAndStaysDirty() {
        signIn();
        final Uri row = insert(BrowserContract.Bookmarks.CONTENT_URI, "http://example.com/renamed");
        mDuringPush = () -> {
            ContentValues values = new ContentValues();
            values.put("title", "Renamed");
            mResolver.update(row, values, null, null);
        };

        BookmarkSyncManager.getInstance().push();
        shadowOf(SyncThreadHelper.getLooper()).idle();

        try (Cursor c = mResolver.query(row, new String[]{"title", "dirty"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Renamed", c.getString(0));
            assertEquals(1, c.getInt(1));
        }
    }

    /** Signed in, the history screen's list asks the server for what is older than its last entry. */
    @Test
    public void historyListPullsMoreAfterItsOldestEntry() throws Exception {
        signIn();
        ContentValues values = new ContentValues();
        values.put("url", "http://example.com/old");
        values.put("title", "Old");
        values.put("date", 1000L);
        values.put("visits", 1);
        mResolver.insert(BrowserContract.History.CONTENT_URI, values);

        Activity screen = Robolectric.buildActivity(BookmarkAndHistoryActivity.class).setup().get();
        screen.findViewById(R.id.history_tab).performClick();
        for (int i = 0; i < 1000 && pulledAfter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(SyncThreadHelper.getLooper()).idle();
        }
        assertEquals("1000", pulledAfter());
    }

    private String pulledAfter() {
        RecordedRequest pull = mRequests.get("/history/pull");
        return pull == null ? null : pull.getRequestUrl().queryParameter("lastVisitedTime");
    }
}
