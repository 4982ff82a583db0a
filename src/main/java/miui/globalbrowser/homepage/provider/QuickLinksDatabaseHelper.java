/*
 * Opens quicklinksv6.db at schema version 2, which holds the single table homepage. A fresh
 * install creates every column at once, including sourceId and sourceTag. A database at version 1
 * gains those two columns on upgrade. A downgrade drops the table and recreates it empty, so its
 * rows are lost. QUICKLINK_URI passes on the old content URI from the shared constants.
 */
package miui.globalbrowser.homepage.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import miui.globalbrowser.common_business.constants.Constants;

public class QuickLinksDatabaseHelper extends SQLiteOpenHelper {

    public static final Uri QUICKLINK_URI = Constants.QuickLinksDatabaseHelper.OLD_QUICKLINK_URI;

    private Context mContext;

    public QuickLinksDatabaseHelper(Context context) {
        // Schema version 2 must match onUpgrade. Raising it requires a new upgrade step and the
        // matching column in onCreate.
        super(context, "quicklinksv6.db", null, 2);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // The last two columns are the ones onUpgrade adds, so a fresh database and an upgraded
        // one end up with the same columns.
        sb.append("CREATE TABLE IF NOT EXISTS ").append("homepage").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("site_id").append(" TEXT, ")
                .append("type").append(" INTEGER, ")
                .append("title").append(" TEXT, ")
                .append("url").append(" TEXT, ")
                .append("thumb_url").append(" TEXT, ")
                .append("bg_url").append(" TEXT, ")
                .append("position").append(" INTEGER, ")
                .append("deleted").append(" INTEGER NOT NULL DEFAULT 0, ")
                .append("server_position").append(" INTEGER NOT NULL DEFAULT -1, ")
                .append("property").append(" INTEGER NOT NULL DEFAULT 0, ")
                .append("unaccessed").append(" INTEGER NOT NULL DEFAULT 0, ")
                .append("last_time").append(" INTEGER NOT NULL DEFAULT 0, ")
                .append("version_hash").append(" TEXT, ")
                .append("sdk").append(" TEXT, ")
                .append("modified").append(" INTEGER NOT NULL DEFAULT 0, ")
                .append("version").append(" INTEGER NOT NULL DEFAULT 1, ")
                .append("extend_column_1").append(" TEXT, ")
                .append("extend_column_2").append(" TEXT, ")
                .append("extend_column_3").append(" TEXT, ")
                .append("sourceId").append(" TEXT, ")
                .append("sourceTag").append(" TEXT")
                .append(");");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases older than version 2 gain the two columns, which keeps the ALTER
        // statements from running twice.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE homepage ADD sourceId TEXT");
            db.execSQL("ALTER TABLE homepage ADD sourceTag TEXT");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table rather than migrating it back, then rebuilds the current schema with no
        // rows.
        db.execSQL("DROP TABLE IF EXISTS homepage");
        onCreate(db);
    }
}
