/*
 * Exposes the homepage_quick table through two URI shapes: the whole table, and one row by numeric
 * id. The insert, update and delete overrides add an _id filter for single-row URIs and mark rows
 * changed by non-sync callers. They post a change notification when rows were touched. Queries
 * read the table with optional limit and groupBy values taken from URI parameters. Every data
 * method uses mOpenHelper directly, so getDatabaseHelper must have run before any of them.
 */
package calvovia.homepage.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import calvovia.common.util.LogUtil;
import calvovia.common2.provider.SQLiteContentProvider;

public class QuicklinksContentProvider extends SQLiteContentProvider {
    private static final String LOGTAG = "QuicklinksContentProvider";
    private static final String PARAM_GROUP_BY = "groupBy";
    public static final String PARAM_LIMIT = "limit";
    /**
     * These are the codes URI_MATCHER returns; update, delete and query throw
     * UnsupportedOperationException for a URI matching neither.
     */
    private static final int QUICKLINK = 150;
    private static final int QUICKLINK_ID = 151;
    private static final UriMatcher URI_MATCHER;

    /**
     * Stays null until getDatabaseHelper first runs, and is then reused for the provider's
     * lifetime.
     */
    QuickLinksNewDatabaseHelper mOpenHelper;

    // Reports database corruption.
    private DatabaseErrorHandler mDatabaseErrorHandler = new DatabaseErrorHandler() {
        @Override
        public void onCorruption(SQLiteDatabase db) {
            // The framework hands over only the database, not an exception, so no throwable is
            // passed on.
            QuickLinksNewDatabaseHelper.reportDBError(getContext(),
                    "quick_links_db_error_on_corruption", null);
        }
    };

    /**
     * Query parameter read by isCallerSyncAdapter. When it is true, writes skip setting modified
     * and skip the version increment.
     */
    public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.happy.browser.homepage.provider.quicklinks", "homepage_quick",
                QUICKLINK);
        // "#" matches only a numeric segment, so homepage_quick/12 maps to QUICKLINK_ID while
        // homepage_quick/abc matches nothing.
        URI_MATCHER.addURI("com.happy.browser.homepage.provider.quicklinks", "homepage_quick" + "/#",
                QUICKLINK_ID);
    }

    @Override
    public SQLiteOpenHelper getDatabaseHelper(final Context context) {
        // The helper is built once with the corruption handler; later calls return the same
        // instance whatever context is passed.
        if (mOpenHelper == null) {
            mOpenHelper = new QuickLinksNewDatabaseHelper(context, mDatabaseErrorHandler);
        }
        return mOpenHelper;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = 0;
        if (!callerIsSyncAdapter) {
            // Non-sync callers always get modified=1, overwriting any value they put; the caller's
            // ContentValues object is changed in place.
            values.put("modified", Integer.valueOf(1));
        }
        // insertOrThrow throws on a constraint error instead of returning -1. Naming link_url as
        // the null-column hack lets an empty ContentValues still insert a row.
        rowId = db.insertOrThrow("homepage_quick", "link_url", values);

        if (rowId >= 0) {
            if (LogUtil.enable()) {
                LogUtil.d(LOGTAG, "insertInTransaction id: " + rowId + " values: " + values);
            }
            postNotifyUri(uri);
            // The new id is appended to the request URI; for example, homepage_quick with new row
            // 7 gives homepage_quick/7.
            return ContentUris.withAppendedId(uri, rowId);
        }
        return null;
    }

    @Override
    public int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs,
            boolean callerIsSyncAdapter) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int updated = 0;
        switch (URI_MATCHER.match(uri)) {
            case QUICKLINK:
                break;
            case QUICKLINK_ID:
                // For homepage_quick/12, the caller's selection is ANDed with homepage_quick._id=?
                // and "12" is appended to the args. A caller's selection can therefore only narrow
                // the result to that row or to nothing.
                selection = DatabaseUtils.concatenateWhere(selection,
                        "homepage_quick" + "." + "_id" + "=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] { Long.toString(ContentUris.parseId(uri)) });
                break;
            default:
                throw new UnsupportedOperationException("Unknown update URI " + uri);
        }

        // Rows are updated one at a time so that each row's own version can be increased.
        updated = updateItemsInTransaction("homepage_quick", values, selection,
                selectionArgs, callerIsSyncAdapter);
        if (updated > 0) {
            LogUtil.d(LOGTAG, "updateInTransaction, values: " + values);
            postNotifyUri(uri);
        }

        return updated;
    }

    @Override
    public int deleteInTransaction(Uri uri, String selection, String[] selectionArgs, boolean callerIsSyncAdapter) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int deletedNums = 0;
        switch (URI_MATCHER.match(uri)) {
            case QUICKLINK:
                break;
            case QUICKLINK_ID:
                selection = DatabaseUtils.concatenateWhere(selection,
                        "homepage_quick" + "." + "_id" + "=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] { Long.toString(ContentUris.parseId(uri)) });
                break;
            default:
                throw new UnsupportedOperationException("Unknown delete URI " + uri);
        }

        // Deletes remove rows outright, and the sync-adapter flag does not change what is deleted.
        deletedNums = (int) deleteItems("homepage_quick", selection, selectionArgs,
                callerIsSyncAdapter);

        if (deletedNums > 0) {
            LogUtil.d(LOGTAG, "deleteInTransaction");
            postNotifyUri(uri);
        }

        return deletedNums; // number of rows affected
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        int match = -1;
        match = URI_MATCHER.match(uri);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Absent parameters are null and add no clause. For example, ?limit=8 becomes LIMIT 8 on
        // the query.
        String limit = uri.getQueryParameter(PARAM_LIMIT);
        String groupBy = uri.getQueryParameter(PARAM_GROUP_BY);

        switch (match) {
            case QUICKLINK:
                break;
            case QUICKLINK_ID:
                selection = DatabaseUtils.concatenateWhere(selection,
                        "homepage_quick" + "." + "_id" + "=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] { Long.toString(ContentUris.parseId(uri)) });
                break;
            default:
                throw new UnsupportedOperationException("Unknown delete URI " + uri);
        }

        qb.setTables("homepage_quick");

        Cursor ret = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
        // The cursor watches QuickLinks.AUTHORITY_URI rather than the request URI, so a change
        // notified on any URI under that authority reaches it.
        ret.setNotificationUri(getContext().getContentResolver(), QuickLinks.AUTHORITY_URI);

        return ret;
    }

    @Override
    public boolean isCallerSyncAdapter(Uri uri) {
        // A missing parameter means false; by Uri's rules, "false" and "0" also give false, and
        // any other value gives true.
        return uri.getBooleanQueryParameter(CALLER_IS_SYNCADAPTER, false);
    }

    int updateItemsInTransaction(String tableName, ContentValues values, String selection,
            String[] selectionArgs, boolean callerIsSyncAdapter) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int updatedRows = 0;
        // Only _id and version are read: each id drives its own update, and version feeds the
        // increment.
        Cursor cursor = db.query(tableName, new String[]{"_id", "version"}, selection,
                selectionArgs, null, null, null);
        try {
            // Sets modified=1 unless the caller already supplied it, so, unlike insert, an
            // explicit modified value is kept.
            if (!callerIsSyncAdapter && !values.containsKey("modified")) {
                values.put("modified", Integer.valueOf(1));
            }
            String[] args = new String[1];
            while (cursor.moveToNext()) {
                args[0] = Long.toString(cursor.getLong(0));
                if (!callerIsSyncAdapter) {
                    // A row at version 3 is written as version 4. Because values is reused across
                    // rows, the put must be repeated on each pass.
                    values.put("version", Long.valueOf(cursor.getLong(1) + 1));
                }
                updatedRows += db.update(tableName, values, "_id=?", args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return updatedRows;
    }

    private int deleteItems(String tableName, String selection, String[] selectionArgs,
            boolean callerIsSyncAdapter) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Gives 0 rows deleted when no database is returned.
        if (db == null) {
            return 0;
        }

        int count = db.delete(tableName, selection, selectionArgs);
        return count;
    }

}
