/*
 * Renders a single-choice list of regions in the country_select_item layout and marks the row
 * whose RegionID equals the ID given to the constructor. getView reuses rows through a ViewHolder
 * stored as the view's tag, parses RegionID, writes it and RegionName into the row, and picks the
 * selected or unselected radio icon. The selected ID is set once at construction; no method here
 * changes it.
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

public class CountrySelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;
    //国籍ID
    private int mCountryID;

    static class ViewHolder {
        TextView tvCountryID;
        TextView tvCountryName;
        ImageView imgRadioSelect;
    }

    public CountrySelectAdapter(Context mContext, List<Map<String, Object>> mList, int mCountryID) {
        this.mContext = mContext;
        this.mList = mList;
        this.mCountryID = mCountryID;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.country_select_item, null);
            viewHolder.tvCountryID = (TextView) view.findViewById(R.id.tvCountryID);
            viewHolder.tvCountryName = (TextView) view.findViewById(R.id.tvCountryName);
            viewHolder.imgRadioSelect = (ImageView) view.findViewById(R.id.imgRadioSelect);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> mData = (Map<String, Object>) mList.get(position);
        //动态加载数据
        int regionid = 0;
        try {
            // A missing or non-numeric RegionID leaves regionid at 0, so that row shows "0" and
            // counts as selected when mCountryID is 0.
            regionid = Integer.parseInt(mData.get("RegionID").toString());
        } catch (Exception ex) {
        }
        viewHolder.tvCountryID.setText(String.valueOf(regionid));
        //判断选中的国籍
        if (regionid == mCountryID) {
            // Both branches set a drawable because a recycled row may still show the other icon;
            // e.g. RegionID "86" with mCountryID 86 gets icon_selected, and any other ID gets
            // icon_selected_no.
            viewHolder.imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected));
        } else {
            viewHolder.imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected_no));
        }
        try {
            // A missing RegionName is swallowed, leaving the name the recycled row showed before.
            viewHolder.tvCountryName.setText(mData.get("RegionName").toString());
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
