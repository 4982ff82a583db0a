/*
 * Keeps a table of download ids with their last update time in the provider behind
 * DownloadStorageItem.CONTENT_URI. updateDownloadItem either refreshes an existing row's time or
 * inserts a new row and then trims the table; getDownloadItems returns the newest rows for
 * display; removeDownloadItem deletes a row off the calling thread. Reads through
 * DownloadQuery.PROJECTION fix the column order that getDownloadIdFromCursor relies on.
 */
package miui.globalbrowser.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import miui.globalbrowser.common.util.LogUtil;

public class DownloadItemDataUtil {
 
    /**
     * No duplicate check is made here; updateDownloadItem calls it only after finding no row for
     * the id.
     */
    public final static void addDownloadItemToDatabase(final ContentResolver cr, long downloadId) {
        ContentValues v = new ContentValues();
        v.put("download_id", downloadId);
        v.put("update_time", System.currentTimeMillis());
        cr.insert(DownloadStorageItem.CONTENT_URI, v);
    }

    private interface DownloadQuery {
        public String[] PROJECTION = {
            BaseColumns._ID,
            "download_id",
            "update_time",
        };
    }

    /**
     * Index 1 is download_id only for cursors built with DownloadQuery.PROJECTION, where index 0
     * is _ID and 2 is update_time.
     */
    public static long getDownloadIdFromCursor(Cursor cursor) {
        return cursor.getLong(1);
    }

    /**
     * Sent as the limit query parameter, asking the provider for at most 100 rows, newest
     * update_time first.
     */
    public final static String DOWNLOAD_ITEMS_LIMIT = Integer.toString(100);

    public final static Cursor getDownloadItems(final Context context) {
        Uri uri = DownloadStorageItem.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", DOWNLOAD_ITEMS_LIMIT)
                .build();
        return context.getContentResolver().query(uri, DownloadQuery.PROJECTION,
                null, null, "update_time DESC");
    }

    public final static void removeDownloadItem(final Context context, final long id) {
        final ContentResolver cr = context.getContentResolver();
        // The delete runs in an AsyncTask so the caller does not block; an IllegalStateException
        // from the provider is logged, not thrown.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    cr.delete(DownloadStorageItem.CONTENT_URI, "download_id=?",
                             new String[]{Long.toString(id)});
                } catch (IllegalStateException e) {
                    LogUtil.e("DownloadManagement DataProvider", "clearAllDownloadItem", e);
                }
                return null;
            }
        }.execute();
    }

    public static void updateDownloadItem(final Context context, final long downloadId) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(DownloadStorageItem.CONTENT_URI,
                    DownloadQuery.PROJECTION, "download_id=?",
                    new String[] {Long.toString(downloadId)},
                    "update_time DESC");
            // An existing row only gets its update_time bumped, moving it to the top of
            // getDownloadItems; a new id is inserted and the table trimmed, so trimming happens
            // only on inserts.
            if (cursor.moveToFirst()) {
                ContentValues v = new ContentValues();
                v.put("update_time", System.currentTimeMillis());
                cr.update(DownloadStorageItem.CONTENT_URI, v, "download_id=?", new String[] {Long.toString(downloadId)});
            } else {
                addDownloadItemToDatabase(cr, downloadId);
                truncateSyncHistory(cr);
            }
        } catch (Exception e) {
            LogUtil.e("DownloadManagement DataProvider", "download management", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    static private void truncateSyncHistory(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    DownloadStorageItem.CONTENT_URI,
                    new String[]{ BaseColumns._ID },
                    null, null, "update_time ASC");
            // Once the table holds 10000 rows, drop the 100 oldest entries
            if (cursor.moveToFirst() && cursor.getCount() >= 10000) {
                final int ITEM_COUNT = 100;
                int n = -1;
                // Each pass deletes the current row by _ID and advances; the loop stops after 100
                // deletions or when the cursor runs out. With 10050 rows, the 100 with the oldest
                // update_time are deleted and 9950 remain.
                for (n = 0; n < ITEM_COUNT; ++n) {
                    long id = cursor.getLong(0);
                    Uri uri = ContentUris.withAppendedId(
                            addCallerIsSyncAdapterParameter(DownloadStorageItem.CONTENT_URI),
                            id);
                    resolver.delete(uri, null, null);
                    if (cursor.moveToNext()) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
        } catch (IllegalStateException e) {
            LogUtil.e("DownloadManagement DataProvider", "truncate download items", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends caller_is_syncadapter=true; truncateSyncHistory uses the result for each per-row
     * delete.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }
}
