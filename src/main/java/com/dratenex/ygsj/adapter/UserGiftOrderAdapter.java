/*
 * Binds gift-order maps to rows from user_gift_order_item: order id, gift name, pay time, a signed
 * price and a gift image. Rows are recycled with the view-holder pattern, keyed on the view's tag.
 * The holder is kept in a field, so it only ever refers to the row currently being bound, and
 * getView overwrites it on every call before using it.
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
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

public class UserGiftOrderAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Holds the holder of the row bound by the latest getView call; it is reassigned at the start
     * of each call.
     */
    private ViewHolder viewHolder;

    public UserGiftOrderAdapter(Context context, List<Map<String, Object>> list) {
        super();
        this.mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed; row data is read from mList by position inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.user_gift_order_item, null);

            viewHolder.tvOrderID = view.findViewById(R.id.tvOrderID);
            viewHolder.imgGiftImage = view.findViewById(R.id.imgGiftImage);
            viewHolder.tvGiftName = view.findViewById(R.id.tvGiftName);
            viewHolder.tvPayTime = view.findViewById(R.id.tvPayTime);
            viewHolder.tvGiftPrice = view.findViewById(R.id.tvGiftPrice);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        Map map = mList.get(position);
        try {
            viewHolder.tvOrderID.setText(map.get("OrderID").toString());
        }catch (Exception e){}

        // A non-empty GiftImage name is loaded from the gift folder on the image host with no_img
        // as fallback; otherwise no_img is set directly so a recycled row drops its old picture.
        if (map.get("GiftImage")!=null && !map.get("GiftImage").equals("")) {
            String url = "http://img.app-host.example/" + "UploadFiles/Gift/" + map.get("GiftImage");
            ImageManager.displayImage(viewHolder.imgGiftImage, url, R.mipmap.no_img);
        } else {
            viewHolder.imgGiftImage.setImageResource(R.mipmap.no_img);
        }

        try {
            viewHolder.tvGiftName.setText(map.get("GiftName").toString());
        }catch (Exception e){}

        try {
            viewHolder.tvPayTime.setText(map.get("PayTime").toString());
        }catch (Exception e){}

        // TypeID is compared as text. A missing TypeID or GiftPrice throws into the catch and the
        // price line is left blank.
        viewHolder.tvGiftPrice.setText("");
        try {
            if (map.get("TypeID").toString().equals("1")) {
                // Example: TypeID "1" and GiftPrice "20" give "+ 20 V币" in green, while TypeID "2"
                // gives "- 20 V币" in red. Any other TypeID leaves the cleared text and the row's
                // previous colour.
                viewHolder.tvGiftPrice.setText("+ " + map.get("GiftPrice").toString() + " V币");
                viewHolder.tvGiftPrice.setTextColor(ContextCompat.getColor(mContext, R.color.text_green));
            }else if (map.get("TypeID").toString().equals("2")) {
                viewHolder.tvGiftPrice.setText("- " + map.get("GiftPrice").toString() + " V币");
                viewHolder.tvGiftPrice.setTextColor(ContextCompat.getColor(mContext, R.color.text_red));
            }
        }catch (Exception e){}

        view.setTag(viewHolder);
        return view;
    }

    static class ViewHolder {
        TextView tvOrderID, tvGiftName, tvPayTime, tvGiftPrice;
        ImageView imgGiftImage;
    }
}
