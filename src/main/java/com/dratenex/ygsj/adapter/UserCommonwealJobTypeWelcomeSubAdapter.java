/*
 * Binds job-type options into rows that show a name and a selected or unselected radio icon, and
 * reuses recycled views through a ViewHolder kept as the view's tag. Selection comes from each
 * map's IsSelected value. It is also written as 1 or 0 into a row TextView, so the state can be
 * read back from the row view.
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

public class UserCommonwealJobTypeWelcomeSubAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    public UserCommonwealJobTypeWelcomeSubAdapter(Context context, List<Map<String, Object>> list) {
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

        if (convertView == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.user_commonweal_job_type_welcome_sub_item, null);
            viewHolder.imgTypeRadio = (ImageView) view.findViewById(R.id.imgTypeRadio);
            viewHolder.tvTypeName = (TextView) view.findViewById(R.id.tvTypeName);
            viewHolder.tvTypeID = (TextView) view.findViewById(R.id.tvTypeID);
            viewHolder.tvIsChecked = (TextView) view.findViewById(R.id.tvIsChecked);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final Map<String, Object> hashMap = mList.get(position);
        // TypeID is read and set unguarded, so every row map must hold it non-null or getView
        // throws.
        final String TypeID = hashMap.get("TypeID").toString();

        viewHolder.tvTypeID.setText(TypeID);

        try {
            viewHolder.tvTypeName.setText(hashMap.get("TypeName").toString());
        } catch (Exception ex) {
            // Clearing on a missing name keeps a recycled row from showing the previous item's
            // name.
            viewHolder.tvTypeName.setText("");

        }

        // Missing or non-numeric values fall back to 0; anything but exactly 1, for example 2,
        // renders as unselected.
        int IsSelected = 0;
        try {
            IsSelected = Integer.parseInt(hashMap.get("IsSelected").toString());
        } catch (Exception ex) {

        }

        // Both branches set the icon and the flag text, so a reused row never carries over the
        // previous item's selection.
        if (IsSelected == 1) {
            viewHolder.imgTypeRadio.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected));
            viewHolder.tvIsChecked.setText("1");
        } else {
            viewHolder.imgTypeRadio.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected_no));
            viewHolder.tvIsChecked.setText("0");
        }

        return view;
    }

    private static class ViewHolder {
        TextView tvTypeID, tvIsChecked, tvTypeName;
        ImageView imgTypeRadio;
    }
}
