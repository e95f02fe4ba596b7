/*
 * Wraps common SQLiteDatabase calls behind single-purpose helpers: existence checks, insert,
 * upsert, delete, and clearing a table. Values are bound as selection arguments converted to
 * strings by toArgs, while table and column names are concatenated into the SQL text. Write
 * helpers return -1 when the database is null or read-only. Upserts first query for a matching
 * row, then either update or insert, so the return value is a row count in one case and a row id
 * in the other. Cursors are closed inside every helper except getItemExist and the query methods,
 * which hand them to the caller.
 */
package com.quavoto.inputmethod.pinyin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quavoto.inputmethod.pinyin.Log;

public class DbOperation {


    public long insert(SQLiteDatabase db, String table, ContentValues values){
        // Returns the new row id, or -1 when the database is null or read-only, when the insert
        // reports an error, or when it throws, since any exception is swallowed.
        long row = -1;
        if(db!= null && ! db.isReadOnly()){
            try {
                row = db.insert(table,null,values);
            } catch (Exception e) {
            }
        }
        return row;
    }

    public Cursor query(SQLiteDatabase db, String sqlStatement){
        // No arguments are bound, so the whole statement must already be complete text; the
        // returned cursor must be closed by the caller.
        return db.rawQuery(sqlStatement, null);
    }

    public  boolean isItemExist(SQLiteDatabase db,String table,String columns,Object argsValue){
        String [] columnArray = new String[]{columns};
        String selection = columns+"=?";
        // toArgs turns the value into a string, so for example the int 5 is bound as "5".
        String [] selectionArray = toArgs(argsValue);
        Cursor cursor = query(db,table,columnArray,selection,selectionArray);
        int count = cursor.getCount();
        cursor.close();
        return count>0;
    }

    public boolean isItemExist(SQLiteDatabase db,String table,String columns,Object argsValue,String columns1,int argsValue1){
        String [] columnArray = new String[]{columns,columns1};
        String selection = columns+"=? AND "+columns1+"=?";
        String [] selectionArray = toArgs(argsValue,String.valueOf(argsValue1));
        Cursor cursor = query(db,table,columnArray,selection,selectionArray);
        int count = cursor.getCount();
        cursor.close();
        return count>0;
    }

    /**
     * Runs the same two-column query as the second isItemExist overload.
     */
    public  boolean isItemExistBy(SQLiteDatabase db,String table,String columns,Object argsValue,String columns1,int argsValue1){
        String [] columnArray = new String[]{columns,columns1};
        String selection = columns+"=? AND "+columns1+"=?";
        String [] selectionArray = toArgs(argsValue,String.valueOf(argsValue1));
        Cursor cursor = query(db,table,columnArray,selection,selectionArray);
        int count = cursor.getCount();
        cursor.close();
        return count>0;
    }


    /**
     * 判断第一列等于argsValue，或第二列匹配argsValue1的记录是否存在
     */
    public boolean isItemExistSingle(SQLiteDatabase db,String table,String columns,String argsValue,String columns1,String argsValue1){
        String selection = columns+"= ?";
        String [] selectionArray;
        // A value containing "##" switches the second column to a prefix LIKE; for example "abc##"
        // becomes the pattern "abc##%##%", while other values must match exactly. A null
        // argsValue1 throws here.
        if (argsValue1.contains("##")){
            selection += " or "+columns1+" like ?";
            selectionArray = new String[]{String.valueOf(argsValue), argsValue1+"%##%"};
        }else{
            selection += " or "+columns1+" = ?";
            selectionArray = new String[]{String.valueOf(argsValue), argsValue1};
        }
        String querySql = "select "+columns+" , "+columns1+" from " + table + " where " + selection;
        Cursor cursor = db.rawQuery(querySql,selectionArray);
        int count = cursor.getCount();

        cursor.close();
        return count>0;
    }

    public boolean isItemExistSingleByContact(SQLiteDatabase db,String table,String columns,String argsValue,String columns1,String argsValue1){

        final StringBuilder selection = new StringBuilder();
        selection.append(columns);
        selection.append("= ?");
        selection.append(" or ");
        selection.append(columns1);
        selection.append(" like ?");
        selection.append(" or ");

        selection.append(columns1);
        selection.append(" = ?");

        // The second column matches either the LIKE pattern value plus "%##%" or the exact value;
        // the two conditions are joined by OR with the first column's equality.
        String [] selectionArray = new String[]{String.valueOf(argsValue), argsValue1+"%##%", String.valueOf(argsValue1)};

        final StringBuilder queryTaskDataSQL = new StringBuilder();
        queryTaskDataSQL.append("select ");
        queryTaskDataSQL.append(columns);
        queryTaskDataSQL.append(",");
        queryTaskDataSQL.append(columns1);
        queryTaskDataSQL.append(" from ");
        queryTaskDataSQL.append(table);
        queryTaskDataSQL.append(" where ");
        queryTaskDataSQL.append(selection);

        Cursor cursor = db.rawQuery(queryTaskDataSQL.toString(),selectionArray);
        int count = cursor.getCount();
        // The logged SQL shows only the ? placeholders, not the bound values.
        Log.d("dbtrace",""+count+"---isItemExistSingle -- sql: "+queryTaskDataSQL);
        cursor.close();
        return count>0;
    }

    /**
     * Returns the open cursor of matching key values; the caller owns it and must close it.
     */
    public Cursor getItemExist(SQLiteDatabase db,String table,String columns,Object argsValue){
        String [] columnArray = new String[]{columns};
        String selection = columns+"=?";
        String [] selectionArray = toArgs(argsValue);
        return query(db,table,columnArray,selection,selectionArray);
    }

    public  boolean isNoteItemExist(SQLiteDatabase db, String table,String columns,Object argsValue){
        String [] columnArray = new String[]{columns};
        // Adds a fixed action=1 condition, so the table must have an action column.
        String selection = columns+"=? AND action=1";
        String [] selectionArray = toArgs(argsValue);
        Cursor cursor = query(db,table,columnArray,selection,selectionArray);
        int count = cursor.getCount();
        cursor.close();
        return count>0;
    }

    public long insertOrUpdate(SQLiteDatabase db, String table, ContentValues values,
                                String columns,Object argsValue){
        String [] columnArray = new String[]{columns};
        String selection = columns+"=?";
        String [] selectionArray = toArgs(argsValue);
        Cursor cursor = query(db,table,columnArray,selection,selectionArray);
        int count = cursor.getCount();
        cursor.close();
        boolean isExist = count>0;
        long returnValue = -1;
        if(isExist){
            // Removing the key column from values keeps the update from rewriting the key; this
            // changes the caller's ContentValues.
            values.remove(columns);
            // Updates every row matching the key and returns how many changed, unlike the insert
            // branch, which returns a row id.
            returnValue = update(db,table,values,selection,selectionArray);
        }else{
            returnValue = insert(db,table,values);
        }
        return returnValue;
    }

    public long insertOrUpdateMulti(SQLiteDatabase db, String table, ContentValues values,
                               String columns,Object argsValue,
                               String columns1,Object argsValue1){
        String [] columnArray = new String[]{columns,columns1};
        String selection = columns+"=? AND "+columns1+"=?";
        String [] selectionArray = toArgs(argsValue,argsValue1);
        Cursor cursor = query(db,table,columnArray,selection,selectionArray);
        int count = cursor.getCount();
        cursor.close();
        boolean isExist = count>0;
        long returnValue = -1;
        if(isExist){
            // Only the first key column is removed; the second key stays in values and is written
            // again with its current value.
            values.remove(columns);
            returnValue = update(db,table,values,selection,selectionArray);
        }else{
            returnValue = insert(db,table,values);
        }
        return returnValue;
    }

    public int doDelete(SQLiteDatabase db,String table,String key,Object value){
        String selection = key+"=?";
        String [] selectionArray = toArgs(value);
        return delete(db,table,selection,selectionArray);
    }

    /**
     * Each parameter becomes String.valueOf of itself, so toArgs(5, "a") gives {"5", "a"} and a
     * null parameter becomes the text "null".
     */
    public String[] toArgs(Object... param) {
        int length = param.length;
        String[] s = new String[length];
        for (int i = 0; i < length; i++) {
            s[i] = String.valueOf(param[i]);
        }
        return s;
    }


    public Cursor query(SQLiteDatabase db,String table, String[] columns,String selection, String[] selectionArgs){
        // Group-by and having are always null; the caller must close the returned cursor.
        return db.query(table,columns,selection,selectionArgs,null,null,null);
    }

    public Cursor query(SQLiteDatabase db,String table, String[] columns,String selection, String[] selectionArgs,String orderBy){
        return db.query(table,columns,selection,selectionArgs,null,null,orderBy);
    }

    public Cursor query(SQLiteDatabase db,String table, String[] columns, String selection,
                        String[] selectionArgs,String orderBy,String limit){
        return db.query(table,columns,selection,selectionArgs,null,null,orderBy,limit);
    }

    public int update(SQLiteDatabase db,String table,ContentValues values,String whereClause, String[] whereArgs){
        // Returns the number of rows changed, or -1 when the database is null or read-only.
        return db == null || db.isReadOnly()?-1:db.update(table,values,whereClause,whereArgs);
    }

    public int delete(SQLiteDatabase db,String table,String whereClause, String[] whereArgs){
        return db == null || db.isReadOnly()?-1:db.delete(table,whereClause,whereArgs);
    }

    /**
     * 判断如果存在就不要插入了
     */
    public long insertOrCancel(SQLiteDatabase db, String table,ContentValues values,String columns ,Object argsValue){

        String [] columnArray = new String[]{columns};
        String selection = columns+"=?";
        String [] selectionArray = toArgs(argsValue);
        Cursor cursor = query(db,table,columnArray,selection,selectionArray);
        boolean isExist = cursor.getCount()>0;
        cursor.close();
        // Returns -1 both when a matching row already exists and when the insert fails, so callers
        // cannot tell these two cases apart from the result.
        return isExist ? -1 : insert(db,table,values);
    }

    /**
     * 清空表中所有内容，索引同时清空
     */
    public void clearAllDataFromTable(SQLiteDatabase db, String tablename) {
        // A null where clause deletes every row in the table.
        db.delete(tablename, null, null);
        // Setting seq to 0 makes the next AUTOINCREMENT id start from 1 again. sqlite_sequence
        // exists only once an AUTOINCREMENT table has been created, and these tables are not.
        if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "name=?", new String[]{"sqlite_sequence"}) > 0) {
            db.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[]{tablename});
        }
    }

    /**
     * 执行单条sql语句
     */
    public void executeSQL(SQLiteDatabase db,String sql){
        // A null or read-only database makes this do nothing, with no signal to the caller; errors
        // from execSQL are thrown to the caller.
        if(db != null && !db.isReadOnly()){
            db.execSQL(sql);
        }
    }

}
