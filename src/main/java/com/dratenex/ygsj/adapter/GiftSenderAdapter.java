/*
 * Lists gifts in the gift_sender_item layout, showing the ID, name, price and a picture loaded
 * from the gift upload folder. getView reuses rows through a ViewHolder kept in the view's tag. It
 * fills each text field inside its own try block, so one missing key does not stop the others. It
 * then hands the picture URL to ImageManager with no_img as the fallback.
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
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

public class GiftSenderAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    private static class ViewHolder {
        TextView tvGiftID;
        TextView tvGiftName;
        TextView tvGiftPriceShow;
        TextView tvGiftPrice;
        ImageView imgGiftImage;
    }

    public GiftSenderAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.gift_sender_item, null);
            viewHolder.tvGiftID = (TextView) view.findViewById(R.id.tvGiftID);
            viewHolder.tvGiftName = (TextView) view.findViewById(R.id.tvGiftName);
            viewHolder.tvGiftPriceShow = (TextView) view.findViewById(R.id.tvGiftPriceShow);
            viewHolder.tvGiftPrice = (TextView) view.findViewById(R.id.tvGiftPrice);
            viewHolder.imgGiftImage = (ImageView) view.findViewById(R.id.imgGiftImage);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String myImgUrl;
        Map<String, Object> mData = (Map<String, Object>) mList.get(position);
        //动态加载礼物信息
        try {
            viewHolder.tvGiftID.setText(mData.get("GiftID").toString());
        } catch (Exception ex) {
        }
        try {
            viewHolder.tvGiftName.setText(mData.get("GiftName").toString());
        } catch (Exception ex) {
        }
        try {
            // GiftPrice is written twice: with the "V币" suffix for display, e.g. 10 becomes
            // "10V币", and raw in tvGiftPrice.
            viewHolder.tvGiftPriceShow.setText(mData.get("GiftPrice").toString() + "V币");
        } catch (Exception ex) {
        }
        try {
            viewHolder.tvGiftPrice.setText(mData.get("GiftPrice").toString());
        } catch (Exception ex) {
        }

        //礼物图片
        myImgUrl = "";
        // The file name is appended only when GiftImage is non-empty; unlike the company and goods
        // adapters, ImageManager is called for every row, without a direct placeholder branch.
        if (mData.get("GiftImage") != null && !mData.get("GiftImage").toString().equals("")) {
            myImgUrl = mData.get("GiftImage").toString();
        }
        //加载图片
        myImgUrl = "http://img.sample-site.example/UploadFiles/Gift/" + myImgUrl;
        ImageManager.displayImage(
                viewHolder.imgGiftImage,
                myImgUrl,
                R.mipmap.no_img
        );
        // The tag set at inflation stays on the view, so this method returns without setting it
        // again.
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
