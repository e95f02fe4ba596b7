/*
 * Stores and reads a user dictionary table in SQLite: learned words keyed by a pinyin code, plus
 * contact rows whose text is saved as name##phone. One shared instance comes from shareInstance,
 * and each data method first makes sure db is open, asking the helper for a writable connection
 * before writes and a readable one before reads, or going through openDb when db is already open
 * and writable. Lookup methods merge user rows into a caller's candidate list: they drop
 * candidates whose text matches a user row and put user words at the front. Contacts are written
 * in one transaction and removed together by their location value.
 */
package com.quavoto.inputmethod.pinyin.db.operater;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.quavoto.inputmethod.pinyin.Config;
import com.quavoto.inputmethod.pinyin.Environment;
import com.quavoto.inputmethod.pinyin.Log;
import com.quavoto.inputmethod.pinyin.Word;
import com.quavoto.inputmethod.pinyin.bean.UserItem;
import com.quavoto.inputmethod.pinyin.db.BaseOperater;
import com.quavoto.inputmethod.pinyin.db.DBHelper;
import com.quavoto.inputmethod.pinyin.db.DbOperation;
import com.quavoto.inputmethod.pinyin.db.table.UserDictTable;
import com.quavoto.inputmethod.pinyin.enums.Candidate_source;
import com.quavoto.inputmethod.pinyin.user.OnUpdateCandidateListener;

import java.util.ArrayList;
import java.util.List;

public class UserDictOperater extends BaseOperater {

	
	
	 /**
	  * Created lazily by shareInstance. The Context from the first call is the one kept.
	  */
	 private static UserDictOperater _instance = null;

	   /**
	     * 私有化构造函数，单例设计模式 请调用 shareInstance 获取实例
	     * @param context
	     */
	 private UserDictOperater(Context context) {
	        // context, dbHelper, db and dbop are not declared here, so they come from BaseOperater
	        // and are shared by every method below.
	        this.context = context;

	        if (dbHelper == null)
	            dbHelper = new DBHelper(context, "tomatosearchengine.db",
	                    3);
	        // A writable connection is tried first; if that throws SQLiteException the instance
	        // still starts with a read-only one, and the write methods later retry for a writable
	        // connection.
	        try {
	            db = dbHelper.getWritableDatabase();
	        } catch (SQLiteException e) {
	            db = dbHelper.getReadableDatabase();
	        }
	        dbop = new DbOperation();
	        
	    }
	    
	    /**
	     * Rebuilds the helper and dbop only when they are null, but always asks again for a
	     * writable database and falls back to a readable one on SQLiteException. Every method
	     * calls it only on the branch where db is non-null and writable.
	     */
	    private void openDb(){
	    	  if (dbHelper == null)
		            dbHelper = new DBHelper(context, "tomatosearchengine.db",
		                    3);
		        try {
		            db = dbHelper.getWritableDatabase();
		        } catch (SQLiteException e) {
		            db = dbHelper.getReadableDatabase();
		        }
		        if (dbop == null)
		            dbop = new DbOperation();
	    }
	    /**
	     * 获取单例
	     * @return
	     */
	    public static UserDictOperater shareInstance(Context context) {
	        if (_instance == null)
	            _instance = new UserDictOperater(context);
	        return _instance;
	    }
	    
	    

	    

		

		/**
		 * 通过拼音编码删除表项
		 * @param strPy
		 * @return
		 */
	    public boolean deleteItem(String strPy){
	    	boolean flag = false;
			// When db is missing or read-only, one writable open is tried, and a failure returns
			// false before anything is deleted.
			if (db == null || db.isReadOnly()){
				try{
				db = dbHelper.getWritableDatabase();
				}catch(SQLiteException e){ return flag;}
			}else{
				openDb();
			} 
			try{
			// Deletes every row whose pinyin-code column equals strPy. True only means the call
			// threw no SQLiteException, not that any row existed.
			dbop.doDelete(db, UserDictTable.USER_DICT_TABLE_NAME, UserDictTable.USER_DICT_TABLE_COLUMN_PY_CODE,strPy);
			flag =true;
			}catch(SQLiteException e){ return flag;}
			
	    	return flag;
	    }
	    
	  
		public boolean insertOrUpdateDictItem(UserItem ci) {
			boolean flag = false;
			// A null item or null codes returns false before the database is touched. An empty
			// hanzi is rejected only after the connection is opened.
			if (ci == null || ci.getPyCodes() == null){
				return flag;
			}
			
			if (db == null || db.isReadOnly())
			{
				try{
					db = dbHelper.getWritableDatabase();
				}catch(SQLiteException e){ return flag;}
			}else{
				openDb();
			}
			   ContentValues values = new ContentValues();
			   String hanzi = ci.getHanz();
			   //防止候选项为空
			   if(TextUtils.isEmpty(hanzi) ) return false;
				     
				     // Pinyin is stored lower-cased, and the lookup and update below lower-case it
				     // the same way so they match. getPy() must be non-null because this line is
				     // outside the try.
				     values.put(UserDictTable.USER_DICT_TABLE_COLUMN_PY,ci.getPy().toLowerCase());		
					 values.put(UserDictTable.USER_DICT_TABLE_COLUMN_PY_CODE,ci.getPyCodes());
					 values.put(UserDictTable.USER_DICT_TABLE_COLUMN_COUNT,ci.getCount());
					 values.put(UserDictTable.USER_DICT_TABLE_COLUMN_DATE,ci.getInputDate());
					 values.put(UserDictTable.USER_DICT_TABLE_COLUMN_HANZ,hanzi);
					 values.put(UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION,ci.getLocation());
					 values.put(UserDictTable.USER_DICT_TABLE_COLUMN_OLD_LOCATION,ci.getOldlocation());
				     values.put(UserDictTable.USER_DICT_TABLE_COLUMN_UID,ci.getUid());	
				     
				     try{
				    	 //判断是否已经在库里，存在则更新次数，否则插入
						  int count = isItemExistAndReturnCount(ci);
						  long results=0;
					      // An existing row gets its stored count plus one (stored 4 becomes 5),
					      // replacing the count taken from the item above; a new row always starts
					      // at 1.
					      if(count>0){
					    	  values.put(UserDictTable.USER_DICT_TABLE_COLUMN_COUNT,(count+1));

					    	  // Matches rows with the same lower-cased pinyin and either the same
					    	  // hanzi or an id equal to ci.getId(), so one call can update several
					    	  // rows. toArgs turns the id into its string form for binding.
					    	  String whereClause="("+UserDictTable.USER_DICT_TABLE_COLUMN_HANZ+"=? or id=?)"+
					    	           " and "+UserDictTable.USER_DICT_TABLE_COLUMN_PY+"=?";
					    	  String []whereArgs=toArgs(hanzi,ci.getId(),ci.getPy().toLowerCase());
							  results = dbop.update(db, UserDictTable.USER_DICT_TABLE_NAME, values, whereClause,whereArgs);
							
								  Log.d("devuser", "update item " + ci.getPy() + "||"+ci.getHanz()+
										  "-id: " + results 
										  + "--code: " + ci.getPyCodes());
					      }else{
					    	  values.put(UserDictTable.USER_DICT_TABLE_COLUMN_COUNT,1);
					          results = dbop.insert(db, UserDictTable.USER_DICT_TABLE_NAME, values);
							  Log.d("devuser", "insert item" + ci.getHanz()+"|"+ci.getPyCodes() +"|"+ci.getPy()+"id : " + results);
					    	 
					      }
					   } catch (Exception e) {
					            // Any failure in the lookup or write is only printed, and the
					            // method still returns true below.
					            e.printStackTrace();
					        } finally {
					            // The helper is closed once each write attempt ends, whether or
					            // not it succeeded.
					            dbHelper.close();
					        }
			flag = true;
			
			return flag;
					
		}
		/**
		 * 将多个参数转化为参数数组
		 */
		public String[] toArgs(Object... objects){
			// Each argument goes through String.valueOf, so toArgs("a", 3) gives {"a", "3"} and a
			// null argument becomes the text "null".
			String[]args=new String[objects.length];
			for(int i=0;i<objects.length;i++){
				args[i]=String.valueOf(objects[i]);
			}
			return args;
		}

		/**
		 * 检查词条是否已经存在
		 * return: 如果已经存在返回其次数，否则返回0
		 */
		public int isItemExistAndReturnCount(UserItem uItem) {
			int count = 0;
			// A null uid short-circuits to 0 even though the query below does not use uid.
			if (uItem == null || uItem.getUid() == null) return count; 
			if (db == null || db.isReadOnly()) {
				try{
				db = dbHelper.getReadableDatabase();
				}catch(SQLiteException e){ return count;}
			} else {
				
				openDb();
			}
			Cursor cr = null;
			try {
				
				// Hanz is matched exactly, as the update that follows matches it. Only the first
				// row's count is returned.
				String strSql = UserDictTable.USER_DICT_TABLE_COLUMN_HANZ + " = ?"
						+ " and " + UserDictTable.USER_DICT_TABLE_COLUMN_PY + "=?";
				String sql = "select " + UserDictTable.USER_DICT_TABLE_COLUMN_COUNT + " from " + UserDictTable.USER_DICT_TABLE_NAME + " where " + strSql; 
				                                
				                                
				// Pinyin is lower-cased to match the form insertOrUpdateDictItem stores.
				cr = db.rawQuery(sql,  new String[]{uItem.getHanz(), uItem.getPy().toLowerCase()});
				
				if(cr!= null && cr.moveToNext() ){
					  count = cr.getInt(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_COUNT));
				}
				
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (cr != null) cr.close();
			}
			return count;
		}


		
		
   /**
     * 取指定拼音编码对应的次数最多的用户词条
     * @param py_code
     * @return
     */
   public UserItem getItem(String py_code ){
    	         // A null code returns null. Otherwise a non-null UserItem is always returned, and
    	         // it stays empty when no row matches, so callers must check its fields rather
    	         // than null.
    	         UserItem  item = null;
    	          if (py_code == null){
    	        	  return item;
    	          }
    	          
    		   	if (db == null || db.isReadOnly()) {
					try{
					    db = dbHelper.getReadableDatabase();
					}catch(SQLiteException e){ return item;}
				} else {
					openDb();
					}
					item = new UserItem();
					
					 // Ordering by count descending makes the first row the most-used entry for
					 // this code.
					 String  sql = "SELECT * FROM " + 
					 UserDictTable.USER_DICT_TABLE_NAME + " where " + UserDictTable.USER_DICT_TABLE_COLUMN_PY_CODE
					 		+" = ? " +"order by  " + UserDictTable.USER_DICT_TABLE_COLUMN_COUNT+" desc ;";
				  // The query runs outside the try, so an SQL error here reaches the caller. Only
				  // exceptions raised while reading the cursor are caught below.
				  Cursor cr = db.rawQuery(sql, new String[]{py_code});	
				  try{
					  if(cr != null) {
						   // The early return still passes through finally, which closes the
						   // cursor.
						   if (cr.getCount() == 0 ){
						    	   return item;
						    	 }
					      if(cr.moveToNext()){
					    	  item.setCount(cr.getInt(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_COUNT)));
					    	  item.setInputDate(cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_DATE)));
					    	  item.setHanz(cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_HANZ)));
					    	  item.setPy(cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_PY)));
					    	  item.setPyCodes(cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_PY_CODE)));
					    	  item.setUid(cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_UID)));
					    	  item.setOldlocation(cr.getInt(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_OLD_LOCATION)));
					    	  item.setLocation(cr.getInt(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION)));
					      }
					      cr.close();
				         }
					
				   }catch(Exception e){
					   e.printStackTrace();
				   }finally{
					   if (cr != null) cr.close();
				   }
				   return item;
    	     
       }


		/**
		 * Results go to the listener and not to a return value. It fires only after a query runs;
		 * a null code or a failed open returns without calling it.
		 */
		public void getUserItemsByDelRepeatCandidate(String py_code, String py, List<Word> mCandidateList,OnUpdateCandidateListener updateCandidateListener) {
		    	         
		    	          if (py_code == null) {
		    	        	  return;
		    	          }
		    	        
		    	       
		    		    	if (db == null || db.isReadOnly()) {
		    					try{
		    					db = dbHelper.getReadableDatabase();
		    					}catch(SQLiteException e){ return;}
		    				} else {
		    					openDb();	 
		    					}
		    				
		    			 	ArrayList<Word> delList=new ArrayList<Word>();
		    				ArrayList<Word> uList = new ArrayList<Word>();
		    				
		    				String sql_where=UserDictTable.USER_DICT_TABLE_COLUMN_PY_CODE+" = ?";
		    				ArrayList<String> sqlArgs = new ArrayList<String>();
		    				sqlArgs.add(py_code);
		    				//判断拼音是否传进来
		    				if(!TextUtils.isEmpty(py)){
		    					sql_where+=" and "+UserDictTable.USER_DICT_TABLE_COLUMN_PY+" like ?";
		    					sqlArgs.add(py + "%");
		    				}
		    				String sql="SELECT * FROM " + 
								 UserDictTable.USER_DICT_TABLE_NAME + " where " + sql_where
								 	+" order by  " + UserDictTable.USER_DICT_TABLE_COLUMN_COUNT+" desc ;";
		    				Log.d("sql","sql: " + sql);
		    				Cursor cr = db.rawQuery(sql, sqlArgs.toArray(new String[sqlArgs.size()]));
				
				  try{
					  if(cr != null && cr.getCount() != 0) {
						    	 ArrayList<String> userCandStrs = new ArrayList<String>();//保存用户词条列表，防止有重复的
						    	 // Rows arrive by count descending, so uList keeps the most-used
						    	 // user words first.
						    	 while(cr.moveToNext()) {
						    		  Word item = new Word();
						    		  item.setId(cr.getInt(cr.getColumnIndex("id")));
						    		  String itemPy = cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_PY));
						    		  item.setsPinyin(itemPy);
									  item.setnNewLocation(cr.getInt(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION)));
									  String hanzi = cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_HANZ));
									  
						    		
						    		
						    	
						    //去掉原集合中与用户添加词相同的词汇
		    				for(Word wordObj : mCandidateList) {
		    					String tempName = hanzi;
		    					// For a contact row only the name before "##" is compared with
		    					// candidate text.
		    					if (hanzi.contains("##")) {
									tempName = hanzi.split("##")[0];
									
								}
		    					
		    					// 如果存在删除
		    					if (wordObj.getsHanz().equals(tempName)){
			    					 // A name match is dropped only when the candidate's pinyin,
			    					 // with apostrophes removed, has no more letters than py_code;
			    					 // an empty code or empty candidate pinyin drops it
			    					 // unconditionally.
			    					 if(py_code.length() > 0 && wordObj.getsPinyin().length() > 0){
			    						 String t = wordObj.getsPinyin().replaceAll("'", "");
			    						 if(t.length() <= py_code.length()){
				    							 delList.add(wordObj);
				    						  }
			    					 }else{
			    						 delList.add(wordObj);
			    					 }
			    			   }else if(wordObj.getsHanz().equals(hanzi)) {	
			    				   delList.add(wordObj);
			    				   break;
			    			   } 
			    			 }
									  
		    					// 联系人词条：名字##电话
									if (hanzi.contains("##")) {
										
										// A contact row yields two CONTACT words: the bare name
										// and the full name##phone item. Neither passes through
										// the duplicate filter below.
										String[] arrHanzi =   hanzi.split("##");
										String name = arrHanzi[0];
										
										  
										Word nameItem = new Word();
										nameItem.setsHanz(name);
										nameItem.setsPinyin(itemPy);
										nameItem.setSource(Candidate_source.CONTACT.value);
										
										item.setsHanz(hanzi);
										item.setSource(Candidate_source.CONTACT.value); 
										uList.add(nameItem);
										uList.add(item);
									} 
									 else {
										
										// ..................用户词库拼音查询................//
										// 过滤userCandStrs中的重复词条
										if(!userCandStrs.contains(hanzi)){
											userCandStrs.add(hanzi);
											item.setsHanz(hanzi);
											item.setSource(Candidate_source.USER.value);
											
										    //只添加拼音字母数不超过编码长度的词条
											if(py_code.length() >0 & item.getsPinyin().length() > 0){
												
												String t = item.getsPinyin().replaceAll("'", "");//去掉拼音中的分隔符，这样方便计算有效拼音字母的个数！
												if(t.length() <= py_code.length()){
													uList.add(item);
												}
																								
											}else{//无拼音的词条
												
												uList.add(item); 
											}
											
										}
										
										
										
									}
						      }
						    	 userCandStrs.clear();
						      cr.close();
						      
				           }
						 
				   }catch(Exception e){
					   e.printStackTrace();
				   }finally{
					   if (cr != null) cr.close();
				   }
				  
				  
				  // The caller's list changes only when a user word was found. Otherwise,
				  // including when reading failed, the listener gets false and null and the list
				  // is left as it was.
				  if(!uList.isEmpty()){
					  mCandidateList.removeAll(delList);
					  mCandidateList.addAll(0,uList);
					  updateCandidateListener.doUpdate(true, mCandidateList);
				  }else{
					  updateCandidateListener.doUpdate(false, null);
				  }
    	     
       }

		
		/**
		 * Returns the caller's own list after changing it in place. It returns null when the code
		 * is null or no connection can be opened.
		 */
		public List<Word> getUserItemsByDelRepeatCandidate(String py_code, String py, List<Word> mCandidateList) {
       
       if (py_code == null) {
     	  return null;
       }
     
    
		    	if (db == null || db.isReadOnly()) {
						try{
						db = dbHelper.getReadableDatabase();
						}catch(SQLiteException e){ return null;}
					} else {
						openDb();	 
						}
					
				ArrayList<Word> uList = new ArrayList<Word>();
				
				String sql_where=UserDictTable.USER_DICT_TABLE_COLUMN_PY_CODE+" = ?";
				ArrayList<String> sqlArgs = new ArrayList<String>();
				sqlArgs.add(py_code);
				//判断拼音是否传进来
				if(!TextUtils.isEmpty(py)){
					sql_where+=" and "+UserDictTable.USER_DICT_TABLE_COLUMN_PY+" = ?";
					sqlArgs.add(py);
				}
				String sql="SELECT * FROM " + 
							 UserDictTable.USER_DICT_TABLE_NAME + " where " + sql_where
							 	+" order by  " + UserDictTable.USER_DICT_TABLE_COLUMN_COUNT+" desc ;";
				Log.d("sql","sql: " + sql);
				Cursor cr = db.rawQuery(sql, sqlArgs.toArray(new String[sqlArgs.size()]));
		
		  try{
			  if(cr != null && cr.getCount() != 0) {
				    	 ArrayList<String> userCandStrs = new ArrayList<String>();//保存用户词条列表，防止有重复的
				    	 while(cr.moveToNext()) {
				    		  Word item = new Word();
				    		  item.setId(cr.getInt(cr.getColumnIndex("id")));
				    		  String itemPy = cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_PY));
				    		  item.setsPinyin(itemPy);
							  item.setnNewLocation(cr.getInt(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION)));
							  String hanzi = cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_HANZ));
							  
				    		
				    		Log.d("sql","user : " + hanzi+"---" +itemPy);
				    	
				    //去掉原集合中与用户添加词相同的词汇
    				for(Word wordObj : mCandidateList) {
    					String tempName = hanzi;
    					if (hanzi.contains("##")) {
							tempName = hanzi.split("##")[0];
							
						}
    					
    					// 如果存在删除
    					if (wordObj.getsHanz().equals(tempName)){
	    					 if(py_code.length() > 0 && wordObj.getsPinyin().length() > 0){
	    						 String t = wordObj.getsPinyin().replaceAll("'", "");
	    						 if(t.length() <= py_code.length()){
		    							 mCandidateList.remove(wordObj);
		    						  }
	    					 }else{
	    						 mCandidateList.remove(wordObj);
	    					 }
    						 break;
	    			   } 
	    			 }
					  
    					// 联系人词条：名字##电话
							if (hanzi.contains("##")) {
								
								// The limit -1 keeps an empty phone after "##" as "".
								String[] arrHanzi =   hanzi.split("##", -1);
								// arrHanzi has at least two entries because hanzi contains "##",
								// so index 1 is always present.
								String name = arrHanzi[0];
								String phone = arrHanzi[1];
								  
								// A contact here becomes a single CONTACT word carrying the name
								// as text and the phone separately.
								item.setsHanz(name);
								item.setPhone(phone);
								item.setSource(Candidate_source.CONTACT.value);
								uList.add(item);
							} 
							 else {
								
								// ..................用户词库拼音查询................//
								// 过滤userCandStrs中的重复词条
								if(!userCandStrs.contains(hanzi)){
									userCandStrs.add(hanzi);
									item.setsHanz(hanzi);
									item.setSource(Candidate_source.USER.value);
									
								    //只添加拼音字母数不超过编码长度的词条
									if(py_code.length() >0 & item.getsPinyin().length() > 0){
										
										String t = item.getsPinyin().replaceAll("'", "");//去掉拼音中的分隔符，这样方便计算有效拼音字母的个数！
										if(t.length() <= py_code.length()){
											uList.add(item);
										}
																						
									}else{//无拼音的词条
										
										uList.add(item); 
									}
									
								}
								
								
								
							}
				      }
				    	 userCandStrs.clear();
				      cr.close();
		           }
				 
		   }catch(Exception e){
			   e.printStackTrace();
		   }finally{
			   if (cr != null) cr.close();
		   }
		  
		  
			  // User words are prepended even when uList is empty, so the list is always returned.
			  mCandidateList.addAll(0,uList);
		  
		  return mCandidateList;
   } 	
		/**
		 * 过滤用户与系统重复词
		 * @param py_code
		 * @param py
		 * @param mCandidateList
		 * @return
		 */

		public List<Word> delRepeatCandidate(String py_code, String py, List<Word> mCandidateList) {
       
       // A null code or a failed open returns null, and the caller's list is left unchanged.
       if (py_code == null) {
     	  return null;
       }
     
    
		    	if (db == null || db.isReadOnly()) {
						try{
						db = dbHelper.getReadableDatabase();
						}catch(SQLiteException e){ return null;}
					} else {
						openDb();	 
						}
					
				
				String sql_where=UserDictTable.USER_DICT_TABLE_COLUMN_PY_CODE+" = ?";
				ArrayList<String> sqlArgs = new ArrayList<String>();
				sqlArgs.add(py_code);
				//判断拼音是否传进来
				if(!TextUtils.isEmpty(py)){
					sql_where+=" and "+UserDictTable.USER_DICT_TABLE_COLUMN_PY+" = ?";
					sqlArgs.add(py);
				}
				String sql="SELECT * FROM " + 
							 UserDictTable.USER_DICT_TABLE_NAME + " where " + sql_where
							 	+" order by  " + UserDictTable.USER_DICT_TABLE_COLUMN_COUNT+" desc ;";
				
				Cursor cr = db.rawQuery(sql, sqlArgs.toArray(new String[sqlArgs.size()]));
		
		  try{
			  if(cr != null) {
				   // With no user rows the list comes back unchanged.
				   if (cr.getCount() == 0 ){
				    		return mCandidateList;
				    	 }
				    	 while(cr.moveToNext()) {
				    		  Word item = new Word();
				    		  item.setId(cr.getInt(cr.getColumnIndex("id")));
				    		  String itemPy = cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_PY));
				    		  item.setsPinyin(itemPy);
							  item.setnNewLocation(cr.getInt(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION)));
							  String hanzi = cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_HANZ));
				    		  
				    	
				    //去掉原集合中与用户添加词相同的词汇
    				for(Word wordObj : mCandidateList) {
    					String tempName = hanzi;
    					if (hanzi.contains("##")) {
							tempName = hanzi.split("##")[0];
							
						}
    					
    					// 如果存在删除
    					if (wordObj.getsHanz().equals(tempName)){
	    				
	    					mCandidateList.remove(wordObj);
    				
    						 break;
	    			   } 
	    			 }
			      }
				      cr.close();
		           }
				 
		   }catch(Exception e){
			   e.printStackTrace();
		   }finally{
			   if (cr != null) cr.close();
		   }
		  
		  
		  
		   return mCandidateList;
   } 	
		/**
		    * 取指定拼音编码对应的用户词条和联系人名字
		    * @param py_code
		    * @param py
		    * @return
		    */
			public ArrayList<Word> getUserItems(String py_code ,String py ) {
			    	   // A null code or a failed open returns null. A query with no rows returns
			    	   // an empty list.
			    	   ArrayList<Word> uList = null;
			    	          if (py_code == null){
			    	        	  return uList;
			    	          }
			    		    	if (db == null || db.isReadOnly()) {
			    					try{
			    					db = dbHelper.getReadableDatabase();
			    					}catch(SQLiteException e){ return uList;}
			    				} else {
			    					openDb();
			    					}
			    				
			    			 	
			    				uList = new ArrayList<Word>();
			    				
			    				String sql_where=UserDictTable.USER_DICT_TABLE_COLUMN_PY_CODE+" = ?";
			    				ArrayList<String> sqlArgs = new ArrayList<String>();
			    				sqlArgs.add(py_code);
			    				//判断拼音是否传进来
			    				if(!TextUtils.isEmpty(py)){
			    					// The pinyin filter is a substring match, e.g. py "guo"
			    					// matches a stored "zhong'guo".
			    					sql_where+=" and "+UserDictTable.USER_DICT_TABLE_COLUMN_PY+" like ?";
			    					sqlArgs.add("%" + py + "%");
			    				}
			    				String sql="SELECT * FROM " + 
										 UserDictTable.USER_DICT_TABLE_NAME + " where " + sql_where
										 	+" order by  " + UserDictTable.USER_DICT_TABLE_COLUMN_COUNT+" desc ;";
								Cursor cr = db.rawQuery(sql, sqlArgs.toArray(new String[sqlArgs.size()]));
				
								 
								 
						  try{
							  if(cr != null) {
								   if (cr.getCount() == 0 ){
								    		return uList;
								    	 }
								    	 while(cr.moveToNext()) {
								    		  Word item = new Word();
								    		  item.setId(cr.getInt(cr.getColumnIndex("id")));
								    		  item.setsPinyin(cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_PY)));
											  item.setnNewLocation(cr.getInt(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION)));
											  String hanzi = cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_HANZ));
											 
										// 联系人词条：名字##电话，只取名字
											if (hanzi.contains("##")) {
												
												String[] arrHanzi =   hanzi.split("##");
												String name = arrHanzi[0];
												
												Word nameItem = new Word();
												nameItem.setsHanz(name);
												nameItem.setSource(Candidate_source.CONTACT.value);
												
												uList.add(nameItem);
												
											} else {
												// ..................用户词库拼音查询................//
												item.setsHanz(hanzi);
												item.setSource(Candidate_source.USER.value);
												uList.add(item);
												
											}
												 
											  
								      }
								      cr.close();
						         }
								
							   }catch(Exception e){
								   e.printStackTrace();
							   }finally{
								   if (cr != null) cr.close();
							   }
							   return uList;
	    	     
	       }

			
			
			

			
			
			
		   /**
		    * 返回用户词库中的非联系人词条（从上次记录的游标位置之后）
		    */
		    public ArrayList<UserItem> getAllUserData(){
		    	// Returns null when no connection can be opened, and an empty list when nothing
		    	// matches.
		    	ArrayList<UserItem> dataList = new ArrayList<UserItem>(); 
		    	if (db == null || db.isReadOnly()) {
					try{
					db = dbHelper.getReadableDatabase();
					}catch(SQLiteException e){ return null;}
				} else {	
					openDb();
				}
		    	   String  sql = "SELECT * FROM " + 
				UserDictTable.USER_DICT_TABLE_NAME  +" where "+UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION + " !=99999";
		    	   // -1 from Config means read every row. Any other value skips rows up to that
		    	   // id, e.g. 120 returns ids from 121 on. Nothing here updates that stored
		    	   // position.
		    	   int value = Config.getIntValue(context, "user_cursor_position");
		    	   if(value != -1){
		    		    sql = "SELECT * FROM " + 
						 UserDictTable.USER_DICT_TABLE_NAME + " where id > "+value+ " and "+UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION + " !=99999";
		    			 
		    	   }
		    			
		    			Cursor cr = dbop.query(db,sql);
		    			try{

		    					 if(cr != null){
		    						 if (cr.getCount() == 0 ){
		 							    		return dataList;
		 							    	 }
		    						 while (cr.moveToNext()) {
		    							 UserItem item = new UserItem();
		    							  item.setCount(cr.getInt(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_COUNT)));
		    					    	  item.setInputDate(cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_DATE)));
		    					    	  item.setHanz(cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_HANZ)));
		    					    	  item.setPy(cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_PY)));
		    					    	  item.setPyCodes(cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_PY_CODE)));
		    					    	  item.setUid(cr.getString(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_UID)));
		    					    	  item.setOldlocation(cr.getInt(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_OLD_LOCATION)));
		    					    	  item.setLocation(cr.getInt(cr.getColumnIndex(UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION)));
		    					    	  item.setId(cr.getInt(cr.getColumnIndex("id")));
		    					    	  dataList.add(item);
		    						 }
		    						 cr.close();
		    					 }
		    			}catch(Exception e){
		    				
		    				e.printStackTrace();
		    			}finally{
		    				if (cr != null) cr.close();
		    			}

		    			return dataList;
		    }
		    
		    
		   
		    /**
		     * 插入联系人条目至用户词库
		     * @param uList
		     */
		    public void addContactToUserDict(ArrayList<UserItem> uList){
			    	
			    	// A null or empty list returns before any connection is opened.
			    	if (uList == null || uList.isEmpty()) {
			    		return;
			    	}
			    	if (db == null || db.isReadOnly()) {
						try{
						db = dbHelper.getWritableDatabase();
						}catch(SQLiteException e){ return; }
					} else {	
						openDb();
					}
			    	
			    	// All rows are written in one transaction, which commits only if the loop
			    	// finishes; it ends either way.
			    	db.beginTransaction();
			    	try {
				    	for (UserItem uItem : uList) {
				    		ContentValues values = new ContentValues();
			    		
				    		values.put(UserDictTable.USER_DICT_TABLE_COLUMN_PY,uItem.getPy());
				    		values.put(UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION,uItem.getLocation());
				    		//如果联系人词条存在则更新，否则增加
				    		boolean isExist =  dbop.isItemExistSingleByContact(db, UserDictTable.USER_DICT_TABLE_NAME, "id",""+uItem.getId(), UserDictTable.USER_DICT_TABLE_COLUMN_HANZ,uItem.getHanz());
				    		// The stored text becomes name##phone, e.g. name "A" with phone "123"
				    		// gives "A##123".
				    		values.put(UserDictTable.USER_DICT_TABLE_COLUMN_HANZ,formatContactsName(uItem));
					        Log.d(Environment.TAG, "addContactToUserDict------------exist: "+isExist+" piny: "+uItem.getPy()+"--hanz: "+uItem.getHanz()+"--code："+uItem.getPyCodes());
				    		if (isExist) {
				    			// The update matches rows with the same pinyin whose text starts
				    			// with the name, so it finds an earlier "A##123" row and any other
				    			// row with that prefix. Only pinyin, location and text change;
				    			// code, count, date and uid stay.
				    			String sqlStr = UserDictTable.USER_DICT_TABLE_COLUMN_PY + "=?"+" and "+UserDictTable.USER_DICT_TABLE_COLUMN_HANZ 
				    					+" like ? ";
				    			String []whereArgs=toArgs(uItem.getPy(),uItem.getHanz()+"%");
				    			dbop.update(db, UserDictTable.USER_DICT_TABLE_NAME, values, sqlStr,whereArgs);
							} else {
								// New contact rows also get code, count, date, old location and
								// uid from the item.
								values.put(UserDictTable.USER_DICT_TABLE_COLUMN_PY_CODE,uItem.getPyCodes());
					    		values.put(UserDictTable.USER_DICT_TABLE_COLUMN_COUNT,uItem.getCount());
					    		values.put(UserDictTable.USER_DICT_TABLE_COLUMN_DATE,uItem.getInputDate());
					    		values.put(UserDictTable.USER_DICT_TABLE_COLUMN_OLD_LOCATION,uItem.getOldlocation());
					    		values.put(UserDictTable.USER_DICT_TABLE_COLUMN_UID,uItem.getUid());
				    		
					    		 dbop.insert(db, UserDictTable.USER_DICT_TABLE_NAME, values);
							}
			    		
						}
			    	
				    	db.setTransactionSuccessful();
			    	} finally {
			    		db.endTransaction();
			    	}
		    }
		
		
		    /**
		     * 清除所有联系人词条
		     */
		    public  void clearContacts(){
		    	// A failed writable open is ignored here and the delete is still attempted.
		    	if (db == null || db.isReadOnly()) {
					try{
					db = dbHelper.getWritableDatabase();
					}catch(SQLiteException e){ }
				} else {	
					openDb();
				}
		    	
		    	try{
		    		// Deletes every row whose location equals 99999, the rows addContactToUserDict
		    		// writes for contacts when their location holds that value. Errors from the
		    		// delete are swallowed.
		    		dbop.doDelete(db,UserDictTable.USER_DICT_TABLE_NAME,
		    			   UserDictTable.USER_DICT_TABLE_COLUMN_LOCATION,99999);
		    	}catch(Exception err){}
		    }
		    
		    
		    /**
		     * Appends the phone after "##". A null phone is appended as the text "null", so the
		     * result is "name##null".
		     */
		    private String formatContactsName(UserItem uItem) {
		    	StringBuilder  nameBuilder = new StringBuilder();
		    	nameBuilder.append(uItem.getHanz());
		    	nameBuilder.append("##");
		    	nameBuilder.append(uItem.getPhone());
		    	
		    	return nameBuilder.toString();
		    }
	
}
