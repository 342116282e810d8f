/*
 * Opens the app's SQLite file voluntime.db at version 4. onCreate and onUpgrade are empty, so
 * tables come from each DAO's own CREATE statement, as VolunteerDao does. deleteDatabase drops a
 * fixed list of tables, not Volunteer, and leaves the file in place.
 */
package com.dratenex.ygsj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static String db_name = "voluntime.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, which here changes
     * nothing.
     */
    private static int version = 4;

    public DBHelper(Context context) {
        super(context, db_name, null, version);    // 一定要在子类上调用父类的构造器
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * One try covers all twelve DROP statements, so if one throws, the rest are skipped; IF EXISTS
     * keeps missing tables from raising errors.
     */
    public static void deleteDatabase(Context context) {
        DBHelper helper = new DBHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String strSQL = "DROP TABLE IF EXISTS [Activity_Activity]";
            db.execSQL(strSQL);
            strSQL = "DROP TABLE IF EXISTS [Commonweal_Job]";
            db.execSQL(strSQL);
            strSQL = "DROP TABLE IF EXISTS [CommonwealJobType]";
            db.execSQL(strSQL);
            strSQL = "DROP TABLE IF EXISTS [Group_Group]";
            db.execSQL(strSQL);
            strSQL = "DROP TABLE IF EXISTS [Group_User]";
            db.execSQL(strSQL);
            strSQL = "DROP TABLE IF EXISTS [LocationInfo]";
            db.execSQL(strSQL);
            strSQL = "DROP TABLE IF EXISTS [OrderInfo]";
            db.execSQL(strSQL);
            strSQL = "DROP TABLE IF EXISTS [OrderGoods]";
            db.execSQL(strSQL);
            strSQL = "DROP TABLE IF EXISTS [RegionCity]";
            db.execSQL(strSQL);
            strSQL = "DROP TABLE IF EXISTS [RegionCountry]";
            db.execSQL(strSQL);
            strSQL = "DROP TABLE IF EXISTS [RegionProvince]";
            db.execSQL(strSQL);
            strSQL = "DROP TABLE IF EXISTS [CommonwealJobSearch]";
            db.execSQL(strSQL);
        } catch (Exception ex) {
            System.out.println("----DBHelper deleteDatabase-->" + ex.getMessage());
        } finally {
            // Closing the helper closes the database it opened, even after an error.
            helper.close();
        }
    }
}
