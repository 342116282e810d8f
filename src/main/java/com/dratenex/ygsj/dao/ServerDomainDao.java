/*
 * Keeps three server domain strings in a local SQLite table named ServerDomain and reads them back
 * as one model. The constructor creates the table if it is absent. Every other method gets a
 * handle from the helper, runs one statement and closes the handle in finally. Any exception is
 * printed, and the method returns false or null instead of throwing.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IServerDomainDao;
import com.dratenex.ygsj.model.ServerDomainModel;

/**
 * Description:服务器地址操作类
 */
public class ServerDomainDao implements IServerDomainDao {
    private DBHelper helper = null;

    public ServerDomainDao(Context context) {
        helper = new DBHelper(context);
        createServerDomainTable();
    }

    /**
     * obj must hold three values in the order CodeDomain, ImgDomain, MobileDomain. ID is filled by
     * autoincrement, so each call adds a new row rather than replacing an existing one.
     */
    @Override
    public boolean add(Object[] obj) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String sql = "INSERT INTO ServerDomain" +
                    " (CodeDomain, ImgDomain, MobileDomain)" +
                    " values (?,?,?)";
            db.execSQL(sql, obj);
            result = true;
        } catch (Exception e) {
            System.out.println("----ServerDomainDao add-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Clears every row while keeping the table; the autoincrement counter is not reset, so new
     * rows get higher IDs than the deleted ones.
     */
    @Override
    public boolean deleteAll() {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String sql = "delete from ServerDomain";
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            System.out.println("----ServerDomainDao deleteAll-->" + e.getMessage());

        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    @Override
    public ServerDomainModel getModel() {
        ServerDomainModel result = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = null;
            String sql = "select * From ServerDomain ";
            cursor = db.rawQuery(sql, null);
            // Each row overwrites result, so with several rows the last one the cursor yields is
            // returned. An empty table leaves result null.
            while (cursor.moveToNext()) {
                ServerDomainModel model = new ServerDomainModel();
                result = model;
                model.setCodeDomain(cursor.getString(cursor.getColumnIndex("CodeDomain")));
                model.setImgDomain(cursor.getString(cursor.getColumnIndex("ImgDomain")));
                model.setMobileDomain(cursor.getString(cursor.getColumnIndex("MobileDomain")));
            }
            cursor.close();
        } catch (Exception e) {
            System.out.println("----ServerDomainDao getModel-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    private void createServerDomainTable() {
        StringBuffer sbsql = new StringBuffer();
        sbsql.append("CREATE TABLE if not exists [ServerDomain] ( ");
        // ID is the only key; the domain columns have no constraint, so identical rows can
        // coexist.
        sbsql.append("[ID] integer primary key autoincrement, ");
        sbsql.append("[CodeDomain] nvarchar(128), ");
        sbsql.append("[ImgDomain] nvarchar(128), ");
        sbsql.append("[MobileDomain] nvarchar(128) ");
        sbsql.append(");");
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sbsql.toString());
    }
}
