/*
 * One adapter serves five kinds of enterprise attribute lists, and the data type given to the
 * constructor picks which map key supplies each row's single name. getView reuses rows through a
 * ViewHolder kept in the view's tag and sets that name in the enterprise_property_item layout.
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

public class EnterprisePropertyAapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;
    //属性列表类型 1-性质、2-规模、3-行业类型、4-企业评价、5-设立时间
    private int mDataType;

    //定义控件对象
    private static class ViewHolder {
        TextView tvName;
    }

    public EnterprisePropertyAapter(Context mContext, List<Map<String, Object>> mList, int mDataType) {
        this.mContext = mContext;
        this.mList = mList;
        this.mDataType = mDataType;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.enterprise_property_item, null);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> mData = (Map<String, Object>) mList.get(position);
        //动态加载属性名称
        try {
            // Type 1 reads TypeName, 2 ScaleName, 3 TradeTypeName, 4 ValueCountName and 5
            // TimeName; any other type sets no text at all, so a row shows the layout's default or
            // its recycled text.
            if (mDataType == 1) {
                viewHolder.tvName.setText(mData.get("TypeName").toString());
            } else if (mDataType == 2) {
                viewHolder.tvName.setText(mData.get("ScaleName").toString());
            } else if (mDataType == 3) {
                viewHolder.tvName.setText(mData.get("TradeTypeName").toString());
            } else if (mDataType == 4) {
                viewHolder.tvName.setText(mData.get("ValueCountName").toString());
            } else if (mDataType == 5) {
                viewHolder.tvName.setText(mData.get("TimeName").toString());
            }
        } catch (Exception ex) {
            // The NullPointerException from a missing key is printed to standard output, and the
            // row is still returned with its earlier text.
            System.out.println("=====::" + ex.getMessage());
        }


        view.setTag(viewHolder);
        return view;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0, so no row data or stable ID
        // comes from the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
