/*
 * Stores region records in a local SQLite table named RegionProvince and reads them back as model
 * objects, string maps or a row count. The constructor creates the table if it is absent, so every
 * other method can rely on it existing. Each method gets its own database handle from the shared
 * helper, runs one statement or transaction, and closes the handle in finally. Exceptions are
 * printed and turned into a default result (false, null, an empty list or 0) rather than thrown.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IRegionProvinceDao;
import com.dratenex.ygsj.model.RegionProvinceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionProvinceDao implements IRegionProvinceDao {
    /**
     * Source of every database handle in this class; each method asks it for a fresh handle and
     * closes that handle itself.
     */
    private DBHelper helper = null;

    public RegionProvinceDao(Context context) {
        helper = new DBHelper(context);
        // Runs before any other method can be called, so a read on a fresh install finds an empty
        // table instead of failing on a missing one.
        createRegionProvinceTable();
    }

    @Override
    public void addList(java.util.List<RegionProvinceModel> modelList) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // All inserts share one transaction. If any row throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back the rows already inserted, so the table gets
            // the whole list or none of it. An empty list commits nothing.
            db.beginTransaction();
            for (int i = 0; i < modelList.size(); i++) {
                db.insertOrThrow("RegionProvince", null, modelList.get(i).toContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.println("----RegionProvinceDao addList-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * obj must hold ten values in the column order of the INSERT below, RegionID first and
     * ThisOrder last; a wrong count makes execSQL throw, which returns false.
     */
    @Override
    public boolean addOne(Object[] obj) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String sql = "INSERT INTO RegionProvince" +
                    " (RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder)" +
                    " values (?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, obj);
            result = true;
        } catch (Exception e) {
            System.out.println("----RegionProvinceDao addOne-->" + e.getMessage());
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
            // Removes every row but keeps the table, so later inserts need no re-creation.
            String sql = "delete from RegionProvince ";
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            System.out.println("----RegionProvinceDao deleteAll-->" + e.getMessage());

        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    @Override
    public RegionProvinceModel getModelByID(Integer regionID) {
        RegionProvinceModel resultModel = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // A null regionID is concatenated as the text null, and RegionID = null matches no row
            // in SQL, so the method then returns null.
            String sql = "select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder from RegionProvince where RegionID = " + regionID;
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            // The table has no key, so several rows may share a RegionID; each pass replaces
            // resultModel, leaving the last row read. With no match the loop never runs and null
            // is returned.
            while (cursor.moveToNext()) {
                RegionProvinceModel model = new RegionProvinceModel();
                resultModel = model;
                model.setRegionID(cursor.getInt(cursor.getColumnIndex("RegionID")));
                model.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
                model.setRegionLevel(cursor.getInt(cursor.getColumnIndex("RegionLevel")));
                model.setRegionName(cursor.getString(cursor.getColumnIndex("RegionName")));
                model.setJianPin(cursor.getString(cursor.getColumnIndex("JianPin")));
                model.setPinYin(cursor.getString(cursor.getColumnIndex("PinYin")));
                model.setIsCapital(cursor.getInt(cursor.getColumnIndex("IsCapital")));
                // Longitude and Latitude are declared numeric but read as float, which keeps only
                // about seven significant digits.
                model.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude")));
                model.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
                model.setThisOrder(cursor.getInt(cursor.getColumnIndex("ThisOrder")));
            }
        } catch (Exception e) {
            System.out.println("----RegionProvinceDao getModelByID-->" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return resultModel;
    }

    @Override
    public List<Map<String, Object>> getMapListByParentID(Integer parentID) {
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        String sql = "select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder from RegionProvince where ParentID = "+parentID+" Order By RegionID ";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            Map<String, Object> map = null;
            int columnCount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                map = new HashMap<String, Object>();
                String column = null;
                String value = "";
                // Every column is read with getString, so numbers arrive as text (a Longitude of
                // 116.4 becomes "116.4") and SQL NULL becomes an empty string; callers parse
                // values themselves.
                for (int i = 0; i < columnCount; i++) {
                    column = cursor.getColumnName(i);
                    value = cursor.getString(cursor.getColumnIndex(column));
                    value = value == null ? "" : value;
                    map.put(column, value);
                }
                resultList.add(map);
            }
        } catch (Exception e) {
            System.out.println("----RegionProvinceDao getMapListByParentID-->" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return resultList;
    }

    @Override
    public int getAllCount() {
        int result = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Count(1) yields one row with one column, so both loops run exactly once.
            String sql = "select Count(1) as datacount from RegionProvince ";
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            int columnCount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                String value = "0";
                for (int i = 0; i < columnCount; i++) {
                    value = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i)));
                    value = value == null ? "0" : value;
                    // With 34 rows the cursor gives "34", parsed to 34. A parse failure is caught
                    // and leaves result at 0.
                    result = Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            System.out.println("----RegionProvinceDao getAllCount-->" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    private void createRegionProvinceTable() {
        StringBuffer sbsql = new StringBuffer();
        // if not exists makes repeated construction harmless. No primary key or unique constraint
        // is declared, so duplicate RegionIDs are accepted.
        sbsql.append("CREATE TABLE if not exists [RegionProvince] ( ");
        sbsql.append("[RegionID] integer, ");
        sbsql.append("[ParentID] integer, ");
        sbsql.append("[RegionLevel] integer, ");
        sbsql.append("[RegionName] nvarchar(50), ");
        sbsql.append("[JianPin] nvarchar(50), ");
        sbsql.append("[PinYin] nvarchar(50), ");
        sbsql.append("[IsCapital] integer, ");
        sbsql.append("[Longitude] numeric, ");
        sbsql.append("[Latitude] numeric, ");
        sbsql.append("[ThisOrder] integer ");
        sbsql.append(");");
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sbsql.toString());
    }
}
