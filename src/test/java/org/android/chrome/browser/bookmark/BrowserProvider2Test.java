package org.android.chrome.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import calvovia.common2.provider.BrowserContract;

import org.android.chrome.browser.bookmark.provider.BrowserProvider2;
import org.android.chrome.browser.bookmark.provider.BrowserProviderUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The URI flags the sync code relies on: user writes mark rows dirty, sync writes don't,
 * is_invalidate_dirty clears the mark, user deletes of bookmarks stay as deleted rows that only
 * show_deleted reads, and history deletions are kept in history_delete.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserProvider2Test {
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(BrowserProvider2.class, BrowserContract.AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static Uri flag(Uri uri, String name) {
        return uri.buildUpon().appendQueryParameter(name, "true").build();
    }

    private int dirty(Uri row) {
        try (Cursor c = mResolver.query(row, new String[]{"dirty"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    private Uri bookmark(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", "http://example.com/" + title);
        return mResolver.insert(BrowserContract.Bookmarks.CONTENT_URI, values);
    }

    @Test
    public void dirtyFollowsWhoWrites() {
        Uri row = bookmark("a");
        assertEquals(1, dirty(row));

        ContentValues values = new ContentValues();
        values.put("title", "b");
        mResolver.update(flag(row, BrowserContract.IS_INVALIDATE_DIRTY), values, null, null);
        assertEquals(0, dirty(row));
        mResolver.update(flag(row, BrowserContract.CALLER_IS_SYNCADAPTER), values, null, null);
        assertEquals(0, dirty(row));
        mResolver.update(row, values, null, null);
        assertEquals(1, dirty(row));
    }

    @Test
    public void userDeletesStayAsDeletedRowsAndTheRootStays() {
        Uri row = bookmark("a");
        assertEquals(1, mResolver.delete(row, null, null));

        Uri bookmarks = BrowserContract.Bookmarks.CONTENT_URI;
        String[] projection = {"_id", "deleted", "dirty"};
        try (Cursor c = mResolver.query(bookmarks, projection, "_id = ?",
                new String[]{row.getLastPathSegment()}, null)) {
            assertEquals(0, c.getCount());
        }
        Uri showDeleted = flag(bookmarks, BrowserContract.Bookmarks.QUERY_PARAMETER_SHOW_DELETED);
        try (Cursor c = mResolver.query(showDeleted, projection, "_id = ?",
                new String[]{row.getLastPathSegment()}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(1));
            assertEquals(1, c.getInt(2));
        }

        mResolver.delete(flag(bookmarks, BrowserContract.CALLER_IS_SYNCADAPTER), null, null);
        try (Cursor c = mResolver.query(showDeleted, projection, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getLong(0));
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void historyDeletionsAreKeptForSync() {
        ContentValues values = new ContentValues();
        values.put("url", "http://example.com/");
        long id = ContentUris.parseId(mResolver.insert(BrowserContract.History.CONTENT_URI, values));
        mResolver.insert(BrowserContract.History.CONTENT_URI, values);

        mResolver.delete(ContentUris.withAppendedId(BrowserContract.History.CONTENT_URI, id), null,
                null);
        BrowserProviderUtil.clearHistory(mResolver);
        mResolver.insert(BrowserContract.History.CONTENT_URI, values);
        mResolver.delete(flag(BrowserContract.History.CONTENT_URI,
                BrowserContract.CALLER_IS_SYNCADAPTER), null, null);

        try (Cursor c = mResolver.query(BrowserContract.HistoryDelete.CONTENT_URI,
                new String[]{"delete_id"}, null, null, "_id ASC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(id, c.getLong(0));
            c.moveToNext();
            assertEquals(0, c.getLong(0));
        }
        try (Cursor c = mResolver.query(BrowserContract.History.CONTENT_URI, null, null, null,
                null)) {
            assertFalse(c.moveToFirst());
        }
    }
}
