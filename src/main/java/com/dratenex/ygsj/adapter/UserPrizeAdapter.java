/*
 * Binds a list of prize records, each a map of string keys to values, to rows of a ListView.
 * getCount reports the list size. getView inflates the row layout only when no recycled view is
 * passed, and caches its child views in a ViewHolder stored as the view's tag so later calls just
 * look them up. Each row shows the prize ID, goods image, name, acquisition time, time limit,
 * price, and a status word derived from two numeric flags.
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
import com.dratenex.ygsj.controls.autofit.AutofitTextView;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

/**
 * 我的奖品Listview 适配器
 */
public class UserPrizeAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * Rows, held as passed in and never copied; getCount and getView read it directly, so any
     * position given to getView must be below its size.
     */
    private List<Map<String, Object>> mList;
    /**
     * Holder of the row being bound; every getView call reassigns it before use, so it carries no
     * state from one call to the next.
     */
    private ViewHolder viewHolder;

    public UserPrizeAdapter(Context context,
                            List<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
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
            // New row: each child is looked up once here, and the recycled path below skips these
            // findViewById calls.
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.user_prize_item, null);
            viewHolder.tvPrizeID = (TextView) convertView.findViewById(R.id.tvPrizeID);
            viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
            viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
            viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
            viewHolder.tvTimeLimited = (TextView) convertView.findViewById(R.id.tvTimeLimited);
            viewHolder.tvGoodsPrice = (AutofitTextView) convertView.findViewById(R.id.tvGoodsPrice);
            viewHolder.tvState = (TextView) convertView.findViewById(R.id.tvState);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = mList.get(position);
        // Each field has its own try, so a missing key (null.toString throws) skips only that
        // field. That field's view is then cleared, so no text from a recycled row remains.
        try {
            viewHolder.tvPrizeID.setText(map.get("PrizeID").toString());
        } catch (Exception e) {
            viewHolder.tvPrizeID.setText("");
        }
        // Only a non-null value that is not the empty string is loaded, by appending it to a fixed
        // goods-image path with no_img as placeholder. Otherwise the placeholder is set directly
        // so a recycled row does not keep the previous row's picture.
        if(map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
            String imgUrl = "http://img.app-host.example/UploadFiles/Goods/" + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage,
                    imgUrl,
                    R.mipmap.no_img);
        }else {
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }
        try {
            viewHolder.tvGoodsName.setText(map.get("GoodsName").toString());
        } catch (Exception e) {
            viewHolder.tvGoodsName.setText("");
        }
        try {
            viewHolder.tvCreateTime.setText("获得时间: " + map.get("CreateTime").toString());
        } catch (Exception e) {
            viewHolder.tvCreateTime.setText("");
        }
        try {
            viewHolder.tvTimeLimited.setText("时限: " + map.get("TimeLimited").toString());
        } catch (Exception e) {
            viewHolder.tvTimeLimited.setText("");
        }
        try {
            viewHolder.tvGoodsPrice.setText("￥" + map.get("GoodsPrice").toString());
        } catch (Exception e) {
            viewHolder.tvGoodsPrice.setText("");
        }
        // Both flags default to 0, so a missing key or a value that parseInt rejects, such as
        // "1.0", counts as not set.
        int isDredeem = 0;
        int isEnd = 0;
        try {
            isDredeem = Integer.parseInt(map.get("IsRedeem").toString());
        } catch (Exception e) {
        }
        try {
            isEnd = Integer.parseInt(map.get("IsEnd").toString());
        } catch (Exception e) {
        }
        // Redeemed takes priority over expired: IsRedeem 1 with IsEnd 1 shows 已兑换, IsRedeem 0 with
        // IsEnd 1 shows 已过期, and every other combination shows 未兑换.
        if(isDredeem == 1) {
            viewHolder.tvState.setText("已兑换");
        }else if(isEnd == 1){
            viewHolder.tvState.setText("已过期");
        }else{
            viewHolder.tvState.setText("未兑换");
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder {
        TextView tvPrizeID;
        ImageView imgTitleImage;
        TextView tvGoodsName;
        TextView tvCreateTime;
        TextView tvTimeLimited;
        AutofitTextView tvGoodsPrice;
        TextView tvState;
    }
}
