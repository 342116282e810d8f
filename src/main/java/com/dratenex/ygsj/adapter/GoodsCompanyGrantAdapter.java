/*
 * Lists companies in the goods_company_grant_item layout with their name, address and phone.
 * getView reuses rows through a ViewHolder kept in the view's tag and writes each field inside its
 * own try block, so a missing key skips only that field.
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

public class GoodsCompanyGrantAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    //定义控件对象
    private static class ViewHolder {
        TextView tvCompanyName;
        TextView tvAddress;
        TextView tvMobilePhone;
    }

    public GoodsCompanyGrantAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.goods_company_grant_item, null);
            viewHolder.tvCompanyName = view.findViewById(R.id.tvCompanyName);
            viewHolder.tvAddress = view.findViewById(R.id.tvAddress);
            viewHolder.tvMobilePhone = view.findViewById(R.id.tvMobilePhone);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> mData = (Map<String, Object>) mList.get(position);
        //动态加载数据
        try {
            viewHolder.tvCompanyName.setText(mData.get("CompanyName").toString());
        } catch (Exception ex) {
        }
        try {
            // Address and phone get the fixed prefixes "地址：" and "电话："; e.g. an Address value X
            // shows as "地址：X". A missing key leaves the recycled row's earlier text.
            viewHolder.tvAddress.setText("地址：" + mData.get("Address").toString());
        } catch (Exception ex) {
        }
        try {
            viewHolder.tvMobilePhone.setText("电话：" + mData.get("MobilePhone").toString());
        } catch (Exception ex) {
        }

        // The tag set at inflation is still attached, so the view is returned without setting it
        // again.
        return view;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position and id 0 for every row, so callers must index their own
        // list to find a tapped row's data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
