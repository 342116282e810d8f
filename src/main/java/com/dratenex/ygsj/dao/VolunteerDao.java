/*
 * Keeps volunteer profiles in a local SQLite table named Volunteer, reached through DBHelper. The
 * constructor creates the table if it is missing, so the other methods can run on a fresh
 * database. Each public method opens the database, runs one statement or one transaction, and
 * closes it in finally. Errors are printed and become false, null or, for addList, nothing.
 * getModel maps one row back into a VolunteerModel.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IVolunteerDao;
import com.dratenex.ygsj.model.VolunteerModel;

import java.util.List;

public class VolunteerDao implements IVolunteerDao {

    private DBHelper helper = null;

    /**
     * Creating the table here matters because DBHelper.onCreate creates nothing, so without this
     * call the first insert or query would hit a missing table.
     */
    public VolunteerDao(Context context) {
        super();
        helper = new DBHelper(context);
        createVolunteerTable();
    }

    /**
     * Binds args in order to the 16 listed columns, so args[0] is UserID and args[12] is
     * Longitude, which comes ahead of Latitude. Returns true only when execSQL completes without
     * throwing.
     */
    public boolean addOne(Object[] args) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            String sql = "INSERT INTO Volunteer (UserID, LoginName, UserName, Nickname, VolunteerCode, HeadImage, EnterpriseName, PartyID, PartyName, PartyNameShort, PartyImage, SkillTypeName, Longitude, Latitude, IMUserID, IMUserName) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            db = helper.getWritableDatabase();
            db.execSQL(sql, args);
            result = true;
        } catch (Exception ex) {
            System.out.println("----VolunteerDao addOne-->" + ex.getMessage());
        } finally {
            // Closing in finally releases the connection whether the insert succeeded or threw.
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * All rows go in one transaction. insertOrThrow throws on the first bad row, which skips
     * setTransactionSuccessful, so endTransaction rolls back every row of the list. An empty list
     * commits nothing, and failures are only printed, never returned.
     */
    public void addList(List<VolunteerModel> list) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();    // 手动设置开始事务
            for (int i = 0; i < list.size(); i++) {
                VolunteerModel model = list.get(i);
                db.insertOrThrow("Volunteer", null, model.toContentValues());
            }
            db.setTransactionSuccessful();    // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception ex) {
            System.out.println("----VolunteerDao addList-->" + ex.getMessage());
        } finally {
            // db is null only when getWritableDatabase threw, and then no transaction was begun,
            // so endTransaction is not called.
            if (db != null) {
                db.endTransaction();    // 处理完成
                db.close();
            }
        }
    }

    /**
     * Removes every row but keeps the table, so later inserts need no new CREATE.
     */
    public boolean deleteAll() {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            String sql = "delete from Volunteer";
            db = helper.getWritableDatabase();
            db.execSQL(sql);
            result = true;
        } catch (Exception ex) {
            System.out.println("----VolunteerDao deleteAll-->" + ex.getMessage());
        } finally {
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * Returns null when no row matches or the query fails. The schema has no key on UserID, so if
     * several rows match, each overwrites the model and the last row read is returned.
     */
    public VolunteerModel getModel(String userID) {
        VolunteerModel model = null;
        String sql = "select * from Volunteer where UserID = ? ";
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = helper.getReadableDatabase();
            // String.valueOf turns a null userID into the text "null", so a null ID is compared as
            // that string.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userID)});
            while (cursor.moveToNext()) {
                model = new VolunteerModel();
                model.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
                model.setLoginName(cursor.getString(cursor.getColumnIndex("LoginName")));
                model.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
                model.setNickname(cursor.getString(cursor.getColumnIndex("Nickname")));
                model.setVolunteerCode(cursor.getString(cursor.getColumnIndex("VolunteerCode")));
                model.setHeadImage(cursor.getString(cursor.getColumnIndex("HeadImage")));
                model.setEnterpriseName(cursor.getString(cursor.getColumnIndex("EnterpriseName")));
                model.setPartyID(cursor.getInt(cursor.getColumnIndex("PartyID")));
                model.setPartyName(cursor.getString(cursor.getColumnIndex("PartyName")));
                model.setPartyNameShort(cursor.getString(cursor.getColumnIndex("PartyNameShort")));
                model.setPartyImage(cursor.getString(cursor.getColumnIndex("PartyImage")));
                model.setSkillTypeName(cursor.getString(cursor.getColumnIndex("SkillTypeName")));
                // Latitude and Longitude are read with getFloat, so stored values come back at
                // float precision.
                model.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude")));
                model.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
                model.setIMUserID(cursor.getString(cursor.getColumnIndex("IMUserID")));
                model.setIMUserName(cursor.getString(cursor.getColumnIndex("IMUserName")));
            }
        } catch (Exception ex) {
            System.out.println("----VolunteerDao getModel-->" + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return model;
    }

    /**
     * "if not exists" leaves an existing table and its rows as they are, so every constructor call
     * can run it. SQLite does not enforce the nvarchar lengths, and no column is a key, so
     * duplicate UserID rows are allowed.
     */
    private void createVolunteerTable() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE if not exists [Volunteer] ( ");
        sql.append("[UserID] char(36), ");
        sql.append("[LoginName] nvarchar(50), ");
        sql.append("[UserName] nvarchar(50), ");
        sql.append("[Nickname] nvarchar(50), ");
        sql.append("[VolunteerCode] nvarchar(50), ");
        sql.append("[HeadImage] nvarchar(50), ");
        sql.append("[EnterpriseName] nvarchar(50), ");
        sql.append("[PartyID] integer, ");
        sql.append("[PartyName] nvarchar(50), ");
        sql.append("[PartyNameShort] nvarchar(50), ");
        sql.append("[PartyImage] nvarchar(50), ");
        sql.append("[SkillTypeName] nvarchar(100), ");

        sql.append("[Longitude] numeric, ");
        sql.append("[Latitude] numeric, ");
        sql.append("[IMUserID] nvarchar(50), ");
        sql.append("[IMUserName] nvarchar(50) ");

        sql.append(");");

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql.toString());
    }
}
