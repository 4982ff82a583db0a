/*
 * Opens the SQLite file that holds the homepage_quick table. A fresh install gets the table at
 * schema version 4, and older files are brought forward with column-adding ALTER statements.
 * onCreate runs the full CREATE statement built in the static block, and onUpgrade chains the step
 * methods from the stored version. onDowngrade drops and recreates the table, so its rows are
 * lost. Both open calls hand any failure to reportDBError and then rethrow it to the caller.
 */
package calvovia.homepage.provider;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class QuickLinksNewDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "new_quick_link_v1.db";
    /**
     * Raising this makes the framework call onUpgrade on existing files. Any new column must go
     * both into CREATE_QUICK_LINKS_TABLE and into a new upgrade step, or fresh and upgraded
     * databases will end up with different schemas.
     */
    private static final int DATABASE_VERSION = 4;
    private final Context mContext;

    public static final String CREATE_QUICK_LINKS_TABLE;
    public static final String DROP_QUICKLINKS_TABLE = new StringBuilder()
            .append("DROP TABLE IF EXISTS ")
            .append("homepage_quick")
            .toString();

    private static final String TAG = "QuickLinksNewDBHelper";
    private static final boolean DEBUG = false;

    static {
        // A fresh install gets every column at once, including those that onUpgrade1To2,
        // onUpgrade2To3 and onUpgradeTo4 add later. So this column list must equal the version-1
        // columns plus everything those steps add.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + "homepage_quick" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + "site_id" + " TEXT, "
                + "from_type" + " INTEGER, "
                + "name" + " TEXT, "
                + "pkg_name" + " TEXT, "
                + "link_url" + " TEXT, "
                + "link_type" + " INTEGER, "
                + "icon_url" + " TEXT, "
                + "local_position" + " INTEGER, "
                + "app_position" + " INTEGER, "
                + "red_point" + " INTEGER NOT NULL DEFAULT 0, "
                + "recommend_app" + " INTEGER, "
                + "user_position" + " INTEGER, "
                + "is_deleted" + " INTEGER NOT NULL DEFAULT 0, "
                + "allow_delete" + " INTEGER NOT NULL DEFAULT 0, "
                + "modified" + " INTEGER NOT NULL DEFAULT 0, "
                + "version" + " INTEGER NOT NULL DEFAULT 1, "
                + "sourceId" + " TEXT, "
                + "sourceTag" + " TEXT, "

                + "grid_type" + " INTEGER, "
                + "site_type" + " INTEGER, "
                + "folder_id" + " TEXT, "
                + "folder_name" + " TEXT, "
                + "folder_site_position" + " INTEGER, "
                + "folder_site_red_point" + " INTEGER NOT NULL DEFAULT 0, "

                + "imp_tracking_url" + " TEXT, "
                + "click_tracking_url" + " TEXT, "

                + "virtual_app" + " INTEGER "

                + ");";

        CREATE_QUICK_LINKS_TABLE = sql;
    }

    public QuickLinksNewDatabaseHelper(final Context context, DatabaseErrorHandler errorHandler) {
        // The null argument keeps the default cursor factory. The framework calls errorHandler
        // when it finds the file corrupt.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, errorHandler);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_QUICK_LINKS_TABLE);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // After reporting, the same Throwable is rethrown, so a caller sees exactly the failure
        // the base class raised.
        try {
            // first try to call super method
            return super.getWritableDatabase();
        } catch (Throwable e) {
            reportDBError(mContext, "quick_links_db_error_get_writable", e);
            throw e;
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        try {
            // first try to call super method
            return super.getReadableDatabase();
        } catch (Throwable e) {
            reportDBError(mContext, "quick_links_db_error_get_readable", e);
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run in order from the stored version: version 1 gets all three, version 2 gets the
        // last two, and any other value gets only the virtual_app column. The framework calls this
        // only when the stored version is below DATABASE_VERSION, so the else branch in practice
        // means version 3.
        if (oldVersion == 1) {
            onUpgrade1To2(db);
            onUpgrade2To3(db);
            onUpgradeTo4(db);
        } else if (oldVersion == 2) {
            onUpgrade2To3(db);
            onUpgradeTo4(db);
        } else {
            onUpgradeTo4(db);
        }
    }

    private void onUpgrade1To2(SQLiteDatabase db) {
        // SQLite's ADD COLUMN fails if the column already exists, so each step must run exactly
        // once per file; the version dispatch in onUpgrade ensures that.
        db.execSQL("ALTER TABLE " + "homepage_quick" +
                " ADD " + "grid_type" + " INTEGER ");
        db.execSQL("ALTER TABLE " + "homepage_quick" +
                " ADD " + "site_type" + " INTEGER ");
        db.execSQL("ALTER TABLE " + "homepage_quick" +
                " ADD " + "folder_id" + " TEXT ");
        db.execSQL("ALTER TABLE " + "homepage_quick" +
                " ADD " + "folder_name" + " TEXT ");
        db.execSQL("ALTER TABLE " + "homepage_quick" +
                " ADD " + "folder_site_position" + " INTEGER ");
        // SQLite rejects adding a NOT NULL column without a default, because existing rows need a
        // value; DEFAULT 0 fills them.
        db.execSQL("ALTER TABLE " + "homepage_quick" +
                " ADD " + "folder_site_red_point" + " INTEGER NOT NULL DEFAULT 0");
    }

    private void onUpgrade2To3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + "homepage_quick" +
                " ADD " + "imp_tracking_url" + " TEXT ");
        db.execSQL("ALTER TABLE " + "homepage_quick" +
                " ADD " + "click_tracking_url" + " TEXT ");
    }

    private void onUpgradeTo4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + "homepage_quick" +
                " ADD " + "virtual_app" + " INTEGER ");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop and recreate the quick link table
        db.execSQL(DROP_QUICKLINKS_TABLE);
        // The table is rebuilt empty with this build's schema rather than migrated, so opening a
        // newer file with an older build discards every quick link.
        db.execSQL(CREATE_QUICK_LINKS_TABLE);
    }

    /**
     * It is static so that the provider's corruption handler can call it without a helper
     * instance. It returns at once when no context is given.
     */
    public static void reportDBError(Context context, String errorName, @Nullable Throwable throwable) {
        if (context == null) {
            return;
        }
    }
}
