package calvovia.common2.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import calvovia.homepage.provider.QuicklinksContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/**
 * The transaction wrapping of SQLiteContentProvider as QuicklinksContentProvider uses it: writes
 * are committed, the caller kind comes from the URI, and posted URIs are notified after the
 * transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteContentProviderTest {
    private static final Uri TABLE = Uri.parse("content://com.happy.browser.homepage.provider.quicklinks/homepage_quick");

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(QuicklinksContentProvider.class,
                "com.happy.browser.homepage.provider.quicklinks");
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private long[] read(Uri row) {
        try (Cursor c = mResolver.query(row, new String[]{"modified", "version"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return new long[]{c.getLong(0), c.getLong(1)};
        }
    }

    @Test
    public void userWritesAreCommittedMarkedAndNotifiedWithSync() {
        ContentValues values = new ContentValues();
        values.put("name", "News");
        Uri row = mResolver.insert(TABLE, values);

        assertEquals(1, read(row)[0]);
        List<ShadowContentResolver.NotifiedUri> notified = shadowOf(mResolver).getNotifiedUris();
        assertEquals(1, notified.size());
        assertEquals(TABLE, notified.get(0).uri);
        assertTrue(notified.get(0).syncToNetwork);

        ContentValues rename = new ContentValues();
        rename.put("name", "Sport");
        assertEquals(1, mResolver.update(row, rename, null, null));
        assertEquals(2, read(row)[1]);
    }

    @Test
    public void syncAdapterWritesKeepVersionAndAskNoSync() {
        ContentValues values = new ContentValues();
        values.put("name", "News");
        Uri row = mResolver.insert(TABLE, values);

        Uri asSyncAdapter = row.buildUpon()
                .appendQueryParameter(QuicklinksContentProvider.CALLER_IS_SYNCADAPTER, "true").build();
        ContentValues rename = new ContentValues();
        rename.put("name", "Sport");
        rename.put("modified", 0);
        assertEquals(1, mResolver.update(asSyncAdapter, rename, null, null));

        assertEquals(0, read(row)[0]);
        assertEquals(1, read(row)[1]);
        List<ShadowContentResolver.NotifiedUri> notified = shadowOf(mResolver).getNotifiedUris();
        assertEquals(asSyncAdapter, notified.get(notified.size() - 1).uri);
        assertFalse(notified.get(notified.size() - 1).syncToNetwork);
        assertEquals(1, mResolver.delete(asSyncAdapter, null, null));
    }
}
