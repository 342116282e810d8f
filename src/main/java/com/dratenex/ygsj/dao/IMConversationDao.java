/*
 * Stores IM conversation partners in an SQLite table, pairing each IM account with its user record
 * and the time its row was added. Each public method opens a database from DBHelper, runs one
 * statement through execute or getModelList, and closes it again. Errors are printed and turned
 * into false, an empty list or null rather than thrown. The constructor creates the table, so a
 * DAO is usable once built, and the list reads return the most recently added partners first.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IIMConversationDao;
import com.dratenex.ygsj.model.IMConversationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM会话联系人数据库表(IMConversation)数据操作类：保存会话对方在本系统中的用户信息(昵称、头像等)
 */
public class IMConversationDao implements IIMConversationDao {
    private DBHelper helper = null;

    /**
     * This is the shared select list: getModelList looks its columns up by name, and the map list
     * uses these names as keys.
     */
    private static final String COLUMNS = "ID, IMUserID, IMUserName, IMAppKey, IsFriend, IsCompany, UserID, CompanyID, LoginName, Nickname, UserName, HeadImage, LastConversateTime";

    /**
     * Table creation runs outside any try block, so a database error here propagates out of the
     * constructor.
     */
    public IMConversationDao(Context context) {
        helper = new DBHelper(context);
        createIMConversationTable();
    }

    @Override
    public boolean deleteConversation(Integer id) {
        return execute("----IMConversationDao deleteConversation-->",
                "delete from IMConversation where ID = ?", new Object[]{id});
    }

    /**
     * 添加一条数据，args为IMConversationModel.toArray()的11个值
     */
    @Override
    public boolean addConversation(Object[] args) {
        // SQLite fills LastConversateTime with local time as "YYYY-MM-DD HH:MM:SS", a text form
        // that sorts in time order; ID comes from AUTOINCREMENT.
        return execute("----IMConversationDao addConversation-->",
                "INSERT INTO IMConversation (IMUserID, IMUserName, IMAppKey, IsFriend, IsCompany, UserID, CompanyID, LoginName, Nickname, UserName, HeadImage, LastConversateTime)" +
                        " values (?,?,?,?,?,?,?,?,?,?,?,datetime('now','localtime'))", args);
    }

    /**
     * 按UserID更新，args为IMConversationModel.toArrayLastID()的11个值(UserID在最后)
     */
    @Override
    public boolean updateConversation(Object[] args) {
        // Updates every row with the given UserID and leaves ID and LastConversateTime unchanged,
        // so an updated partner keeps its place in the list order; zero matching rows still
        // returns true.
        return execute("----IMConversationDao updateConversation-->",
                "update IMConversation set IMUserID = ?, IMUserName = ?, IMAppKey = ?, IsFriend = ?, IsCompany = ?, CompanyID = ?," +
                        " LoginName = ?, Nickname = ?, UserName = ?, HeadImage = ? where UserID = ?", args);
    }

    @Override
    public List<IMConversationModel> getAllConversationModelList() {
        // Rows added in the same second are ordered with the larger ID first.
        return getModelList("----IMConversationDao getAllConversationModelList-->",
                "select " + COLUMNS + " from IMConversation order by LastConversateTime desc, ID desc");
    }

    /**
     * 所有会话联系人，每行的值都以字符串存放，null为""
     */
    @Override
    public List<Map<String, Object>> getAllConversationMapList() {
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor c = db.rawQuery("select " + COLUMNS + " from IMConversation order by LastConversateTime desc, ID desc", null);
            int columnCount = c.getColumnCount();
            while (c.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < columnCount; i++) {
                    // getString converts numbers to text, so an IsFriend of 1 comes back as "1".
                    String value = c.getString(i);
                    map.put(c.getColumnName(i), value == null ? "" : value);
                }
                resultList.add(map);
            }
            c.close();
        } catch (Exception e) {
            System.out.println("----IMConversationDao getAllConversationMapList-->" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return resultList;
    }

    @Override
    public IMConversationModel getModelByIMUserName(String IMUserName) {
        List<IMConversationModel> list = getModelList("----IMConversationDao getModelByIMUserName-->",
                "select " + COLUMNS + " from IMConversation where IMUserName = ? order by ID desc", IMUserName == null ? "" : IMUserName);
        return list.size() > 0 ? list.get(0) : null;
    }

    @Override
    public IMConversationModel getModelByUserID(String userID) {
        List<IMConversationModel> list = getModelList("----IMConversationDao getModelByUserID-->",
                "select " + COLUMNS + " from IMConversation where UserID = ? order by ID desc", userID == null ? "" : userID);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Returns true only when execSQL finishes without an exception; the database is closed in
     * finally either way, and the log line is the tag followed by the message.
     */
    private boolean execute(String logTag, String sql, Object[] args) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.execSQL(sql, args);
            result = true;
        } catch (Exception e) {
            System.out.println(logTag + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Empty args run the query without bindings; if reading fails partway, the rows mapped before
     * the failure stay in the returned list.
     */
    private List<IMConversationModel> getModelList(String logTag, String sql, String... args) {
        List<IMConversationModel> resultList = new ArrayList<IMConversationModel>();
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                IMConversationModel model = new IMConversationModel();
                model.setID(c.getInt(c.getColumnIndex("ID")));
                model.setIMUserID(getString(c, "IMUserID"));
                model.setIMUserName(getString(c, "IMUserName"));
                model.setIMAppKey(getString(c, "IMAppKey"));
                // getInt yields 0 for a null IsFriend or IsCompany.
                model.setIsFriend(c.getInt(c.getColumnIndex("IsFriend")));
                model.setIsCompany(c.getInt(c.getColumnIndex("IsCompany")));
                model.setUserID(getString(c, "UserID"));
                model.setCompanyID(getString(c, "CompanyID"));
                model.setLoginName(getString(c, "LoginName"));
                model.setNickname(getString(c, "Nickname"));
                model.setUserName(getString(c, "UserName"));
                model.setHeadImage(getString(c, "HeadImage"));
                model.setLastConversateTime(getString(c, "LastConversateTime"));
                resultList.add(model);
            }
            c.close();
        } catch (Exception e) {
            System.out.println(logTag + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return resultList;
    }

    /** 文本列为null时返回"" */
    private String getString(Cursor c, String column) {
        String value = c.getString(c.getColumnIndex(column));
        return value == null ? "" : value;
    }

    /**
     * Because of "if not exists", an existing IMConversation table is left as it is, so columns
     * added to this statement later would not reach a table created earlier.
     */
    private void createIMConversationTable() {
        StringBuffer sbsql = new StringBuffer();
        sbsql.append("CREATE TABLE if not exists [IMConversation] ( ");
        sbsql.append("[ID] integer PRIMARY KEY AUTOINCREMENT, ");
        sbsql.append("[IMUserID] nvarchar(50), ");
        sbsql.append("[IMUserName] nvarchar(50), ");
        sbsql.append("[IMAppKey] nvarchar(50), ");
        sbsql.append("[IsFriend] integer, ");
        sbsql.append("[IsCompany] integer, ");
        sbsql.append("[UserID] char(36), ");
        sbsql.append("[CompanyID] char(36), ");
        sbsql.append("[LoginName] nvarchar(50), ");
        sbsql.append("[Nickname] nvarchar(50), ");
        sbsql.append("[UserName] nvarchar(50), ");
        sbsql.append("[HeadImage] nvarchar(200), ");
        sbsql.append("[LastConversateTime] nvarchar(50) ");
        sbsql.append(");");
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sbsql.toString());
        db.close();
    }
}
