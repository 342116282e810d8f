/*
 * Fills a grid of job type cells from maps with TypeID and TypeName, keeping the ID in a hidden
 * TextView and showing the name. Rows are inflated once and reused through a ViewHolder stored in
 * the view tag. Because the unselected background and text colour are reapplied on every bind, any
 * selected styling a caller gave a cell is lost whenever that view is rebound.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.R;

import java.util.List;
import java.util.Map;

/**
 * 一级工作类别网格。每格以未选中样式(蓝色边框、蓝色文字)显示 TypeName，选中状态由调用方点击时切换。
 */
public class UserCommonwealJobTypeWelcomeMainAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Refers to the holder of the cell being bound; getView reassigns it every call, so it holds
     * no state between cells.
     */
    private ViewHolder viewHolder;

    public UserCommonwealJobTypeWelcomeMainAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns null and 0 for any position, so click code must take the type from mList or from
     * tvTypeIDMain in the tapped cell.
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

            view = LayoutInflater.from(mContext).inflate(R.layout.user_commonweal_job_type_welcome_main_adapter_item, null);
            viewHolder.layoutTypeMain = (LinearLayout) view.findViewById(R.id.layoutTypeMain);
            viewHolder.tvTypeIDMain = (TextView) view.findViewById(R.id.tvTypeIDMain);
            viewHolder.tvTypeNameMain = (TextView) view.findViewById(R.id.tvTypeNameMain);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final Map<String, Object> hashMap = mList.get(position);
        // TypeID is read outside any try, so every row needs a non-null TypeID or getView throws.
        viewHolder.tvTypeIDMain.setText(hashMap.get("TypeID").toString());

        // A missing TypeName is caught and the text cleared, so a recycled cell never shows a
        // stale name.
        try {
            viewHolder.tvTypeNameMain.setText(hashMap.get("TypeName").toString());
        } catch (Exception ex) {
            viewHolder.tvTypeNameMain.setText("");
        }

        // Applied after the text on every call, including reused views, so the unselected look is
        // restored each time a cell scrolls back into view.
        viewHolder.layoutTypeMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.layout_round_bg_blue_border));
        viewHolder.tvTypeNameMain.setTextColor(ContextCompat.getColor(mContext, R.color.text_blue));

        return view;
    }

    private static class ViewHolder {
        LinearLayout layoutTypeMain;
        TextView tvTypeIDMain, tvTypeNameMain;
    }
}
