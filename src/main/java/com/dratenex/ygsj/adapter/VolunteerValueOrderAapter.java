/*
 * Binds a ranking list, each entry a map of string keys, to ListView rows showing the rank, the
 * user's avatar, display name and a V积分 total. The rank decides whether a medal icon or a plain
 * number is shown. The constructor's dataType picks which value column is read for every row.
 * getView inflates a row only when none is recycled and caches its child views in a ViewHolder
 * kept in the view's tag.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.controls.CircleImageView;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

/**
 * V值或V积分排行Listview 适配器
 */
public class VolunteerValueOrderAapter extends BaseAdapter {

    private Context mContext = null;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;
    /**
     * Fixed for the adapter's life; 1 selects VolunteerValueSum and any other value selects
     * VolunteerValueUse.
     */
    private int mDataType;

    public VolunteerValueOrderAapter(Context context,
                                     List<Map<String, Object>> list, int dataType) {
        this.mContext = context;
        this.mList = list;
        this.mDataType = dataType;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.volunteer_value_order_item, null);
            viewHolder.tvOrderNumber = (TextView) convertView.findViewById(R.id.tvOrderNumber);
            viewHolder.imgOrderNumber = (ImageView) convertView.findViewById(R.id.imgOrderNumber);
            viewHolder.imgTitleImage = (CircleImageView) convertView.findViewById(R.id.imgTitleImage);
            viewHolder.tvShowName = (TextView) convertView.findViewById(R.id.tvShowName);
            viewHolder.tvVolunteerValue = (TextView) convertView.findViewById(R.id.tvVolunteerValue);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = mList.get(position);
        // Stays 0 when OrderNumber is missing or not an integer, which falls to the plain-number
        // branch and shows "0".
        int orderNumber = 0;
        try {
            orderNumber = Integer.parseInt(map.get("OrderNumber").toString());
        } catch (Exception e) {
        }
        // Ranks 1 to 3 show a medal icon and hide the number. Each branch sets both views'
        // visibility because a recycled row may have been in the opposite state. For OrderNumber
        // "7", the else branch shows the text 7 and hides the icon.
        if(orderNumber == 1) {//排名第一
            viewHolder.imgOrderNumber.setImageResource(R.mipmap.icon_order_1);
            viewHolder.imgOrderNumber.setVisibility(View.VISIBLE);
            viewHolder.tvOrderNumber.setVisibility(View.GONE);
        }else if(orderNumber == 2) {//第二
            viewHolder.imgOrderNumber.setImageResource(R.mipmap.icon_order_2);
            viewHolder.imgOrderNumber.setVisibility(View.VISIBLE);
            viewHolder.tvOrderNumber.setVisibility(View.GONE);
        }else if(orderNumber == 3) {//第三
            viewHolder.imgOrderNumber.setImageResource(R.mipmap.icon_order_3);
            viewHolder.imgOrderNumber.setVisibility(View.VISIBLE);
            viewHolder.tvOrderNumber.setVisibility(View.GONE);
        }else{
            viewHolder.tvOrderNumber.setText(String.valueOf(orderNumber));
            viewHolder.imgOrderNumber.setVisibility(View.GONE);
            viewHolder.tvOrderNumber.setVisibility(View.VISIBLE);
        }
        // A non-empty HeadImage is appended to a fixed user-image path and loaded with icon_grph
        // as placeholder; otherwise icon_grph is set directly so the recycled row's avatar is
        // replaced.
        if(map.get("HeadImage") != null && !map.get("HeadImage").equals("")) {
            String imgUrl = "http://img.app-host.example/UploadFiles/User/" + map.get("HeadImage");
            ImageManager.displayImage(viewHolder.imgTitleImage,
                    imgUrl,
                    R.mipmap.icon_grph);
        }else {
            viewHolder.imgTitleImage.setImageResource(R.mipmap.icon_grph);
        }

        try {
            viewHolder.tvShowName.setText(map.get("ShowName").toString());
        } catch (Exception e) {
            viewHolder.tvShowName.setText("");
        }
        try {
            // Both columns are shown under the same "V积分" label. A missing key clears the recycled
            // row's text.
            if(mDataType == 1) {
                viewHolder.tvVolunteerValue.setText("V积分 "+map.get("VolunteerValueSum").toString());
            }else{
                viewHolder.tvVolunteerValue.setText("V积分 "+map.get("VolunteerValueUse").toString());
            }
        } catch (Exception e) {
            viewHolder.tvVolunteerValue.setText("");
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Child views of one row, found once at inflation and reused through the row's tag.
     */
    private static class ViewHolder {
        TextView tvOrderNumber;
        ImageView imgOrderNumber;
        CircleImageView imgTitleImage;
        TextView tvShowName;
        TextView tvVolunteerValue;
    }
}
