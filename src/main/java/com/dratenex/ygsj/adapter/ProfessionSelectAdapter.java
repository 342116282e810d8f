/*
 * Binds a list of row maps into radio-style rows, each showing a profession ID and name plus a
 * selected or unselected icon. getView inflates a row or reuses a recycled one through the
 * ViewHolder in its tag, then reads the map at that position. The icon depends on whether the
 * row's ProfessionID text equals mProfessionID. No method reassigns mProfessionID, so a different
 * selection needs a new adapter.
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
 * Single-choice profession list keyed by the ProfessionID string. The selected ID is fixed at
 * construction.
 */
public class ProfessionSelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Points at the holder of the row bound most recently; every getView call overwrites it before
     * use, so it carries no state between calls.
     */
    private ViewHolder viewHolder;
    //职业ID
    private String mProfessionID;

    static class ViewHolder {
        TextView tvProfessionID;
        TextView tvProfessionName;
        ImageView imgRadioSelect;
    }

    public ProfessionSelectAdapter(Context mContext, List<Map<String, Object>> mList, String mProfessionID) {
        this.mContext = mContext;
        this.mList = mList;
        this.mProfessionID = mProfessionID;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.profession_select_adapter_item, null);
            viewHolder.tvProfessionID = (TextView) view.findViewById(R.id.tvProfessionID);
            viewHolder.tvProfessionName = (TextView) view.findViewById(R.id.tvProfessionName);
            viewHolder.imgRadioSelect = (ImageView) view.findViewById(R.id.imgRadioSelect);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // ProfessionID is read without a try, so a row lacking that key throws here; a missing
        // ProfessionName below is caught and a recycled row keeps its previous name.
        Map<String, Object> mData = (Map<String, Object>) mList.get(position);
        //动态加载职业信息
        String professionid = mData.get("ProfessionID").toString();
        viewHolder.tvProfessionID.setText(professionid);
        //判断选中的职业
        if (professionid.equals(mProfessionID)) {
            viewHolder.imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected));
        } else {
            viewHolder.imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected_no));
        }
        try {
            viewHolder.tvProfessionName.setText(mData.get("ProfessionName").toString());
        } catch (Exception ex) {
        }

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Every position reports a null item and an id of 0, so selection code must look up mList by
     * position or read tvProfessionID from the clicked row.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
