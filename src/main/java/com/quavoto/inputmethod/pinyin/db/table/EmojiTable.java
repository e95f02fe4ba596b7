/*
 * Names of the emoji table and its columns. Row maps are keyed by these column names, as in my_id
 * and content.
 */
package com.quavoto.inputmethod.pinyin.db.table;

public class EmojiTable {
    public static final String EMOJI_TABLE_NAME = "emoji";
    public static final String EMOJI_TABLE_COLUMN_MY_ID = "my_id";
    public static final String EMOJI_TABLE_COLUMN_TYPE = "type";
    public static final String EMOJI_TABLE_COLUMN_TAG = "tag";
    public static final String EMOJI_TABLE_COLUMN_CONTENT = "content";
    public static final String EMOJI_TABLE_COLUMN_DESC = "emoji_desc";
    public static final String EMOJI_TABLE_COLUMN_CTIME = "ctime";
    public static final String EMOJI_TABLE_COLUMN_LOCK = "lock";

    /** The "lock" values of the emoji service. */
    public static final String EMOJI_LOCK = "1";
    /**
     * Both values are stored as text, so a comparison must use these strings, not ints.
     */
    public static final String EMOJI_UNLOCK = "0";
}
