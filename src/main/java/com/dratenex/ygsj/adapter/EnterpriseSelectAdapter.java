/*
 * Binds a list of enterprise maps to rows showing a hidden-or-visible ID, a name and a radio icon,
 * reusing rows through a ViewHolder in the view tag. Each bind writes the ID (empty when missing),
 * resets the icon to unselected and writes the name when present.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.R;

import java.util.List;
import java.util.Map;

/**
 * Single-choice enterprise search result list. Every row starts unselected; the caller ticks the
 * tapped row and reads its EnterpriseID back from tvEnterpriseID.
 */
public class EnterpriseSelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    static class ViewHolder {
        TextView tvEnterpriseID;
        TextView tvEnterpriseName;
        ImageView imgRadioSelect;
    }

    public EnterpriseSelectAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // viewHolder is a shared field; it only holds the holder of the row being bound in
            // this call.
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.enterprise_select_adapter_item, null);
            viewHolder.tvEnterpriseID = (TextView) view.findViewById(R.id.tvEnterpriseID);
            viewHolder.tvEnterpriseName = (TextView) view.findViewById(R.id.tvEnterpriseName);
            viewHolder.imgRadioSelect = (ImageView) view.findViewById(R.id.imgRadioSelect);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> mData = (Map<String, Object>) mList.get(position);
        //动态加载企业信息
        String enterpriseid = "";
        try {
            enterpriseid = mData.get("EnterpriseID").toString();
        } catch (Exception ex) {
        }
        viewHolder.tvEnterpriseID.setText(enterpriseid);
        // Every bind resets the icon, so a recycled or redrawn row shows unselected until the
        // caller ticks it again.
        viewHolder.imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected_no));
        try {
            // A missing or null name is skipped, leaving whatever name the row already showed.
            viewHolder.tvEnterpriseName.setText(mData.get("EnterpriseName").toString());
        } catch (Exception ex) {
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
