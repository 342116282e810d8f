/*
 * Renders job or activity rows from string-keyed maps. Each row shows ID, title, image, sign-up
 * time or an expired label, sign-up counts, address, and optional red-packet, subsidy and prize
 * badges. Views are cached in a ViewHolder tag, and most text fields are cleared in their catch
 * blocks, so recycled rows do not show stale values. Each badge appears only when its flag parses
 * to exactly 1. The business type given to the constructor picks the subsidy wording and the prize
 * tip text. getItem and getItemId return placeholders.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.ImageManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class CommonwealJobAdapter extends BaseAdapter
{
    private List<Map<String, Object>> mList;
    private Context mContext;
    private ViewHolder viewHolder;
    /**
     * Read for wording only. 1 or 2 gives the work subsidy with a unit, and 3 gives the activity
     * subsidy without a unit. For other values the subsidy layout is made visible but its text is
     * not set here, and the prize tip uses the work wording.
     */
    private int mBusinessType;

    public CommonwealJobAdapter(Context context, List<Map<String, Object>> list, int BusinessType)
    {
        mContext = context;
        mList = list;
        mBusinessType = BusinessType;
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
        TextView tvBeginTimeSignUp;
        ImageView imgTitleImage;
        TextView tvSignUpMax;
        TextView tvSignUpConfirmNumber;
        TextView tvAddress;
        LinearLayout layoutIsRedPacket;
        LinearLayout layoutIsSubsidyWork;
        TextView tvSubsidyWork;
        LinearLayout layoutIsPrize;
        TextView tvPrizeTip;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_item, null);
            viewHolder.tvJobID = (TextView) convertView.findViewById(R.id.tvJobID);//ID
            viewHolder.tvJobName = (TextView) convertView.findViewById(R.id.tvJobName);//工作标题
            viewHolder.tvBeginTimeSignUp = (TextView) convertView.findViewById(R.id.tvBeginTimeSignUp);//活动时间
            viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);//工作图片
            viewHolder.tvSignUpMax = (TextView) convertView.findViewById(R.id.tvSignUpMax);//报名人数
            viewHolder.tvSignUpConfirmNumber = (TextView) convertView.findViewById(R.id.tvSignUpConfirmNumber);//已报人数
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);//工作地点
            viewHolder.layoutIsRedPacket = (LinearLayout) convertView.findViewById(R.id.layoutIsRedPacket);//是否有红包
            viewHolder.layoutIsSubsidyWork = (LinearLayout) convertView.findViewById(R.id.layoutIsSubsidyWork);//是否有工作补贴
            viewHolder.tvSubsidyWork = (TextView) convertView.findViewById(R.id.tvSubsidyWork);//工作补贴金额
            viewHolder.layoutIsPrize = (LinearLayout) convertView.findViewById(R.id.layoutIsPrize);//是否有奖品
            viewHolder.tvPrizeTip = (TextView) convertView.findViewById(R.id.tvPrizeTip);//奖品提示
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
            // Clearing on failure matters because this view may be recycled from a row that had an
            // ID.
            viewHolder.tvJobID.setText("");
        }

        try//工作标题
        {
            viewHolder.tvJobName.setText(map.get("JobName").toString());
        } catch (Exception e) {
            viewHolder.tvJobName.setText("");
        }

        // The image file name is appended to the upload path. A null or empty name sets the
        // placeholder explicitly, so a recycled row does not keep the old image.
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

        //是否已过期(0:已过期报名, 1:未过期报名)
        int IsSignUp = 1;
        try
        {
            // Defaults to 1, showing the sign-up time, when the key is missing or not numeric. Any
            // value other than 1 shows the expired label.
            IsSignUp = Integer.parseInt(map.get("IsSignUp").toString());
        } catch (Exception e) {
        }

        try//活动时间
        {
            if (IsSignUp == 1) {
                viewHolder.tvBeginTimeSignUp.setText(map.get("BeginTimeSignUp").toString());
            } else {
                viewHolder.tvBeginTimeSignUp.setText("已过期");
            }
        } catch (Exception e) {
            // Reached when IsSignUp is 1 but BeginTimeSignUp is missing.
            viewHolder.tvBeginTimeSignUp.setText("");
        }

        //是否限制报名人数(0:不限制, 1:限制)
        int HasSignUpMax = 0;

        // One try covers the whole block. If HasSignUpMax or SignUpConfirmNumber is missing,
        // both counts are left blank. HasSignUpMax 1 shows the SignUpMax cap; any other number shows
        // unlimited.
        viewHolder.tvSignUpConfirmNumber.setText("");
        viewHolder.tvSignUpMax.setText("");
        try//已报人数
        {
            HasSignUpMax = Integer.parseInt(map.get("HasSignUpMax").toString());
            viewHolder.tvSignUpConfirmNumber.setText(map.get("SignUpConfirmNumber").toString());
            if (HasSignUpMax == 1) {
                viewHolder.tvSignUpMax.setText(map.get("SignUpMax").toString());//报名人数
            } else {
                viewHolder.tvSignUpMax.setText("不限");
            }
        } catch (Exception e) {
        }

        try//工作地点
        {
            viewHolder.tvAddress.setText(map.get("Address").toString());
        } catch (Exception e) {
            viewHolder.tvAddress.setText("");
        }

        //是否有红包
        int IsRedPacket = 0;
        try
        {
            // Missing or non-numeric values leave 0, which hides the red-packet badge.
            IsRedPacket = Integer.parseInt(map.get("IsRedPacket").toString());
        } catch (Exception e) {
        }

        if (IsRedPacket == 1)
        {
            viewHolder.layoutIsRedPacket.setVisibility(View.VISIBLE);//显示红包
        }
        else
        {
            viewHolder.layoutIsRedPacket.setVisibility(View.GONE);//隐藏红包
        }

        //是否有工作补贴(0:没有, 1:有)
        int IsSubsidyWork = 0;
        try
        {
            IsSubsidyWork = Integer.parseInt(map.get("IsSubsidyWork").toString());
        } catch (Exception e) {
        }

        //工作补贴金额
        double SubsidyWork = 0.0;
        try
        {
            // A missing or non-numeric amount stays 0.0. The subsidy badge is then hidden even
            // when IsSubsidyWork is 1.
            SubsidyWork = Double.parseDouble(map.get("SubsidyWork").toString());
        } catch (Exception e) {
        }

        //保留两位小数
        BigDecimal decimal = new BigDecimal(SubsidyWork);
        // Rounds half-up to two decimals, but the result goes back into a double, so trailing
        // zeros disappear. For example, 3.456 becomes 3.46, and 15.5 stays 15.5 rather than 15.50.
        SubsidyWork = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        // Both conditions must hold, so a zero or negative amount hides the badge even with the
        // flag set.
        if (IsSubsidyWork == 1 && SubsidyWork > 0)
        {
            //工作补贴单位类型(0:无, 1:次, 2:小时)
            int SubsidyType = 0;
            try {
                SubsidyType = Integer.parseInt(map.get("SubsidyType").toString());
            } catch (Exception e) {
            }

            String SubsidyTypeStr = "";
            // Type 1 adds a per-time suffix and type 2 a per-hour suffix. Any other value,
            // including a missing key, adds no suffix.
            if (SubsidyType == 1) {
                SubsidyTypeStr = " / " + mContext.getResources().getString(R.string.times);
            } else if (SubsidyType == 2) {
                SubsidyTypeStr = " / " + mContext.getResources().getString(R.string.hour);
            }

            viewHolder.layoutIsSubsidyWork.setVisibility(View.VISIBLE);//显示工作补贴
            if (mBusinessType == 1 || mBusinessType == 2)
            {
                // Example: amount 20 with type 2 shows the subsidy_work string, then "20.0", the
                // yuan string, " / " and the hour string. Concatenating a double always prints at
                // least one decimal.
                viewHolder.tvSubsidyWork.setText(mContext.getResources().getString(R.string.subsidy_work) +
                        SubsidyWork + mContext.getResources().getString(R.string.yuan) + SubsidyTypeStr);
            }
            else if (mBusinessType == 3)
            {
                // This wording leaves out the unit suffix computed above.
                viewHolder.tvSubsidyWork.setText("活动补贴"
                        + SubsidyWork + mContext.getResources().getString(R.string.yuan));
            }
        }
        else
        {
            viewHolder.layoutIsSubsidyWork.setVisibility(View.GONE);//隐藏工作补贴
        }

        //是否有奖品
        int IsPrize = 0;
        try
        {
            // Missing or non-numeric values leave 0, which hides the prize tip.
            IsPrize = Integer.parseInt(map.get("IsPrize").toString());
        } catch (Exception e) {
        }

        if (IsPrize == 1)
        {
            viewHolder.layoutIsPrize.setVisibility(View.VISIBLE);//显示奖品提示
            // Only business type 3 uses the activity wording. Every other type, including 1 and 2,
            // gets the work wording.
            if (mBusinessType == 3)
            {
                viewHolder.tvPrizeTip.setText("参加活动，既有机会获得奖品一份");
            }
            else
            {
                viewHolder.tvPrizeTip.setText("参加工作，既有机会获得奖品一份");
            }
        }
        else
        {
            viewHolder.layoutIsPrize.setVisibility(View.GONE);//隐藏奖品提示
        }

        return convertView;
    }
}
