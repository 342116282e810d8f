/*
 * Renders message rows from maps with MessageID, MessageTitle, MessageContent and CreateTime, each
 * copied into its own TextView. Rows are recycled through a ViewHolder stored in the view tag.
 * Each field is set inside its own try, so one missing key does not stop the others, but that
 * field keeps whatever a recycled row last held.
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
 * 用户系统消息列表。每行读 MessageID、MessageTitle、MessageContent、CreateTime。
 */
public class UserMessageCommonAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Reassigned for each getView call to the holder of the row being bound; it carries nothing
     * from one row to the next.
     */
    private ViewHolder viewHolder;

    public UserMessageCommonAdapter(Context context, List<Map<String, Object>> list) {
        super();
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * getItem is always null and getItemId always 0, so handlers read the message from mList or
     * from the row's tvMessageID.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.user_message_common_adapter_item, null);

            // The generic findViewById needs no explicit cast; the cast happens on assignment, so
            // an id that names something other than a TextView throws ClassCastException here.
            viewHolder.tvMessageID = view.findViewById(R.id.tvMessageID);
            viewHolder.tvMessageTitle = view.findViewById(R.id.tvMessageTitle);
            viewHolder.tvMessageContent = view.findViewById(R.id.tvMessageContent);
            viewHolder.tvCreateTime = view.findViewById(R.id.tvCreateTime);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A raw Map, so get returns Object and each value is shown through its toString;
        // CreateTime appears exactly as stored, with no date formatting.
        Map map = mList.get(position);
        try {
            viewHolder.tvMessageID.setText(map.get("MessageID").toString());
        } catch (Exception e) {
        }

        try {
            viewHolder.tvMessageTitle.setText(map.get("MessageTitle").toString());
        } catch (Exception e) {
        }

        try {
            viewHolder.tvMessageContent.setText(map.get("MessageContent").toString());
        } catch (Exception e) {
        }

        try {
            viewHolder.tvCreateTime.setText(map.get("CreateTime").toString());
        } catch (Exception e) {
        }

        return view;
    }

    static class ViewHolder {
        TextView tvMessageID, tvMessageTitle, tvMessageContent, tvCreateTime;
    }
}
