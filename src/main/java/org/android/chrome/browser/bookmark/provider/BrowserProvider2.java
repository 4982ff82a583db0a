package org.android.chrome.browser.bookmark.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import calvovia.common2.constants.Constants.BrowserContract;
import calvovia.download.DownloadStorageItem;
import calvovia.download2.DownloadTable;

import org.android.chrome.browser.omnibox.suggestions.MostVisited;

/**
 * The browser's content provider for authority {@link BrowserContract#AUTHORITY}. It serves the
 * download table at "downloadmanagement" (and "downloadmanagement/#" for one row) and the address
 * bar's recent inputs at "mostvisitedresults".
 */
public class BrowserProvider2 extends ContentProvider {
    private static final String DATABASE_NAME = "browser2.db";
    private static final int DATABASE_VERSION = 1;

    private static final int DOWNLOADS = 1000;
    private static final int DOWNLOADS_ID = 1001;
    private static final int MOST_VISITED = 1100;
    private static final String TABLE_MOST_VISITED = "mostvisitedresults";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "downloadmanagement", DOWNLOADS);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, "downloadmanagement/#", DOWNLOADS_ID);
        URI_MATCHER.addURI(BrowserContract.AUTHORITY, TABLE_MOST_VISITED, MOST_VISITED);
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
            db.execSQL("CREATE TABLE " + TABLE_MOST_VISITED + " ("
                    + MostVisited._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + MostVisited.TITLE + " TEXT,"
                    + MostVisited.SUB_TITLE + " TEXT,"
                    + MostVisited.TYPE + " TEXT,"
                    + MostVisited.DOC_TYPE + " TEXT,"
                    + MostVisited.ADS_INFO + " TEXT,"
                    + MostVisited.URL + " TEXT,"
                    + MostVisited.WEB_URL + " TEXT,"
                    + MostVisited.DATE + " INTEGER"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The table of a matched URI, with the selection narrowed to the row for an id URI.
     */
    private String table(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case DOWNLOADS:
            case DOWNLOADS_ID:
                return DownloadTable.TABLE_NAME;
            case MOST_VISITED:
                return TABLE_MOST_VISITED;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private String selection(Uri uri, String selection) {
        if (URI_MATCHER.match(uri) == DOWNLOADS_ID) {
            String byId = DownloadStorageItem._ID + "=" + ContentUris.parseId(uri);
            return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table = table(uri);
        Cursor cursor = mOpenHelper.getReadableDatabase().query(table, projection,
                selection(uri, selection), selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = mOpenHelper.getWritableDatabase().insert(table, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(
                table.equals(TABLE_MOST_VISITED) ? uri : DownloadStorageItem.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(table(uri), selection(uri, selection),
                selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(table(uri), values,
                selection(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
