/*
 * Checks how DBHelper creates and upgrades the named database file. A fresh version 3 must have
 * the three tables. A hand-made version 2 file is upgraded to 3 and then to 4, and the row counts
 * after each open show which tables were rebuilt and which kept their rows.
 */
package com.quavoto.inputmethod.pinyin.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private static final String NAME = "tomatosearchengine.db";

    private static long rows(SQLiteDatabase db, String table) {
        // Counts every row in the table; this throws if the table does not exist.
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void newDatabaseHasTheThreeTables() {
        Context ctx = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DBHelper(ctx, NAME, 3).getWritableDatabase();
        // Counts only tables whose names are in the list, so any other tables do not affect the
        // expected 3.
        assertEquals(3, DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where type='table'"
                + " and name in ('user_dict','symbol','emoji')", null));
    }

    @Test
    public void upgradeAddsEmojiRebuildsUserDictAndSymbolAndKeepsEmojiRows() {
        Context ctx = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = ctx.openOrCreateDatabase(NAME, 0, null);
        old.execSQL("CREATE TABLE user_dict(id INTEGER PRIMARY KEY, hanz TEXT)");
        old.execSQL("CREATE TABLE symbol(id INTEGER PRIMARY KEY, label TEXT)");
        old.execSQL("INSERT INTO user_dict(hanz) VALUES('a')");
        old.execSQL("INSERT INTO symbol(label) VALUES(',')");
        // Only the stored version number decides that opening with version 3 runs the upgrade
        // path.
        old.setVersion(2);
        old.close();
        DBHelper v3 = new DBHelper(ctx, NAME, 3);
        SQLiteDatabase db = v3.getWritableDatabase();
        // The old rows are gone and the empty emoji table exists after the upgrade to 3.
        assertEquals(0, rows(db, "user_dict") + rows(db, "symbol") + rows(db, "emoji"));
        // These inserts succeed only if the upgraded tables have the newer columns, such as
        // py_code, type, my_id and content.
        db.execSQL("INSERT INTO user_dict(py_code, hanz) VALUES('2', 'a')");
        db.execSQL("INSERT INTO symbol(label, type) VALUES(',', 1)");
        db.execSQL("INSERT INTO emoji(my_id, content) VALUES('e1', 'x')");
        v3.close();
        db = new DBHelper(ctx, NAME, 4).getWritableDatabase();
        assertEquals(0, rows(db, "user_dict") + rows(db, "symbol"));
        // Going to 4 empties user_dict and symbol but leaves the emoji row.
        assertEquals(1, rows(db, "emoji"));
    }
}
