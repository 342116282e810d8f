/*
 * Keeps a local SQLite table of group members and reads them back, filtered by user type, as maps
 * from column name to string. The constructor creates the Group_User table when it is absent.
 * Members go in either as a batch inside one transaction or singly with seven positional values.
 * Every method opens and closes its own database handle, and errors are printed rather than
 * thrown, so failure shows up as false or an empty list.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IGroupUserDao;
import com.dratenex.ygsj.model.GroupUserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupUserDao implements IGroupUserDao {
    private DBHelper helper 						= null;
    //constructor
    public GroupUserDao(Context context){
    	helper = new DBHelper(context);
    	// Runs in the constructor so the table exists before any insert or query on this instance.
    	createGroupUserTable();
    }
    //addList批量插入记录
    public void addList(List<GroupUserModel> lst){
	    SQLiteDatabase db = null;
	    try{
	    	db = helper.getWritableDatabase();
	    	// The batch runs in one transaction: if any insertOrThrow fails,
	    	// setTransactionSuccessful is skipped and endTransaction discards every row of the
	    	// list.
	    	db.beginTransaction();
	    	for(int i = 0; i < lst.size(); i++){
	    		db.insertOrThrow("Group_User", null, lst.get(i).toContentValues()); 
	    	}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.out.println("----GroupUserDao addList-->" + e.getMessage());
		} finally{
	        if(db != null){
	        	db.endTransaction(); 
	    		db.close();
	        }
	    }
    }
    //addOne
    public boolean addOne(Object[] objs) {
		SQLiteDatabase db = null;
		boolean b = false; //ret 返回值
		try {
			db = helper.getWritableDatabase();
			// objs must hold the seven values in the order of the column list, from GroupID to
			// JoinTime, bound to the ? placeholders; any exception makes the method return false.
			db.execSQL("INSERT INTO Group_User (GroupID, UserID, UserType, VolunteerCode, HeadImage, Nickname, JoinTime) values (?,?,?,?,?,?,?)", objs);
			b = true;
		} catch (Exception e) {
			System.out.println("----GroupUserDao addOne-->" + e.getMessage());
		}finally{
			if(db != null){
				db.close();				
			}
		}
		return b;
	}
    //deleteAll
    public boolean deleteAll() {
		SQLiteDatabase db = null;
		boolean b = false; //ret 返回值
		try {
			db = helper.getWritableDatabase();
			db.execSQL("delete from Group_User");
			// Set only after the delete completes, so false means the table may still hold
			// members.
			b = true;
		} catch (Exception e) {
			System.out.println("----GroupUserDao deleteAll-->" + e.getMessage());
		}finally{
		    if(db != null){
	    		db.close();
		    }
		}
	    return b;
	}
    //getModelListByUserType
    public List<Map<String, Object>> getModelListByUserType(Integer UserType) {
		List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();	//lst返回的list
		// Returns the members matching UserType, sorted by Nickname.
		String sql = "select GroupID, UserID, UserType, VolunteerCode, HeadImage, Nickname, JoinTime from Group_User"
				   + " where UserType = " + UserType +
				     " order by Nickname";
		SQLiteDatabase db = null;
		Cursor c = null;
		int count = 0;
		try {
			db = helper.getReadableDatabase();
			c = db.rawQuery(sql, null);
			count = c.getColumnCount();
			while (c.moveToNext()) {
			    Map<String, Object> map = new HashMap<String, Object>();
				for(int i = 0; i < count; i++){
					String columnName = c.getColumnName(i);
					// Every column is read as text, so UserType 2 is stored in the map as "2", and
					// SQL NULL becomes "", so map values are never null.
					String nameValue = c.getString(c.getColumnIndex(columnName));
					if(nameValue == null){
						nameValue = "";
					}
				    map.put(columnName, nameValue);
				}
				lst.add(map);
			}
		} catch (Exception e) {
			System.out.println("----GroupUserDao getModelListByUserType-->" + e.getMessage());
		}finally{
		    if(c != null){
		    	c.close();
		    }
		    if(db != null){
	    		// The cursor is closed before the database handle, and both are closed on success
	    		// or failure.
	    		db.close();
		    }
		}
		return lst;
	}
	//createGroupUserTable
    private void createGroupUserTable(){
    	//创建数据表
		StringBuffer sql = new StringBuffer();	
		sql.append("CREATE TABLE if not exists [Group_User] ( ")
		   .append("[GroupID] char(36), ")//群ID
		   .append("[UserID] char(36), ")//会员ID
		   .append("[UserType] integer, ")//会员类型
		   .append("[VolunteerCode] nvarchar(50), ")//卡号
		   .append("[HeadImage] nvarchar(50), ")//头像
		   .append("[Nickname] nvarchar(50), ")//昵称
		   .append("[JoinTime] nvarchar(50) ")//加群时间
           .append(");");
	    SQLiteDatabase db = helper.getWritableDatabase();
	    db.execSQL(sql.toString());
	}	
}
