/*
 * Displays goods in the goods_item layout: ID, name, a labelled discount price, a note on
 * volunteer-value use and a title picture from the goods upload folder. getView reuses rows
 * through a ViewHolder kept in the view's tag. It reads each value from the row's map, keeping the
 * old text when a key is missing, except for the volunteer note. That note and the picture are
 * always set, so recycled rows never carry them over.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

public class GoodsAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    static class ViewHolder {
        TextView tvGoodsID;
        TextView tvGoodsName;
        ImageView imgTitleImage;
        TextView tvDiscountPrice;
        LinearLayout layoutIsVolunteerValue;
        TextView tvIsVolunteerValue;
    }

    public GoodsAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.goods_item, null);
            viewHolder.tvGoodsID = (TextView) view.findViewById(R.id.tvGoodsID);
            viewHolder.tvGoodsName = (TextView) view.findViewById(R.id.tvGoodsName);
            viewHolder.imgTitleImage = (ImageView) view.findViewById(R.id.imgTitleImage);
            viewHolder.tvDiscountPrice = (TextView) view.findViewById(R.id.tvDiscountPrice);
            viewHolder.layoutIsVolunteerValue = (LinearLayout)view.findViewById(R.id.layoutIsVolunteerValue);
            viewHolder.tvIsVolunteerValue = (TextView)view.findViewById(R.id.tvIsVolunteerValue);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String myImgUrl;
        Map<String, Object> mData = (Map<String, Object>) mList.get(position);
        //动态加载商品信息
        try {
            viewHolder.tvGoodsID.setText(mData.get("GoodsID").toString());
        } catch (Exception ex) {
        }
        try {
            viewHolder.tvGoodsName.setText(mData.get("GoodsName").toString());
        } catch (Exception ex) {
        }
        try {
            // The label joins the goods_price string resource, ": ￥" and DiscountPrice; e.g.
            // DiscountPrice 12.5 yields "<goods_price>: ￥12.5". A missing price leaves the earlier
            // text.
            viewHolder.tvDiscountPrice.setText(mContext.getResources().getString(R.string.goods_price) + ": ￥" + mData.get("DiscountPrice").toString());
        } catch (Exception ex) {
        }
        //是否可使用志愿币
        int isvolunteervalue = 0;
        try {
            // Only the value 1 selects can_use_volunteer_value_all; 0, other numbers, a missing
            // key and non-numeric text all select can_use_volunteer_value.
            isvolunteervalue = Integer.parseInt(mData.get("IsVolunteerValue").toString());
        } catch (Exception ex) {
        }
        if (isvolunteervalue == 1) {
            viewHolder.tvIsVolunteerValue.setText(mContext.getResources().getString(R.string.can_use_volunteer_value_all));
        } else {
            viewHolder.tvIsVolunteerValue.setText(mContext.getResources().getString(R.string.can_use_volunteer_value));
        }

        // A non-empty TitleImage such as "a.jpg" loads .../UploadFiles/Goods/a.jpg; otherwise
        // no_img is set directly, so a recycled row never keeps another item's picture.
        if (mData.get("TitleImage") != null && !mData.get("TitleImage").equals("")) {
            myImgUrl = "http://img.sample-site.example/UploadFiles/Goods/" + mData.get("TitleImage");
            ImageManager.displayImage(
                    viewHolder.imgTitleImage,
                    myImgUrl,
                    R.mipmap.no_img
            );
        } else {
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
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
        // Returns null for every position and id 0 for every row, so row data stays in the
        // caller's list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
