package org.android.chrome.browser.bookmark.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import calvovia.common2.provider.BrowserContract;
import calvovia.common2.utils.BackgroundThread;

import java.io.ByteArrayOutputStream;

import org.android.chrome.browser.bookmark.util.BrowserHistoryUtils;

/**
 * History writes of the browser: a finished page load is recorded as a visit, and the whole
 * history is cleared through {@link BrowserHistoryUtils}; page images are stored per url.
 */
public class BrowserProviderUtil {

    public static void clearHistory(ContentResolver resolver) {
        BrowserHistoryUtils.clearHistory(resolver);
    }

    /**
     * Counts a visit of url, on the IO thread: its history row gets one more visit, the current
     * date, the title and the favicon; a url not in history yet gets a new row, and the history
     * is then trimmed to its maximum size.
     */
    public static void updateVisitedHistory(final ContentResolver resolver, final String url,
                                            final String title, final Bitmap favicon) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                recordVisit(resolver, url, title, favicon);
            }
        });
    }

    private static void recordVisit(ContentResolver resolver, String url, String title,
                                    Bitmap favicon) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(BrowserContract.History.DATE_LAST_VISITED, now);
        if (!TextUtils.isEmpty(title)) {
            values.put(BrowserContract.History.TITLE, title);
        }
        Cursor c = resolver.query(BrowserContract.History.CONTENT_URI,
                new String[]{BrowserContract.History._ID, BrowserContract.History.VISITS},
                BrowserContract.History.URL + " = ?", new String[]{url}, null);
        boolean inserted = false;
        try {
            if (c != null && c.moveToFirst()) {
                values.put(BrowserContract.History.VISITS, c.getInt(1) + 1);
                resolver.update(BrowserContract.History.CONTENT_URI, values,
                        BrowserContract.History._ID + " = ?", new String[]{c.getString(0)});
            } else {
                values.put(BrowserContract.History.URL, url);
                if (!values.containsKey(BrowserContract.History.TITLE)) {
                    values.put(BrowserContract.History.TITLE, url);
                }
                values.put(BrowserContract.History.VISITS, 1);
                values.put(BrowserContract.History.DATE_CREATED, now);
                resolver.insert(BrowserContract.History.CONTENT_URI, values);
                inserted = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (favicon != null) {
            updateImage(resolver, url, BrowserContract.Images.FAVICON, favicon);
        }
        if (inserted) {
            BrowserHistoryUtils.truncateHistory(resolver);
        }
    }

    /** Stores bitmap as PNG in the given column of url's row of the images table. */
    public static void updateImage(ContentResolver resolver, String url, String column, Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        ContentValues image = new ContentValues();
        image.put(BrowserContract.Images.URL, url);
        image.put(column, os.toByteArray());
        resolver.update(BrowserContract.Images.CONTENT_URI, image,
                BrowserContract.Images.URL + " = ?", new String[]{url});
    }
}
