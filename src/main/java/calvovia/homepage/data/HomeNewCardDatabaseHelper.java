/*
 * Creates and migrates the SQLite file that stores home cards and their cells through
 * SQLiteOpenHelper. A missing file gets the full current schema in onCreate. A file with a lower
 * stored version goes through the steps in onUpgrade, and a file with a higher version is wiped
 * and rebuilt in onDowngrade. OldQuickLinksTransferHelper reads the database name and the cell
 * table name from here, and it opens the file through this helper.
 */
package calvovia.homepage.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database helper of the HomeNewCard
 */
public class HomeNewCardDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The transfer helper resolves this name with getDatabasePath to test whether the file exists,
	 * so renaming it also changes which file gets migrated.
	 */
	public static final String DATABASE_NAME = "homenewcard1.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files with their stored
	 * version. Each new column needs both a step there and an entry in the matching CREATE
	 * statement, or new installs and upgraded installs end up with different tables.
	 */
	private static final int DATABASE_VERSION = 5;
	public static final String TABLE_HOMENEWCARD = "homenewcard";

	public static final String TABLE_HOMENEWCARD_CELL = "homenewcard_cell";

	/**
	 * The defaults here match the ones onUpgrade gives the columns it adds, for example 1 for
	 * inner_ad_btn_upper. A row therefore reads the same whether its table was created fresh or
	 * altered.
	 */
	public static final String CREATE_HOME_NEW_CARD_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_HOMENEWCARD + " ("
			+ DBHomeNewCard._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DBHomeNewCard.CARD_ID + " TEXT NOT NULL, "
			+ DBHomeNewCard.CARD_SORT_ID + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.CARD_NAME + " TEXT, "
			+ DBHomeNewCard.CARD_ICON_URL + " TEXT, "
			+ DBHomeNewCard.AD_POS + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.AD_TYPE + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.AD_IMG_URL + " TEXT, "
			+ DBHomeNewCard.AD_LINK_URL + " TEXT, "
			+ DBHomeNewCard.AD_LINK_TYPE + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.WEB_URL + " TEXT, "
			+ DBHomeNewCard.WEB_H + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.MODIFIED + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.VERSION + " INTEGER NOT NULL DEFAULT 1, "
			+ DBHomeNewCard.IS_DELETED + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.CARD_TYPE + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.INNER_AD_TYPE + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.INNER_AD_COUNT + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.AD_REFRESH_TIME + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.INNER_AD_BTN_UPPER + " INTEGER NOT NULL DEFAULT 1 "
			+ ");";

	public static final String DROP_HOMENEWCARD_TABLE = "DROP TABLE IF EXISTS " + TABLE_HOMENEWCARD;

	/**
	 * cell_link_url is NOT NULL, so every cell insert must supply a link. cell_from_type defaults
	 * to 1 when no value is given.
	 */
	public static final String CREATE_HOME_NEW_CARD_CELL_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_HOMENEWCARD_CELL + " ("
			+ DBHomeNewCard.DBCell._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DBHomeNewCard.DBCell.CARD_ID + " TEXT NOT NULL, "
			+ DBHomeNewCard.DBCell.CELL_ID + " TEXT, "
			+ DBHomeNewCard.DBCell.CELL_SOR_ID + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.DBCell.CELL_TYPE + " INTEGER, "
			+ DBHomeNewCard.DBCell.CELL_H + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.DBCell.CELL_TITLE + " TEXT, "
			+ DBHomeNewCard.DBCell.CELL_TITLE_COLOR + " TEXT, "
			+ DBHomeNewCard.DBCell.CELL_ICON_STYLE + " INTEGER, "
			+ DBHomeNewCard.DBCell.CELL_ICON_W + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.DBCell.CELL_ICON_H + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.DBCell.CELL_ICON_URL + " TEXT, "
			+ DBHomeNewCard.DBCell.CELL_LINK_TYPE + " INTEGER, "
			+ DBHomeNewCard.DBCell.CELL_LINK_URL + " TEXT NOT NULL, "
			+ DBHomeNewCard.DBCell.MODIFIED + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.DBCell.VERSION + " INTEGER NOT NULL DEFAULT 1, "
			+ DBHomeNewCard.DBCell.IS_DELETED + " INTEGER NOT NULL DEFAULT 0, "
			+ DBHomeNewCard.DBCell.CELL_FROM_TYPE + " INTEGER NOT NULL DEFAULT 1 "
			+ ");";

	public static final String DROP_HOMENEWCARD_CELL_TABLE = "DROP TABLE IF EXISTS " + TABLE_HOMENEWCARD_CELL;

	private Context mContext;
	
	public HomeNewCardDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Only the application context is kept, so the helper holds no reference to a
		// shorter-lived context passed in by the caller.
		mContext = context.getApplicationContext();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both statements use IF NOT EXISTS, so if a table is already present it is left as it is.
		db.execSQL(CREATE_HOME_NEW_CARD_TABLE);
		db.execSQL(CREATE_HOME_NEW_CARD_CELL_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps add up and are keyed on oldVersion. A version 1 file runs the <2, <3 and <4
		// blocks in that order. A version 3 file runs only the <4 block, and a version 4 file runs
		// the <3 block only when the check below sets zs.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE " + TABLE_HOMENEWCARD + " ADD " + DBHomeNewCard.CARD_ID + " TEXT");
			db.execSQL("ALTER TABLE " + TABLE_HOMENEWCARD_CELL + " ADD " + DBHomeNewCard.DBCell.CELL_ID + " TEXT");
		}
		// 版本4的表可能缺少c_type等字段，需要检查后补上
		boolean zs = false;
		// The query reads at most one row only to learn the table's column names; a cursor reports
		// them even when the table has no rows. getColumnIndex returns -1 when c_type is absent,
		// and that sets zs.
		if (oldVersion == 4) {
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_HOMENEWCARD + " LIMIT 1 ", null);
			if (cursor == null || cursor.getColumnIndex(DBHomeNewCard.CARD_TYPE) == -1) {
				zs = true;
			}
			// The cursor is closed before the ALTER statements run.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// The four columns are added together, so if c_type is present the other three are taken
		// to be present as well.
		if (oldVersion < 3 || zs) {
			db.execSQL("ALTER TABLE " + TABLE_HOMENEWCARD + " ADD " + DBHomeNewCard.CARD_TYPE + " INTEGER NOT NULL DEFAULT 0 ");
			db.execSQL("ALTER TABLE " + TABLE_HOMENEWCARD + " ADD " + DBHomeNewCard.INNER_AD_TYPE + " INTEGER NOT NULL DEFAULT 0 ");
			db.execSQL("ALTER TABLE " + TABLE_HOMENEWCARD + " ADD " + DBHomeNewCard.INNER_AD_COUNT + " INTEGER NOT NULL DEFAULT 0 ");
			db.execSQL("ALTER TABLE " + TABLE_HOMENEWCARD + " ADD " + DBHomeNewCard.AD_REFRESH_TIME + " INTEGER NOT NULL DEFAULT 0 ");
		}
		// A version 4 file skips this step even when zs was set, because inner_ad_btn_upper is
		// assumed to exist there already.
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE " + TABLE_HOMENEWCARD + " ADD " + DBHomeNewCard.INNER_AD_BTN_UPPER + " INTEGER NOT NULL DEFAULT 1 ");
		}
	}

	/**
	 * 当版本降级时,先将表删除再新建
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped before being created again, because CREATE ... IF NOT EXISTS
		// alone would keep the old layout. All stored cards and cells are lost.
		db.execSQL(DROP_HOMENEWCARD_TABLE);
		db.execSQL(DROP_HOMENEWCARD_CELL_TABLE);
		db.execSQL(CREATE_HOME_NEW_CARD_TABLE);
		db.execSQL(CREATE_HOME_NEW_CARD_CELL_TABLE);
	}
}
