/*
 * Renders a single-choice list of education levels in the education_select_item layout and marks
 * the row whose EducationID string equals the one given to the constructor. getView reuses rows
 * through a ViewHolder kept in the view's tag, writes the ID and name into the row, and picks the
 * selected or unselected radio icon for it. The comparison is made on strings, so IDs are never
 * parsed.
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

public class EducationSelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;
    //学历ID
    private String mEducationID;

    static class ViewHolder {
        TextView tvEducationID;
        TextView tvEducationName;
        ImageView imgRadioSelect;
    }

    public EducationSelectAdapter(Context mContext, List<Map<String, Object>> mList, String mEducationID) {
        this.mContext = mContext;
        this.mList = mList;
        this.mEducationID = mEducationID;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.education_select_item, null);
            viewHolder.tvEducationID = (TextView) view.findViewById(R.id.tvEducationID);
            viewHolder.tvEducationName = (TextView) view.findViewById(R.id.tvEducationName);
            viewHolder.imgRadioSelect = (ImageView) view.findViewById(R.id.imgRadioSelect);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> mData = (Map<String, Object>) mList.get(position);
        //动态加载学历信息
        String educationid = mData.get("EducationID").toString();
        // The same unparsed string fills the ID text and drives the selection test below.
        viewHolder.tvEducationID.setText(educationid);
        //判断选中的学历
        if (educationid.equals(mEducationID)) {
            // String equality decides the icon: "3" matches only "3", not "03", and a null
            // mEducationID matches no row.
            viewHolder.imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected));
        } else {
            viewHolder.imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected_no));
        }
        try {
            // A missing EducationName is swallowed, and a recycled row keeps its earlier name.
            viewHolder.tvEducationName.setText(mData.get("EducationName").toString());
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
        // Every position yields null and id 0, so callers read row data from their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
