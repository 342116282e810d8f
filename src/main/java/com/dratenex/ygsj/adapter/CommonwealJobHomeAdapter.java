/*
 * Binds the home list of volunteer jobs, one map per row, into a layout with a title, title image,
 * sign-up details, address and optional badges for red packet, work subsidy and prize. getView
 * reuses a cached ViewHolder and resets each field before filling it, so a recycled row does not
 * show data from an earlier job. Missing or non-numeric flag values fall back to defaults inside
 * try blocks. mBusinessType, fixed at construction, picks the wording of the subsidy and prize
 * texts.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.graphics.Color;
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

/**
 * 首页活动列表适配器
 *
 */
public class CommonwealJobHomeAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList ;
    private ViewHolder viewHolder;
    /**
     * Only the value 3 is tested. It selects the activity wording for the subsidy and prize texts;
     * any other value selects the work wording and adds the subsidy unit.
     */
    private int mBusinessType;//业务类型

    public CommonwealJobHomeAdapter(Context context, List<Map<String, Object>> list, int businessType) {
        this.mContext = context;
        this.mList = list;
        this.mBusinessType = businessType;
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

        // Views are looked up only for a freshly inflated row; a recycled row reuses the holder
        // kept in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_home_item, null);

            viewHolder.tvJobID = (TextView) convertView.findViewById(R.id.tvJobID);
            viewHolder.tvJobName = (TextView) convertView.findViewById(R.id.tvJobName);
            viewHolder.tvBeginTimeSignUp = (TextView) convertView.findViewById(R.id.tvBeginTimeSignUp);
            viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
            viewHolder.tvSignUpMax = (TextView) convertView.findViewById(R.id.tvSignUpMax);
            viewHolder.tvSignUpConfirmNumber = (TextView) convertView.findViewById(R.id.tvSignUpConfirmNumber);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            viewHolder.layoutTitleImageBottom = (LinearLayout) convertView.findViewById(R.id.layoutTitleImageBottom);
            viewHolder.layoutIsRedPacket = (LinearLayout) convertView.findViewById(R.id.layoutIsRedPacket);
            viewHolder.layoutIsSubsidyWork = (LinearLayout) convertView.findViewById(R.id.layoutIsSubsidyWork);
            viewHolder.tvSubsidyWork = (TextView) convertView.findViewById(R.id.tvSubsidyWork);
            viewHolder.layoutIsPrize = (LinearLayout) convertView.findViewById(R.id.layoutIsPrize);
            viewHolder.tvPrizeTip = (TextView) convertView.findViewById(R.id.tvPrizeTip);
            viewHolder.layoutBottom = (LinearLayout) convertView.findViewById(R.id.layoutBottom);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        Map<String, Object> map = mList.get(position);
        // JobNameColor, JobID and JobName are read without a guard, so they must be present. The
        // colour must also be a string Color.parseColor accepts, such as #RRGGBB, or the call
        // throws.
        String jobNameColor = map.get("JobNameColor").toString();
        viewHolder.tvJobID.setText(map.get("JobID").toString());
        viewHolder.tvJobName.setText(map.get("JobName").toString());
        viewHolder.tvJobName.setTextColor(Color.parseColor(jobNameColor));//活动颜色
        // The image loads only for a non-null value that is not the empty string. Otherwise the
        // placeholder is set explicitly, so a recycled row does not keep the previous job's
        // picture.
        if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {//标题图片
            String imgUrl = "http://img.files-host.example/UploadFiles/Commonweal/" + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, imgUrl, R.mipmap.no_img);
        } else {
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }

        //开始报名时间
        int isSignUp = 1;
        String beginTimeSignUpText = "";
        try
        {
            isSignUp = Integer.parseInt(map.get("IsSignUp").toString());
        } catch (Exception e) {
        }
        // If BeginTimeSignUp is missing, the text view is left empty.
        viewHolder.tvBeginTimeSignUp.setText("");
        try
        {
            if (isSignUp == 1) {
                beginTimeSignUpText = map.get("BeginTimeSignUp").toString();
                viewHolder.tvBeginTimeSignUp.setText(beginTimeSignUpText);
            } else {
                beginTimeSignUpText = "已过期";
                viewHolder.tvBeginTimeSignUp.setText(beginTimeSignUpText);
            }
        } catch (Exception e) {
        }

        //人数限制
        int hasSignUpMax = 0;
        String signUpMaxText = "";
        // If HasSignUpMax fails to parse, the confirmed count and the limit are left empty.
        viewHolder.tvSignUpConfirmNumber.setText("");
        viewHolder.tvSignUpMax.setText("");
        // SignUpConfirmNumber is set before the branch, so if it is missing, the exception also
        // skips the limit, which stays empty. HasSignUpMax 1 shows SignUpMax; any other number
        // shows the unlimited label.
        try {
            hasSignUpMax = Integer.parseInt(map.get("HasSignUpMax").toString());
            viewHolder.tvSignUpConfirmNumber.setText(map.get("SignUpConfirmNumber").toString());

            if (hasSignUpMax == 1) {
                signUpMaxText = map.get("SignUpMax").toString();
                viewHolder.tvSignUpMax.setText(signUpMaxText);
            } else {
                signUpMaxText = "不限";
                viewHolder.tvSignUpMax.setText(signUpMaxText);
            }
        } catch (Exception e) {
        }

        //活动地址
        viewHolder.tvAddress.setText("");
        try {
            viewHolder.tvAddress.setText(map.get("Address").toString());
        } catch (Exception e) {
        }

        //是否红包
        int isRedPacket = 0;
        try {
            isRedPacket = Integer.parseInt(map.get("IsRedPacket").toString());
        } catch (Exception e) {
        }
        if (isRedPacket == 1) {
            viewHolder.layoutIsRedPacket.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutIsRedPacket.setVisibility(View.GONE);
        }

        //是否劳务补贴
        int isSubsidyWork = 0;
        try {
            isSubsidyWork = Integer.parseInt(map.get("IsSubsidyWork").toString());
        } catch (Exception e) {
        }
        int subsidyType;
        String subsidyTypeText = "";
        double subsidyWork = 0;
        try {
            subsidyWork = Double.parseDouble(map.get("SubsidyWork").toString());
        } catch (Exception e) {
        }
        // Rounds to two places half-up and converts back to double, so trailing zeros do not
        // survive into the text: 30 prints as 30.0. A missing or unparsable SubsidyWork stays 0
        // and hides the subsidy block.
        subsidyWork = new BigDecimal(subsidyWork).setScale(2, BigDecimal.ROUND_HALF_UP ).doubleValue();
        if (isSubsidyWork == 1 && subsidyWork > 0)
        {
            try {
                subsidyType = Integer.parseInt(map.get("SubsidyType").toString());
            } catch (Exception e) {
                subsidyType = 0;
            }
            // SubsidyType 1 appends the per-times unit and 2 the per-hour unit. Any other value
            // appends nothing, including a missing key, which maps to 0.
            if (subsidyType == 1) {
                subsidyTypeText = " / " + mContext.getResources().getString(R.string.times);
            } else if (subsidyType == 2) {
                subsidyTypeText = " / " + mContext.getResources().getString(R.string.hour);
            }
            viewHolder.layoutIsSubsidyWork.setVisibility(View.VISIBLE);

            // Business type 3 shows a fixed activity-subsidy label with the amount and currency
            // but no unit suffix. Other types combine the subsidy_work string, the amount, the
            // currency and the suffix.
            if (mBusinessType == 3) {
                viewHolder.tvSubsidyWork.setText("活动补贴" + subsidyWork + mContext.getResources().getString(R.string.yuan));
            } else {
                viewHolder.tvSubsidyWork.setText(mContext.getResources().getString(R.string.subsidy_work) + subsidyWork + mContext.getResources().getString(R.string.yuan) + subsidyTypeText);
            }
        } else {
            viewHolder.layoutIsSubsidyWork.setVisibility(View.GONE);
        }

        //是否奖品
        int isPrize = 0;
        try {
            isPrize = Integer.parseInt(map.get("IsPrize").toString());
        } catch (Exception e) {
        }
        if (isPrize == 1)
        {
            viewHolder.layoutIsPrize.setVisibility(View.VISIBLE);

            // Only the wording depends on the business type; the prize block's visibility depends
            // only on IsPrize.
            if (mBusinessType == 3) {
                viewHolder.tvPrizeTip.setText("参加活动，既有机会获得奖品一份");
            } else {
                viewHolder.tvPrizeTip.setText("参加工作，既有机会获得奖品一份");
            }
        } else {
            viewHolder.layoutIsPrize.setVisibility(View.GONE);
        }

        // The two bottom layouts follow the flags, not the amount. IsSubsidyWork 1 with a subsidy
        // of 0 still shows them, while the subsidy block itself stays hidden.
        if (isRedPacket == 1 || isSubsidyWork == 1 || isPrize == 1) {
            viewHolder.layoutTitleImageBottom.setVisibility(View.VISIBLE);
            viewHolder.layoutBottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutTitleImageBottom.setVisibility(View.GONE);
            viewHolder.layoutBottom.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds one row's child views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        TextView tvJobID;
        TextView tvJobName;
        TextView tvBeginTimeSignUp;
        ImageView imgTitleImage;
        TextView tvSignUpMax;
        TextView tvSignUpConfirmNumber;
        TextView tvAddress;
        LinearLayout layoutTitleImageBottom;
        LinearLayout layoutIsRedPacket;

        LinearLayout layoutIsSubsidyWork;
        TextView tvSubsidyWork;
        LinearLayout layoutIsPrize;
        TextView tvPrizeTip;
        LinearLayout layoutBottom;
    }
}
