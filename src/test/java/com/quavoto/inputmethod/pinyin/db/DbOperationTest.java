/*
 * Exercises DbOperation's helpers on the emoji and user_dict tables created by DBHelper version 3.
 * Each call takes the database explicitly, so the op object holds no state of its own. Results are
 * read back with DatabaseUtils queries rather than through the helper under test.
 */
package com.quavoto.inputmethod.pinyin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbOperationTest {
    private final DbOperation op = new DbOperation();
    private SQLiteDatabase db;

    @Before
    public void open() {
        db = new DBHelper(RuntimeEnvironment.getApplication(), "tomatosearchengine.db", 3).getWritableDatabase();
    }

    private static ContentValues emoji(String tag) {
        ContentValues v = new ContentValues();
        // Every row uses the same my_id, so a second call with any tag hits the same key.
        v.put("my_id", "a");
        v.put("tag", tag);
        return v;
    }

    private String tags() {
        // group_concat joins all tags with commas, so a single value such as "y" means exactly one
        // row is left.
        return DatabaseUtils.stringForQuery(db, "select group_concat(tag) from emoji", null);
    }

    @Test
    public void insertOrUpdateInsertsThenUpdatesWithoutTheKey() {
        // The first call inserts, so the returned row id is above 0.
        assertTrue(op.insertOrUpdate(db, "emoji", emoji("x"), "my_id", "a") > 0);
        ContentValues v = emoji("y");
        // The second call finds the key and updates one row, and it removes the key column from
        // the caller's ContentValues.
        assertEquals(1, op.insertOrUpdate(db, "emoji", v, "my_id", "a"));
        assertFalse(v.containsKey("my_id"));
        assertEquals("y", tags());
    }

    @Test
    public void insertOrCancelKeepsTheFirstRow() {
        assertTrue(op.insertOrCancel(db, "emoji", emoji("x"), "my_id", "a") > 0);
        // When the key already exists, insertOrCancel returns -1 and leaves the first row as it
        // was.
        assertEquals(-1, op.insertOrCancel(db, "emoji", emoji("y"), "my_id", "a"));
        assertEquals("x", tags());
    }

    @Test
    public void clearAllDataFromTableEmptiesATableWithoutAutoincrement() {
        op.insert(db, "emoji", emoji("x"));
        op.clearAllDataFromTable(db, "emoji");
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "emoji"));
    }

    @Test
    public void isItemExistSingleMatchesTheValueExactlyOrAsAContactPattern() {
        db.execSQL("INSERT INTO user_dict(id, hanz) VALUES(5, 'ab'), (6, 'li##138##139')");
        // The first id/value pair alone is enough: row 5 matches even though its hanz differs.
        assertTrue(op.isItemExistSingle(db, "user_dict", "id", "5", "hanz", "zz"));
        assertTrue(op.isItemExistSingle(db, "user_dict", "id", "0", "hanz", "ab"));
        // hanz must match whole; "a" does not match the stored "ab".
        assertFalse(op.isItemExistSingle(db, "user_dict", "id", "0", "hanz", "a"));
        // A "##"-joined value matches a row whose stored value continues past it, but only when
        // the leading name part is the same.
        assertTrue(op.isItemExistSingle(db, "user_dict", "id", "0", "hanz", "li##138"));
        assertFalse(op.isItemExistSingle(db, "user_dict", "id", "0", "hanz", "wu##138"));
    }
}
