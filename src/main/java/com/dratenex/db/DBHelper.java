/*
 * Creates the app's local SQLite database file and its five tables when the file is first opened.
 * Each private create method builds one CREATE TABLE statement and runs it on the database that
 * SQLiteOpenHelper hands to onCreate. The static deleteDatabase removes the same file by name, so
 * the next open builds every table again from scratch.
 */
package com.dratenex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * File name used both by the helper and by deleteDatabase; the two must stay the same or
	 * deletion targets a different file.
	 */
	private static String db_name = "voluntime.db";
	/**
	 * Schema version given to SQLiteOpenHelper; opening a file stored with a lower version makes
	 * it call onUpgrade instead of onCreate.
	 */
	private static int version = 1;

	/**
	 * Null selects the default cursor factory; the file itself is not opened until
	 * getReadableDatabase or getWritableDatabase is called.
	 */
	public DBHelper(Context context) {
		super(context, db_name, null, version);
	}

	/**
	 * Runs only when the helper opens a file that does not exist yet, which matters because a
	 * plain CREATE TABLE throws if the table is already there. The tables have no links to one
	 * another, so the order of these calls does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {//改版1时创建的表
		this.createCommonwealCompanyTable(db);
		this.createNewCommonwealJobTable(db);
		this.createRegionCountryTable(db);
		this.createRegionProvinceTable(db);
		this.createRegionCityTable(db);
	}

	/**
	 * Called only when the stored version is below version; the body leaves existing tables and
	 * rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Static so it can run without a helper instance; after it, the next open through a DBHelper
	 * finds no file and runs onCreate.
	 */
	public static void deleteDatabase(Context context) {// 删除数据库
		context.deleteDatabase(db_name);
	}

	//单位表
	private void createCommonwealCompanyTable(SQLiteDatabase db) {
		// No column is PRIMARY KEY or UNIQUE, so the same ChildID can be stored in several rows;
		// SQLite gives char and nvarchar columns TEXT affinity and does not enforce their lengths.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE [CommonwealCompanyChild] ( ");
		sql.append("[ChildID] char(36), ");
		sql.append("[CompanyID] char(36), ");
		sql.append("[CompanyCode] nvarchar(50), ");
		sql.append("[CompanyName] nvarchar(50), ");
		sql.append("[TitleImage] nvarchar(50), ");
		sql.append("[Longitude] numeric, ");
		sql.append("[Latitude] numeric ");
		sql.append(");");
		db.execSQL(sql.toString());
	}
	
	//新活动表
	private void createNewCommonwealJobTable(SQLiteDatabase db){
		// Single keyless column, so inserting a JobID that is already present adds another row.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE [NewCommonwealJob] ( ");
		sql.append("[JobID] char(36) ");
		sql.append(");");
		db.execSQL(sql.toString());
	}
	
	//区域表 Country
	private void createRegionCountryTable(SQLiteDatabase db){
		// The three region tables share this exact column layout, which matches the fields and
		// array order of the region model classes.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE [RegionCountry] ( ");
		sql.append("[RegionID] integer, ");
		sql.append("[ParentID] integer, ");
		sql.append("[RegionLevel] integer, ");
		sql.append("[RegionName] nvarchar(50), ");
		sql.append("[IsCapital] integer, ");
		sql.append("[Longitude] numeric, ");
		sql.append("[Latitude] numeric ");
		sql.append(");");
		db.execSQL(sql.toString());
	}
	//区域表 Province
	private void createRegionProvinceTable(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE [RegionProvince] ( ");
		sql.append("[RegionID] integer, ");
		sql.append("[ParentID] integer, ");
		sql.append("[RegionLevel] integer, ");
		sql.append("[RegionName] nvarchar(50), ");
		sql.append("[IsCapital] integer, ");
		sql.append("[Longitude] numeric, ");
		sql.append("[Latitude] numeric ");
		sql.append(");");
		db.execSQL(sql.toString());
	}
	//区域表 City
	private void createRegionCityTable(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE [RegionCity] ( ");
		sql.append("[RegionID] integer, ");
		sql.append("[ParentID] integer, ");
		sql.append("[RegionLevel] integer, ");
		sql.append("[RegionName] nvarchar(50), ");
		sql.append("[IsCapital] integer, ");
		sql.append("[Longitude] numeric, ");
		sql.append("[Latitude] numeric ");
		sql.append(");");
		db.execSQL(sql.toString());
	}
	
}
