package org.android.chrome.browser.bookmark.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import calvovia.common2.constants.Constants;
import calvovia.common2.constants.Constants.BrowserContract;
import calvovia.common2.provider.SQLiteContentProvider;
import calvovia.download.DownloadStorageItem;
import calvovia.download2.DownloadTable;

/**
 * The browser's content provider for authority {@link BrowserContract#AUTHORITY}: bookmarks (with
 * "bookmarks/folder/#" for one folder's content), history, the history deletions kept for sync
 * ("history_delete"), images, history and bookmarks read together ("combined"), the omnibox's
 * "mostvisitedresults", video info and history, and the download table at "downloadmanagement"
 * (and "downloadmanagement/#" for one row).
 * URI flags: caller_is_syncadapter=true writes without marking rows dirty and deletes bookmarks
 * for good; is_invalidate_dirty=true clears dirty; show_deleted=true also reads soft-deleted
 * bookmarks; limit caps a query. The video tables' names and columns are those of
 * {@link Constants.BrowserProvider2}.
 */
public class BrowserProvider2 extends SQLiteContentProvider
        implements Constants.BrowserProvider2 {
    private static final String DATABASE_NAME = "browser2.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_BOOKMARKS = "bookmarks";
    static final String TABLE_HISTORY = "history";
    static final String TABLE_HISTORY_DELETE = "history_delete";
    static final String TABLE_IMAGES = "images";
    static final String TABLE_MOST_VISITED = "mostvisitedresults";
    static final String TABLE_VIDEO_INFO = "MiuiVideoInfoTable";
    static final String TABLE_VIDEO_HISTORY = "MiuiVideoHistoryTable";
    static final String VIEW_BOOKMARKS = "v_bookmarks";
    static final String VIEW_HISTORY = "v_history";
    static final String VIEW_COMBINED = "v_combined";

    /** The root folder every top-level bookmark and folder lives in; never deleted. */
    public static final long FIXED_ID_ROOT = 1;

    private static final int BOOKMARKS = 1;
    private static final int BOOKMARKS_ID = 2;
    private static final int BOOKMARKS_FOLDER_ID = 3;
    private static final int HISTORY = 10;
    private static final int HISTORY_ID = 11;
    private static final int HISTORY_DELETE = 12;
    private static final int IMAGES = 20;
    private static final int COMBINED = 30;
    private static final int MOST_VISITED = 40;
    private static final int VIDEO_INFO = 50;
    private static final int VIDEO_HISTORY = 51;
    private static final int DOWNLOADS = 1000;
    private static final int DOWNLOADS_ID = 1001;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "bookmarks", BOOKMARKS);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "bookmarks/#", BOOKMARKS_ID);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "bookmarks/folder/#", BOOKMARKS_FOLDER_ID);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "history", HISTORY);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "history/#", HISTORY_ID);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "history_delete", HISTORY_DELETE);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "images", IMAGES);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "combined", COMBINED);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "mostvisitedresults", MOST_VISITED);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "video_info", VIDEO_INFO);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "video_history", VIDEO_HISTORY);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "downloadmanagement", DOWNLOADS);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "downloadmanagement/#", DOWNLOADS_ID);
    }

    private DatabaseHelper mOpenHelper;

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DownloadTable.TABLE_NAME + " ("
                    + DownloadStorageItem._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DownloadStorageItem.COLUMN_CREATE_TIMESTAMP + " INTEGER,"
                    + DownloadStorageItem.UPDATE_TIME + " INTEGER,"
                    + DownloadStorageItem.COLUMN_ORDER_TIMESTAMP + " INTEGER,"
                    + DownloadStorageItem.COLUMN_BYTES_TOTAL + " INTEGER,"
                    + DownloadStorageItem.COLUMN_DOWNLOAD_TOTAL_SIZE + " INTEGER,"
                    + DownloadStorageItem.COLUMN_CURRENT_DOWNLOAD_SIZE + " TEXT,"
                    + DownloadStorageItem.COLUMN_LOCAL_FILENAME + " TEXT,"
                    + DownloadStorageItem.COLUMN_LOCAL_URI + " TEXT,"
                    + DownloadStorageItem.COLUMN_URI + " TEXT,"
                    + DownloadStorageItem.COLUMN_USER_AGENT + " TEXT,"
                    + DownloadStorageItem.COLUMN_REFERER + " TEXT,"
                    + DownloadStorageItem.COLUMN_MIMETYPE + " TEXT,"
                    + DownloadStorageItem.COLUMN_COVER_URL + " TEXT,"
                    + DownloadStorageItem.COLUMN_STATUS + " INTEGER,"
                    + DownloadStorageItem.COLUMN_FILENAME_TAIL + " INTEGER,"
                    + DownloadStorageItem.COLUMN_EXTRA + " TEXT,"
                    + DownloadStorageItem.DOWNLOAD_ID + " INTEGER"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "title TEXT,"
                    + "url TEXT,"
                    + "folder INTEGER NOT NULL DEFAULT 0,"
                    + "parent INTEGER,"
                    + "position INTEGER NOT NULL DEFAULT 0,"
                    + "insert_after INTEGER,"
                    + "deleted INTEGER NOT NULL DEFAULT 0,"
                    + "account_name TEXT,"
                    + "account_type TEXT,"
                    + "sourceid TEXT,"
                    + "version INTEGER NOT NULL DEFAULT 1,"
                    + "created INTEGER,"
                    + "modified INTEGER,"
                    + "dirty INTEGER NOT NULL DEFAULT 0,"
                    + "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, sync5 TEXT"
                    + ");");
            // The root folder.
            db.execSQL("INSERT INTO " + TABLE_BOOKMARKS + " (_id, title, folder, position, created,"
                    + " modified) VALUES (" + FIXED_ID_ROOT + ", 'Bookmarks', 1, 0, 0, 0)");

            db.execSQL("CREATE TABLE " + TABLE_HISTORY + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "title TEXT,"
                    + "url TEXT NOT NULL,"
                    + "created INTEGER,"
                    + "date INTEGER,"
                    + "visits INTEGER NOT NULL DEFAULT 0,"
                    + "user_entered INTEGER,"
                    + "dirty INTEGER NOT NULL DEFAULT 0"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_HISTORY_DELETE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "delete_id INTEGER NOT NULL,"
                    + "modified INTEGER"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_IMAGES + " ("
                    + "url_key TEXT UNIQUE NOT NULL,"
                    + "favicon BLOB,"
                    + "thumbnail BLOB,"
                    + "touch_icon BLOB"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_MOST_VISITED + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "title TEXT, sub_title TEXT, type TEXT, doc_type TEXT, ads_info TEXT,"
                    + "url TEXT, web_url TEXT, date INTEGER"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_VIDEO_INFO + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "version INTEGER NOT NULL DEFAULT 1, sourceId TEXT, sourceTag TEXT,"
                    + "dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                    + "FLAG INTEGER, URL TEXT, MEDIAID TEXT, MEDIA_NAME TEXT, POSTER_URL TEXT,"
                    + "SET_COUNT INTEGER, SET_NOW INTEGER, DURATION_TIME INTEGER,"
                    + "CURRENT_TIME INTEGER, UPDATE_TIME INTEGER"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_VIDEO_HISTORY + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "version INTEGER NOT NULL DEFAULT 1, sourceId TEXT, sourceTag TEXT,"
                    + "dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                    + "URL TEXT, VISIT_TIME INTEGER"
                    + ");");

            // Bookmarks and history read with their page's images.
            db.execSQL("CREATE VIEW " + VIEW_BOOKMARKS + " AS SELECT " + TABLE_BOOKMARKS + ".*,"
                    + " images.favicon AS favicon, images.thumbnail AS thumbnail,"
                    + " images.touch_icon AS touch_icon FROM " + TABLE_BOOKMARKS
                    + " LEFT OUTER JOIN images ON " + TABLE_BOOKMARKS + ".url = images.url_key");
            db.execSQL("CREATE VIEW " + VIEW_HISTORY + " AS SELECT " + TABLE_HISTORY + ".*,"
                    + " images.favicon AS favicon, images.thumbnail AS thumbnail,"
                    + " images.touch_icon AS touch_icon FROM " + TABLE_HISTORY
                    + " LEFT OUTER JOIN images ON " + TABLE_HISTORY + ".url = images.url_key");
            // Each history row, with its bookmark when its url is bookmarked: _id is then the
            // bookmark's id and history_id stays the history row's.
            db.execSQL("CREATE VIEW " + VIEW_COMBINED + " AS SELECT"
                    + " CASE WHEN b._id IS NOT NULL THEN b._id ELSE h._id END AS _id,"
                    + " h._id AS history_id, h.date AS date,"
                    + " CASE WHEN b.title IS NOT NULL THEN b.title ELSE h.title END AS title,"
                    + " h.url AS url, images.favicon AS favicon, images.thumbnail AS thumbnail,"
                    + " images.touch_icon AS touch_icon, h.visits AS visits,"
                    + " h.user_entered AS user_entered, h.created AS created,"
                    + " CASE WHEN b._id IS NOT NULL THEN 1 ELSE 0 END AS bookmark"
                    + " FROM " + TABLE_HISTORY + " h"
                    + " LEFT OUTER JOIN (SELECT MIN(_id) AS _id, title, url FROM " + TABLE_BOOKMARKS
                    + " WHERE folder = 0 AND deleted = 0 GROUP BY url) b ON h.url = b.url"
                    + " LEFT OUTER JOIN images ON h.url = images.url_key");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public SQLiteOpenHelper getDatabaseHelper(Context context) {
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(context);
        }
        return mOpenHelper;
    }

    @Override
    public boolean isCallerSyncAdapter(Uri uri) {
        return readBooleanQueryParameter(uri, BrowserContract.CALLER_IS_SYNCADAPTER);
    }

    private static boolean readBooleanQueryParameter(Uri uri, String name) {
        String flag = uri.getQueryParameter(name);
        return flag != null && !"false".equals(flag.toLowerCase()) && !"0".equals(flag);
    }

    /**
     * The table of a matched URI (combined is read only).
     */
    private String table(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case BOOKMARKS:
            case BOOKMARKS_ID:
            case BOOKMARKS_FOLDER_ID:
                return TABLE_BOOKMARKS;
            case HISTORY:
            case HISTORY_ID:
                return TABLE_HISTORY;
            case HISTORY_DELETE:
                return TABLE_HISTORY_DELETE;
            case IMAGES:
                return TABLE_IMAGES;
            case COMBINED:
                return VIEW_COMBINED;
            case MOST_VISITED:
                return TABLE_MOST_VISITED;
            case VIDEO_INFO:
                return TABLE_VIDEO_INFO;
            case VIDEO_HISTORY:
                return TABLE_VIDEO_HISTORY;
            case DOWNLOADS:
            case DOWNLOADS_ID:
                return DownloadTable.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The selection narrowed to the row of an id URI, or to the children of a folder URI.
     */
    private String selection(Uri uri, String selection) {
        switch (URI_MATCHER.match(uri)) {
            case BOOKMARKS_ID:
            case HISTORY_ID:
            case DOWNLOADS_ID:
                return DatabaseUtils.concatenateWhere(selection, "_id=" + ContentUris.parseId(uri));
            case BOOKMARKS_FOLDER_ID:
                return DatabaseUtils.concatenateWhere(selection, "parent=" + ContentUris.parseId(uri));
            default:
                return selection;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = URI_MATCHER.match(uri);
        String table = table(uri);
        String where = selection(uri, selection);
        Uri notifyUri = uri;
        switch (match) {
            case BOOKMARKS:
            case BOOKMARKS_ID:
            case BOOKMARKS_FOLDER_ID:
                table = VIEW_BOOKMARKS;
                if (!readBooleanQueryParameter(uri,
                        BrowserContract.Bookmarks.QUERY_PARAMETER_SHOW_DELETED)) {
                    where = DatabaseUtils.concatenateWhere(where, "deleted=0");
                }
                notifyUri = BrowserContract.AUTHORITY_URI;
                break;
            case HISTORY:
            case HISTORY_ID:
                table = VIEW_HISTORY;
                notifyUri = BrowserContract.AUTHORITY_URI;
                break;
            case COMBINED:
                notifyUri = BrowserContract.AUTHORITY_URI;
                break;
            default:
                break;
        }
        Cursor cursor = mOpenHelper.getReadableDatabase().query(table, projection, where,
                selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), notifyUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        long now = System.currentTimeMillis();
        long id;
        switch (match) {
            case BOOKMARKS:
                if (!values.containsKey("created")) {
                    values.put("created", now);
                }
                if (!values.containsKey("modified")) {
                    values.put("modified", now);
                }
                if (!values.containsKey("parent")) {
                    values.put("parent", FIXED_ID_ROOT);
                }
                // A new entry goes after every other entry of its folder.
                if (!values.containsKey("position")) {
                    values.put("position", DatabaseUtils.longForQuery(db,
                            "SELECT IFNULL(MAX(position), 0) + 1 FROM " + TABLE_BOOKMARKS
                                    + " WHERE parent = ?",
                            new String[]{values.getAsString("parent")}));
                }
                if (!callerIsSyncAdapter) {
                    values.put("dirty", 1);
                }
                id = db.insert(TABLE_BOOKMARKS, null, values);
                break;
            case HISTORY:
                if (!values.containsKey("created")) {
                    values.put("created", now);
                }
                if (!values.containsKey("date")) {
                    values.put("date", now);
                }
                if (!callerIsSyncAdapter) {
                    values.put("dirty", 1);
                }
                id = db.insert(TABLE_HISTORY, null, values);
                break;
            case IMAGES:
                // One row per url: a second insert for the same url replaces its images.
                id = db.insertWithOnConflict(TABLE_IMAGES, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case HISTORY_DELETE:
            case MOST_VISITED:
            case VIDEO_INFO:
            case VIDEO_HISTORY:
            case DOWNLOADS:
                id = db.insert(table(uri), null, values);
                break;
            default:
                throw new UnsupportedOperationException("Unknown insert URI " + uri);
        }
        if (id < 0) {
            return null;
        }
        postNotifyUri(uri);
        if (match == DOWNLOADS) {
            return ContentUris.withAppendedId(DownloadStorageItem.CONTENT_URI, id);
        }
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int updateInTransaction(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs, boolean callerIsSyncAdapter) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        String table = table(uri);
        String where = selection(uri, selection);
        switch (match) {
            case BOOKMARKS:
            case BOOKMARKS_ID:
            case BOOKMARKS_FOLDER_ID:
            case HISTORY:
            case HISTORY_ID:
                if (readBooleanQueryParameter(uri, BrowserContract.IS_INVALIDATE_DIRTY)) {
                    values.put("dirty", 0);
                } else if (!callerIsSyncAdapter) {
                    values.put("dirty", 1);
                    if (table.equals(TABLE_BOOKMARKS)) {
                        values.put("modified", System.currentTimeMillis());
                    }
                }
                break;
            case IMAGES:
                // Images are keyed by url: an update for a url without a row adds one.
                int count = db.update(TABLE_IMAGES, values, where, selectionArgs);
                if (count == 0 && values.containsKey(BrowserContract.Images.URL)) {
                    count = db.insert(TABLE_IMAGES, null, values) < 0 ? 0 : 1;
                }
                if (count > 0) {
                    postNotifyUri(uri);
                }
                return count;
            default:
                break;
        }
        int count = db.update(table, values, where, selectionArgs);
        if (count > 0) {
            postNotifyUri(uri);
        }
        return count;
    }

    @Override
    public int deleteInTransaction(Uri uri, String selection, String[] selectionArgs,
                                   boolean callerIsSyncAdapter) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        String where = selection(uri, selection);
        int count;
        switch (match) {
            case BOOKMARKS:
            case BOOKMARKS_ID:
            case BOOKMARKS_FOLDER_ID:
                where = DatabaseUtils.concatenateWhere(where, "_id != " + FIXED_ID_ROOT);
                if (callerIsSyncAdapter) {
                    count = db.delete(TABLE_BOOKMARKS, where, selectionArgs);
                } else {
                    // Kept as deleted and dirty until sync has told the server.
                    ContentValues values = new ContentValues();
                    values.put("deleted", 1);
                    values.put("dirty", 1);
                    values.put("modified", System.currentTimeMillis());
                    count = db.update(TABLE_BOOKMARKS, values,
                            DatabaseUtils.concatenateWhere(where, "deleted = 0"), selectionArgs);
                }
                break;
            case HISTORY:
            case HISTORY_ID:
                if (!callerIsSyncAdapter) {
                    recordHistoryDeletes(db, match == HISTORY && TextUtils.isEmpty(selection),
                            where, selectionArgs);
                }
                count = db.delete(TABLE_HISTORY, where, selectionArgs);
                break;
            default:
                count = db.delete(table(uri), where, selectionArgs);
                break;
        }
        if (count > 0) {
            postNotifyUri(uri);
        }
        return count;
    }

    /**
     * Keeps a row in history_delete for each history row the user deletes, or one row with
     * delete_id 0 when the whole history is cleared, for sync to send.
     */
    private void recordHistoryDeletes(SQLiteDatabase db, boolean clearAll, String where,
                                      String[] selectionArgs) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        if (clearAll) {
            values.put("delete_id", 0);
            values.put("modified", now);
            db.insert(TABLE_HISTORY_DELETE, null, values);
            return;
        }
        Cursor c = db.query(TABLE_HISTORY, new String[]{"_id"}, where, selectionArgs, null, null,
                null);
        try {
            while (c.moveToNext()) {
                values.clear();
                values.put("delete_id", c.getLong(0));
                values.put("modified", now);
                db.insert(TABLE_HISTORY_DELETE, null, values);
            }
        } finally {
            c.close();
        }
    }
}
