/*
 * Binds a list of address records, each a map from field names to values, into rows built from the
 * user_address_item layout for an Android list view. getView inflates a row once and caches its
 * text views in a ViewHolder stored as the row's tag. When a row is recycled it reads that holder
 * back, then copies the string form of each map value into its view. The IsDefault value decides
 * whether the default marker is shown. Row count follows the list passed in, which is held by
 * reference, so changes to it appear on the next getCount.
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

// 我的地址
public class UserAddressAdapter extends BaseAdapter {
private Context mContext;
/**
 * Reassigned on every getView call, so it only points at the holder of the row being bound at that
 * moment.
 */
private ViewHolder viewHolder;
private List<Map<String, Object>> mList;

public UserAddressAdapter(Context mContext, List<Map<String, Object>> mList)
{
	this.mContext = mContext;
	this.mList = mList;
}

@Override
public View getView(int position, View convertView, ViewGroup parent)
{
	// A null convertView means no recycled row is available; otherwise the holder tag set here is
	// reused, so findViewById runs once per row view rather than once per bind.
	if (convertView == null)
	{
		viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.user_address_item, null);
		viewHolder.tvAddressID = (TextView) convertView.findViewById(R.id.tvAddressID);
		viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
		viewHolder.tvMobilePhone = (TextView) convertView.findViewById(R.id.tvMobilePhone);
		viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
		viewHolder.tvProvinceRegionID = (TextView) convertView.findViewById(R.id.tvProvinceRegionID);
		viewHolder.tvProvinceName = (TextView) convertView.findViewById(R.id.tvProvinceName);
		viewHolder.tvCityRegionID = (TextView) convertView.findViewById(R.id.tvCityRegionID);
		viewHolder.tvCityName = (TextView) convertView.findViewById(R.id.tvCityName);
		viewHolder.tvPostCode = (TextView) convertView.findViewById(R.id.tvPostCode);
		viewHolder.tvIsDefault = (TextView) convertView.findViewById(R.id.tvIsDefault);
		viewHolder.tvIsDefaultText = (TextView) convertView.findViewById(R.id.tvIsDefaultText);
		convertView.setTag(viewHolder);
	}
	else
	{
		viewHolder = (ViewHolder) convertView.getTag();
	}
	Map<String, Object> item = mList.get(position);
	// Each field sits in its own try, so a missing key or null value (toString on null throws)
	// skips just that field and the remaining fields still bind.
	try
	{
		viewHolder.tvAddressID.setText(item.get("AddressID").toString());
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvUserName.setText(item.get("UserName").toString());
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvMobilePhone.setText(item.get("MobilePhone").toString());
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvAddress.setText(item.get("Address").toString());
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvProvinceRegionID.setText(item.get("ProvinceRegionID").toString());
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvProvinceName.setText(item.get("ProvinceName").toString());
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvCityRegionID.setText(item.get("CityRegionID").toString());
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvCityName.setText(item.get("CityName").toString());
	}
	catch (Exception ex)
	{
	}
	try
	{
		viewHolder.tvPostCode.setText(item.get("PostCode").toString());
	}
	catch (Exception ex)
	{
	}

	// Starts at 2 so a missing or non-numeric IsDefault hides the marker: "1" shows
	// tvIsDefaultText, while "0", "abc" or no key leave it gone, and with no key tvIsDefault shows
	// 2.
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
	return 0;
}

@Override
public int getCount()
{
	return mList.size();
}

static class ViewHolder
{
	TextView tvAddressID;
	TextView tvUserName;
	TextView tvMobilePhone;
	TextView tvAddress;
	TextView tvProvinceRegionID;
	TextView tvProvinceName;
	TextView tvCityRegionID;
	TextView tvCityName;
	TextView tvPostCode;
	TextView tvIsDefault;
	TextView tvIsDefaultText;
}
}
