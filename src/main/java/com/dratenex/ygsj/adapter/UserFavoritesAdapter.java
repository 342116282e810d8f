/*
 * Binds each map in a list of favorited goods to a row inflated from user_favorites_item, filling
 * id, name, volunteer-value text, price and a title image. getView follows the view-holder
 * pattern: a new row has its child views looked up once and stored as the view's tag, and a
 * recycled row gets them back from that tag. Each field is read from the map by key and its
 * toString written to a TextView, with empty catches absorbing missing keys.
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

public class UserFavoritesAdapter  extends BaseAdapter {
    private Context mContext;
    /**
     * Set once from the list's size in the constructor; getCount returns this figure rather than
     * re-reading the list.
     */
    private int mCount=0;
    private List<Map<String, Object>> goodsList;

    public UserFavoritesAdapter(Context context, List<Map<String, Object>> list) {
        super();
        mContext = context;
        mCount = list.size();
        goodsList = list;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int i) {
        // The position itself is returned as the item, not the map at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.user_favorites_item, null);

            viewHolder.imgTitleImage = view.findViewById(R.id.imgTitleImage);
            viewHolder.tvGoodsName = view.findViewById(R.id.tvGoodsName);
            viewHolder.tvIsVolunteerValue = view.findViewById(R.id.tvIsVolunteerValue);
            viewHolder.tvDiscountPrice = view.findViewById(R.id.tvDiscountPrice);
            viewHolder.tvGoodsID = view.findViewById(R.id.tvGoodsID);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        final Map map = goodsList.get(i);

        try {
            // A missing key makes toString throw, and the catch then leaves whatever text a
            // recycled row last showed.
            viewHolder.tvGoodsID.setText(map.get("GoodsID").toString());
        }catch (Exception e){}

        try {
            viewHolder.tvGoodsName.setText(map.get("GoodsName").toString());
        }catch (Exception e){}

        int IsVolunteerValue = 0;
        try {
            // Defaults to 0 when the key is absent or not an integer, so only an exact 1 picks the
            // all-value string; "2" and "abc" both fall to the other string.
            IsVolunteerValue = Integer.parseInt(map.get("IsVolunteerValue").toString());
        }catch (Exception e){}

        if (IsVolunteerValue==1) {
            viewHolder.tvIsVolunteerValue.setText(mContext.getString(R.string.can_use_volunteer_value_all));
        }else {
            viewHolder.tvIsVolunteerValue.setText(mContext.getString(R.string.can_use_volunteer_value));
        }

        try {
            viewHolder.tvDiscountPrice.setText("商品价格: ￥" + map.get("DiscountPrice").toString());
        }catch (Exception e){}

        // The placeholder is set before any load so a recycled row never keeps the previous item's
        // image; only a non-null, non-empty TitleImage replaces it with a download from the goods
        // folder on the image host.
        viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        if (map.get("TitleImage")!=null && !map.get("TitleImage").equals("")) {
            String url = "http://img.app-host.example/" + "UploadFiles/Goods/" + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, url, R.mipmap.no_img);
        }

        view.setTag(viewHolder);
        return view;
    }

    static class ViewHolder {
        ImageView imgTitleImage;
        TextView tvGoodsName, tvIsVolunteerValue, tvDiscountPrice, tvGoodsID;
    }
}
