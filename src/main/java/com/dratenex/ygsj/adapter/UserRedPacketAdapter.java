/*
 * Binds a list of red-packet records, each a map of string keys, to ListView rows showing the
 * provider, the amount followed by 元, and the creation time. getView inflates a row only when none
 * is recycled. It keeps the row's three text views in a ViewHolder stored in the view's tag for
 * reuse.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratenex.ygsj.R;

import java.util.List;
import java.util.Map;

/**
 * 我的红包Listview 适配器
 */
public class UserRedPacketAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<Map<String, Object>> mList;
    /**
     * Reassigned at the start of every getView call to the holder of the row being bound.
     */
    private ViewHolder viewHolder;

    public UserRedPacketAdapter(Context context,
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

        // A null convertView means there is no row to recycle, so a fresh one is inflated and its
        // child views are found once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.user_red_packet_item, null);
            viewHolder.tvRedPacketProvider = (TextView) convertView.findViewById(R.id.tvRedPacketProvider);
            viewHolder.tvMoneyValue = (TextView) convertView.findViewById(R.id.tvMoneyValue);
            viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = mList.get(position);
        // Fields are set independently. A missing key clears only that field instead of keeping the
        // recycled row's text.
        try {
            viewHolder.tvRedPacketProvider.setText(map.get("RedPacketProvider").toString());
        } catch (Exception e) {
            viewHolder.tvRedPacketProvider.setText("");
        }

        try {
            // The unit follows the value's own toString with no rounding or formatting, so a
            // MoneyValue of "5" shows as 5元.
            viewHolder.tvMoneyValue.setText(map.get("MoneyValue").toString()+"元");
        } catch (Exception e) {
            viewHolder.tvMoneyValue.setText("");
        }
        try {
            viewHolder.tvCreateTime.setText(map.get("CreateTime").toString());
        } catch (Exception e) {
            viewHolder.tvCreateTime.setText("");
        }
        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder {
        TextView tvRedPacketProvider;
        TextView tvMoneyValue;
        TextView tvCreateTime;
    }
}
