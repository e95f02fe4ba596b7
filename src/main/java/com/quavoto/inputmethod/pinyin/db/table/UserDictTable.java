/*
 * Column names of the user dictionary table, whose rows UserItem carries; queries must use these
 * exact strings.
 */
package com.quavoto.inputmethod.pinyin.db.table;

public class UserDictTable {
    public static final String USER_DICT_TABLE_NAME = "user_dict";
    public static final String USER_DICT_TABLE_COLUMN_DATE = "input_date";
    public static final String USER_DICT_TABLE_COLUMN_COUNT = "count";
    public static final String USER_DICT_TABLE_COLUMN_LOCATION = "location";
    public static final String USER_DICT_TABLE_COLUMN_OLD_LOCATION = "old_location";
    public static final String USER_DICT_TABLE_COLUMN_PY = "py";
    public static final String USER_DICT_TABLE_COLUMN_UID = "uid";
    public static final String USER_DICT_TABLE_COLUMN_HANZ = "hanz";
    public static final String USER_DICT_TABLE_COLUMN_PY_CODE = "py_code";
}
