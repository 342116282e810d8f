/*
 * Renders simpler job rows with ID, title, a combined start and end time line, image and address,
 * from string-keyed maps. Views are cached in a ViewHolder stored as the view's tag. Every text
 * field is reset to empty when its key is missing, so recycled rows never show another row's text.
 * There are no badges or business-type wording here. getItem and getItemId return placeholders.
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

public class CommonwealJobAdapter3 extends BaseAdapter
{
    private List<Map<String, Object>> mList;
    private Context mContext;
    /**
     * Reassigned on every getView call and only meaningful during that call.
     */
    private ViewHolder viewHolder;

    public CommonwealJobAdapter3(Context context, List<Map<String, Object>> list)
    {
        mContext = context;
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
        TextView tvJobID;
        TextView tvJobName;
        TextView tvTimeJob;
        ImageView imgTitleImage;
        TextView tvAddress;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_item3, null);
            viewHolder.tvJobID = (TextView) convertView.findViewById(R.id.tvJobID);//ID
            viewHolder.tvJobName = (TextView) convertView.findViewById(R.id.tvJobName);//工作标题
            viewHolder.tvTimeJob = (TextView) convertView.findViewById(R.id.tvTimeJob);//工作时间
            viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);//工作图片
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);//工作地点
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        try//ID
        {
            viewHolder.tvJobID.setText(map.get("JobID").toString());
        } catch (Exception e) {
            // Clearing on failure keeps a recycled row from showing another job's ID.
            viewHolder.tvJobID.setText("");
        }

        try//工作标题
        {
            viewHolder.tvJobName.setText(map.get("JobName").toString());
        } catch (Exception e) {
            viewHolder.tvJobName.setText("");
        }

        //工作时间
        try
        {
            // Both BeginTimeJob and EndTimeJob must be present. If either is missing, the whole
            // line is cleared.
            viewHolder.tvTimeJob.setText("开始时间: " + map.get("BeginTimeJob").toString()
                    + "    结束时间: " + map.get("EndTimeJob").toString());
        }
        catch (Exception e) { viewHolder.tvTimeJob.setText(""); }

        // The file name is appended to the upload path. A null or empty name sets the placeholder
        // explicitly, so a recycled row does not keep the old image.
        if (map.get("TitleImage") != null && !map.get("TitleImage").equals(""))
        {
            //工作图片
            String TitleImage = "http://img.appsite.example/UploadFiles/Commonweal/" + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, TitleImage, R.mipmap.no_img);
        }
        else
        {
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }

        try//工作地点
        {
            viewHolder.tvAddress.setText(map.get("Address").toString());
        } catch (Exception e) {
            // A missing Address makes toString throw, which lands here and empties the field.
            viewHolder.tvAddress.setText("");
        }

        return convertView;
    }
}
