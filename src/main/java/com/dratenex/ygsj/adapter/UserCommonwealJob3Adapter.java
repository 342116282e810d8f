/*
 * Fills rows of a list widget from a list of String-keyed maps, one map per row, each describing a
 * user's sign-up for a job. getView inflates one item layout per new row and caches its child
 * views in a ViewHolder stored as the row's tag, so recycled rows skip the view lookups. For each
 * position, getView copies raw map values into text views and loads a title image by URL through
 * ImageManager. It also builds a sign-up and hire status line from four integer flags and shows or
 * hides the subsidy and prize badges. The adapter keeps the caller's list by reference, so
 * getCount and every row read that list as it is when the call runs.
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

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class UserCommonwealJob3Adapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Set again at the start of every getView call, so it only points at the row being bound
     * during that call.
     */
    private ViewHolder viewHolder;

    public UserCommonwealJob3Adapter(Context context,
                                     List<Map<String, Object>> mList) {
        // The list is not copied; rows reflect the caller's list as it stands when each getView
        // runs.
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // 信息列表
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row to reuse, so the layout is inflated
        // and all child lookups are done once and kept in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_commonweal_job_3_item, null);

            viewHolder.tvJobName = convertView.findViewById(R.id.tvJobName);
            viewHolder.imgTitleImage = convertView.findViewById(R.id.imgTitleImage);
            viewHolder.tvJobID = convertView.findViewById(R.id.tvJobID);
            viewHolder.tvJobUserID = convertView.findViewById(R.id.tvJobUserID);
            viewHolder.tvTitleImage = convertView.findViewById(R.id.tvTitleImage);
            viewHolder.tvBeginTimeJob = convertView.findViewById(R.id.tvBeginTimeJob);
            viewHolder.tvEndTimeJob = convertView.findViewById(R.id.tvEndTimeJob);
            //补助工时
            viewHolder.imgSubsidyWork = convertView.findViewById(R.id.imgSubsidyWork);
            viewHolder.tvSubsidyWorkText = convertView.findViewById(R.id.tvSubsidyWorkText);
            //获奖
            viewHolder.imgPrize = convertView.findViewById(R.id.imgPrize);
            viewHolder.tvPrizeText = convertView.findViewById(R.id.tvPrizeText);
            //报名与录用
            viewHolder.imgState2 = convertView.findViewById(R.id.imgState2);
            viewHolder.tvState2 = convertView.findViewById(R.id.tvState2);
            viewHolder.imgState3 = convertView.findViewById(R.id.imgState3);
            viewHolder.tvState3 = convertView.findViewById(R.id.tvState3);
            //是否获奖
            viewHolder.tvIsPrize = convertView.findViewById(R.id.tvIsPrize);
            viewHolder.tvPrizeDistributeID = convertView.findViewById(R.id.tvPrizeDistributeID);
            viewHolder.tvPrizeType = convertView.findViewById(R.id.tvPrizeType);
            //补助工时
            viewHolder.tvIsSubsidyWork = convertView.findViewById(R.id.tvIsSubsidyWork);
            viewHolder.tvSubsidyType = convertView.findViewById(R.id.tvSubsidyType);
            viewHolder.tvSubsidyWork = convertView.findViewById(R.id.tvSubsidyWork);
            viewHolder.tvSubsidyRemarks = convertView.findViewById(R.id.tvSubsidyRemarks);
            viewHolder.tvState = convertView.findViewById(R.id.tvState);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set at inflation, so its views are reused
            // with no new lookups.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);
        String _JobID = "";

        _JobID = map.get("JobID").toString();
        // If a key is absent, toString throws and the empty catch skips the update, so a recycled
        // view keeps the text it had before.
        try {
            viewHolder.tvJobID.setText(_JobID);
        } catch (Exception e) {
            ;
        }
        try {
            viewHolder.tvJobUserID.setText(map.get("JobUserID").toString());
        } catch (Exception e) {
            ;
        }
        try {
            viewHolder.tvJobName.setText(map.get("JobName").toString());
        } catch (Exception e) {
            ;
        }

        String _TitleImage = "";
        // The map value must be non-null and non-empty to count as an image. The file name is then
        // appended to a fixed upload directory and loaded with no_img as the placeholder.
        if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
            _TitleImage = "http://img.sample.example/UploadFiles/Commonweal/" + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, _TitleImage, R.mipmap.no_img);

            viewHolder.tvTitleImage.setText(map.get("TitleImage").toString());
        } else {
            // Both views are reset here because a recycled row would otherwise keep the previous
            // item's image and file name.
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
            viewHolder.tvTitleImage.setText("");
        }

        viewHolder.tvBeginTimeJob.setText(map.get("BeginTimeJob").toString());
        viewHolder.tvEndTimeJob.setText(map.get("EndTimeJob").toString());

        //报名信息（0：未填写，1：待确认，2：确认通过，3：确认未通过）
        //是否录用（0：否，1：是）
        //是否结束（0：未结束，1：结束待评价，2：结束并完成评价）

        Integer _IsSignUpConfirm = 0;
        // An absent or non-numeric flag keeps its default: the sign-up, hire and end flags fall
        // back to 0. JobIsEnd falls back to 1, so the ended suffix below is not added.
        try {
            _IsSignUpConfirm = Integer.parseInt(map.get("IsSignUpConfirm").toString());
        } catch (Exception e) {
            ;
        }
        Integer _IsJob = 0;
        try {
            _IsJob = Integer.parseInt(map.get("IsJob").toString());
        } catch (Exception e) {
            ;
        }
        Integer _IsEnd = 0;
        try {
            _IsEnd = Integer.parseInt(map.get("IsEnd").toString());
        } catch (Exception e) {
            ;
        }
        Integer _JobIsEnd = 1;
        try {
            _JobIsEnd = Integer.parseInt(map.get("JobIsEnd").toString());
        } catch (Exception e) {
            ;
        }

        String stateStr = "";
        // Comparing an Integer with an int literal unboxes it, so == compares values here, not
        // references.
        if (_IsSignUpConfirm == 2) {
            viewHolder.imgState2.setImageResource(R.mipmap.icon_right2);
            viewHolder.tvState2.setText(mContext.getResources().getString(R.string.jobstate_signup_confirm));
            viewHolder.tvState2.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));

            // Only these three branches set the hire row and stateStr; any other IsJob/IsEnd pair
            // leaves stateStr empty.
            if (_IsJob == 0) {
                viewHolder.imgState3.setImageResource(R.mipmap.icon_right2_no);
                viewHolder.tvState3.setText(mContext.getResources().getString(R.string.jobstate_not_join));

                stateStr = mContext.getResources().getString(R.string.jobstate_not_join);
            } else if (_IsJob == 1 && (_IsEnd == 0 || _IsEnd == 1)) {
                viewHolder.imgState3.setImageResource(R.mipmap.icon_right2);
                viewHolder.tvState3.setText(mContext.getResources().getString(R.string.jobstate_join));

                stateStr = mContext.getResources().getString(R.string.jobstate_join);
            } else if (_IsJob == 1 && _IsEnd == 2) {
                viewHolder.imgState3.setImageResource(R.mipmap.icon_right2);
                viewHolder.tvState3.setText(mContext.getResources().getString(R.string.jobstate_end));

                stateStr = mContext.getResources().getString(R.string.jobstate_end);
            }
        } else if (_IsSignUpConfirm == 3) {
            viewHolder.imgState2.setImageResource(R.mipmap.icon_right2_no);
            viewHolder.tvState2.setText(mContext.getResources().getString(R.string.jobstate_signup_refuse));
            viewHolder.tvState2.setTextColor(ContextCompat.getColor(mContext, R.color.text_red));

            viewHolder.imgState3.setImageResource(R.mipmap.icon_right2_no);
            viewHolder.tvState3.setText(mContext.getResources().getString(R.string.jobstate_not_join));

            stateStr = mContext.getResources().getString(R.string.jobstate_signup_refuse);
        } else {
            viewHolder.imgState2.setImageResource(R.mipmap.icon_right2_no);
            viewHolder.tvState2.setText(mContext.getResources().getString(R.string.jobstate_wait_signup_confirm));
            viewHolder.tvState2.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));

            viewHolder.imgState3.setImageResource(R.mipmap.icon_right2_no);
            viewHolder.tvState3.setText(mContext.getResources().getString(R.string.jobstate_not_join));

            stateStr = mContext.getResources().getString(R.string.jobstate_wait_signup_confirm);
        }

        // JobIsEnd=2：活动已结束
        if (_JobIsEnd == 2) {
            stateStr = stateStr + " (活动已结束)";
        }
        viewHolder.tvState.setText(stateStr);

        //补助工时
        int _IsSubsidyWork = 0;
        try {
            _IsSubsidyWork = Integer.parseInt(map.get("IsSubsidyWork").toString());
        } catch (Exception e) {
            ;
        }
        double _SubsidyWork = 0;
        try {
            _SubsidyWork = Double.parseDouble(map.get("SubsidyWork").toString());
        } catch (Exception e) {
            ;
        }

        //保留两位小数，四舍五入
        _SubsidyWork = new BigDecimal(_SubsidyWork).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (_IsSubsidyWork == 1 && _SubsidyWork > 0) {

            viewHolder.imgSubsidyWork.setVisibility(View.VISIBLE);
            viewHolder.tvSubsidyWorkText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgSubsidyWork.setVisibility(View.GONE);
            viewHolder.tvSubsidyWorkText.setVisibility(View.GONE);
        }
        // Shows the parsed flag, so a missing or non-numeric value appears as "0". tvIsPrize
        // instead shows the raw map string and keeps its old text when the key is absent.
        viewHolder.tvIsSubsidyWork.setText(String.valueOf(_IsSubsidyWork));

        try {
            viewHolder.tvSubsidyType.setText(map.get("SubsidyType").toString());
        } catch (Exception e) {
            ;
        }
        try {
            viewHolder.tvSubsidyWork.setText(map.get("SubsidyWork").toString());
        } catch (Exception e) {
            ;
        }
        try {
            viewHolder.tvSubsidyRemarks.setText(map.get("SubsidyRemarks").toString());
        } catch (Exception e) {
            ;
        }

        //获奖
        int _IsPrize = 0;
        try {
            _IsPrize = Integer.parseInt(map.get("IsPrize").toString());
        } catch (Exception e) {
            ;
        }
        // The prize badge shows only when IsPrize parses to exactly 1; a missing or non-numeric
        // value hides it.
        if (_IsPrize == 1) {

            viewHolder.imgPrize.setVisibility(View.VISIBLE);
            viewHolder.tvPrizeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgPrize.setVisibility(View.GONE);
            viewHolder.tvPrizeText.setVisibility(View.GONE);
        }

        try {
            viewHolder.tvIsPrize.setText(map.get("IsPrize").toString());
        } catch (Exception e) {
            ;
        }
        try {
            viewHolder.tvPrizeDistributeID.setText(map.get("PrizeDistributeID").toString());
        } catch (Exception e) {
            ;
        }
        try {
            viewHolder.tvPrizeType.setText(map.get("PrizeType").toString());
        } catch (Exception e) {
            ;
        }
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter. One instance is made per inflated row
     * and lives in that row's tag for as long as the row is recycled.
     */
    private static class ViewHolder {
        TextView tvJobName;
        ImageView imgTitleImage;
        TextView tvJobID;
        TextView tvJobUserID;
        TextView tvTitleImage;
        TextView tvBeginTimeJob;
        TextView tvEndTimeJob;
        ImageView imgSubsidyWork;
        TextView tvSubsidyWorkText;
        ImageView imgPrize;
        TextView tvPrizeText;
        ImageView imgState2;
        TextView tvState2;
        ImageView imgState3;
        TextView tvState3;
        TextView tvIsPrize;
        TextView tvPrizeDistributeID;
        TextView tvPrizeType;
        TextView tvIsSubsidyWork;
        TextView tvSubsidyType;
        TextView tvSubsidyWork;
        TextView tvSubsidyRemarks;
        TextView tvState;
    }
}
