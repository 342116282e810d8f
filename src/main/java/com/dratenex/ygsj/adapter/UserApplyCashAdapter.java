/*
 * Binds cash-withdrawal records, each a map of field names to values, into user_apply_cash_item
 * rows for an Android list view. getView reuses a recycled row through the ViewHolder kept in its
 * tag. It reads CashState to pick the status label and the text colors of three views, then fills
 * the ID, time and amount from the map. Row count is the size of the list given to the
 * constructor.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.R;

import java.util.List;
import java.util.Map;

// 现金提现记录
public class UserApplyCashAdapter extends BaseAdapter {
private Context mContext;
private ViewHolder viewHolder;
private List<Map<String, Object>> mList;

public UserApplyCashAdapter(Context mContext, List<Map<String, Object>> mList)
{
	this.mContext = mContext;
	this.mList = mList;
}

@Override
public View getView(int position, View convertView, ViewGroup parent)
{
	if (convertView == null)
	{
		viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.user_apply_cash_item, null);
		viewHolder.tvApplyCashID = (TextView) convertView.findViewById(R.id.tvApplyCashID);
		viewHolder.tvCashStateName = (TextView) convertView.findViewById(R.id.tvCashStateName);
		viewHolder.tvApplyTime = (TextView) convertView.findViewById(R.id.tvApplyTime);
		viewHolder.tvCashMoney = (TextView) convertView.findViewById(R.id.tvCashMoney);
		convertView.setTag(viewHolder);
	}
	else
	{
		viewHolder = (ViewHolder) convertView.getTag();
	}
	Map<String, Object> item = mList.get(position);

	// Stays 0 when CashState is missing or not an integer; 0 and any value other than 1, 2 or 3
	// match no branch, so the colors and status label are left as the row view already had them.
	int CashState = 0;
	try
	{
		CashState = Integer.parseInt(item.get("CashState").toString());
	}
	catch (Exception ex)
	{

	}

	// States 1 and 2 share the same grey colors and differ only in their label; state 3 turns all
	// three texts red.
	if (CashState == 1)
	{
		viewHolder.tvCashStateName.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));
		viewHolder.tvApplyTime.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));
		viewHolder.tvCashMoney.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));
		viewHolder.tvCashStateName.setText("提现处理中");
	}
	else if (CashState == 2)
	{
		viewHolder.tvCashStateName.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));
		viewHolder.tvApplyTime.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));
		viewHolder.tvCashMoney.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));
		viewHolder.tvCashStateName.setText("提现成功");
	}
	else if (CashState == 3)
	{
		viewHolder.tvCashStateName.setTextColor(ContextCompat.getColor(mContext, R.color.text_red));
		viewHolder.tvApplyTime.setTextColor(ContextCompat.getColor(mContext, R.color.text_red));
		viewHolder.tvCashMoney.setTextColor(ContextCompat.getColor(mContext, R.color.text_red));
		viewHolder.tvCashStateName.setText("提现失败");
	}

	// Set after the color branch, so the time and amount texts keep the colors just chosen; a
	// missing key skips only that one field.
	try
	{
		viewHolder.tvApplyCashID.setText(item.get("ApplyCashID").toString());
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvApplyTime.setText(item.get("ApplyTime").toString());
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvCashMoney.setText(item.get("CashMoney").toString());
	}
	catch (Exception ex)
	{
	}
	convertView.setTag(viewHolder);
	return convertView;
}

@Override
public Object getItem(int position)
{
	// Always null, so row data can only be read from the list passed to the constructor.
	return null;
}

@Override
public long getItemId(int position)
{
	return 0;
}

@Override
public int getCount()
{
	return mList.size();
}

static class ViewHolder
{
	TextView tvApplyCashID;
	TextView tvCashStateName;
	TextView tvApplyTime;
	TextView tvCashMoney;
}
}
