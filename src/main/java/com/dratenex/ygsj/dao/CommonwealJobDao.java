/*
 * Stores job records in a local SQLite table, Commonweal_Job, through DBHelper. The constructor
 * creates the table first, and each method then opens a handle from the helper and closes it in
 * finally. Batches are inserted from model ContentValues inside one transaction, and single rows
 * from a positional array. Lookups by id, or over the whole table, turn rows into maps from column
 * name to string. Failures are only printed, so callers learn of them through a false return or an
 * empty or partial result.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.ICommonwealJobDao;
import com.dratenex.ygsj.model.CommonwealJobModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公益职位增删改查接口实现
 */

public class CommonwealJobDao implements ICommonwealJobDao {

    private DBHelper helper = null;

    public CommonwealJobDao(Context context) {
        helper = new DBHelper(context);
        createCommonwealJobTable();
    }

    /**
     * 默认Commonweal_Job数据表
     */
    private void createCommonwealJobTable() {
        StringBuffer sbSql = new StringBuffer();
        // CREATE TABLE if not exists makes repeated construction harmless and leaves existing rows
        // intact; the eight columns carry no key, so duplicate JobID values can exist side by
        // side.
        sbSql.append("CREATE TABLE if not exists [Commonweal_Job] ( ");
        sbSql.append("[JobID] char(36), ");
        sbSql.append("[JobName] nvarchar(50), ");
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
    public void addList(List<CommonwealJobModel> list) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // All inserts share one transaction, and an exception from any insertOrThrow skips
            // setTransactionSuccessful, so endTransaction discards the whole batch: a bad fourth
            // model out of ten leaves the table as it was.
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                // insertOrThrow is used so that a failed row throws rather than returning -1 and
                // being skipped silently.
                db.insertOrThrow("Commonweal_Job", null, list.get(i).toContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.println("----CommonwealJobDao addList-->" + e.getMessage());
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
            // params must carry eight values in this column order, since execSQL binds them by
            // position.
            String sql = "INSERT INTO Commonweal_Job (JobID, JobName, TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude) values (?,?,?,?,?,?,?,?)";
            db.execSQL(sql, params);
            bl = true;
        } catch (Exception e) {
            System.out.println("----CommonwealJobDao addOne-->" + e.getMessage());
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
            String sql = "delete from Commonweal_Job";
            db.execSQL(sql);
            bl = true;
        } catch (Exception e) {
            System.out.println("----CommonwealJobDao deleteAll-->" + e.getMessage());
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
            String sql = "select JobID, JobName, TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude from Commonweal_Job where JobID = ? ";
            db = helper.getReadableDatabase();
            // A null modelID is passed as the text "null" by String.valueOf, not as SQL NULL.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(modelID)});
            int count = cursor.getColumnCount();
            // Zero matching rows return an empty map; duplicate JobID rows are merged key by key,
            // with the last row's values remaining.
            while (cursor.moveToNext()) {
                String key = null;
                String value = null;
                for (int i = 0; i < count; i++) {
                    key = cursor.getColumnName(i);
                    value = cursor.getString(cursor.getColumnIndex(key));
                    // Null columns become empty strings, so once the map has entries callers can
                    // read any key without a null check.
                    if (value == null) value = "";
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            System.out.println("----CommonwealJobDao getModel-->" + e.getMessage());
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
    public List<Map<String, Object>> getAllModelList() {
        List<Map<String, Object>> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Uses the same column list as getModel but no filter, so every stored job is returned
            // in one list.
            String sql = "select JobID, JobName, TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude from Commonweal_Job";
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            int count = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                String key = null;
                String value = null;
                Map<String, Object> map = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    key = cursor.getColumnName(i);
                    // Longitude and Latitude are read through getString, so every map value is a
                    // String.
                    value = cursor.getString(cursor.getColumnIndex(key));
                    if (value == null) value = "";
                    map.put(key, value);
                }
                // Each row gets its own new map; an empty table, or an error before the first row,
                // gives an empty list.
                list.add(map);
            }
        } catch (Exception e) {
            System.out.println("----CommonwealJobDao getAllModelList-->" + e.getMessage());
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
