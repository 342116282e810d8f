/*
 * Keeps cities of a region hierarchy in an SQLite table and answers lookups by ID, parent, name,
 * keyword and capital flag. Writes go one row at a time through addOne or in one transaction
 * through addList. Most reads map rows to RegionCityModel through getModelList, while
 * getMapListByParentID returns column-name maps of strings.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IRegionCityDao;
import com.dratenex.ygsj.model.RegionCityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市地址数据库表(RegionCity)数据操作类。每个方法自行打开并关闭数据库，异常只打印不抛出。
 */
public class RegionCityDao implements IRegionCityDao {
    private DBHelper helper = null;

    /**
     * This list gives both the select columns and the insert column order; addOne binds its ten
     * values in this order.
     */
    private static final String COLUMNS = "RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder";

    public RegionCityDao(Context context) {
        helper = new DBHelper(context);
        createRegionCityTable();
    }

    /**
     * 在一个事务中批量添加数据到表，任一条失败则全部回滚
     */
    @Override
    public void addList(List<RegionCityModel> modelList) {
        // insertOrThrow turns a failed row into an exception, which skips
        // setTransactionSuccessful, so with 300 models and a failure at the 120th none are stored.
        // A null list fails the same way, and the outcome is only printed.
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < modelList.size(); i++) {
                db.insertOrThrow("RegionCity", null, modelList.get(i).toContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.println("----RegionCityDao addList-->" + e.getMessage());
        } finally {
            if (db != null) {
                // endTransaction must come before close; it commits only when
                // setTransactionSuccessful was reached.
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 添加一条数据，obj为按列顺序的十个值(RegionCityModel.toArray)
     */
    @Override
    public boolean addOne(Object[] obj) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String sql = "INSERT INTO RegionCity (" + COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?)";
            // Returns true when the insert ran without an exception, false otherwise.
            db.execSQL(sql, obj);
            result = true;
        } catch (Exception e) {
            System.out.println("----RegionCityDao addOne-->" + e.getMessage());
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
            // Empties the table, and returns true even when it was already empty.
            db.execSQL("delete from RegionCity ");
            result = true;
        } catch (Exception e) {
            System.out.println("----RegionCityDao deleteAll-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 根据父级(省)ID获取城市列表，每行的值都以字符串存放，null为""
     */
    @Override
    public List<Map<String, Object>> getMapListByParentID(Integer parentID) {
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        String sql = "select " + COLUMNS + " from RegionCity where ParentID = ? Order By RegionID ";
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            // The ID is bound as its decimal string, e.g. 5 as "5"; a null ID becomes "null".
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(parentID)});
            int columnCount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < columnCount; i++) {
                    String value = cursor.getString(i);
                    // Numbers come back as text, e.g. Longitude as its decimal string, and null
                    // columns as "".
                    map.put(cursor.getColumnName(i), value == null ? "" : value);
                }
                resultList.add(map);
            }
            cursor.close();
        } catch (Exception e) {
            System.out.println("----RegionCityDao getMapListByParentID-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return resultList;
    }

    @Override
    public RegionCityModel getModelByID(Integer id) {
        List<RegionCityModel> list = getModelList("----RegionCityDao getModelByID-->",
                "select " + COLUMNS + " from RegionCity where RegionID = ? ", String.valueOf(id));
        // RegionID has no unique constraint and the query sets no order, so when several rows
        // share an ID, the last row returned is used.
        return list.size() > 0 ? list.get(list.size() - 1) : null;
    }

    @Override
    public RegionCityModel getModelByName(String name) {
        List<RegionCityModel> list = getModelList("----RegionCityDao getModelByName-->",
                "select " + COLUMNS + " from RegionCity where RegionName = ? ", name == null ? "" : name);
        // Takes the first row with that exact name; null is searched as "".
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 按名称、简拼或拼音模糊查询
     */
    @Override
    public List<RegionCityModel> getModelListByKeyword(String keyWord) {
        // The keyword is trimmed and wrapped in %, so " bj " searches "%bj%" in all three columns.
        // A null or blank keyword gives "%%", which matches every row with a non-null name,
        // JianPin or PinYin, and SQLite's LIKE ignores ASCII case by default.
        String like = "%" + (keyWord == null ? "" : keyWord.trim()) + "%";
        return getModelList("----RegionCityDao getModelListByKeyword-->",
                "select " + COLUMNS + " from RegionCity where RegionName like ? or JianPin like ? or PinYin like ? Order By PinYin, RegionID ",
                like, like, like);
    }

    @Override
    public List<RegionCityModel> getAllModelList() {
        return getModelList("----RegionCityDao getAllModelList-->",
                "select " + COLUMNS + " from RegionCity Order By RegionID ");
    }

    /**
     * 直辖市列表(IsCapital = 1)
     */
    @Override
    public List<RegionCityModel> getModelListCapital() {
        // Capitals come ordered by ThisOrder, then RegionID.
        return getModelList("----RegionCityDao getModelListCapital-->",
                "select " + COLUMNS + " from RegionCity where IsCapital = 1 Order By ThisOrder, RegionID ");
    }

    @Override
    public int getAllCount() {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            // Returns 0 both for an empty table and when the query fails.
            Cursor cursor = db.rawQuery("select Count(1) as datacount from RegionCity ", null);
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            System.out.println("----RegionCityDao getAllCount-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    private List<RegionCityModel> getModelList(String logTag, String sql, String... args) {
        List<RegionCityModel> resultList = new ArrayList<RegionCityModel>();
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            // Empty args run the query unbound, and rows read before an exception stay in the
            // returned list.
            Cursor cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                RegionCityModel model = new RegionCityModel();
                model.setRegionID(cursor.getInt(cursor.getColumnIndex("RegionID")));
                model.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
                model.setRegionLevel(cursor.getInt(cursor.getColumnIndex("RegionLevel")));
                // Unlike the numeric fields, these text columns are copied without replacing null,
                // so RegionName, JianPin and PinYin may be null, while numeric nulls read as 0.
                model.setRegionName(cursor.getString(cursor.getColumnIndex("RegionName")));
                model.setJianPin(cursor.getString(cursor.getColumnIndex("JianPin")));
                model.setPinYin(cursor.getString(cursor.getColumnIndex("PinYin")));
                model.setIsCapital(cursor.getInt(cursor.getColumnIndex("IsCapital")));
                model.setLongitude(cursor.getDouble(cursor.getColumnIndex("Longitude")));
                model.setLatitude(cursor.getDouble(cursor.getColumnIndex("Latitude")));
                model.setThisOrder(cursor.getInt(cursor.getColumnIndex("ThisOrder")));
                resultList.add(model);
            }
            cursor.close();
        } catch (Exception e) {
            System.out.println(logTag + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return resultList;
    }

    /**
     * 创建城市地址表，"if not exists"使重复创建无害
     */
    private void createRegionCityTable() {
        // The schema has no primary key or unique constraint, so repeated addOne or addList calls
        // with the same data store duplicate rows.
        StringBuffer sbsql = new StringBuffer();
        sbsql.append("CREATE TABLE if not exists [RegionCity] ( ");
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
        db.close();
    }
}
