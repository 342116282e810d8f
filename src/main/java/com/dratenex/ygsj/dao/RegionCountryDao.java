/*
 * Keeps a local SQLite table of country regions for RegionCountryModel objects, built on the same
 * pattern as the hot-city table. The constructor creates the table if needed, then batch or single
 * inserts fill it and deleteAll clears it. Reads go three ways: one model by RegionID, rows under
 * a ParentID as column-name maps, and the total row count. Every method opens and closes its own
 * database from one DBHelper and prints and swallows exceptions, returning null, empty or zero
 * results on failure.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IRegionCountryDao;
import com.dratenex.ygsj.model.RegionCountryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 国家地址数据库表数据操作类
 * 
 */
public class RegionCountryDao implements IRegionCountryDao {
	/**
	 * Shared by all methods, each of which takes a database from it and closes it before
	 * returning.
	 */
	private DBHelper helper = null;

	public RegionCountryDao(Context context) {
		helper = new DBHelper(context);
		this.createRegionCountryTable();
	}

	/**
	 * 在一个事务中批量添加数据到表
	 * @param _list
	 */
	@Override
	public void addList(List<RegionCountryModel> _list) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// All inserts share one transaction, so a failure on any model rolls back the rows
			// inserted before it.
			db.beginTransaction();
			for (int i = 0; i < _list.size(); i++) {
				RegionCountryModel _model = _list.get(i);
				db.insertOrThrow("RegionCountry", null, _model.toContentValues());
			}
			db.setTransactionSuccessful();
		}catch(Exception ex){
			System.out.println("----RegionCountryDao addList-->"+ex.getMessage());
		}finally {
			if(db != null){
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
			// Binds exactly ten positional values in the listed column order; any mismatch is
			// caught and reported as false.
			String sql = "" +
					"INSERT INTO RegionCountry (RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder)" +
					" values (?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql,_params);
			return true;
		}catch(Exception ex){
			System.out.println("----RegionCountryDao addOne-->"+ex.getMessage());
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
			String sql = "delete from RegionCountry ";
			db.execSQL(sql);
			return true;
		}catch(Exception ex){
			System.out.println("----RegionCountryDao deleteAll-->"+ex.getMessage());
		}finally {
			if(db != null){
				db.close();
			}
		}
		return false;
	}

	/**
	 * 根据地区ID获取实体
	 */
	@Override
	public RegionCountryModel getModelByID(Integer _regionID) {
		RegionCountryModel _model = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// The ID is placed straight into the SQL text; a null _regionID yields "RegionID =
			// null", which matches no row, so the method returns null.
			String sql = "select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder from RegionCountry where RegionID = "+_regionID;
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			// Each matching row replaces _model, so if two rows share the ID the last one read is
			// returned, and no match leaves it null.
			while (cursor.moveToNext()) {
				_model = new RegionCountryModel();
				_model.setRegionID(cursor.getInt(cursor.getColumnIndex("RegionID")));
				_model.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
				_model.setRegionLevel(cursor.getInt(cursor.getColumnIndex("RegionLevel")));
				_model.setRegionName(cursor.getString(cursor.getColumnIndex("RegionName")));
				_model.setJianPin(cursor.getString(cursor.getColumnIndex("JianPin")));
				_model.setPinYin(cursor.getString(cursor.getColumnIndex("PinYin")));
				_model.setIsCapital(cursor.getInt(cursor.getColumnIndex("IsCapital")));
				_model.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude")));
				_model.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
				_model.setThisOrder(cursor.getInt(cursor.getColumnIndex("ThisOrder")));
			}
		}catch(Exception ex){
			System.out.println("----RegionCountryDao getModelByID-->"+ex.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return _model;
	}
	
	/**
	 * 根据父级ID获取数据列表
	 */
	@Override
	public List<Map<String, Object>> getMapListByParentID(Integer parentID) {
		List<Map<String, Object>> _list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = null;
		Cursor rs = null;
		try {
			// Rows are ordered by RegionID, and each becomes a map from column name to text value,
			// so a parent with three children gives three maps of ten entries each.
			String sql = "select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder from RegionCountry where ParentID = "+parentID+" Order By RegionID ";
			db = helper.getReadableDatabase();
			rs = db.rawQuery(sql, null);
			int colCount = rs.getColumnCount();
			while (rs.moveToNext()) {
				Map<String, Object> _map = new HashMap<String, Object>();
				for (int i = 0; i < colCount; i++) {
					String colName = rs.getColumnName(i);
					// Every value is read as a String; a SQL NULL becomes "", so the maps never
					// hold null even though their value type is Object.
					String colData = rs.getString(rs.getColumnIndex(colName));
					if (colData == null) {
						colData = "";
					}
					_map.put(colName, colData);
				}
				_list.add(_map);
			}
		}catch(Exception ex){
			System.out.println("----RegionCountryDao getMapListByParentID-->"+ex.getMessage());
		}finally {
			if(rs != null){
				rs.close();
			}
			if(db != null){
				db.close();
			}
		}
		return _list;
	}

	/**
	 * 返回所有数据总数
	 */
	@Override
	public int getAllCount() {
		int _count = 0;
		SQLiteDatabase db = null;
		Cursor rs = null;
		try {
			// Count(1) always yields one row with one column, datacount, so the loops below run
			// once.
			String sql = "select Count(1) as datacount from RegionCountry ";
			db = helper.getReadableDatabase();
			rs = db.rawQuery(sql, null);
			int colCount = rs.getColumnCount();
			while (rs.moveToNext()) {
				for (int i = 0; i < colCount; i++) {
					String colName = rs.getColumnName(i);
					String colData = rs.getString(rs.getColumnIndex(colName));
					// A null count is treated as "0" before parsing, and on any exception the
					// method returns the initial 0, so callers cannot tell an empty table from a
					// failed query.
					if (colData == null) {
						colData = "0";
					}
					_count = Integer.parseInt(colData);
				}
			}
		}catch(Exception ex){
			System.out.println("----RegionCountryDao getAllCount-->"+ex.getMessage());
		}finally {
			if(rs != null){
				rs.close();
			}
			if(db != null){
				db.close();
			}
		}
		return _count;
	}

	/** 
	 * 创建国家地址表
	 */
	private void createRegionCountryTable() {
		// Same column layout as the hot-city table, with no key, so getModelByID and getAllCount
		// see duplicate rows if data is added twice without deleteAll.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("CREATE TABLE if not exists [RegionCountry] ( ");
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
