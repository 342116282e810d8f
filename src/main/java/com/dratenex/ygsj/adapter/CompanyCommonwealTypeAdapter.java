/*
 * Supplies rows for a type drop-down from a list of maps, one row per map, reusing rows through a
 * ViewHolder kept in the view tag. Each row shows TypeID in tvTypeID and TypeName in tvTypeName so
 * the caller can read both back from the tapped row.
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

/**
 * 公益机构类别下拉菜单。每行有隐藏的 tvTypeID 和显示的 tvTypeName，点击时由调用方读回。
 */
public class CompanyCommonwealTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    public CompanyCommonwealTypeAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            // viewHolder is a shared field; it only holds the holder of the row being bound in
            // this call.
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.company_commonweal_type_adapter_item, null);
            viewHolder.tvTypeID = (TextView) view.findViewById(R.id.tvTypeID);
            viewHolder.tvTypeName = (TextView) view.findViewById(R.id.tvTypeName);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> hashMap = mList.get(position);
        try {
            // If the key is missing or its value is null, the catch leaves the TextView as it was,
            // including any text from a recycled row.
            viewHolder.tvTypeID.setText(hashMap.get("TypeID").toString());
        } catch (Exception ex) {
        }

        try {
            // Same rule as the ID: a missing name leaves the previous text in place.
            viewHolder.tvTypeName.setText(hashMap.get("TypeName").toString());
        } catch (Exception ex) {
        }

        return view;
    }

    private static class ViewHolder {
        TextView tvTypeID, tvTypeName;
    }
}
