/*
 * Keeps a history table of DownloadManager ids, each with a last-update timestamp, behind the
 * content URI DownloadStorageItem.CONTENT_URI. updateDownloadItem refreshes the timestamp of a
 * known id, or inserts a new row and then trims the table. When the table holds 10000 or more
 * rows, the trim deletes up to the 100 oldest. getDownloadItems returns the newest 100 rows using
 * the same projection that the cursor readers index into. Removal runs either on a background
 * AsyncTask for one id or on the calling thread for a batch.
 */
package calvovia.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import calvovia.common.util.LogUtil;

public class DownloadItemDataUtil {

    private final static int MAX_DOWNLOAD_ITEM_COUNT = 10000;

    private static final int TRUNCATE_N_OLDEST = 100;

    /**
     * The read limit is the same value as the truncation batch, so getDownloadItems asks for "100"
     * rows.
     */
    public static final String DOWNLOAD_ITEMS_LIMIT = Integer.toString(TRUNCATE_N_OLDEST);

    private static final String LOGTAG = "DownloadManagement DataProvider";

    private interface DownloadQuery {
        String[] PROJECTION = {
                "_id",
                "download_id",
                "update_time"
        };

        /**
         * These indexes match positions in PROJECTION; index 0 is "_id".
         */
        int INDEX_DOWNLOAD_ID = 1;
        int INDEX_UPDATE_TIME = 2;
    }

    public static final void addDownloadItemToDatabase(ContentResolver resolver, long downloadId) {
        ContentValues values = new ContentValues();
        values.put("download_id", downloadId);
        values.put("update_time", System.currentTimeMillis());
        resolver.insert(DownloadStorageItem.CONTENT_URI, values);
    }

    /**
     * The cursor must have been queried with PROJECTION, as getDownloadItems does, or index 1 will
     * not be download_id.
     */
    public static DownloadItems.DownloadItem getDownloadItemFromCursor(Cursor cursor) {
        final DownloadItems.DownloadItem downloadItem = new DownloadItems.DownloadItem();
        downloadItem.download_id = cursor.getLong(DownloadQuery.INDEX_DOWNLOAD_ID);
        return downloadItem;
    }

    public static long getDownloadIdFromCursor(Cursor cursor) {
        return cursor.getLong(DownloadQuery.INDEX_DOWNLOAD_ID);
    }



    public static final Cursor getDownloadItems(Context context) {
        // The row limit goes to the provider as a "limit" query parameter, and the rows come back
        // newest first.
        final Uri moreHistoryQuery = DownloadStorageItem.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", DOWNLOAD_ITEMS_LIMIT).build();

        return context.getContentResolver().query(
                moreHistoryQuery, DownloadQuery.PROJECTION, null, null,
                "update_time DESC");
    }

    public static final void removeDownloadItem(Context context, final long id) {
        final ContentResolver cr = context.getContentResolver();
        // The delete runs on a background thread, so this method returns before the row is gone.
        // An IllegalStateException from the resolver is logged and not rethrown.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... v) {
                try {
                    cr.delete(DownloadStorageItem.CONTENT_URI, "download_id=?",
                            new String[] { Long.toString(id) });
                } catch (IllegalStateException e) {
                    LogUtil.e(LOGTAG, "clearAllDownloadItem", e);
                }
                return null;
            }

        };
        task.execute();
    }

    public static final void removeDownloadItems(Context context, String[] ids) {
        final ContentResolver cr = context.getContentResolver();
        final StringBuilder selection = new StringBuilder("download_id IN (");
        // Builds one placeholder per id, so three ids give "download_id IN (?,?,?)", bound to ids
        // in order.
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        Cursor cursor =  null;
        try {
            cursor =  cr.query(DownloadStorageItem.CONTENT_URI, DownloadQuery.PROJECTION, selection.toString(),
                    ids, "update_time DESC");
            // Deletes only when at least one row matches, and runs synchronously on the calling
            // thread.
            if (cursor.moveToFirst()) {
                cr.delete(DownloadStorageItem.CONTENT_URI,  selection.toString(), ids);
            }

        } catch (IllegalStateException e) {
            LogUtil.e(LOGTAG, "clearAllDownloadItem", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public static void updateDownloadItem(Context context, long downloadItemId) {
        final ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(DownloadStorageItem.CONTENT_URI, DownloadQuery.PROJECTION, "download_id=?",
                    new String[] {Long.toString(downloadItemId)},
                    "update_time DESC");
            // A known id only gets its timestamp refreshed, which moves it to the front of the
            // newest-first listing.
            if (cursor.moveToFirst()) {
               ContentValues values = new ContentValues();
                values.put("update_time",System.currentTimeMillis());
               cr.update(DownloadStorageItem.CONTENT_URI,values, "download_id=?",new String[] {Long.toString(downloadItemId)});
            } else {
                // Only inserts grow the table, so the size check runs only on this branch.
                addDownloadItemToDatabase(cr,downloadItemId);
                truncateSyncHistory(cr);
            }
        } catch (Exception e) {
            LogUtil.e(LOGTAG,"download management",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rows come oldest first. Once the count reaches 10000, the first 100 _id values are deleted
     * one at a time, and the loop stops early if the cursor runs out.
     */
    private static void truncateSyncHistory(ContentResolver cr) {
        Cursor cursor = null;
        try {
            cursor = cr.query(DownloadStorageItem.CONTENT_URI, new String[] {"_id"}, null, null,
                    "update_time ASC");

            if (cursor.moveToFirst() && cursor.getCount() >= MAX_DOWNLOAD_ITEM_COUNT) {
                for (int i = 0; i < TRUNCATE_N_OLDEST; ++i) {
                    // Example: with _id 42 this deletes CONTENT_URI/42 with
                    // caller_is_syncadapter=true added as a query parameter.
                    cr.delete(ContentUris.withAppendedId(addCallerIsSyncAdapterParameter(DownloadStorageItem.CONTENT_URI), cursor.getLong(0)),
                            null, null);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }

        } catch(IllegalStateException e) {
            LogUtil.e(LOGTAG,"truncate download items",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns a copy of uri with caller_is_syncadapter=true appended; the input Uri is left
     * unchanged.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }
}
