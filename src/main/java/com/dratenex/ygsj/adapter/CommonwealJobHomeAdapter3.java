/*
 * Binds a plain job list whose rows show id, name, begin and end time, title image and address,
 * each row read from one map in mList. getView reuses the ViewHolder cached in a recycled row's
 * tag and rewrites every field on each call. Each text falls back to empty when its key is
 * missing, and the image falls back to the placeholder when TitleImage is missing or empty.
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

/**
 * 活动列表适配器
 *
 */
public class CommonwealJobHomeAdapter3 extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList ;
    private ViewHolder viewHolder;

    public CommonwealJobHomeAdapter3(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return this.mList.size();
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
        // Views are looked up only for a freshly inflated row. A recycled row reuses its holder
        // and still shows the old job until the fields below overwrite it.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_home_item3, null);

            viewHolder.tvJobID = (TextView) convertView.findViewById(R.id.tvJobID);
            viewHolder.tvJobName = (TextView) convertView.findViewById(R.id.tvJobName);
            viewHolder.tvTimeJob = (TextView) convertView.findViewById(R.id.tvTimeJob);
            viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        Map<String, Object> map = mList.get(position);
        // Each field is set in its own try block, so one missing key clears only that field. A
        // recycled row then does not keep the earlier text there.
        try {
            viewHolder.tvJobID.setText(map.get("JobID").toString());
        } catch (Exception e) {
            viewHolder.tvJobID.setText("");
        }
        try {
            viewHolder.tvJobName.setText(map.get("JobName").toString());
        } catch (Exception e) {
            viewHolder.tvJobName.setText("");
        }
        try {
            // Both BeginTimeJob and EndTimeJob must be present, or the whole time line is
            // cleared.
            viewHolder.tvTimeJob.setText("开始时间: " + map.get("BeginTimeJob").toString() + "    结束时间: " + map.get("EndTimeJob").toString());
        } catch (Exception e) {
            viewHolder.tvTimeJob.setText("");
        }
        // The placeholder is set explicitly when there is no image name, so a recycled row does
        // not keep the previous job's picture.
        if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {//标题图片
            String imgUrl = "http://img.files-host.example/UploadFiles/Commonweal/" + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, imgUrl, R.mipmap.no_img);
        } else {
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }
        try {
            viewHolder.tvAddress.setText(map.get("Address").toString());
        } catch (Exception e) {
            viewHolder.tvAddress.setText("");
        }

        return convertView;
    }

    /**
     * Holds one row's child views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        TextView tvJobID;
        TextView tvJobName;
        TextView tvTimeJob;
        ImageView imgTitleImage;
        TextView tvAddress;
    }
}
