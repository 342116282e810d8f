/*
 * Binds balance-change maps to rows from user_money_detail_item, showing a type name, a time and a
 * signed, coloured amount. Rows reuse their child views through a view-holder kept in the view's
 * tag and in a field reset by every getView call.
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

public class UserMoneyDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    public UserMoneyDetailAdapter(Context context, List<Map<String, Object>> list) {
        super();
        this.mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed; data is read from mList inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.user_money_detail_item, null);

            viewHolder.tvProcessTypeName = view.findViewById(R.id.tvProcessTypeName);
            viewHolder.tvCreateTime = view.findViewById(R.id.tvCreateTime);
            viewHolder.tvMoneyValue = view.findViewById(R.id.tvMoneyValue);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        Map map = mList.get(position);
        try {
            // A missing key throws on toString, and the catch leaves the recycled row's text.
            viewHolder.tvProcessTypeName.setText(map.get("ProcessTypeName").toString());
        }catch (Exception e){}
        try {
            viewHolder.tvCreateTime.setText(map.get("CreateTime").toString());
        }catch (Exception e){}
        // Cleared first so that a TypeID other than 1 or 2, or a missing value, ends with no
        // amount shown rather than the previous row's.
        viewHolder.tvMoneyValue.setText("");
        try {
            // TypeID is compared as text. Example: TypeID "2" and MoneyValue "15.00" give "-
            // 15.00" in red, while "1" gives "+ 15.00" in green. The colour is only set in these
            // two branches.
            if (map.get("TypeID").toString().equals("1")) {
                viewHolder.tvMoneyValue.setText("+ " + map.get("MoneyValue").toString());
                viewHolder.tvMoneyValue.setTextColor(ContextCompat.getColor(mContext, R.color.text_green));
            }else if (map.get("TypeID").toString().equals("2")) {
                viewHolder.tvMoneyValue.setText("- " + map.get("MoneyValue").toString());
                viewHolder.tvMoneyValue.setTextColor(ContextCompat.getColor(mContext, R.color.text_red));
            }
        }catch (Exception e){}

        view.setTag(viewHolder);
        return view;
    }

    static class ViewHolder {
        TextView tvProcessTypeName, tvCreateTime, tvMoneyValue;
    }
}
