/*
 * Binds a ListView of activities, each row a map read by the keys "ActivityID", "ActivityName",
 * "BeginTime" and "TitleImage". Row views are recycled through a ViewHolder stored as the view
 * tag, and a missing or empty title image falls back to a placeholder.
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

public class UserActivityAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String,Object>> mList;

    /**
     * Holds the holder of the row bound most recently; it is reassigned on every getView call.
     */
    private ViewHolder viewHolder;

    public UserActivityAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    static class ViewHolder {
        TextView tvActivityID;
        ImageView imgTitleImage;
        TextView tvActivityName;
        TextView tvBeginTime;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null convertView means a new row: inflate it, look up its children once and tag the
        // holder onto the view.
        if (view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.user_activity_item,null);

            viewHolder.tvActivityID = (TextView)view.findViewById(R.id.tvActivityID);
            viewHolder.imgTitleImage = (ImageView) view.findViewById(R.id.imgTitleImage);
            viewHolder.tvActivityName = (TextView)view.findViewById(R.id.tvActivityName);
            viewHolder.tvBeginTime = (TextView)view.findViewById(R.id.tvBeginTime);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }

        Map<String, Object> item = (Map<String, Object>)mList.get(i);
        // A missing key makes toString throw; the empty catch then leaves the view's existing
        // text, which on a recycled row is the earlier row's value.
        try {
            viewHolder.tvActivityID.setText(item.get("ActivityID").toString());
        }catch (Exception e){}
        try {
            viewHolder.tvActivityName.setText(item.get("ActivityName").toString());
        }catch (Exception e){}
        try {
            viewHolder.tvBeginTime.setText(item.get("BeginTime").toString());
        }catch (Exception e){}
        // Empty means a stored empty String; a null or empty value shows the no_img placeholder
        // directly.
        if (item.get("TitleImage")!=null && !item.get("TitleImage").equals("")){
            String url= "http://img.app.example/UploadFiles/Activity/" + item.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage,url,R.mipmap.no_img);
        }else{
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }

        return view;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null and an item ID of 0 for every row, so callers cannot look data up through
        // these methods.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
