/*
 * Lists check records, one row per map in the supplied list, reusing rows through a ViewHolder
 * stored in each view's tag. Every field is read in its own try block, so a missing key or null
 * value blanks just that field instead of failing the row. The numeric CheckType is turned into a
 * fixed text label.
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
 * 工作打卡记录列表。每行读 CheckID、JobName、CheckType(1 定位打卡，2 扫码打卡)、CheckTime。
 */
public class CommonwealJobCheckAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    public CommonwealJobCheckAdapter(Context context, List<Map<String, Object>> list) {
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

            view = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_check_adapter_item, null);
            viewHolder.tvCheckID = (TextView) view.findViewById(R.id.tvCheckID);
            viewHolder.tvJobName = (TextView) view.findViewById(R.id.tvJobName);
            viewHolder.tvCheckType = (TextView) view.findViewById(R.id.tvCheckType);
            viewHolder.tvCheckTime = (TextView) view.findViewById(R.id.tvCheckTime);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final Map<String, Object> hashMap = mList.get(position);

        try {
            // A missing key gives null and toString throws, which the catch turns into an empty
            // text.
            viewHolder.tvCheckID.setText(hashMap.get("CheckID").toString());
        } catch (Exception ex) {
            // Text is cleared explicitly so a recycled row does not keep the previous record's
            // value.
            viewHolder.tvCheckID.setText("");
        }

        try {
            viewHolder.tvJobName.setText(hashMap.get("JobName").toString());
        } catch (Exception ex) {
            viewHolder.tvJobName.setText("");
        }

        // 打卡类型：1到访，2离访；缺失或非数字时不显示
        int checkType = 0;
        try {
            // Any missing or non-numeric value leaves checkType at 0, which falls to the
            // empty-label branch.
            checkType = Integer.parseInt(hashMap.get("CheckType").toString());
        } catch (Exception ex) {
        }
        // For example a CheckType of "2" shows "离访", while "3" shows nothing.
        if (checkType == 1) {
            viewHolder.tvCheckType.setText("到访");
        } else if (checkType == 2) {
            viewHolder.tvCheckType.setText("离访");
        } else {
            // Clearing here also removes a label left over from a recycled row.
            viewHolder.tvCheckType.setText("");
        }

        try {
            viewHolder.tvCheckTime.setText(hashMap.get("CheckTime").toString());
        } catch (Exception ex) {
            viewHolder.tvCheckTime.setText("");
        }

        return view;
    }

    private static class ViewHolder {
        TextView tvCheckID, tvJobName, tvCheckType, tvCheckTime;
    }
}
