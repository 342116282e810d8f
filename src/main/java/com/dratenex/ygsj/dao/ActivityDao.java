/*
 * Keeps activity records in a local SQLite table, Activity_Activity, reached through DBHelper; the
 * constructor creates the table before any other method can run. Writes take either model objects
 * turned into ContentValues or a raw parameter array, and reads return each row as a map from
 * column name to string. Each method opens its own handle and closes it in finally. Errors are
 * printed, not thrown, so callers see only false, an empty result or a partial one.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IActivityDao;
import com.dratenex.ygsj.model.ActivityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动增删改查接口实现
 */

public class ActivityDao implements IActivityDao {

    private DBHelper helper = null;

    public ActivityDao(Context context) {
        helper = new DBHelper(context);
        createActivityTable();
    }

    /**
     * 默认Activity_Activity数据表
     */
    private void createActivityTable() {
        StringBuffer sbSql = new StringBuffer();
        // "if not exists" lets every new DAO run this against a database that already holds the
        // table and its rows; no column is a key, so nothing stops two rows from sharing an
        // ActivityID.
        sbSql.append("CREATE TABLE if not exists [Activity_Activity] ( ");
        sbSql.append("[ActivityID] char(36), ");
        sbSql.append("[ActivityType] integer, ");
        sbSql.append("[ActivityName] nvarchar(50), ");
        sbSql.append("[TitleImage] nvarchar(50), ");
        sbSql.append("[CompanyID] char(36), ");
        sbSql.append("[CompanyName] nvarchar(50), ");
        sbSql.append("[ChildID] char(36), ");
        sbSql.append("[Longitude] numeric, ");
        sbSql.append("[Latitude] numeric ");
        sbSql.append(");");
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sbSql.toString());
    }

    @Override
    public void addList(List<ActivityModel> modelList) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // One transaction covers the whole batch: if any insertOrThrow throws,
            // setTransactionSuccessful is skipped and endTransaction rolls everything back, so a
            // failure on the third of five models stores none of them.
            db.beginTransaction();
            for (int i = 0; i < modelList.size(); i++) {
                db.insertOrThrow("Activity_Activity", null, modelList.get(i).toContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.println("----ActivityDao addList-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    @Override
    public boolean addOne(Object[] params) {
        SQLiteDatabase db = null;
        boolean bl = false;
        try {
            db = helper.getWritableDatabase();
            // params must hold nine values in the column order written here, because execSQL binds
            // them by position.
            String sql = "INSERT INTO Activity_Activity (ActivityID, ActivityType, ActivityName, TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude) values (?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, params);
            bl = true;
        } catch (Exception e) {
            System.out.println("----ActivityDao addOne-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return bl;
    }

    @Override
    public boolean deleteAll() {
        SQLiteDatabase db = null;
        boolean bl = false;
        try {
            db = helper.getWritableDatabase();
            String sql = "delete from Activity_Activity";
            db.execSQL(sql);
            bl = true;
        } catch (Exception e) {
            System.out.println("----ActivityDao deleteAll-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return bl;
    }

    @Override
    public Map<String, Object> getModel(String modelID) {
        Map<String, Object> map = new HashMap<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String sql = "select ActivityID, ActivityType, ActivityName, TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude from Activity_Activity where ActivityID = ? ";
            db = helper.getReadableDatabase();
            // String.valueOf turns a null id into the text "null", so the query compares against
            // that text rather than SQL NULL.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(modelID)});
            int count = cursor.getColumnCount();
            // With no match the map stays empty; if several rows share the id, each pass
            // overwrites the same keys, so the last row read wins.
            while (cursor.moveToNext()) {
                String key = null;
                String value = null;
                for (int i = 0; i < count; i++) {
                    key = cursor.getColumnName(i);
                    // Every column is read as text, so Longitude and Latitude come back as
                    // strings, and SQL NULL is replaced by an empty string, so no value in the map
                    // is null.
                    value = cursor.getString(cursor.getColumnIndex(key));
                    if (value == null) value = "";
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            System.out.println("----ActivityDao getModel-->" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return map;
    }

    @Override
    public List<Map<String, Object>> getMapListByType(int modelType) {
        List<Map<String, Object>> list = new ArrayList<>();
        // modelType is an int appended straight into the SQL, and select * yields all nine columns
        // in table order.
        String sql = "select * from Activity_Activity where ActivityType = " + modelType;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            int count = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                String key = null;
                String value = null;
                // A fresh map per row makes each list entry one record; no matching row gives an
                // empty list.
                Map<String, Object> map = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    key = cursor.getColumnName(i);
                    value = cursor.getString(cursor.getColumnIndex(key));
                    if (value == null) value = "";
                    map.put(key, value);
                }
                list.add(map);
            }
        } catch (Exception e) {
            System.out.println("----ActivityDao getMapListByType-->" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
}
