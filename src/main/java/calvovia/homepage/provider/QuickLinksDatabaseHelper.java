/*
 * SQLiteOpenHelper for the older quick-link table homepage in quicklinksv6.db, at schema version
 * 2. A new database gets the full table from CREATE_QUICKLINKS_TABLE, and an upgrade from version
 * 1 adds the sourceId and sourceTag columns. A downgrade drops the table and recreates it empty.
 */
package calvovia.homepage.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import calvovia.common2.constants.Constants;

public class QuickLinksDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_QUICKLINKS = "homepage";
    public static final Uri QUICKLINK_URI = Constants.QuickLinksDatabaseHelper.OLD_QUICKLINK_URI;
    /**
     * Already includes sourceId and sourceTag, so fresh installs at version 2 match upgraded ones;
     * any column added here also needs an ALTER step in onUpgrade.
     */
    public static final String CREATE_QUICKLINKS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_QUICKLINKS +
            " (_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id TEXT, type INTEGER, title TEXT, url TEXT, thumb_url TEXT, bg_url TEXT, position INTEGER, deleted INTEGER NOT NULL DEFAULT 0, server_position INTEGER NOT NULL DEFAULT -1, property INTEGER NOT NULL DEFAULT 0, unaccessed INTEGER NOT NULL DEFAULT 0, last_time INTEGER NOT NULL DEFAULT 0, version_hash TEXT, sdk TEXT, modified INTEGER NOT NULL DEFAULT 0, version INTEGER NOT NULL DEFAULT 1, extend_column_1 TEXT, extend_column_2 TEXT, extend_column_3 TEXT," + " sourceId TEXT, sourceTag TEXT);";
    public static final String DROP_QUICKLINKS_TABLE = "DROP TABLE IF EXISTS " + TABLE_QUICKLINKS;

    private static final String DATABASE_NAME = "quicklinksv6.db";
    /**
     * Raising this requires a matching branch in onUpgrade for the previous versions.
     */
    private static final int DATABASE_VERSION = 2;

    private Context mContext;

    public QuickLinksDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_QUICKLINKS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 tables lack the two source columns; both ALTER statements must run for the
        // schema to match CREATE_QUICKLINKS_TABLE.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + TABLE_QUICKLINKS + " ADD sourceId TEXT");
            db.execSQL("ALTER TABLE " + TABLE_QUICKLINKS + " ADD sourceTag TEXT");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All stored rows are discarded; the table is rebuilt empty with the current schema.
        db.execSQL(DROP_QUICKLINKS_TABLE);
        db.execSQL(CREATE_QUICKLINKS_TABLE);
    }
}
