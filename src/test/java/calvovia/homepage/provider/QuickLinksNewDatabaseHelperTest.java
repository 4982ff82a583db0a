package calvovia.homepage.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickLinksNewDatabaseHelperTest {

    private static List<String> columns(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(homepage_quick)", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndex("name")));
            }
        }
        return names;
    }

    @Test
    public void upgradeFromVersion2ReachesTheFreshSchema() {
        Context context = RuntimeEnvironment.getApplication();
        QuickLinksNewDatabaseHelper fresh = new QuickLinksNewDatabaseHelper(context, null);
        List<String> freshColumns = columns(fresh.getWritableDatabase());
        fresh.close();

        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("CREATE TABLE homepage_quick (_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id TEXT,"
                + " from_type INTEGER, name TEXT, pkg_name TEXT, link_url TEXT, link_type INTEGER,"
                + " icon_url TEXT, local_position INTEGER, app_position INTEGER,"
                + " red_point INTEGER NOT NULL DEFAULT 0, recommend_app INTEGER, user_position INTEGER,"
                + " is_deleted INTEGER NOT NULL DEFAULT 0, allow_delete INTEGER NOT NULL DEFAULT 0,"
                + " modified INTEGER NOT NULL DEFAULT 0, version INTEGER NOT NULL DEFAULT 1,"
                + " sourceId TEXT, sourceTag TEXT, grid_type INTEGER, site_type INTEGER, folder_id TEXT,"
                + " folder_name TEXT, folder_site_position INTEGER,"
                + " folder_site_red_point INTEGER NOT NULL DEFAULT 0)");
        new QuickLinksNewDatabaseHelper(context, null).onUpgrade(old, 2, 4);

        assertEquals(freshColumns, columns(old));
    }
}
