/*
 * Keeps a local SQLite table of emoji rows in step with JSON sent from elsewhere and reads those
 * rows back as lists of string maps. Each public method calls openDb, which raises a shared open
 * count, does its work on the inherited db and dbop, then lowers the count. The helper is closed
 * only when the count falls from one, so calls that run inside another still-open call leave the
 * database open. Stored content is Base64, and the readers decode it before returning it.
 */
package com.quavoto.inputmethod.pinyin.db.operater;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Base64;

import com.quavoto.inputmethod.pinyin.db.BaseOperater;
import com.quavoto.inputmethod.pinyin.db.DBHelper;
import com.quavoto.inputmethod.pinyin.db.DbOperation;
import com.quavoto.inputmethod.pinyin.db.table.EmojiTable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiOperater extends BaseOperater {

	/**
	 * Lazily created shared instance; the first caller's context is the one kept.
	 */
	private static EmojiOperater _instance;

	/**
	 * Number of openDb calls not yet matched by a closing step. For example, one call takes it
	 * from 0 to 1 and back to 0, closing the helper; a second call made before the first ends
	 * takes it to 2 and back to 1 without closing.
	 */
	int connectionSize = 0;

	private EmojiOperater(Context context) {
		this.context = context;
	}

	/**
	 * Must run before any use of db or dbop, since both may be null until the first call.
	 */
	public synchronized void openDb() {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context, "tomatosearchengine.db",
					3);
		}
		// If the file cannot be opened for writing, it falls back to a readable handle, so later
		// write calls may then fail.
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqe) {
			db = dbHelper.getReadableDatabase();
		}
		if (dbop == null) {
			dbop = new DbOperation();
		}
		connectionSize += 1;
	}

	/**
	 * The null check is not synchronized, so two threads arriving together could each build an
	 * instance.
	 */
	public static EmojiOperater shareInstance(Context context) {
		if (_instance == null) {
			_instance = new EmojiOperater(context);
		}

		return _instance;
	}

	/**
	 * Applies a batch of changes keyed by the "status" of each element: "add", "delete" or
	 * "update", matched ignoring case. Elements with an empty or other status are skipped. The
	 * type argument is written only on rows that are added.
	 */
	public void saveEmoji(JSONArray emojis, String type) {
		openDb();
		// A transaction is begun only when none is already open on this handle.
		if (!db.inTransaction()) {
			db.beginTransaction();
		}
		try {

			int count = emojis.length();

			for (int i = 0; i < count; i++) {
				JSONObject emoji = emojis.optJSONObject(i);

				// An element that is not a JSON object gives null here, and the call on it throws.
				// That exception is caught below and rolls back the whole batch.
				if (!TextUtils.isEmpty(emoji.optString("status"))) {
					// 添加表情
					if (emoji.optString("status").equalsIgnoreCase("add")) {
						// 有数据先删除在添加数据
						if (dbop.isItemExist(db,
								EmojiTable.EMOJI_TABLE_NAME,
								EmojiTable.EMOJI_TABLE_COLUMN_MY_ID,
								emoji.optString("id"))) {
							// Removing any row with the same id first makes "add" act as replace,
							// so repeated adds leave one row per id.
							dbop.delete(
									db,
									EmojiTable.EMOJI_TABLE_NAME,
									EmojiTable.EMOJI_TABLE_COLUMN_MY_ID
											+ "=?",
									new String[] { emoji.optString("id") });
						}

						ContentValues values = new ContentValues();
						// 类型
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_TYPE, type);
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_MY_ID,
								emoji.optString("id"));
						// 表情内容
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_CONTENT,
								emoji.optString("content"));
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_DESC,
								emoji.optString("desc"));
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_LOCK,
								emoji.optString("lock"));
						// 表情创建时间
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_CTIME,
								emoji.optString("ctime"));
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_TAG,
								emoji.optString("tag"));

						dbop.insert(db, EmojiTable.EMOJI_TABLE_NAME,
								values);

					}
					// 删除表情
					else if (emoji.optString("status")
							.equalsIgnoreCase("delete")) {
						dbop.delete(
								db,
								EmojiTable.EMOJI_TABLE_NAME,
								EmojiTable.EMOJI_TABLE_COLUMN_MY_ID + "=?",
								new String[] { emoji.optString("id") });
					}
					// 更新表情
					else if (emoji.optString("status")
							.equalsIgnoreCase("update")) {
						// The update leaves the type and id columns unchanged.
						ContentValues values = new ContentValues();
						// 表情内容
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_CONTENT,
								emoji.optString("content"));
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_DESC,
								emoji.optString("desc"));
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_LOCK,
								emoji.optString("lock"));
						// 表情创建时间
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_CTIME,
								emoji.optString("ctime"));
						values.put(EmojiTable.EMOJI_TABLE_COLUMN_TAG,
								emoji.optString("tag"));
						// Unlike the other branches, getString throws when "id" is missing. That
						// also aborts and rolls back the batch.
						dbop.update(db, EmojiTable.EMOJI_TABLE_NAME, values,
								EmojiTable.EMOJI_TABLE_COLUMN_MY_ID + "=?",
								new String[] { emoji.getString("id") });
					}

				}
			}

			// This is reached only when every element was applied. Any exception skips it, so
			// endTransaction discards all changes from this call.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();

		}

		// Closing step shared by every public method: the helper closes only at the last open
		// count, and the count is reset to zero.
		if (connectionSize == 1) {
			dbHelper.close();
			connectionSize = 0;

		} else {
			connectionSize -= 1;
		}
	}
	/**
	 * 更新表情
	 * @param updateEmoji
	 */
	public void updateEmoji(JSONObject updateEmoji){
		openDb();
		// Unlike saveEmoji, this runs without a transaction and matches the row by id.
		ContentValues values = new ContentValues();
		// 表情内容
		values.put(EmojiTable.EMOJI_TABLE_COLUMN_CONTENT,
				updateEmoji.optString("content").replace("\\n", "\n"));
		values.put(EmojiTable.EMOJI_TABLE_COLUMN_DESC,
				updateEmoji.optString("desc"));
		values.put(EmojiTable.EMOJI_TABLE_COLUMN_LOCK,
				updateEmoji.optString("lock"));
		// 表情创建时间
		values.put(EmojiTable.EMOJI_TABLE_COLUMN_CTIME,
				updateEmoji.optString("ctime"));
		values.put(EmojiTable.EMOJI_TABLE_COLUMN_TAG,
				updateEmoji.optString("tag"));
		dbop.update(db, EmojiTable.EMOJI_TABLE_NAME, values,
				EmojiTable.EMOJI_TABLE_COLUMN_MY_ID + "=?",
				new String[] { updateEmoji.optString("id") });
		if (connectionSize == 1) {
			dbHelper.close();
			connectionSize = 0;

		} else {
			connectionSize -= 1;
		}
	}
	/**
	 * 解锁某类型的全部表情
	 * @param emojiType
	 */
	public void updateEmojiLock(String emojiType) {
		openDb();
		ContentValues values = new ContentValues();
		// Every row whose type matches gets the unlock constant in its lock column, whatever its
		// lock value was before.
		values.put(EmojiTable.EMOJI_TABLE_COLUMN_LOCK,
				EmojiTable.EMOJI_UNLOCK);
		dbop.update(db, EmojiTable.EMOJI_TABLE_NAME, values,
				EmojiTable.EMOJI_TABLE_COLUMN_TYPE
						+ "=?",
				new String[] { emojiType });
		if (connectionSize == 1) {
			dbHelper.close();
			connectionSize = 0;

		} else {
			connectionSize -= 1;
		}
	}

	/**
	 * Removes the row or rows whose id column equals the argument.
	 */
	public void delEmoji(String idString) {
		openDb();
		dbop.delete(db, EmojiTable.EMOJI_TABLE_NAME,
				EmojiTable.EMOJI_TABLE_COLUMN_MY_ID + "=?",
				new String[] { idString });
		if (connectionSize == 1) {
			dbHelper.close();
			connectionSize = 0;

		} else {
			connectionSize -= 1;
		}
	}

	/**
	 * Removes every row of the given type.
	 */
	public void delEmojiByType(String emojiZiType) {
		
		openDb();
				dbop.delete(db, EmojiTable.EMOJI_TABLE_NAME,
						EmojiTable.EMOJI_TABLE_COLUMN_TYPE
								+ "=?", new String[] { emojiZiType});
		if (connectionSize == 1) {
			dbHelper.close();
			connectionSize = 0;

		} else {
			connectionSize -= 1;
		}
	}

	
	/**
	 * 获取本地表情
	 * 
	 * @param emojiType
	 * @return 表情列表
	 */
	public ArrayList<HashMap<String, String>> getEmojiListByType(String emojiType) {
		// Returns rows of one type, newest ctime first. An empty list is returned when nothing
		// matches.
		openDb();

		ArrayList<HashMap<String, String>> emojiLists = new ArrayList<HashMap<String, String>>();
		Cursor selectCursor = dbop.query(db, EmojiTable.EMOJI_TABLE_NAME,
				null, EmojiTable.EMOJI_TABLE_COLUMN_TYPE + " = ?",
				new String[] { emojiType }, EmojiTable.EMOJI_TABLE_COLUMN_CTIME+" DESC");
		// moveToFirst returns false on an empty result, so the loop body never runs for zero rows.
		if (selectCursor != null && selectCursor.moveToFirst()) {
			// 变体选择符 U+FE0F，从内容中去掉
			String variationSelector = "\ufe0f";
			do {

				// Each map is keyed by the table's column-name constants.
				HashMap<String, String> dic = new HashMap<String, String>();
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_MY_ID, selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_MY_ID)));
				
				
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_TYPE, selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_TYPE)));
				
				
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_TAG, selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_TAG)));
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_LOCK, selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_LOCK)));
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_DESC, selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_DESC)));
				// Content is Base64-decoded and turned into a String with the platform default
				// charset. Literal backslash-n pairs then become newlines, and U+FE0F is removed.
				// For example, stored Base64 of "a\nb" yields "a", a newline, then "b".
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_CONTENT, new String(Base64.decode(selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_CONTENT)), Base64.DEFAULT)).replace(
						"\\n", "\n").replace(variationSelector, ""));
				emojiLists.add(dic);

			} while (selectCursor.moveToNext());

		}
		// The cursor is closed before the count is lowered, so the helper is never closed under an
		// open cursor.
		selectCursor.close();
		if (connectionSize == 1) {
			dbHelper.close();
			connectionSize = 0;

		} else {
			connectionSize -= 1;
		}
		return emojiLists;

	}
	/**
	 * Same as getEmojiListByType, but a row must also match the tag exactly.
	 */
	public ArrayList<HashMap<String, String>> getEmojiListByTypeAndTag(String emojiType,String tag){
		
		openDb();

		ArrayList<HashMap<String, String>> emojiLists = new ArrayList<HashMap<String, String>>();
		Cursor selectCursor = dbop.query(db, EmojiTable.EMOJI_TABLE_NAME,
				null, EmojiTable.EMOJI_TABLE_COLUMN_TYPE + " = ? and "+EmojiTable.EMOJI_TABLE_COLUMN_TAG+" = ?",
				new String[] { emojiType,tag }, EmojiTable.EMOJI_TABLE_COLUMN_CTIME+" DESC");
		if (selectCursor != null && selectCursor.moveToFirst()) {
			// 变体选择符 U+FE0F，从内容中去掉
			String variationSelector = "\ufe0f";
			do {

				HashMap<String, String> dic = new HashMap<String, String>();
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_MY_ID, selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_MY_ID)));
				
				
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_TYPE, selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_TYPE)));
				
				
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_TAG, selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_TAG)));
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_LOCK, selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_LOCK)));
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_DESC, selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_DESC)));
				// The same Base64, newline and U+FE0F handling as in getEmojiListByType, so both
				// readers return the same text.
				dic.put(EmojiTable.EMOJI_TABLE_COLUMN_CONTENT, new String(Base64.decode(selectCursor
						.getString(selectCursor
								.getColumnIndex(EmojiTable.EMOJI_TABLE_COLUMN_CONTENT)), Base64.DEFAULT)).replace(
						"\\n", "\n").replace(variationSelector, ""));
				emojiLists.add(dic);

			} while (selectCursor.moveToNext());

		}
		selectCursor.close();
		if (connectionSize == 1) {
			dbHelper.close();
			connectionSize = 0;

		} else {
			connectionSize -= 1;
		}
		return emojiLists;

	}
	

	
}
