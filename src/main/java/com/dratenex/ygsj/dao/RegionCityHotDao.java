/*
 * Keeps a local SQLite table of hot cities in step with RegionCityHotModel objects. The
 * constructor makes sure the table exists. After that, addList inserts a batch, addOne inserts one
 * row from positional values, deleteAll empties the table, and getAllModelList reads every row
 * back as models sorted by PinYin. Each method gets its own database from the shared DBHelper and
 * closes it in finally. Exceptions are printed and swallowed, so failure shows only as false, an
 * empty list, or nothing at all for addList.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IRegionCityHotDao;
import com.dratenex.ygsj.model.RegionCityHotModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门城市地址数据库表数据操作类
 * 
 */
public class RegionCityHotDao implements IRegionCityHotDao {
	/**
	 * The only shared state: every method asks this helper for a database and closes what it gets.
	 */
	private DBHelper helper = null;

	public RegionCityHotDao(Context context) {
		helper = new DBHelper(context);
		// Creating the table here lets every later method assume it exists, and "if not exists"
		// makes building the DAO more than once harmless.
		this.createRegionCityHotTable();
	}

	/**
	 * 在一个事务中批量添加数据到表
	 * @param _list
	 */
	@Override
	public void addList(List<RegionCityHotModel> _list) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// The transaction makes the batch all-or-nothing: if insertOrThrow fails on, say, the
			// second of three models, setTransactionSuccessful is skipped and none of the three
			// rows stay.
			db.beginTransaction();
			for (int i = 0; i < _list.size(); i++) {
				RegionCityHotModel _model = _list.get(i);
				db.insertOrThrow("RegionCityHot", null, _model.toContentValues());
			}
			db.setTransactionSuccessful();
		}catch(Exception ex){
			System.out.println("----RegionCityHotDao addList-->"+ex.getMessage());
		}finally {
			if(db != null){
				// endTransaction commits only if setTransactionSuccessful was reached; otherwise
				// it rolls back, and it must run before close.
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * 添加一条数据
	 * @param _params Object数组
	 */
	@Override
	public boolean addOne(Object[] _params) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// _params must hold ten values in the column order listed; a wrong count makes execSQL
			// throw, and the method returns false.
			String sql = "" +
					"INSERT INTO RegionCityHot (RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder)" +
					" values (?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql,_params);
			return true;
		}catch(Exception ex){
			System.out.println("----RegionCityHotDao addOne-->"+ex.getMessage());
		}finally {
			if(db != null){
				db.close();
			}
		}
		return false;
	}

	/**
	 * 删除所有表数据
	 */
	@Override
	public boolean deleteAll() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			String sql = "delete from RegionCityHot ";
			db.execSQL(sql);
			return true;
		}catch(Exception ex){
			System.out.println("----RegionCityHotDao deleteAll-->"+ex.getMessage());
		}finally {
			if(db != null){
				db.close();
			}
		}
		return false;
	}

	/**
	 * 获取所有实体(按拼音排序)
	 */
	@Override
	public List<RegionCityHotModel> getAllModelList() {
		// Created before the try, so the caller gets an empty list, never null, when the table is
		// empty or the query fails.
		List<RegionCityHotModel> _list = new ArrayList<RegionCityHotModel>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			String sb = "" +
					"select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder " +
					"from RegionCityHot Order By PinYin ";
			cursor = db.rawQuery(sb, null);
			while (cursor.moveToNext()) {
				RegionCityHotModel _model = new RegionCityHotModel();
				// Columns are looked up by name, so the order of the select list does not matter
				// here.
				_model.setRegionID(cursor.getInt(cursor.getColumnIndex("RegionID")));
				_model.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
				_model.setRegionLevel(cursor.getInt(cursor.getColumnIndex("RegionLevel")));
				_model.setRegionName(cursor.getString(cursor.getColumnIndex("RegionName")));
				_model.setJianPin(cursor.getString(cursor.getColumnIndex("JianPin")));
				_model.setPinYin(cursor.getString(cursor.getColumnIndex("PinYin")));
				_model.setIsCapital(cursor.getInt(cursor.getColumnIndex("IsCapital")));
				// The numeric coordinate columns are read back as float.
				_model.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude")));
				_model.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
				_model.setThisOrder(cursor.getInt(cursor.getColumnIndex("ThisOrder")));
				_list.add(_model);
			}
		}catch(Exception ex){
			System.out.println("----RegionCityHotDao getAllModelList-->"+ex.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return _list;
	}
	
	/** 
	 * 创建热门城市地址表
	 */
	private void createRegionCityHotTable() {
		// The table has no key or unique constraint, so rows are not deduplicated: calling addList
		// twice with the same list doubles the rows.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("CREATE TABLE if not exists [RegionCityHot] ( ");
		sbSql.append("[RegionID] integer, ");
		sbSql.append("[ParentID] integer, ");
		sbSql.append("[RegionLevel] integer, ");
		sbSql.append("[RegionName] nvarchar(50), ");
		sbSql.append("[JianPin] nvarchar(50), ");
		sbSql.append("[PinYin] nvarchar(50), ");
		sbSql.append("[IsCapital] integer, ");
		sbSql.append("[Longitude] numeric, ");
		sbSql.append("[Latitude] numeric, ");
		sbSql.append("[ThisOrder] integer ");
		sbSql.append(");");
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(sbSql.toString());
	}
}
