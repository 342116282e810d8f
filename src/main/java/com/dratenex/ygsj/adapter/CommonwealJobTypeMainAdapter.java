/*
 * Binds job types into a list in which one type, fixed when the adapter is built, is drawn as
 * selected. getView reuses rows through a ViewHolder in the row tag, writes the numeric type id
 * into a text view on the row and shows the name. The selected id gets a white background and blue
 * text, and every other row gets a transparent background and grey text.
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

public class CommonwealJobTypeMainAdapter extends BaseAdapter {

    private List<Map<String, Object>> mList;
    private Context mContext;
    private ViewHolder viewHolder;
    /**
     * The type id drawn as selected; it is set only in the constructor, so showing a different
     * selection needs a new adapter.
     */
    private int mSelectTypeId;

    public CommonwealJobTypeMainAdapter(Context context, List<Map<String, Object>> listMaps, int selectTypeId) {
        this.mContext = context;
        this.mList = listMaps;
        this.mSelectTypeId = selectTypeId;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_type_main_item, null);

            viewHolder.layoutType = convertView.findViewById(R.id.layoutType);
            viewHolder.tvTypeName = convertView.findViewById(R.id.tvTypeName);
            viewHolder.tvTypeID = convertView.findViewById(R.id.tvTypeID);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // "TypeID" must be present and be a plain integer string, or toString or parseInt throws
        // and the row fails; the id is then kept as text on the row view.
        int typeID = Integer.parseInt(map.get("TypeID").toString());
        viewHolder.tvTypeID.setText(String.valueOf(typeID));

        // A missing "TypeName" clears the text the view had from a recycled row.
        try{
            // A null "TypeName" throws in toString and takes the catch branch, so an absent name
            // and a null name behave the same.
            String typeName = map.get("TypeName").toString();
            viewHolder.tvTypeName.setText(typeName);
        }catch(Exception e){
            viewHolder.tvTypeName.setText("");

        }

        //判断选中
        if(typeID == mSelectTypeId){
            // Both branches set the background and the text colour, so a recycled row never keeps
            // the look of a row that was selected before.
            viewHolder.layoutType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_white));
            viewHolder.tvTypeName.setTextColor(ContextCompat.getColor(mContext, R.color.text_blue));
        }else{
            viewHolder.layoutType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
            viewHolder.tvTypeName.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));
        }

        return convertView;
    }

    private static class ViewHolder {

        LinearLayout layoutType;
        TextView tvTypeName;
        TextView tvTypeID;
    }
}
