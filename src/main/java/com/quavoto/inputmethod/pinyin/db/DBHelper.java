/*
 * Creates and upgrades the input method's SQLite database, holding the user dictionary, symbol and
 * emoji tables. onCreate drops any existing user dictionary and symbol tables before creating all
 * three tables. onUpgrade adds the emoji table for databases older than version 3 and then
 * rebuilds the other two through onCreate. tabIsExist checks sqlite_master for a table name and is
 * used by onCreate.
 */
package com.quavoto.inputmethod.pinyin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavoto.inputmethod.pinyin.db.table.EmojiTable;
import com.quavoto.inputmethod.pinyin.db.table.SymbolTable;
import com.quavoto.inputmethod.pinyin.db.table.UserDictTable;

public class DBHelper extends SQLiteOpenHelper {



    /**
     * Each table has an integer id primary key; the column names come from the table classes, and
     * the date is stored as TEXT.
     */
    private final String CREATE_USER_DICT_TABLE  = "CREATE TABLE "
            + UserDictTable.USER_DICT_TABLE_NAME + "('id' INTEGER PRIMARY KEY  NOT NULL ,"
            +UserDictTable.USER_DICT_TABLE_COLUMN_DATE+" TEXT,"
            +UserDictTable.USER_DICT_TABLE_COLUMN_COUNT+" INTEGER,"
            +UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION+" INTEGER,"
            +UserDictTable.USER_DICT_TABLE_COLUMN_OLD_LOCATION+" INTEGER,"
            +UserDictTable.USER_DICT_TABLE_COLUMN_PY+" TEXT,"
            +UserDictTable.USER_DICT_TABLE_COLUMN_UID+" TEXT,"
            +UserDictTable.USER_DICT_TABLE_COLUMN_HANZ+" TEXT,"
            +UserDictTable.USER_DICT_TABLE_COLUMN_PY_CODE+" TEXT" +")";
    private final String CREATE_SYMBOL_TABLE = "CREATE TABLE "
            + SymbolTable.SYMBOL_TABLE_NAME + "( 'id' INTEGER PRIMARY KEY NOT NULL , "
            + SymbolTable.SYMBOL_TABLE_COLUMN_LABEL + " TEXT,"
            + SymbolTable.SYMBOL_TABLE_COLUMN_COUNT + " Integer,"
            + SymbolTable.SYMBOL_TABLE_COLUMN_TYPE + " Integer )";
    /**
     * IF NOT EXISTS lets onCreate and onUpgrade both run this statement without failing when the
     * emoji table is already there; the my_id column is UNIQUE, so a second row with the same
     * my_id is rejected.
     */
    private final String CREATE_EMOJI_TABLE = "CREATE TABLE IF NOT EXISTS "
            + EmojiTable.EMOJI_TABLE_NAME + "( 'id' INTEGER PRIMARY KEY NOT NULL , "
            + EmojiTable.EMOJI_TABLE_COLUMN_MY_ID + " TEXT UNIQUE ,"
            + EmojiTable.EMOJI_TABLE_COLUMN_TYPE + " TEXT," + EmojiTable.EMOJI_TABLE_COLUMN_TAG + " TEXT,"
            +EmojiTable.EMOJI_TABLE_COLUMN_CONTENT + " TEXT,"+EmojiTable.EMOJI_TABLE_COLUMN_DESC + " TEXT,"
            +EmojiTable.EMOJI_TABLE_COLUMN_CTIME + " INTEGER,"+EmojiTable.EMOJI_TABLE_COLUMN_LOCK + " TEXT"  + " )";

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The drops make onCreate usable from onUpgrade, where these tables may still exist; the
        // emoji table is never dropped.
        if(tabIsExist(db,UserDictTable.USER_DICT_TABLE_NAME)){
            db.execSQL("drop table if exists " + UserDictTable.USER_DICT_TABLE_NAME);
        }
        if(tabIsExist(db,SymbolTable.SYMBOL_TABLE_NAME)){
            db.execSQL("drop table if exists " + SymbolTable.SYMBOL_TABLE_NAME);
        }
        db.execSQL(CREATE_USER_DICT_TABLE);
        db.execSQL(CREATE_SYMBOL_TABLE);
        db.execSQL(CREATE_EMOJI_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases created before version 3 have no emoji table, so it is added here; on newer
        // databases the IF NOT EXISTS clause makes this a no-op.
        if(oldVersion<3){
            db.execSQL(CREATE_EMOJI_TABLE);
        }

        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so every upgrade
        // drops and recreates the user dictionary and symbol tables and loses their rows, while
        // emoji rows survive.
        if(oldVersion < newVersion) {
            db.execSQL("drop table if exists " + UserDictTable.USER_DICT_TABLE_NAME);
            db.execSQL("drop table if exists " + SymbolTable.SYMBOL_TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * 判断表是否存在
     * @param tabName 数据库中的表名
     */
    public boolean tabIsExist(SQLiteDatabase db, String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        try {
            // Counts rows in sqlite_master whose type is table and whose name matches the bound,
            // trimmed name.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

}
