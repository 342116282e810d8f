/*
 * Binds a list of string-keyed maps to activity rows showing ID, title, start time or an expired
 * label, and a title image. Each row caches its views in a ViewHolder stored as the view's tag, so
 * recycled rows skip the findViewById lookups. Text fields wrap their reads in empty catches. A
 * missing key therefore leaves whatever text the recycled row showed before. getItem and getItemId
 * return placeholders (null and 0).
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

public class ActivityAdapter extends BaseAdapter
{
    private List<Map<String, Object>> mList;
    private Context mContext;
    /**
     * Reassigned on every getView call and only meaningful during that call. It is shared state,
     * not per-row state.
     */
    private ViewHolder viewHolder;

    public ActivityAdapter(Context context, List<Map<String, Object>> list)
    {
        mContext = context;
        // Keeps the caller's list reference, so later changes to that list show up once the
        // adapter is refreshed.
        mList = list;
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    private static class ViewHolder
    {
        TextView tvActivityID;
        TextView tvActivityName;
        TextView tvBeginTime;
        ImageView imgTitleImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_item, null);
            viewHolder.tvActivityID = (TextView) convertView.findViewById(R.id.tvActivityID);//活动ID
            viewHolder.tvActivityName = (TextView) convertView.findViewById(R.id.tvActivityName);//活动标题
            viewHolder.tvBeginTime = (TextView) convertView.findViewById(R.id.tvBeginTime);//开始时间
            viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);//活动图片
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        try//活动ID
        {
            // A missing key makes toString throw. The empty catch then leaves the previous text in
            // a recycled row.
            viewHolder.tvActivityID.setText(map.get("ActivityID").toString());
        } catch (Exception e) {
        }

        try//活动标题
        {
            viewHolder.tvActivityName.setText(map.get("ActivityName").toString());
        } catch (Exception e) {
        }

        //是否已过期(0:已过期, 1:未过期)
        int IsEnd = 1;
        try
        {
            // Defaults to 1 when the key is missing or not numeric, which shows the start time.
            // Only exactly 1 counts as active: "0" or "2" both show the expired label.
            IsEnd = Integer.parseInt(map.get("IsEnd").toString());
        } catch (Exception e) {
        }

        try//开始时间
        {
            if (IsEnd == 1) {
                viewHolder.tvBeginTime.setText(map.get("BeginTime").toString());
            } else {
                viewHolder.tvBeginTime.setText("已过期");
            }
        } catch (Exception e) {
        }

        // The file name is appended to the upload path. A null or empty name sets the placeholder
        // explicitly, so a recycled row does not keep another row's image.
        if (map.get("TitleImage") != null && !map.get("TitleImage").equals(""))
        {
            //活动图片
            String TitleImage = "http://img.appsite.example/UploadFiles/Activity/"
                    + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, TitleImage, R.mipmap.no_img);
        }
        else
        {
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }

        return convertView;
    }
}
