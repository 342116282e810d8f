/*
 * Stores the goods lines of each order in a local OrderGoods table, linked to orders only by the
 * OrderID text, and reads them back as maps of column name to text. The constructor creates the
 * table if needed. Each method opens and closes its own database handle and turns failures into a
 * printed message plus a false or empty result. Rows can be written either as a model list in one
 * transaction or as a single row from positional values.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IOrderGoodsDao;
import com.dratenex.ygsj.model.OrderGoodsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderGoodsDao implements IOrderGoodsDao 
{
	private DBHelper helper;
	
	public OrderGoodsDao(Context ctx)
	{
		helper = new DBHelper(ctx);
		
		createOrderGoodsTable();
	}

	public void addList(List<OrderGoodsModel> dataList) 
	{
		SQLiteDatabase db = null;
		try
		{
			db = helper.getWritableDatabase();
			// One transaction for the whole list, so a failing insert rolls back the rows already
			// added in this call.
			db.beginTransaction();
			for(int i=0;i<dataList.size();++i)
			{
				OrderGoodsModel m = dataList.get(i);
				db.insertOrThrow("OrderGoods", null, m.toContentValues());
			}
			db.setTransactionSuccessful();
		}
		catch(Exception ex)
		{
			System.out.println("----OrderGoodsDao addList-->" + ex.getMessage());
		}
		finally
		{
			if(db != null)
			{
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * obj must hold exactly seven values in column order OrderID, GoodsID, GoodsType, GoodsName,
	 * TitleImage, BuyPrice, GoodsNumber; a wrong count makes execSQL throw and the method return
	 * false.
	 */
	public boolean addOne(Object[] obj) {
		SQLiteDatabase db = null;
		try
		{
			String sql = "INSERT INTO OrderGoods (OrderID, GoodsID, GoodsType, GoodsName, TitleImage, BuyPrice, GoodsNumber) values (?,?,?,?,?,?,?)";
			
			db = helper.getWritableDatabase();
			db.execSQL(sql, obj);

			return true;
		}
		catch(Exception ex)
		{
			System.out.println("----OrderGoodsDao addOne-->" + ex.getMessage());
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
		}

		return false;
	}

	public boolean deleteAll() 
	{
		SQLiteDatabase db = null;
		try
		{
			db = helper.getWritableDatabase();
			// Clears goods for all orders at once, not just one.
			db.execSQL("delete from OrderGoods");
			
			return true;
		}
		catch(Exception ex)
		{
			System.out.println("----OrderGoodsDao deleteAll-->" + ex.getMessage());
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
		}
		
		// Reached only when the delete threw.
		return false;
	}

	public List<Map<String, Object>> getModelListByOrderID(String orderId)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		String sql = " select ";
		sql = sql + "OrderID, GoodsID, GoodsType, GoodsName, TitleImage, BuyPrice, GoodsNumber ";
		// No ORDER BY, so the order of the returned lines is not fixed.
		sql = sql + "from OrderGoods where OrderID = ? ";
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(orderId) });
			
			int columnCount = cursor.getColumnCount();
			while (cursor.moveToNext())
			{
				Map<String, Object> map = new HashMap<String, Object>();
				
				for (int i = 0; i < columnCount; i++) 
				{
					String columnName = cursor.getColumnName(i);
					String columnValue = cursor.getString(cursor.getColumnIndex(columnName));
					if(columnValue == null)
					{
						// NULL columns come back as empty strings, and all values, including
						// BuyPrice and GoodsNumber, come back as text.
						columnValue = "";
					}
					
					map.put(columnName, columnValue);
				}
				
				list.add(map);
			}
		}
		catch(Exception ex)
		{
			System.out.println("----OrderGoodsDao getModelListByOrderID-->" + ex.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			if(db != null)
			{
				db.close();
			}
		}
		
		return list;
	}

	//创建订单商品表
	private void createOrderGoodsTable()
	{
		StringBuffer buffer = new StringBuffer();
		// The table has no key, so calling addList or addOne twice with the same data stores
		// duplicate lines.
		buffer.append("CREATE TABLE if not exists [OrderGoods] ( ");
		buffer.append("[OrderID] char(36), ");
		buffer.append("[GoodsID] char(36), ");
		buffer.append("[GoodsType] integer, ");
		buffer.append("[GoodsName] nvarchar(50), ");
		buffer.append("[TitleImage] nvarchar(50), ");
		buffer.append("[BuyPrice] numeric, ");
		buffer.append("[GoodsNumber] integer ");
		buffer.append(");");
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(buffer.toString());
	}

}
