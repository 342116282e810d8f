/*
 * Keeps a local SQLite copy of group records and reads them back, filtered by user type, as maps
 * from column name to string. The constructor creates the Group_Group table when it is absent.
 * Rows then go in either in bulk through one transaction or one at a time with positional
 * arguments. Each method opens and closes its own database handle and prints exceptions rather
 * than throwing them, signalling failure by false or an empty list.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IGroupDao;
import com.dratenex.ygsj.model.GroupModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDao implements IGroupDao {
    private DBHelper helper 						= null;
    //constructor
    public GroupDao(Context context){
    	helper = new DBHelper(context);
    	// Creates the table before any other method on this instance can touch it.
    	createGroupTable(); 
    }
    //addList批量插入记录
    public void addList(List<GroupModel> lst){
	    SQLiteDatabase db = null;
	    try{
	    	db = helper.getWritableDatabase();
	    	// One transaction covers the whole list: a failed insertOrThrow skips
	    	// setTransactionSuccessful, so endTransaction rolls back every row of the batch.
	    	db.beginTransaction();
	    	for(int i = 0; i < lst.size(); i++){
	    		db.insertOrThrow("Group_Group", null, lst.get(i).toContentValues()); 
	    	}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.out.println("----GroupDao addList-->" + e.getMessage());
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
			// objs must supply the six values in the order of the column list; they are bound to
			// the ? placeholders, and any exception makes the method return false.
			db.execSQL("INSERT INTO Group_Group (GroupID, GroupCode, GroupName, TitleImage, UserType, NewMessageCount) values (?,?,?,?,?,?)", objs);
			b = true;
		} catch (Exception e) {
			System.out.println("----GroupDao addOne-->" + e.getMessage());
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
			db.execSQL("delete from Group_Group");
			// Set only after the delete completes, so true means the statement ran without error.
			b = true;
		} catch (Exception e) {
			System.out.println("----GroupDao deleteAll-->" + e.getMessage());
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
		// Returns the rows matching UserType, sorted by GroupName; each row becomes a map in which
		// every value is text and NULL columns become "".
		String sql = "select GroupID, GroupCode, GroupName, TitleImage, UserType, NewMessageCount from Group_Group"
				   + " where UserType = " + UserType +
				     " order by GroupName";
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
					String nameValue = c.getString(c.getColumnIndex(columnName));
					if(nameValue == null){
						nameValue = "";
					}
				    map.put(columnName, nameValue);
				}
				lst.add(map);
			}
		} catch (Exception e) {
			System.out.println("----GroupDao getModelListByUserType-->" + e.getMessage());
		}finally{
		    if(c != null){
		    	c.close();
		    }
		    if(db != null){
	    		// The handle is closed even when the query fails, and any rows gathered before the
	    		// failure are still returned.
	    		db.close();
		    }
		}
		return lst;
	}
	//createGroupTable
    private void createGroupTable(){
    	//创建数据表
		StringBuffer sql = new StringBuffer();	
		sql.append("CREATE TABLE if not exists [Group_Group] ( ")
		   .append("[GroupID] char(36), ")
           .append("[GroupCode] nvarchar(50), ")
		   .append("[GroupName] nvarchar(50), ")
		   .append("[TitleImage] nvarchar(50), ")
		   .append("[UserType] integer, ")
		   .append("[NewMessageCount] integer ")
           .append(");");
		SQLiteDatabase db = helper.getWritableDatabase();
	    db.execSQL(sql.toString());
    }
}
