/*
 * Opens new_quick_link_v1.db, whose file name the data provider checks to choose its load path, at
 * schema version 3 with the table homepage_quick. onCreate builds the full version 3 schema in one
 * statement. onUpgrade applies the 1 to 2 and then 2 to 3 column additions in order, and
 * onDowngrade drops and recreates the table. Both database getters pass any failure to
 * reportDBError and then rethrow it, so callers still see the original error.
 */
package miui.globalbrowser.homepage.provider;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuickLinksNewDatabaseHelper extends SQLiteOpenHelper {

    private final Context mContext;

    public QuickLinksNewDatabaseHelper(Context context, DatabaseErrorHandler databaseErrorHandler) {
        // Version 3 must match the upgrade steps. A new version needs another step in onUpgrade
        // and its columns in onCreate.
        super(context, "new_quick_link_v1.db", null, 3, databaseErrorHandler);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // The two blank-line-separated groups are the columns added by onUpgrade1To2 and
        // onUpgrade2To3, so fresh and upgraded databases share one layout.
        sb.append("CREATE TABLE IF NOT EXISTS ").append("homepage_quick").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("site_id").append(" TEXT, ")
                .append("from_type").append(" INTEGER, ")
                .append("name").append(" TEXT, ")
                .append("pkg_name").append(" TEXT, ")
                .append("link_url").append(" TEXT, ")
                .append("link_type").append(" INTEGER, ")
                .append("icon_url").append(" TEXT, ")
                .append("local_position").append(" INTEGER, ")
                .append("app_position").append(" INTEGER, ")
                .append("red_point").append(" INTEGER NOT NULL DEFAULT 0, ")
                .append("recommend_app").append(" INTEGER, ")
                .append("user_position").append(" INTEGER, ")
                .append("is_deleted").append(" INTEGER NOT NULL DEFAULT 0, ")
                .append("allow_delete").append(" INTEGER NOT NULL DEFAULT 0, ")
                .append("modified").append(" INTEGER NOT NULL DEFAULT 0, ")
                .append("version").append(" INTEGER NOT NULL DEFAULT 1, ")
                .append("sourceId").append(" TEXT, ")
                .append("sourceTag").append(" TEXT, ")

                .append("grid_type").append(" INTEGER, ")
                .append("site_type").append(" INTEGER, ")
                .append("folder_id").append(" TEXT, ")
                .append("folder_name").append(" TEXT, ")
                .append("folder_site_position").append(" INTEGER, ")
                .append("folder_site_red_point").append(" INTEGER NOT NULL DEFAULT 0, ")

                .append("imp_tracking_url").append(" TEXT, ")
                .append("click_tracking_url").append(" TEXT ")
                .append(");");
        db.execSQL(sb.toString());
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (Throwable e) {
            reportDBError(mContext, "quick_links_db_error_get_writable", e);
            throw e;
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        try {
            return super.getReadableDatabase();
        } catch (Throwable e) {
            reportDBError(mContext, "quick_links_db_error_get_readable", e);
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database runs both steps in order, and a version 2 database runs only the
        // second. Any other old version gets no changes.
        if (oldVersion == 1) {
            onUpgrade1To2(db);
            onUpgrade2To3(db);
        } else if (oldVersion == 2) {
            onUpgrade2To3(db);
        }
    }

    private void onUpgrade1To2(SQLiteDatabase db){
        db.execSQL("ALTER TABLE homepage_quick ADD grid_type INTEGER ");
        db.execSQL("ALTER TABLE homepage_quick ADD site_type INTEGER ");
        db.execSQL("ALTER TABLE homepage_quick ADD folder_id TEXT ");
        db.execSQL("ALTER TABLE homepage_quick ADD folder_name TEXT ");
        db.execSQL("ALTER TABLE homepage_quick ADD folder_site_position INTEGER ");
        // SQLite accepts an added NOT NULL column only when it has a non-null default, which is
        // why DEFAULT 0 is given here.
        db.execSQL("ALTER TABLE homepage_quick ADD folder_site_red_point INTEGER NOT NULL DEFAULT 0");
    }

    private void onUpgrade2To3(SQLiteDatabase db){
        db.execSQL("ALTER TABLE homepage_quick ADD imp_tracking_url TEXT ");
        db.execSQL("ALTER TABLE homepage_quick ADD click_tracking_url TEXT ");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing rows are discarded, and the table comes back in the current schema.
        db.execSQL("DROP TABLE IF EXISTS homepage_quick");
        onCreate(db);
    }

    public static void reportDBError(Context context, String key, Throwable throwable) {
        if (context == null) {
            return;
        }
    }
}
