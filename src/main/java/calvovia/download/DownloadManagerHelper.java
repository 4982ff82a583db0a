/*
 * Reads single rows from the system DownloadManager by download id and turns them into
 * DownloadItems.DownloadItem objects, either new ones or existing ones refreshed in place, and
 * removes downloads on a background task. getInstance hands out one instance per process, holding
 * the application context, the DownloadManager service and one reusable Query whose id filter is
 * reset before every lookup. Column indexes are read from the first usable cursor and cached in
 * fields, and later cursors are read with those same indexes. Every read path closes its cursor
 * before returning.
 */
package calvovia.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

/**
 *
 * @Description Download manager helper that simplify operations by privide a common
 *  system download manager interface.
 *
 */

public class DownloadManagerHelper {

    /**
     * Cached cursor column indexes, filled once by getColumnIds and then reused for every later
     * query; they hold meaningful values only while mColumnIdSeted is true.
     */
    private int mStatusColumnId;
    private int mLocalUriColumnId;
    private int mMediaTypeColumnId;
    private int mFileNameColumnId;
    private int mReasonColumnId;
    private int mCurrentSizeColumnId;
    private int mDateColumnId;
    private int mTitleColumnId;
    private int mTotalBytesColumnId;
    boolean mColumnIdSeted;

    Handler mHandler;
    Context mContext;


    Cursor mCursor = null;

    DownloadManager mDownloadManager;

    /**
     * One Query is shared by all lookups; getDownloadItemCursor overwrites its id filter each
     * time.
     */
    DownloadManager.Query mQuery;


    private static DownloadManagerHelper mInstance;

    private static final String NAME = DownloadManagerHelper.class.getName();


    private DownloadManagerHelper(Context context) {
        // The application context is kept rather than the caller's, so the static instance does
        // not hold on to the caller's Activity.
        mContext = context.getApplicationContext();
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mQuery = new DownloadManager.Query();
        mColumnIdSeted = false;
    }

    private void getColumnIds(Cursor cursor) {
        // On a null or closed cursor this returns without setting mColumnIdSeted, and callers
        // detect that by checking the flag again.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        mStatusColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
        mLocalUriColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
        mMediaTypeColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE);
        mReasonColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
        mFileNameColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME);
        mCurrentSizeColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        mTitleColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);
        mTotalBytesColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        mDateColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP);
        mColumnIdSeted = true;
    }

    private Cursor getDownloadItemCursor(long id) {
        mQuery.setFilterById(id);
        return mDownloadManager.query(mQuery);
    }

    public DownloadItems.DownloadItem getDownloadItem(long id) {
        try {
            Cursor cur = getDownloadItemCursor(id);
            if (cur == null || cur.isClosed()) {
                return null;
            }
            if (!mColumnIdSeted) {
                getColumnIds(cur);
            }
            // Covers the early return in getColumnIds: without indexes the row cannot be read, so
            // the cursor is closed and null is returned.
            if (!mColumnIdSeted) {
                cur.close();
                return null;
            }

            DownloadItems.DownloadItem item = new DownloadItems.DownloadItem();
            // An id with no matching download row yields null rather than an empty item.
            if (cur.moveToFirst()) {
                item.download_id = id;
                item.media_type = cur.getString(mMediaTypeColumnId);
                item.update_time = cur.getLong(mDateColumnId);
                item.title = cur.getString(mTitleColumnId);
                item.size = cur.getLong(mTotalBytesColumnId);
                item.status = cur.getInt(mStatusColumnId);
                item.curr_size = cur.getLong(mCurrentSizeColumnId);
                item.local_uri = cur.getString(mLocalUriColumnId);
                // The name comes from either the local-URI column or the file-name column,
                // depending on the device behaviour check inside DownloadManagerUtil.
                item.file_name = DownloadManagerUtil.getDownloadLocalFileName(
                        cur, mFileNameColumnId, mLocalUriColumnId);
                item.filter_type = getFilterType(item.media_type);
                item.reason = cur.getInt(mReasonColumnId);
                cur.close();
                return item;
            } else {
                cur.close();
                return null;
            }
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Maps a MIME type to a coarse category by its prefix: "video/mp4" gives "video" and
     * "application/pdf" gives "application", while null, "" or an unlisted type such as
     * "font/woff" gives "others".
     */
    private String getFilterType(String media_type) {
        if (TextUtils.isEmpty(media_type)) {
            return "others";
        } else if (media_type.startsWith("application")) {
            return "application";
        } else if (media_type.startsWith("video")) {
            return "video";
        } else if (media_type.startsWith("text")) {
            return "text";
        } else if (media_type.startsWith("image")) {
            return "image";
        } else if (media_type.startsWith("audio")) {
            return "audio";
        } else {
            return "others";
        }
    }
    /**
     * Refreshes an existing item in place from its row. A null item, a missing row or a query
     * error leaves the item untouched. A title the caller already set is kept, and only an empty
     * one is filled from the row.
     */
    public void updateDownloadItem(DownloadItems.DownloadItem downloadItem) {
        if (downloadItem == null) {
            return;
        }

        try {
            Cursor cur = getDownloadItemCursor(downloadItem.download_id);
            if (cur == null || cur.isClosed()) {
                return;
            }
            if (!mColumnIdSeted) {
                getColumnIds(cur);
            }
            if (!mColumnIdSeted) {
                cur.close();
                return;
            }
            if (cur.moveToFirst()) {
                if (TextUtils.isEmpty(downloadItem.title)) {
                    downloadItem.title = cur.getString(mTitleColumnId);
                }
                downloadItem.media_type = cur.getString(mMediaTypeColumnId);
                downloadItem.update_time = cur.getLong(mDateColumnId);
                downloadItem.status = cur.getInt(mStatusColumnId);
                downloadItem.reason = cur.getInt(mReasonColumnId);
                downloadItem.curr_size = cur.getLong(mCurrentSizeColumnId);
                downloadItem.size = cur.getLong(mTotalBytesColumnId);
                cur.close();
            } else {
                cur.close();
            }
        } catch (SQLiteException e) {
            Log.e(NAME, "updateDownloadItem " + e);
        }
    }


    /**
     * Double-checked lazy creation, locked on the class-name string; the application context of
     * the first caller is the one kept.
     */
    public static DownloadManagerHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NAME) {
                if (mInstance == null) {
                    mInstance = new DownloadManagerHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Removes the given downloads on an AsyncTask so the DownloadManager call stays off the
     * calling thread. The varargs array is passed as the task's single parameter, which is why
     * doInBackground reads params[0] as the whole id list.
     */
    public void removeDownloadItem(long... downloadIds) {
        AsyncTask<long[], Void, Void> deleteTask = new AsyncTask<long[], Void, Void>() {

            @Override
            protected Void doInBackground(long[]... params) {
                mDownloadManager.remove(params[0]);
                return null;
            }
        };
        deleteTask.execute(downloadIds);
    }
}
