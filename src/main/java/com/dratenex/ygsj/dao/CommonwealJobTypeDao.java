/*
 * Stores a two-level tree of job types in a local SQLite table and reads it back, either as rows
 * keyed by column name or as one model object. The constructor creates the table when it is
 * absent, so every method can assume the table exists once an instance is built. Each public
 * method opens its own database handle and closes it before returning. Failures are only printed,
 * never thrown, so callers see an empty list, null or false instead of an exception.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.ICommonwealJobTypeDao;
import com.dratenex.ygsj.model.CommonwealJobTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonwealJobTypeDao implements ICommonwealJobTypeDao {
    /**
     * Supplies the database handles; built once per instance and shared by every method.
     */
    private DBHelper helper 					= null;
    //constructor
    public CommonwealJobTypeDao(Context context){
    	helper = new DBHelper(context);
    	// Runs inside the constructor so the table exists before any insert, update or query on
    	// this instance.
    	createCommonwealJobTypeTable(); 
    }
    //addList批量插入记录
    public void addList(List<CommonwealJobTypeModel> lst){
	    SQLiteDatabase db = null;
	    try{
	    	db = helper.getWritableDatabase();
	    	// All rows go in one transaction: if any insertOrThrow fails, setTransactionSuccessful
	    	// is skipped and endTransaction rolls back every row, so a list of three whose second
	    	// row fails leaves the table unchanged.
	    	db.beginTransaction();
	    	for(int i = 0; i < lst.size(); i++){
	    		db.insertOrThrow("CommonwealJobType", null, lst.get(i).toContentValues()); 
	    	}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.out.println("----CommonwealJobTypeDao addList-->" + e.getMessage());
		} finally{
	        if(db != null){
	        	// Ending the transaction before closing commits only if setTransactionSuccessful
	        	// was reached; otherwise the batch is rolled back.
	        	db.endTransaction(); 
	    		db.close();
	        }
	    }
    }
    //deleteAll
    public boolean deleteAll() {
		SQLiteDatabase db = null;
		boolean b = false; //ret 返回值
		try {
			db = helper.getWritableDatabase();
			db.execSQL("delete from CommonwealJobType");
			// Set only after the delete ran without throwing, so false tells the caller the rows
			// may still be there.
			b = true;
		} catch (Exception e) {
			System.out.println("----CommonwealJobTypeDao deleteAll-->" + e.getMessage());
		}finally{
		    if(db != null){
	    		db.close();
		    }
		}
	    return b;
	}
    //updateIsSelected
    public void updateIsSelected(int TypeID, int isSelected) {
		SQLiteDatabase db = null;
		try {
			// Sets the flag on every row with the given TypeID; nothing is returned, and a failure
			// is only printed.
			String sql = "update CommonwealJobType set IsSelected = " + isSelected + " where TypeID = " + TypeID;
			db = helper.getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			System.out.println("----CommonwealJobTypeDao updateIsSelected-->" + e.getMessage());
		}finally{
		    if(db != null){
	    		db.close();
		    }
		}
	}
    //getModelListByParent
    public List<Map<String, Object>> getModelListByParent(int parentType) {
		List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();	//lst返回的list
		// Returns only the direct children of parentType, in ascending ThisOrder.
		String sql = "select TypeID, ParentType, TypeLevel, TypeName, ThisOrder, IsSelected from CommonwealJobType where ParentType = " + parentType + " Order By ThisOrder";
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
					// Every column is read as text, so integer columns come back as strings
					// (TypeID 5 becomes "5"), and SQL NULL becomes an empty string, so map values
					// are never null.
					String nameValue = c.getString(c.getColumnIndex(columnName));
					if(nameValue == null){
						nameValue = "";
					}
				    map.put(columnName, nameValue);
				}
				lst.add(map);
			}
		} catch (Exception e) {
			// If reading fails part way, the rows already added to lst are still returned.
			System.out.println("----CommonwealJobTypeDao getModelListByParent-->" + e.getMessage());
		}finally{
		    if(c != null){
	    		c.close();
		    }
		    if(db != null){
	    		db.close();
		    }
		}
		return lst;
	}
    //getModelListIsSelected
    public List<Map<String, Object>> getModelListIsSelected() {
		List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();	//lst返回的list
		// Uses the same row-to-map conversion as getModelListByParent, limited to rows whose
		// IsSelected is 1; with no ORDER BY, the row order is whatever SQLite yields.
		String sql = "select TypeID, ParentType, TypeLevel, TypeName, ThisOrder, IsSelected from CommonwealJobType where IsSelected = 1";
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
			System.out.println("----CommonwealJobTypeDao getModelListIsSelected-->" + e.getMessage());
		}finally{
		    if(c != null){
	    		c.close();
		    }
		    if(db != null){
	    		db.close();
		    }
		}
		return lst;
	}
    //getModelByID
    public CommonwealJobTypeModel getModelByID(Integer TypeID) {
		CommonwealJobTypeModel model = null;
		String sql = "select TypeID, ParentType, TypeLevel, TypeName, ThisOrder, IsSelected from CommonwealJobType where TypeID = " + TypeID;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			c = db.rawQuery(sql, null);
			// If several rows share the TypeID, each one overwrites the model, so the last row
			// read wins; with no match the method returns null.
			while (c.moveToNext()) {	
				model = new CommonwealJobTypeModel();
				model.setTypeID(c.getInt(c.getColumnIndex("TypeID")));
				model.setParentType(c.getInt(c.getColumnIndex("ParentType")));
				model.setTypeLevel(c.getInt(c.getColumnIndex("TypeLevel")));
				model.setTypeName(c.getString(c.getColumnIndex("TypeName")));
				model.setThisOrder(c.getInt(c.getColumnIndex("ThisOrder")));
				model.setIsSelected(c.getInt(c.getColumnIndex("IsSelected")));
			}
		} catch (Exception e) {
			System.out.println("----CommonwealJobTypeDao getModelByID-->" + e.getMessage());
		}finally{
		    if(c != null){
	    		c.close();
		    }
		    if(db != null){
	    		db.close();
		    }
		}	
		return model;
	}
    private void createCommonwealJobTypeTable(){
    	//创建数据表
    	StringBuffer sql = new StringBuffer();	
    	// "if not exists" keeps existing rows, so building the DAO repeatedly does not wipe data.
    	sql.append("CREATE TABLE if not exists [CommonwealJobType] ( ")
    	   .append("[TypeID] integer, ")
    	   .append("[ParentType] integer, ")
    	   .append("[TypeLevel] integer, ")
    	   .append("[TypeName] nvarchar(50), ")
    	   .append("[ThisOrder] integer, ")
    	   .append("[IsSelected] integer ")
    	   .append(");");
    	// This method has no try/catch, so a database failure here propagates out of the
    	// constructor.
    	SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql.toString());
    }
    
}
