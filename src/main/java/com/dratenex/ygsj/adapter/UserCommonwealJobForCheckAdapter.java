/*
 * Binds job-check records, one map per row, into a six-field text row, and reuses recycled views
 * through a ViewHolder kept in the view's tag. JobID is required in every map, while every other
 * field falls back to empty text when its value is missing.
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

public class UserCommonwealJobForCheckAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Overwritten on each getView call with the holder of the row being bound.
     */
    private ViewHolder viewHolder;

    public UserCommonwealJobForCheckAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null; row data must be read from the list given to the constructor.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Lookups run only for a newly inflated row; reused rows get their holder back from the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.user_commonweal_job_for_check_item, null);
            viewHolder.tvJobName = (TextView) view.findViewById(R.id.tvJobName);
            viewHolder.tvJobID = (TextView) view.findViewById(R.id.tvJobID);
            viewHolder.tvJobUserID = (TextView) view.findViewById(R.id.tvJobUserID);
            viewHolder.tvCheckType = (TextView) view.findViewById(R.id.tvCheckType);
            viewHolder.tvIsCheckRange = (TextView) view.findViewById(R.id.tvIsCheckRange);
            viewHolder.tvCheckRange = (TextView) view.findViewById(R.id.tvCheckRange);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final Map<String, Object> hashMap = mList.get(position);
        // Read outside any try, so every row map must hold a non-null JobID or getView throws;
        // once read, setting it below cannot fail on a missing value.
        final String JobID = hashMap.get("JobID").toString();

        try {
            viewHolder.tvJobID.setText(JobID);
        } catch (Exception ex) {

        }

        // A missing or null value here is swallowed. The TextView is then cleared so it does not
        // keep the text it had from a recycled row.
        try {
            viewHolder.tvJobUserID.setText(hashMap.get("JobUserID").toString());
        } catch (Exception ex) {
            viewHolder.tvJobUserID.setText("");
        }

        try {
            viewHolder.tvJobName.setText(hashMap.get("JobName").toString());
        } catch (Exception ex) {
            viewHolder.tvJobName.setText("");
        }

        try {
            viewHolder.tvCheckType.setText(hashMap.get("CheckType").toString());
        } catch (Exception ex) {
            viewHolder.tvCheckType.setText("");
        }

        try {
            viewHolder.tvIsCheckRange.setText(hashMap.get("IsCheckRange").toString());
        } catch (Exception ex) {
            viewHolder.tvIsCheckRange.setText("");
        }

        try {
            viewHolder.tvCheckRange.setText(hashMap.get("CheckRange").toString());
        } catch (Exception ex) {
            viewHolder.tvCheckRange.setText("");
        }

        return view;
    }

    /**
     * Child view references for one row; static so it keeps no link to the adapter.
     */
    private static class ViewHolder {
        TextView tvJobID, tvJobUserID, tvJobName, tvCheckType, tvIsCheckRange, tvCheckRange;
    }
}
