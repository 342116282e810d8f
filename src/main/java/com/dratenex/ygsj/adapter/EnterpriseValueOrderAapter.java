/*
 * Shows an enterprise value ranking in the enterprise_value_order_item layout. For each row,
 * getView parses the rank from OrderNumber, shows a medal image for ranks 1 to 3 or the plain
 * number otherwise, then sets a fixed title icon, the enterprise name and the value label. Rows
 * are reused through a ViewHolder kept in the view's tag. Every field is reset on each call, so
 * recycled rows never show the previous rank, name or value.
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

import java.util.List;
import java.util.Map;

public class EnterpriseValueOrderAapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    //定义控件对象
    private static class ViewHolder {
        TextView tvOrderNumber;
        ImageView imgOrderNumber;
        CircleImageView imgTitleImage;
        TextView tvShowName;
        TextView tvEnterpriseValue;
    }

    public EnterpriseValueOrderAapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.enterprise_value_order_item, null);
            viewHolder.tvOrderNumber = (TextView) view.findViewById(R.id.tvOrderNumber);
            viewHolder.imgOrderNumber = (ImageView) view.findViewById(R.id.imgOrderNumber);
            viewHolder.imgTitleImage = (CircleImageView) view.findViewById(R.id.imgTitleImage);
            viewHolder.tvShowName = (TextView) view.findViewById(R.id.tvShowName);
            viewHolder.tvEnterpriseValue = (TextView) view.findViewById(R.id.tvEnterpriseValue);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> mData = (Map<String, Object>) mList.get(position);
        int ordercode;
        try {
            // A missing or non-numeric OrderNumber falls back to 0, which takes the last branch
            // and shows the text "0".
            ordercode = Integer.parseInt(mData.get("OrderNumber").toString());
        } catch (Exception ex) {
            ordercode = 0;
        }
        //排名序号
        if (ordercode == 1) {
            // Ranks 1 to 3 show their medal image and hide the number text; each branch sets the
            // visibility of both views because a recycled row may come from the other kind of
            // rank.
            viewHolder.imgOrderNumber.setImageResource(R.mipmap.icon_order_1);
            viewHolder.imgOrderNumber.setVisibility(View.VISIBLE);
            viewHolder.tvOrderNumber.setVisibility(View.GONE);
        } else if (ordercode == 2) {
            viewHolder.imgOrderNumber.setImageResource(R.mipmap.icon_order_2);
            viewHolder.imgOrderNumber.setVisibility(View.VISIBLE);
            viewHolder.tvOrderNumber.setVisibility(View.GONE);
        } else if (ordercode == 3) {
            viewHolder.imgOrderNumber.setImageResource(R.mipmap.icon_order_3);
            viewHolder.imgOrderNumber.setVisibility(View.VISIBLE);
            viewHolder.tvOrderNumber.setVisibility(View.GONE);
        } else {
            // For example, rank 7 shows "7" in the text view, and the medal image is hidden.
            viewHolder.tvOrderNumber.setText(String.valueOf(ordercode));
            viewHolder.imgOrderNumber.setVisibility(View.GONE);
            viewHolder.tvOrderNumber.setVisibility(View.VISIBLE);
        }
        //动态加载数据
        viewHolder.imgTitleImage.setImageResource(R.mipmap.icon_qyph);
        // The title image is always the fixed icon_qyph resource, and no picture URL is read from
        // the map. A missing name clears the text, so a recycled row does not keep another
        // enterprise's name.
        try {
            viewHolder.tvShowName.setText(mData.get("EnterpriseName").toString());
        } catch (Exception ex) {
            viewHolder.tvShowName.setText("");
        }
        try {
            // The label is prefixed with "价值 ", for example "价值 350". A missing EnterpriseValue
            // clears the reused row's text.
            viewHolder.tvEnterpriseValue.setText("价值 " + mData.get("EnterpriseValue").toString());
        } catch (Exception ex) {
            viewHolder.tvEnterpriseValue.setText("");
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
