/*
 * Keeps the browser history table within a size limit and lets it be emptied, both through a
 * ContentResolver on the history content URI. Each method first queries the table and acts only
 * when the cursor has at least one row. An IllegalStateException is logged rather than thrown. The
 * cursor is closed on each exit path once it has been obtained.
 */
package org.android.chrome.browser.bookmark.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;

import calvovia.common.util.LogUtil;
import calvovia.common2.provider.BrowserContract;

public class BrowserHistoryUtils {
    private static final String LOGTAG = "BrowserHistoryUtils";
    /**
     * Row count at which truncation starts. A table of 260 rows drops to 255 after one call, so
     * repeated calls are needed to get below 250.
     */
    private static final int MAX_HISTORY_COUNT = 250;
    private static final int TRUNCATE_N_OLDEST = 5;

    // Once the history holds MAX_HISTORY_COUNT entries, removes the TRUNCATE_N_OLDEST oldest ones.
    public static final void truncateHistory(ContentResolver contentResolver) {
        IllegalStateException e;
        Cursor cursor = null;
        try {
            // Sorting by date ascending puts the oldest rows first, so the rows walked first are
            // the ones deleted. Only _id, column 0, is read later.
            cursor = contentResolver.query(BrowserContract.History.CONTENT_URI, new String[]{"_id", "url", "date"}, null, null, "date ASC");
            try {
                // moveToFirst returns false on an empty result, so an empty table skips both the
                // count check and every deletion.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= MAX_HISTORY_COUNT) {
                    int i = 0;
                    while (i < TRUNCATE_N_OLDEST) {
                        // Deletes one row at a time through a URI that ends in that row's _id.
                        contentResolver.delete(ContentUris.withAppendedId(BrowserContract.History.CONTENT_URI, cursor.getLong(0)), null, null);
                        // Stops before five deletions if the cursor has no further row.
                        if (!cursor.moveToNext()) {
                            break;
                        }
                        i++;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (IllegalStateException e2) {
                // The exception is only logged, so the caller sees the call return normally.
                e = e2;
                try {
                    LogUtil.e(LOGTAG, "truncateHistory", e);
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable th2) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th2;
                }
            } catch (Throwable th3) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th3;
            }
        } catch (IllegalStateException e3) {
            e = e3;
            LogUtil.e(LOGTAG, "truncateHistory", e);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static final void clearHistory(ContentResolver contentResolver) {
        IllegalStateException e;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(BrowserContract.History.CONTENT_URI, new String[]{"url"}, null, null, null);
            try {
                // The delete runs only when the query returned at least one row. A null selection
                // removes every history row.
                if (cursor != null && cursor.moveToFirst()) {
                    contentResolver.delete(BrowserContract.History.CONTENT_URI, null, null);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (IllegalStateException e2) {
                e = e2;
                try {
                    LogUtil.e(LOGTAG, "clearHistory", e);
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable th2) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th2;
                }
            } catch (Throwable th3) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th3;
            }
        } catch (IllegalStateException e3) {
            e = e3;
            LogUtil.e(LOGTAG, "clearHistory", e);
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
