/*
 * Stores and reads a single SQLite table of word entries, each a generated integer WordsID and a
 * WordsName, through a DBHelper. The constructor creates the table if it is absent, so every later
 * call can assume it exists. Each method opens its own database handle from the shared helper,
 * runs one statement or query, and closes the cursor and handle in its finally block. Failures are
 * printed to standard output and never thrown, so callers see them only as false, null, an empty
 * list or zero. List reads return rows newest first, by descending WordsID.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.ICommonwealJobSearchDao;
import com.dratenex.ygsj.model.CommonwealJobSearchModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonwealJobSearchDao  implements ICommonwealJobSearchDao{
    /**
     * Shared by every method; each call gets a fresh handle from it rather than keeping one open
     * between calls.
     */
    private DBHelper helper = null;

    public CommonwealJobSearchDao(Context context) {
        helper = new DBHelper(context);
        // Runs on every construction; the IF NOT EXISTS clause makes repeat runs harmless and
        // keeps existing rows.
        createCommonwealJobSearchTable();
    }

    @Override
    public void addList(List<CommonwealJobSearchModel> modelList) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // All inserts commit together: if any insertOrThrow throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back every row of the list. Because the method
            // returns nothing, that rollback is visible only in the printed message. An empty list
            // commits nothing.
            db.beginTransaction();
            for (int i = 0; i < modelList.size(); i++) {
                db.insertOrThrow("CommonwealJobSearch", null, modelList.get(i).toContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.println("----CommonwealJobSearchDao addList-->" + e.getMessage());
        } finally {
            if (db != null) {
                // The transaction is ended before the handle is closed, which commits or rolls it
                // back first.
                db.endTransaction();
                db.close();
            }
        }
    }

    @Override
    public boolean addOne(Object[] arrParam) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // arrParam must hold exactly one value, bound to WordsName; WordsID is assigned by
            // autoincrement.
            String sql = "INSERT INTO CommonwealJobSearch (WordsName) values (?)";
            db.execSQL(sql, arrParam);
            // True means only that execSQL did not throw; the finally block still closes the
            // handle before the value is returned.
            return true;
        } catch (Exception e) {
            System.out.println("----CommonwealJobSearchDao addOne-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return false;
    }

    @Override
    public boolean deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // Removes every row. With AUTOINCREMENT, SQLite keeps the highest ID it has used, so
            // new rows continue numbering after it rather than restarting at 1.
            String sql = "delete from CommonwealJobSearch ";
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            System.out.println("----CommonwealJobSearchDao deleteAll-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return false;
    }

    @Override
    public boolean deleteOne(Integer Id) {
        SQLiteDatabase db = null;
        try {
            // Id is joined into the SQL text. A null Id gives "WordsID = null", which matches no
            // row, yet the method still returns true because nothing threw.
            String sql = "delete from CommonwealJobSearch where WordsID = " + Id;
            db = helper.getWritableDatabase();
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            System.out.println("----CommonwealJobSearchDao deleteOne-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return false;
    }

    @Override
    public CommonwealJobSearchModel getModelByName(String name) {
        CommonwealJobSearchModel retObj = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String sql = "select WordsID, WordsName from CommonwealJobSearch where WordsName = ? ";
            db = helper.getReadableDatabase();

            // String.valueOf turns a null name into the text "null", so a null argument only
            // matches a row whose name is literally "null".
            cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});

            // Each matching row replaces the previous object, so with duplicate names the last row
            // read is returned. With no match the result stays null.
            while (cursor.moveToNext()) {
                retObj = new CommonwealJobSearchModel();
                retObj.setWordsID(cursor.getInt(cursor.getColumnIndex("WordsID")));
                retObj.setWordsName(cursor.getString(cursor.getColumnIndex("WordsName")));
            }
        } catch (Exception e) {
            System.out.println("----CommonwealJobSearchDao getModelByName-->" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return retObj;
    }

    @Override
    public List<CommonwealJobSearchModel> getAllModelList() {
        List<CommonwealJobSearchModel> list = new ArrayList<CommonwealJobSearchModel>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Descending order puts the most recently inserted IDs first.
            String sql = "select WordsID, WordsName from CommonwealJobSearch Order By WordsID DESC ";
            db = helper.getReadableDatabase();

            cursor = db.rawQuery(sql, null);

            CommonwealJobSearchModel retObj;
            while (cursor.moveToNext()) {
                retObj = new CommonwealJobSearchModel();
                retObj.setWordsID(cursor.getInt(cursor.getColumnIndex("WordsID")));
                retObj.setWordsName(cursor.getString(cursor.getColumnIndex("WordsName")));
                list.add(retObj);
            }
        } catch (Exception e) {
            System.out.println("----CommonwealJobSearchDao getAllModelList-->" + e.getMessage());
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

    @Override
    public List<Map<String, Object>> getAllMapList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String sql = "select WordsID, WordsName from CommonwealJobSearch Order By WordsID DESC ";
            db = helper.getReadableDatabase();

            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                // Keys match the column names; WordsID is stored as an Integer and WordsName as a
                // String, which may be null.
                Map<String, Object> map = new ArrayMap<String, Object>();
                map.put("WordsID", cursor.getInt(cursor.getColumnIndex("WordsID")));
                map.put("WordsName", cursor.getString(cursor.getColumnIndex("WordsName")));
                list.add(map);
            }
        } catch (Exception e) {
            System.out.println("----CommonwealJobSearchDao getAllMapList-->" + e.getMessage());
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

    @Override
    public int getMinWordsID() {
        int retVal = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            // The first row in ascending order holds the smallest ID. For an empty table
            // moveToNext is false and 0 is returned.
            String sql = "select WordsID, WordsName from CommonwealJobSearch Order By WordsID ASC ";

            //query
            cursor = db.rawQuery(sql, null);

            if(cursor.moveToNext()) {
                retVal = cursor.getInt(cursor.getColumnIndex("WordsID"));
            }
        } catch (Exception e) {
            System.out.println("----CommonwealJobSearchDao getMinWordsID-->" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return retVal;
    }

    @Override
    public int getAllCount() {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            // Count(1) always yields one row with one column, datacount, so the loop body runs
            // once. For example, 3 rows give the text "3", which is parsed to 3.
            String sql = "select Count(1) as datacount from CommonwealJobSearch ";
            cursor = db.rawQuery(sql, null);
            int colsNum = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                for (int j = 0; j < colsNum; j++) {
                    String colName = cursor.getColumnName(j);
                    String fieldVal = cursor.getString(cursor.getColumnIndex(colName));
                    // A null value is read as "0" so parseInt does not throw.
                    if (fieldVal == null) {
                        fieldVal = "0";
                    }
                    // With several columns the last one parsed would win; this query has only one.
                    count = Integer.parseInt(fieldVal);
                }
            }
        } catch (Exception e) {
            System.out.println("----CommonwealJobSearchDao getAllCount-->" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return count;
    }

    /**
     * Defines WordsID as an autoincrementing integer primary key and WordsName as nvarchar(50).
     * SQLite does not enforce that length, so longer names are stored whole.
     */
    private void createCommonwealJobSearchTable() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("CREATE TABLE if not exists [CommonwealJobSearch] ( ");
        strBuf.append("[WordsID] integer primary key autoincrement, ");
        strBuf.append("[WordsName] nvarchar(50) ");
        strBuf.append(");");

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(strBuf.toString());
    }
}
