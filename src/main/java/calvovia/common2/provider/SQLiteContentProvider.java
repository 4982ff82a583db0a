package calvovia.common2.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * A ContentProvider over one SQLite database. Each insert, update and delete runs in its own
 * transaction; the URIs a subclass posts with postNotifyUri are notified once the transaction has
 * ended.
 */
public abstract class SQLiteContentProvider extends ContentProvider {

    private SQLiteOpenHelper mOpenHelper;

    private final Set<Uri> mChangedUris = new HashSet<>();

    /**
     * Asks the subclass for its helper here, so the subclass fields it sets are ready before the
     * first call.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = getDatabaseHelper(getContext());
        return true;
    }

    public abstract SQLiteOpenHelper getDatabaseHelper(Context context);

    public abstract Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter);

    public abstract int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs, boolean callerIsSyncAdapter);

    public abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs,
            boolean callerIsSyncAdapter);

    /**
     * Sync adapters change rows without marking them as changed by the user.
     */
    public boolean isCallerSyncAdapter(Uri uri) {
        return false;
    }

    /**
     * The URI is notified after the current transaction ends.
     */
    protected void postNotifyUri(Uri uri) {
        synchronized (mChangedUris) {
            mChangedUris.add(uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean callerIsSyncAdapter = isCallerSyncAdapter(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Uri result;
        db.beginTransaction();
        try {
            result = insertInTransaction(uri, values, callerIsSyncAdapter);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onEndTransaction(callerIsSyncAdapter);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        boolean callerIsSyncAdapter = isCallerSyncAdapter(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            count = updateInTransaction(uri, values, selection, selectionArgs, callerIsSyncAdapter);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onEndTransaction(callerIsSyncAdapter);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        boolean callerIsSyncAdapter = isCallerSyncAdapter(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            count = deleteInTransaction(uri, selection, selectionArgs, callerIsSyncAdapter);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onEndTransaction(callerIsSyncAdapter);
        return count;
    }

    /**
     * A change made by the user (not by a sync adapter) also asks for a sync to the network.
     */
    protected void onEndTransaction(boolean callerIsSyncAdapter) {
        Set<Uri> changed;
        synchronized (mChangedUris) {
            changed = new HashSet<>(mChangedUris);
            mChangedUris.clear();
        }
        ContentResolver resolver = getContext().getContentResolver();
        for (Uri uri : changed) {
            resolver.notifyChange(uri, null, !callerIsSyncAdapter);
        }
    }
}
