/*
 * Keeps a local SQLite copy of orders in the OrderInfo table and returns rows as maps from column
 * name to text. The constructor builds a DBHelper and creates the table if it does not exist yet,
 * so every instance can be used right after it is built. Each public method opens its own database
 * handle and closes it in finally. Failures are printed and swallowed: callers get false, an empty
 * or partial result, or nothing at all instead of an exception. Bulk writes (addList) and full
 * clears (deleteAll) are meant to be paired when replacing the cached order list.
 */
package com.dratenex.ygsj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IOrderDao;
import com.dratenex.ygsj.model.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order rows have no primary key or unique constraint, so the same OrderID can be stored more than
 * once.
 */
public class OrderDao implements IOrderDao
{
	private DBHelper helper;
	
	public OrderDao(Context ctx)
	{
		helper = new DBHelper(ctx);
		
		// Creating the table here means a fresh install needs no separate setup step before the
		// first read or write.
		createOrderTable();
	}
	
	public void addList(List<OrderModel> dataList) 
	{
		SQLiteDatabase db = null;
		try
		{
			db = helper.getWritableDatabase();
			// All inserts share one transaction, so the list is stored either completely or not at
			// all.
			db.beginTransaction();
			for(int i=0;i<dataList.size();++i)
			{
				OrderModel m = dataList.get(i);
				// insertOrThrow raises on a failed insert instead of returning -1, so the catch
				// below sees it and the transaction is not marked successful.
				db.insertOrThrow("OrderInfo", null, m.toContentValues());
			}
			db.setTransactionSuccessful();
		}
		catch(Exception ex)
		{
			System.out.println("----OrderDao addList-->" + ex.getMessage());
		}
		finally
		{
			if(db != null)
			{
				// Without setTransactionSuccessful having run, endTransaction rolls back every
				// insert made in this call; an empty list commits an empty transaction.
				db.endTransaction();
				db.close();
			}
		}
	}
	
	public boolean deleteAll() 
	{
		SQLiteDatabase db = null;
		try
		{
			db = helper.getWritableDatabase();
			db.execSQL("delete from OrderInfo");
			
			// The finally block still runs and closes the database before this true is returned.
			return true;
		}
		catch(Exception ex)
		{
			System.out.println("----OrderDao deleteAll-->" + ex.getMessage());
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
	
	/**
	 * Returns one order as column name to text, or an empty map when no row matches or the query
	 * fails.
	 */
	public Map<String, Object> getModel(String orderId) 
	{
		Map<String, Object> map = new HashMap<String, Object>();
		Cursor cursor = null;
		
		SQLiteDatabase db = null;
		try
		{
			String sql = " select ";
			sql = sql + "OrderID, OrderCode, UserID, OrderContent, UserName, MobilePhone, PostCode, Address, InvoiceType, ";
			sql = sql + "InvoiceGet, InvoiceTitle, OrderState, GoodsType, IsPay, IsEnd, IsReply, IsRefund, IsSign, SignTime, ";
			sql = sql + "ArrivedUserName, LogisticsState, LogisticsTime, LogisticsPrice, LogisticsCompanyID, LogisticsCompany, ";
			sql = sql + "LogisticsCode, LogisticsAdress, GoodsPrice, VolunteerValueUse, ";
			sql = sql + "VolunteerValueExchangeRate, VolunteerValueMoney, MoneyValueUse, OrderPrice, OrderPriceTrue, OrderTime, ";
			sql = sql + "IsApplyRefund, OrderStateRefund, RefundReason, NotRefundReason, ";
			sql = sql + "RefundRate, RefundMoney, IsClose, CloseReason, CloseTime ";
			sql = sql + "from OrderInfo where OrderID = ? ";
			
			db = helper.getReadableDatabase();
			// String.valueOf turns a null orderId into the text "null", which then simply matches
			// no stored ID.
			cursor = db.rawQuery(sql, new String[] { String.valueOf(orderId) });
			
			//所有字段的个数
			int columnCount = cursor.getColumnCount();
			//下一行不为空的话，取对应字段的值
			while (cursor.moveToNext()) 
			{
				for (int i = 0; i < columnCount; i++) 
				{
					String columnName = cursor.getColumnName(i);
					// getString returns every column as text, numeric ones included, so callers
					// must parse prices and flags themselves.
					String columnValue = cursor.getString(cursor.getColumnIndex(columnName));
					if(columnValue == null)
					{
						// SQL NULL becomes an empty string so callers can read any key without a
						// null check.
						columnValue = "";
					}
					
					map.put(columnName, columnValue);
				}
			}			
		}
		catch(Exception ex)
		{
			System.out.println("----OrderDao getModel-->" + ex.getMessage());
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
		
		return map;
	}
	
	public List<Map<String, Object>> getAllModelList() 
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		
		SQLiteDatabase db = null;
		try
		{
			String sql = " select ";
			sql = sql + "OrderID, OrderCode, UserID, OrderContent, UserName, MobilePhone, PostCode, Address, InvoiceType, ";
			sql = sql + "InvoiceGet, InvoiceTitle, OrderState, GoodsType, IsPay, IsEnd, IsReply, IsRefund, IsSign, SignTime, ";
			sql = sql + "ArrivedUserName, LogisticsState, LogisticsTime, LogisticsPrice, LogisticsCompanyID, LogisticsCompany, ";
			sql = sql + "LogisticsCode, LogisticsAdress, GoodsPrice, VolunteerValueUse, ";
			sql = sql + "VolunteerValueExchangeRate, VolunteerValueMoney, MoneyValueUse, OrderPrice, OrderPriceTrue, OrderTime, ";
			sql = sql + "IsApplyRefund, OrderStateRefund, RefundReason, NotRefundReason, ";
			sql = sql + "RefundRate, RefundMoney, IsClose, CloseReason, CloseTime ";
			// OrderTime is stored as text, so DESC sorts by string comparison, not by date value;
			// for example "9" would come before "10".
			sql = sql + "from OrderInfo Order By OrderTime DESC";
			
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			
			//所有字段的个数
			int columnCount = cursor.getColumnCount();
			//下一行不为空的话，取对应字段的值
			while (cursor.moveToNext()) 
			{
				// A new map per row keeps each order separate in the returned list.
				Map<String, Object> map = new HashMap<String, Object>();
				
				for (int i = 0; i < columnCount; i++) 
				{
					String columnName = cursor.getColumnName(i);
					String columnValue = cursor.getString(cursor.getColumnIndex(columnName));
					if(columnValue == null)
					{
						columnValue = "";
					}
					
					map.put(columnName, columnValue);
				}
				
				list.add(map);
			}			
		}
		catch(Exception ex)
		{
			System.out.println("----OrderDao getAllModelList-->" + ex.getMessage());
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
	
	public void setOrderEnd(String orderId) 
	{
		SQLiteDatabase db = null;
		try
		{
			// Updates every row with this OrderID; when none match, the statement succeeds and
			// changes nothing.
			String sql = "update OrderInfo set IsEnd = 1 where OrderID = ?";
			
			db = helper.getWritableDatabase();
			db.execSQL(sql, new Object[] { String.valueOf(orderId) });
		}
		catch(Exception ex)
		{
			System.out.println("----OrderDao setOrderEnd-->" + ex.getMessage());
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
		}
	}
	
	public void setOrderReply(String orderId) 
	{
		SQLiteDatabase db = null;
		try
		{
			// Same matching rule as setOrderEnd, but for the IsReply flag.
			String sql = "update OrderInfo set IsReply = 1 where OrderID = ?";
			
			db = helper.getWritableDatabase();
			db.execSQL(sql, new Object[] { String.valueOf(orderId) });
		}
		catch(Exception ex)
		{
			System.out.println("----OrderDao setOrderReply-->" + ex.getMessage());
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
		}
	}
	
	//创建订单表
	private void createOrderTable()
	{
		StringBuffer buffer = new StringBuffer();
		// "if not exists" makes this idempotent, so running it from every constructor leaves
		// existing data alone.
		buffer.append("CREATE TABLE if not exists [OrderInfo] ( ");
		buffer.append("[OrderID] char(36), ");
		buffer.append("[OrderCode] varchar(50), ");
		buffer.append("[UserID] char(36), ");
		buffer.append("[OrderContent] nvarchar(500), ");
		buffer.append("[UserName] nvarchar(50), ");
		buffer.append("[MobilePhone] nvarchar(50), ");
		buffer.append("[PostCode] nvarchar(50), ");
		buffer.append("[Address] nvarchar(100), ");
		buffer.append("[InvoiceType] integer, ");
		buffer.append("[InvoiceGet] integer, ");
		buffer.append("[InvoiceTitle] nvarchar(100), ");
		buffer.append("[OrderState] integer, ");
		buffer.append("[GoodsType] integer, ");
		buffer.append("[IsPay] integer, ");
		buffer.append("[IsEnd] integer, ");
		buffer.append("[IsReply] integer, ");
		buffer.append("[IsSign] integer, ");
		buffer.append("[SignTime] nvarchar(50), ");
		buffer.append("[ArrivedUserName] nvarchar(50), ");
		buffer.append("[LogisticsState] integer, ");
		buffer.append("[LogisticsTime] nvarchar(50), ");
		buffer.append("[LogisticsCompanyID] integer, ");
		buffer.append("[LogisticsCompany] nvarchar(50), ");
		buffer.append("[LogisticsPrice] numeric, ");
		buffer.append("[LogisticsCode] nvarchar(50), ");
		buffer.append("[LogisticsAdress] nvarchar(100), ");
		buffer.append("[GoodsPrice] numeric, ");
		buffer.append("[VolunteerValueUse] numeric, ");
		buffer.append("[VolunteerValueExchangeRate] numeric, ");
		buffer.append("[VolunteerValueMoney] numeric, ");
		buffer.append("[MoneyValueUse] numeric, ");
		buffer.append("[OrderPrice] numeric, ");
		buffer.append("[OrderPriceTrue] numeric, ");
		buffer.append("[OrderTime] nvarchar(50), ");
		buffer.append("[IsApplyRefund] integer, ");
		buffer.append("[IsRefund] integer, ");
		buffer.append("[OrderStateRefund] integer, ");
		buffer.append("[RefundReason] nvarchar(200), ");
		buffer.append("[NotRefundReason] nvarchar(200), ");
		buffer.append("[RefundRate] numeric, ");
		buffer.append("[RefundMoney] numeric, ");
		buffer.append("[IsClose] integer, ");
		buffer.append("[CloseReason] nvarchar(200), ");
		buffer.append("[CloseTime] nvarchar(50) ");
		buffer.append(");");

		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(buffer.toString());
	}
}
