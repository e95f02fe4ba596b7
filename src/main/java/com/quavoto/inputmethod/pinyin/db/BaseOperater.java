/*
 * Fields shared by the table operators. Nothing here sets them, so each subclass must fill them
 * before use.
 */
package com.quavoto.inputmethod.pinyin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * What every table operator holds: the context, the helper, the open database and the shared
 * statements.
 */
public class BaseOperater {
    protected Context context;
    protected DBHelper dbHelper;
    protected SQLiteDatabase db;
    protected DbOperation dbop;
}
