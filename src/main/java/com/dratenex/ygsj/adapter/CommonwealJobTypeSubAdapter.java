/*
 * Binds job sub-types into rows with a radio-style icon whose state comes from each map's
 * "IsSelected" value. getView reuses rows through a ViewHolder in the row tag, copies the type id
 * into a text view and shows the name. It shows the selected state twice: as the icon and as "1"
 * or "0" in a text view kept on the row.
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

public class CommonwealJobTypeSubAdapter extends BaseAdapter {

    private List<Map<String, Object>> mList;
    private Context mContext;
    private ViewHolder viewHolder;

    public CommonwealJobTypeSubAdapter(Context context, List<Map<String, Object>> listMaps) {
        this.mContext = context;
        this.mList = listMaps;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_type_sub_item, null);

            viewHolder.imgTypeRadio = convertView.findViewById(R.id.imgTypeRadio);
            viewHolder.tvTypeName = convertView.findViewById(R.id.tvTypeName);
            viewHolder.tvTypeID = convertView.findViewById(R.id.tvTypeID);
            viewHolder.tvIsChecked = convertView.findViewById(R.id.tvIsChecked);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // The id is copied as text without parsing, so any non-null value is accepted; a missing
        // "TypeID" makes toString throw.
        String typeID = map.get("TypeID").toString();
        viewHolder.tvTypeID.setText(typeID);

        // A missing name clears the text, so a recycled row does not keep the name of another
        // type.
        try{
            String typeName = map.get("TypeName").toString();
            viewHolder.tvTypeName.setText(typeName);
        }catch(Exception e){
            viewHolder.tvTypeName.setText("");

        }

        // Anything other than the integer 1 counts as not selected, including a missing key or a
        // non-numeric value; for example "1" selects, while "2" and "yes" do not.
        int isSelected = 0;
        try{
            isSelected = Integer.parseInt(map.get("IsSelected").toString());
        }catch(Exception e){

        }

        //判断选中
        if(isSelected == 1){
            viewHolder.imgTypeRadio.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected));
            // The "1"/"0" text keeps the selection state readable from the row view itself,
            // alongside the icon.
            viewHolder.tvIsChecked.setText("1");
        }else{
            viewHolder.imgTypeRadio.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected_no));
            viewHolder.tvIsChecked.setText("0");
        }

        return convertView;
    }

    private static class ViewHolder {

        ImageView imgTypeRadio;
        TextView tvTypeName;
        TextView tvTypeID;
        TextView tvIsChecked;
    }
}
