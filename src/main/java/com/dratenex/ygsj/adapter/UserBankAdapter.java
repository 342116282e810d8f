/*
 * Binds bank-card records, each a map of field names to values, into user_bank_item rows for an
 * Android list view. getView reuses recycled rows through the ViewHolder tag and copies each
 * field's string form into its own text view. It also builds a combined display name and shows the
 * default marker when IsDefault parses to 1. Row count is the size of the list handed to the
 * constructor.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratenex.ygsj.R;

import java.util.List;
import java.util.Map;

// 我的银行卡
public class UserBankAdapter extends BaseAdapter {
private Context mContext;
private ViewHolder viewHolder;
private List<Map<String, Object>> mList;

public UserBankAdapter(Context mContext, List<Map<String, Object>> mList)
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
		convertView = LayoutInflater.from(mContext).inflate(R.layout.user_bank_item, null);
		viewHolder.tvBankID = (TextView) convertView.findViewById(R.id.tvBankID);
		viewHolder.tvBankName = (TextView) convertView.findViewById(R.id.tvBankName);
		viewHolder.tvUserBankID = (TextView) convertView.findViewById(R.id.tvUserBankID);
		viewHolder.tvAccountName = (TextView) convertView.findViewById(R.id.tvAccountName);
		viewHolder.tvAccountCode = (TextView) convertView.findViewById(R.id.tvAccountCode);
		viewHolder.tvShowName = (TextView) convertView.findViewById(R.id.tvShowName);
		viewHolder.tvIsDefault = (TextView) convertView.findViewById(R.id.tvIsDefault);
		viewHolder.tvIsDefaultText = (TextView) convertView.findViewById(R.id.tvIsDefaultText);
		convertView.setTag(viewHolder);
	}
	else
	{
		viewHolder = (ViewHolder) convertView.getTag();
	}
	Map<String, Object> item = mList.get(position);
	try
	{
		viewHolder.tvBankID.setText(item.get("BankID").toString());
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvBankName.setText(item.get("BankName").toString());
	}
	catch (Exception ex)
	{
	}

	try
	{
		viewHolder.tvAccountName.setText(item.get("AccountName").toString());
	}
	catch (Exception ex)
	{
	}

	try
	{
		viewHolder.tvUserBankID.setText(item.get("UserBankID").toString());
	}
	catch (Exception ex)
	{
	}

	// Joins the account name and bank name as "A (B)" for account A at bank B; if either key is
	// missing, the whole combined line is skipped.
	try
	{
		viewHolder.tvShowName.setText(item.get("AccountName").toString() + " (" + item.get("BankName").toString() + ")");
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvAccountCode.setText(item.get("AccountCode").toString());
	}
	catch (Exception ex)
	{
	}

	// Defaults to 2 so a missing or unparseable IsDefault hides tvIsDefaultText; only a value that
	// parses to exactly 1 makes it visible, and tvIsDefault shows the parsed or default number.
	int IsDefault = 2;
	try
	{
		IsDefault = Integer.parseInt(item.get("IsDefault").toString());
	}
	catch (Exception ex)
	{

	}

	viewHolder.tvIsDefault.setText(String.valueOf(IsDefault));
	if (IsDefault == 1)
	{
		viewHolder.tvIsDefaultText.setVisibility(View.VISIBLE);
	}
	else
	{
		viewHolder.tvIsDefaultText.setVisibility(View.GONE);
	}

	convertView.setTag(viewHolder);
	return convertView;
}

@Override
public Object getItem(int position)
{
	return null;
}

@Override
public long getItemId(int position)
{
	// Always 0 for every row, so items carry no distinct ids from this adapter.
	return 0;
}

@Override
public int getCount()
{
	return mList.size();
}

static class ViewHolder
{
	TextView tvUserBankID;
	TextView tvBankID;
	TextView tvAccountName;
	TextView tvAccountCode;
	TextView tvBankName;
	TextView tvShowName;
	TextView tvIsDefault;
	TextView tvIsDefaultText;
}
}
