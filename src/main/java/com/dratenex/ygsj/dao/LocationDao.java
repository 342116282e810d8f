/*
 * Keeps the last known location in an SQLite table and reads it back as a LocationInfoModel. add
 * binds nineteen values by position, deleteAll empties the table, and getModel maps the newest
 * row. Each method opens and closes its own database from DBHelper, and errors are printed, so
 * callers see false or null.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.ILocationDao;
import com.dratenex.ygsj.model.LocationInfoModel;

/**
 * 定位信息数据库表(LocationInfo)数据操作类。表中只保存最近一次定位：调用方先deleteAll再add。
 */
public class LocationDao implements ILocationDao {
    private DBHelper helper = null;

    /**
     * The order of these names decides which argument fills which column in add, so the argument
     * array must follow it; getModel reads columns by name instead.
     */
    private static final String COLUMNS = "LocType, LocTime, Longitude, Latitude, HasRadius, Radius, Direction, Speed, SatelliteNumber, " +
            "AddrStr, HasPoi, Poi, Province, City, District, ProvinceRegionID, ProvinceRegionName, CityRegionID, CityRegionName";

    public LocationDao(Context context) {
        helper = new DBHelper(context);
        createLocationTable();
    }

    /**
     * 添加一条定位数据，args为LocationInfoModel.toArray()的19个值
     */
    @Override
    public boolean add(Object[] args) {
        // The result is true only when the insert ran without an exception.
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // There are nineteen placeholders, one per name in COLUMNS.
            String sql = "INSERT INTO LocationInfo (" + COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, args);
            result = true;
        } catch (Exception e) {
            System.out.println("----LocationDao add-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    @Override
    public boolean deleteAll() {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // Clears every row and returns true even when the table was already empty.
            db.execSQL("delete from LocationInfo ");
            result = true;
        } catch (Exception e) {
            System.out.println("----LocationDao deleteAll-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 获取最近保存的定位数据，没有数据时返回null
     */
    @Override
    public LocationInfoModel getModel() {
        LocationInfoModel model = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            // rowid desc limit 1 picks the last inserted row, so the newest location is returned
            // even if deleteAll was skipped between adds.
            Cursor c = db.rawQuery("select " + COLUMNS + " from LocationInfo order by rowid desc limit 1", null);
            if (c.moveToNext()) {
                // The model is created only when a row was found, so an empty table returns null.
                model = new LocationInfoModel();
                model.setLocType(c.getInt(c.getColumnIndex("LocType")));
                model.setLocTime(getString(c, "LocTime"));
                model.setLongitude(c.getDouble(c.getColumnIndex("Longitude")));
                model.setLatitude(c.getDouble(c.getColumnIndex("Latitude")));
                // Flags are stored as integers: only 1 reads as true, and a null reads as 0, so it
                // is false.
                model.setHasRadius(c.getInt(c.getColumnIndex("HasRadius")) == 1);
                // Radius, direction and speed are read as float, so their stored numeric values
                // lose double precision.
                model.setRadius(c.getFloat(c.getColumnIndex("Radius")));
                model.setDirection(c.getFloat(c.getColumnIndex("Direction")));
                model.setSpeed(c.getFloat(c.getColumnIndex("Speed")));
                model.setSatelliteNumber(c.getInt(c.getColumnIndex("SatelliteNumber")));
                model.setAddrStr(getString(c, "AddrStr"));
                model.setHasPoi(c.getInt(c.getColumnIndex("HasPoi")) == 1);
                model.setPoi(getString(c, "Poi"));
                model.setProvince(getString(c, "Province"));
                model.setCity(getString(c, "City"));
                model.setDistrict(getString(c, "District"));
                // A null region ID reads as 0.
                model.setProvinceRegionID(c.getInt(c.getColumnIndex("ProvinceRegionID")));
                model.setProvinceRegionName(getString(c, "ProvinceRegionName"));
                model.setCityRegionID(c.getInt(c.getColumnIndex("CityRegionID")));
                model.setCityRegionName(getString(c, "CityRegionName"));
            }
            c.close();
        } catch (Exception e) {
            System.out.println("----LocationDao getModel-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // The result is also null when the query failed.
        return model;
    }

    /** 文本列为null时返回"" */
    private String getString(Cursor c, String column) {
        String value = c.getString(c.getColumnIndex(column));
        return value == null ? "" : value;
    }

    /**
     * The table has no key column, so rows are told apart only by SQLite's implicit rowid, which
     * getModel sorts on.
     */
    private void createLocationTable() {
        StringBuffer sbsql = new StringBuffer();
        sbsql.append("CREATE TABLE if not exists [LocationInfo] ( ");
        sbsql.append("[LocType] integer, ");
        sbsql.append("[LocTime] nvarchar(50), ");
        sbsql.append("[Longitude] numeric, ");
        sbsql.append("[Latitude] numeric, ");
        sbsql.append("[HasRadius] integer, ");
        sbsql.append("[Radius] numeric, ");
        sbsql.append("[Direction] numeric, ");
        sbsql.append("[Speed] numeric, ");
        sbsql.append("[SatelliteNumber] integer, ");
        sbsql.append("[AddrStr] nvarchar(200), ");
        sbsql.append("[HasPoi] integer, ");
        sbsql.append("[Poi] text, ");
        sbsql.append("[Province] nvarchar(50), ");
        sbsql.append("[City] nvarchar(50), ");
        sbsql.append("[District] nvarchar(50), ");
        sbsql.append("[ProvinceRegionID] integer, ");
        sbsql.append("[ProvinceRegionName] nvarchar(50), ");
        sbsql.append("[CityRegionID] integer, ");
        sbsql.append("[CityRegionName] nvarchar(50) ");
        sbsql.append(");");
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sbsql.toString());
        db.close();
    }
}
