/*
 * Binds group maps to rows from user_group_item: group id, code, name, avatar and an
 * unread-message badge. getView reuses rows through the view-holder stored in the view's tag, and
 * the holder field only ever holds the holder of the row being bound. Text fields tolerate missing
 * keys through empty catches, while the avatar and badge are set on every call so recycled rows
 * don't keep another group's state.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

public class UserGroupAdapter  extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Reassigned on each getView call before use; it carries no state between rows.
     */
    private ViewHolder viewHolder;

    public UserGroupAdapter(Context context, List<Map<String, Object>> list) {
        super();
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Neither an item nor a stable id is exposed; data comes from mList inside getView.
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
            view = LayoutInflater.from(mContext).inflate(R.layout.user_group_item, null);

            viewHolder.tvGroupID = view.findViewById(R.id.tvGroupID);
            viewHolder.tvGroupCode = view.findViewById(R.id.tvGroupCode);
            viewHolder.tvGroupName = view.findViewById(R.id.tvGroupName);
            viewHolder.imgTitleImage = view.findViewById(R.id.imgTitleImage);
            viewHolder.layoutNewMessageCount = view.findViewById(R.id.layoutNewMessageCount);
            viewHolder.tvNewMessageCount = view.findViewById(R.id.tvNewMessageCount);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        Map map = mList.get(position);

        try {
            viewHolder.tvGroupID.setText(map.get("GroupID").toString());
        }catch (Exception e){}

        try {
            viewHolder.tvGroupCode.setText(map.get("GroupCode").toString());
        }catch (Exception e){}

        try {
            viewHolder.tvGroupName.setText(map.get("GroupName").toString());
        }catch (Exception e){}

        // An empty or missing TitleImage shows the nohead_group default; otherwise the image is
        // fetched from the group folder on the image host with that default as fallback.
        if (map.get("TitleImage")!=null && !map.get("TitleImage").equals("")) {
            String url = "http://img.app-host.example/" + "UploadFiles/Group/" + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, url, R.mipmap.nohead_group);
        }else{
            viewHolder.imgTitleImage.setImageResource(R.mipmap.nohead_group);
        }

        // Stays 0 when NewMessageCount is missing or not an integer, which hides the badge.
        Integer newMessageCount = 0;
        try {
            newMessageCount = Integer.parseInt(map.get("NewMessageCount").toString());
        }catch (Exception e){}

        // The layout and its text view are toggled together. Example: "3" shows the badge reading
        // 3, while "0", "-1" or "abc" hide both and clear the text.
        if (newMessageCount>0){
            viewHolder.layoutNewMessageCount.setVisibility(View.VISIBLE);
            viewHolder.tvNewMessageCount.setVisibility(View.VISIBLE);
            viewHolder.tvNewMessageCount.setText(String.valueOf(newMessageCount));
        }else{
            viewHolder.layoutNewMessageCount.setVisibility(View.GONE);
            viewHolder.tvNewMessageCount.setVisibility(View.GONE);
            viewHolder.tvNewMessageCount.setText("");
        }

        view.setTag(viewHolder);
        return view;
    }

    static class ViewHolder {
        TextView tvGroupID, tvGroupCode, tvGroupName, tvNewMessageCount;
        RelativeLayout layoutNewMessageCount;
        ImageView imgTitleImage;
    }
}
