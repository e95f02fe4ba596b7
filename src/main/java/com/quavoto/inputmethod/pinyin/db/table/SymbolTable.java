/*
 * Names of the symbol table and of its label, count and type columns, for building queries.
 */
package com.quavoto.inputmethod.pinyin.db.table;

public class SymbolTable {
    public static final String SYMBOL_TABLE_NAME = "symbol";
    public static final String SYMBOL_TABLE_COLUMN_LABEL = "label";
    public static final String SYMBOL_TABLE_COLUMN_COUNT = "count";
    public static final String SYMBOL_TABLE_COLUMN_TYPE = "type";
}
