/*
 * Binds a list of row maps into radio-style rows, each showing a party ID and name plus a selected
 * or unselected icon. getView inflates a row or reuses a recycled one through the ViewHolder in
 * its tag, then reads the map at that position. The icon is chosen by comparing the row's PartyID
 * text with mPartyID. Nothing in the class reassigns mPartyID, so showing a different choice means
 * building a new adapter.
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
 * Single-choice political status (party) list keyed by the PartyID string. The selected ID is fixed at
 * construction.
 */
public class PartySelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Holds whichever row holder getView touched last; it is reassigned at the start of every
     * call, so it only means anything within one call.
     */
    private ViewHolder viewHolder;
    //政治面貌ID
    private String mPartyID;

    static class ViewHolder {
        TextView tvPartyID;
        TextView tvPartyName;
        ImageView imgRadioSelect;
    }

    public PartySelectAdapter(Context mContext, List<Map<String, Object>> mList, String mPartyID) {
        this.mContext = mContext;
        this.mList = mList;
        this.mPartyID = mPartyID;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.party_select_adapter_item, null);
            viewHolder.tvPartyID = (TextView) view.findViewById(R.id.tvPartyID);
            viewHolder.tvPartyName = (TextView) view.findViewById(R.id.tvPartyName);
            viewHolder.imgRadioSelect = (ImageView) view.findViewById(R.id.imgRadioSelect);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // PartyID is read outside any try, so a row without PartyID throws from getView; a missing
        // PartyName below is swallowed and leaves a recycled row's earlier name in place.
        Map<String, Object> mData = (Map<String, Object>) mList.get(position);
        //动态加载政治面貌信息
        String partyid = mData.get("PartyID").toString();
        viewHolder.tvPartyID.setText(partyid);
        //判断选中的政治面貌
        if (partyid.equals(mPartyID)) {
            viewHolder.imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected));
        } else {
            viewHolder.imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected_no));
        }
        try {
            viewHolder.tvPartyName.setText(mData.get("PartyName").toString());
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
     * getItem returns null and getItemId returns 0 for every position, so click handlers have to
     * read the row data from their own list or from the row's TextViews.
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
