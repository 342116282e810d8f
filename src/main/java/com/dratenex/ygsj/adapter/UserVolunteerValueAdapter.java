/*
 * Binds a list of volunteer-value records, each a map of string keys, to ListView rows showing a
 * process type name, a time and a signed value. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag, inflating and looking up child views only for new rows. The sign and
 * color of the value come from the record's TypeID.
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

/**
 * V值或V积分Listview 适配器
 */
public class UserVolunteerValueAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to resolve the green and red text colors.
     */
    private Context mContext = null;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    public UserVolunteerValueAdapter(Context context,
                                     List<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.user_volunteer_value_item, null);
            viewHolder.tvProcessTypeName = (TextView) convertView.findViewById(R.id.tvProcessTypeName);
            viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
            viewHolder.tvVolunteerValue = (TextView) convertView.findViewById(R.id.tvVolunteerValue);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = mList.get(position);
        // A missing key skips only that field; the name and time keep the recycled row's text.
        try {
            viewHolder.tvProcessTypeName.setText(map.get("ProcessTypeName").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvCreateTime.setText(map.get("CreateTime").toString());
        } catch (Exception e) {
        }
        // Cleared first so that a TypeID other than "1" or "2", or a missing TypeID or
        // VolunteerValue, leaves the field empty instead of showing the recycled row's value.
        viewHolder.tvVolunteerValue.setText("");
        try {
            // TypeID "1" is a gain and "2" a deduction: for a VolunteerValue of 10 they show "+
            // 10" in green and "- 10" in red. The match is on the string form, so an Integer 1
            // matches but a Double 1.0 does not.
            if(map.get("TypeID").toString().equals("1")) {
                viewHolder.tvVolunteerValue.setText("+ "+map.get("VolunteerValue").toString());
                viewHolder.tvVolunteerValue.setTextColor(ContextCompat.getColor(mContext,R.color.text_green));
            }else if(map.get("TypeID").toString().equals("2")){
                viewHolder.tvVolunteerValue.setText("- "+map.get("VolunteerValue").toString());
                viewHolder.tvVolunteerValue.setTextColor(ContextCompat.getColor(mContext,R.color.text_red));
            }
        } catch (Exception e) {
        }
        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder {
        TextView tvProcessTypeName;
        TextView tvCreateTime;
        TextView tvVolunteerValue;
    }
}
