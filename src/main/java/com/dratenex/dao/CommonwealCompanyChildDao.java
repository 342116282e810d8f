/*
 * Caches company child rows in the CommonwealCompanyChild table, so every read and write assumes
 * the table made in the constructor. addOne inserts one positional array and addList inserts a
 * list inside one transaction. getAllModelList and getModel both go through the private query
 * helper, which turns each row into a map of column name to string. Every public method gets its
 * database from the helper, closes it in a finally block, and prints errors instead of throwing
 * them.
 */
package com.dratenex.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.idao.ICommonwealCompanyChildDao;
import com.dratenex.model.CommonwealCompanyChild;
import com.dratenex.ygsj.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公益单位分支的本地缓存(CommonwealCompanyChild表)。与其他DAO共用 voluntime.db 的 DBHelper，表在构造时创建
 */
public class CommonwealCompanyChildDao implements ICommonwealCompanyChildDao {
	/**
	 * Set once in the constructor and used by every method.
	 */
	private DBHelper helper = null;

	public CommonwealCompanyChildDao(Context context) {
		helper = new DBHelper(context);
		// Runs before any other method can be called, so inserts and queries never meet a missing
		// table; the handle opened here is not closed.
		createCommonwealCompanyChildTable();
	}

	private void createCommonwealCompanyChildTable() {
		StringBuffer sql = new StringBuffer();
		// With "if not exists", building the DAO again does nothing to the table. There is no
		// primary key, so the same ChildID can be stored more than once.
		sql.append("CREATE TABLE if not exists [CommonwealCompanyChild] ( ");
		sql.append("[ChildID] char(36), ");
		sql.append("[CompanyID] char(36), ");
		sql.append("[CompanyCode] nvarchar(50), ");
		sql.append("[CompanyName] nvarchar(50), ");
		sql.append("[TitleImage] nvarchar(50), ");
		sql.append("[Longitude] numeric, ");
		sql.append("[Latitude] numeric ");
		sql.append(");");
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(sql.toString());
	}

	/**
	 * @param params 按 CommonwealCompanyChild.toArray() 的顺序
	 */
	@Override
	public boolean addOne(Object[] params) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// The placeholders are bound by position, so params must hold the seven values in
			// exactly this column order.
			db.execSQL("INSERT INTO CommonwealCompanyChild (ChildID, CompanyID, CompanyCode, CompanyName, TitleImage, Longitude, Latitude)"
					+ " values (?,?,?,?,?,?,?)", params);
			result = true;
		} catch (Exception e) {
			// Failures are only printed; the caller learns of them only through the false return.
			System.out.println("----CommonwealCompanyChildDao addOne-->" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	@Override
	public void addList(List<CommonwealCompanyChild> companyChildList) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// One transaction covers the whole list. If any insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back every row of this
			// call.
			db.beginTransaction();
			for (int i = 0; i < companyChildList.size(); i++) {
				// insertOrThrow raises on a failed row instead of returning -1, which is what
				// aborts the batch.
				db.insertOrThrow("CommonwealCompanyChild", null, companyChildList.get(i).toContentValues());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.out.println("----CommonwealCompanyChildDao addList-->" + e.getMessage());
		} finally {
			if (db != null) {
				// endTransaction must run before close; it commits only if
				// setTransactionSuccessful was reached.
				db.endTransaction();
				db.close();
			}
		}
	}

	@Override
	public List<Map<String, Object>> getAllModelList() {
		return query("select ChildID, CompanyID, CompanyCode, CompanyName, TitleImage, Longitude, Latitude from CommonwealCompanyChild", null);
	}

	/**
	 * 按ChildID取一条，没有时返回null
	 */
	@Override
	public Map<String, Object> getModel(String childID) {
		List<Map<String, Object>> list = query("select ChildID, CompanyID, CompanyCode, CompanyName, TitleImage, Longitude, Latitude"
				+ " from CommonwealCompanyChild where ChildID = ?", new String[] { childID });
		// With duplicate ChildIDs, the first row the cursor returns wins. An empty result,
		// including the one left after a failed query, gives null.
		return list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public boolean deleteAll() {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Removes every row but keeps the table.
			db.execSQL("delete from CommonwealCompanyChild");
			result = true;
		} catch (Exception e) {
			System.out.println("----CommonwealCompanyChildDao deleteAll-->" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 每行转为 列名→字符串值 的Map，空值为""
	 */
	private List<Map<String, Object>> query(String sql, String[] args) {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column is read as text, so Longitude and Latitude also arrive as
					// strings, and a null column is stored as "".
					String value = cursor.getString(i);
					map.put(cursor.getColumnName(i), value == null ? "" : value);
				}
				resultList.add(map);
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("----CommonwealCompanyChildDao query-->" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// On an error, the rows read so far are returned, so the list may be partial or empty but
		// is never null.
		return resultList;
	}
}
