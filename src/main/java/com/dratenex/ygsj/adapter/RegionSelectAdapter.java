/*
 * Shows a list of region maps, writing RegionID and RegionName into the two TextViews of each row.
 * getView inflates the row layout on first use and stores a ViewHolder in its tag, then reuses
 * that holder when the list passes back a recycled view. Each key is read in its own try, so a
 * missing or null value leaves only that field untouched and the other is still set.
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
 * 省份或城市列表。每行有隐藏的 tvRegionID 和 tvRegionName，行根布局为 LinearLayout(调用方按此强转)。
 */
public class RegionSelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Reassigned at the start of every getView to the holder of the row being bound, so it only
     * refers to that row during the call.
     */
    private ViewHolder viewHolder;

    public RegionSelectAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * getItem and getItemId return null and 0 for every position, so handlers have to take the
     * region from mList or from the row's tvRegionID and tvRegionName.
     */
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
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.region_select_adapter_item, null);
            viewHolder.tvRegionID = (TextView) view.findViewById(R.id.tvRegionID);
            viewHolder.tvRegionName = (TextView) view.findViewById(R.id.tvRegionName);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> hashMap = mList.get(position);
        // A row without RegionID keeps whatever ID a recycled view last showed, since the
        // exception is swallowed without clearing the text.
        try {
            viewHolder.tvRegionID.setText(hashMap.get("RegionID").toString());
        } catch (Exception ex) {
        }

        try {
            viewHolder.tvRegionName.setText(hashMap.get("RegionName").toString());
        } catch (Exception ex) {
        }

        return view;
    }

    private static class ViewHolder {
        TextView tvRegionID, tvRegionName;
    }
}
