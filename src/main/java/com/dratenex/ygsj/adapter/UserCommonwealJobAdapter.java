/*
 * Binds a list of volunteer job-signup records, each a string-keyed map, to rows of an Android
 * list. getView inflates a new row or reuses a recycled one, and caches the row's child views in a
 * ViewHolder kept as the view's tag. It then reads the map's fields, parsing the numeric flags
 * with fallback defaults, and sets texts, icons and visibilities. The signup, participation and
 * submit-state flags together choose the status texts and whether a submit button appears. Tapping
 * that button starts UserCommonwealJobSubmit with the row's IDs and flags. Visibilities are set on
 * both sides of each check, so a recycled row does not keep the previous record's state.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.UserCommonwealJobSubmit;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.ImageManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 志愿者公益工作记录列表适配器
 */

public class UserCommonwealJobAdapter extends BaseAdapter {

    /**
     * Context used to inflate rows, load strings and colors, and start the submit activity.
     */
    private Context mContext;
    /**
     * Row data. The list object passed in is kept by reference, so getCount and getView see later
     * changes to it. Each map must hold non-null JobUserID, JobID and JobName values.
     */
    private List<Map<String, Object>> mList;
    /**
     * Holder of the row currently being bound. getView reassigns it at the start of every call, so
     * it is only meaningful during that call.
     */
    private ViewHolder viewHolder;

    public UserCommonwealJobAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // Row count comes straight from the list, so a null list throws here.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers cannot get a row's map through the adapter; getView
        // reads mList directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With no view to recycle, a new row is inflated and each child is looked up once; the
        // holder then spares later reuses from calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_commonweal_job_item, null);
            viewHolder.tvJobName = convertView.findViewById(R.id.tvJobName);
            viewHolder.imgTitleImage = convertView.findViewById(R.id.imgTitleImage);
            viewHolder.tvVolunteerValue = convertView.findViewById(R.id.tvVolunteerValue);
            viewHolder.tvJobID = convertView.findViewById(R.id.tvJobID);
            viewHolder.tvJobUserID = convertView.findViewById(R.id.tvJobUserID);
            viewHolder.tvTitleImage = convertView.findViewById(R.id.tvTitleImage);
            viewHolder.layoutNewJobConfirmCount = convertView.findViewById(R.id.layoutNewJobConfirmCount);
            viewHolder.tvNewJobConfirmCount = convertView.findViewById(R.id.tvNewJobConfirmCount);

            viewHolder.imgRedPacket = convertView.findViewById(R.id.imgRedPacket);
            viewHolder.tvRedPacket = convertView.findViewById(R.id.tvRedPacket);

            viewHolder.imgSubsidyWork = convertView.findViewById(R.id.imgSubsidyWork);
            viewHolder.tvSubsidyWorkText = convertView.findViewById(R.id.tvSubsidyWorkText);

            viewHolder.imgPrize = convertView.findViewById(R.id.imgPrize);
            viewHolder.tvPrizeText = convertView.findViewById(R.id.tvPrizeText);

            //状态
            viewHolder.imgState2 = convertView.findViewById(R.id.imgState2);
            viewHolder.tvState2 = convertView.findViewById(R.id.tvState2);
            viewHolder.imgState3 = convertView.findViewById(R.id.imgState3);
            viewHolder.tvState3 = convertView.findViewById(R.id.tvState3);

            viewHolder.tvIsSignUpConfirm = convertView.findViewById(R.id.tvIsSignUpConfirm);

            viewHolder.tvIsSubsidyWork = convertView.findViewById(R.id.tvIsSubsidyWork);
            viewHolder.tvSubsidyType = convertView.findViewById(R.id.tvSubsidyType);
            viewHolder.tvSubsidyWork = convertView.findViewById(R.id.tvSubsidyWork);
            viewHolder.tvSubsidyRemarks = convertView.findViewById(R.id.tvSubsidyRemarks);

            viewHolder.tvIsPrize = convertView.findViewById(R.id.tvIsPrize);
            viewHolder.tvPrizeDistributeID = convertView.findViewById(R.id.tvPrizeDistributeID);
            viewHolder.tvPrizeType = convertView.findViewById(R.id.tvPrizeType);

            //提交工作
            viewHolder.layoutSubmit = convertView.findViewById(R.id.layoutSubmit);
            viewHolder.btnSubmitJob = convertView.findViewById(R.id.btnSubmitJob);
            viewHolder.tvSubmited = convertView.findViewById(R.id.tvSubmited);
            viewHolder.tvIsNeedSubmit = convertView.findViewById(R.id.tvIsNeedSubmit);
            viewHolder.tvIsUploadImage = convertView.findViewById(R.id.tvIsUploadImage);
            viewHolder.imgSubmitState = convertView.findViewById(R.id.imgSubmitState);
            viewHolder.tvState = convertView.findViewById(R.id.tvState);

            // Storing the holder as the tag is what lets the else branch recover it for a recycled
            // row.
            convertView.setTag(viewHolder);
        } else {
            // The cast requires that recycled views were created by this adapter, so that their
            // tag is a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> info = mList.get(position);
        // These three values are read without a null check, so a missing key throws
        // NullPointerException here, before any try block. They are final so the click listener
        // below can capture them.
        final String tmpJobUserID = info.get("JobUserID").toString();
        final String tmpJobID = info.get("JobID").toString();
        final String tmpJobName = info.get("JobName").toString();

        try {
            viewHolder.tvJobID.setText(tmpJobID);
        } catch (Exception e) {
        }

        try {
            viewHolder.tvJobUserID.setText(tmpJobUserID);
        } catch (Exception e) {
        }

        try {
            viewHolder.tvJobName.setText(tmpJobName);
        } catch (Exception e) {
        }
        // A missing VolunteerValue throws inside the try and is ignored, so the view keeps its
        // previous text, which on a recycled row belongs to an earlier record.
        try {
            viewHolder.tvVolunteerValue.setText(info.get("VolunteerValue").toString());
        } catch (Exception e) {
        }

        //公益活动首页图
        String tmpTitleImage = "";
        // A missing or empty TitleImage shows the placeholder and clears the name. Otherwise the
        // file name is appended to the fixed image folder URL and loaded, with the same
        // placeholder as fallback.
        if (info.get("TitleImage") != null && !info.get("TitleImage").equals("")) {
            tmpTitleImage = info.get("TitleImage").toString();
            String tmpImgUrl = "http://img.example/UploadFiles/Commonweal/" + tmpTitleImage;
            ImageManager.displayImage(this.viewHolder.imgTitleImage, tmpImgUrl, R.mipmap.no_img);
            this.viewHolder.tvTitleImage.setText(info.get("TitleImage").toString());
        } else {
            this.viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
            this.viewHolder.tvTitleImage.setText("");
        }

        // Each flag is parsed from its string form. A missing key or non-numeric text falls back
        // to the default set in the catch; for example, "abc" gives 0.
        Integer tmpIsSignUpConfirm = 0;
        try {
            tmpIsSignUpConfirm = Integer.parseInt(info.get("IsSignUpConfirm").toString());
        } catch (Exception e) {
            tmpIsSignUpConfirm = 0;
        }

        Integer tmpIsJob = 0;
        try {
            tmpIsJob = Integer.parseInt(info.get("IsJob").toString());
        } catch (Exception e) {
            tmpIsJob = 0;
        }

        Integer tmpIsEnd = 0;
        try {
            tmpIsEnd = Integer.parseInt(info.get("IsEnd").toString());
        } catch (Exception e) {
            tmpIsEnd = 0;
        }

        // Unlike the other flags, this one defaults to 1, so the ended note below is added only
        // when the record explicitly says 2.
        Integer tmpJobIsEnd = 1;
        try {
            tmpJobIsEnd = Integer.parseInt(info.get("JobIsEnd").toString());
        } catch (Exception e) {
            tmpJobIsEnd = 1;
        }

        Integer tmpIsNeedSubmit = 0;
        try {
            tmpIsNeedSubmit = Integer.parseInt(info.get("IsNeedSubmit").toString());
        } catch (Exception e) {
            tmpIsNeedSubmit = 0;
        }
        //报名是否需要上传图片
        Integer tmpIsUploadImage = 0;
        try {
            tmpIsUploadImage = Integer.parseInt(info.get("IsUploadImage").toString());
        } catch (Exception e) {
            tmpIsUploadImage = 0;
        }
        //工作提交状态：1、2、3已提交（3审核通过），4审核不通过
        Integer submitState = 0;
        // A missing or unparseable SubmitState counts as 0, which falls outside 1 to 4, so the row
        // is treated as not yet submitted and the submit button is shown.
        try {
            submitState = Integer.parseInt(info.get("SubmitState").toString());
        } catch (Exception e) {
            submitState = 0;
        }

        // The parsed flags are written back as text, so a missing value appears as 0 rather than
        // as blank.
        this.viewHolder.tvIsSignUpConfirm.setText(String.valueOf(tmpIsSignUpConfirm));
        this.viewHolder.tvIsNeedSubmit.setText(String.valueOf(tmpIsNeedSubmit));
        this.viewHolder.tvIsUploadImage.setText(String.valueOf(tmpIsUploadImage));
        // Default summary text. It survives only when signup is confirmed, IsJob is 0, submission
        // is required and SubmitState is outside 1 to 4.
        String tmpState = "工作未提交";
        // Reset before the branches, because only the submit-state cases below show it again.
        this.viewHolder.imgSubmitState.setVisibility(View.GONE);
        // Three signup cases are possible. Only the value 2 opens the nested participation checks,
        // and inside them IsJob 0 with IsNeedSubmit 1 is split further by SubmitState.
        if (tmpIsSignUpConfirm == 2) {//报名已确认
            this.viewHolder.imgState2.setImageResource(R.mipmap.icon_right2);
            this.viewHolder.tvState2.setText(mContext.getResources().getString(R.string.jobstate_signup_confirm));
            this.viewHolder.tvState2.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));
            if (tmpIsJob == 0) {//未参与
                this.viewHolder.imgState3.setImageResource(R.mipmap.icon_right2_no);
                if(tmpIsNeedSubmit == 1){
                    // States 1, 2 and 3 share the same text, and only 3 gets its own icon; for
                    // example, SubmitState 2 shows icon_state1.
                    if(submitState == 1 || submitState == 2 || submitState == 3){
                        this.viewHolder.tvState3.setText("工作未确认");

                        tmpState = "工作未确认";
                        if(submitState == 3){
                            this.viewHolder.imgSubmitState.setImageResource(R.mipmap.icon_state3);
                        }else{
                            this.viewHolder.imgSubmitState.setImageResource(R.mipmap.icon_state1);
                        }
                        this.viewHolder.imgSubmitState.setVisibility(View.VISIBLE);
                    }else if(submitState == 4){
                        this.viewHolder.tvState3.setText("提交审核失败");

                        tmpState = "提交审核失败";
                        this.viewHolder.imgSubmitState.setImageResource(R.mipmap.icon_state4);
                        this.viewHolder.imgSubmitState.setVisibility(View.VISIBLE);
                    }else{
                        this.viewHolder.tvState3.setText("工作未提交");
                    }
                }else{
                    this.viewHolder.tvState3.setText(mContext.getResources().getString(R.string.jobstate_not_join));

                    tmpState = mContext.getResources().getString(R.string.jobstate_not_join);
                }
            } else if (tmpIsJob == 1 && tmpIsEnd == 1) {//已参与，未结束
                this.viewHolder.imgState3.setImageResource(R.mipmap.icon_right2);
                this.viewHolder.tvState3.setText(mContext.getResources().getString(R.string.jobstate_join));

                tmpState = mContext.getResources().getString(R.string.jobstate_join);
            } else if (tmpIsJob == 1 && tmpIsEnd == 2) {//已参与，已结束
                this.viewHolder.imgState3.setImageResource(R.mipmap.icon_right2);
                this.viewHolder.tvState3.setText(mContext.getResources().getString(R.string.jobstate_end));

                tmpState = mContext.getResources().getString(R.string.jobstate_end);

            } else {
                // Reached when IsJob is 1 with an IsEnd other than 1 or 2, or when IsJob is
                // anything but 0 or 1. Both the step text and the summary are blanked.
                this.viewHolder.imgState3.setImageResource(R.mipmap.icon_right2_no);
                this.viewHolder.tvState3.setText("");
                tmpState = "";
            }
        } else if (tmpIsSignUpConfirm == 3) {//报名不通过
            this.viewHolder.imgState2.setImageResource(R.mipmap.icon_right2_no);
            this.viewHolder.tvState2.setText(mContext.getResources().getString(R.string.jobstate_signup_refuse));
            // Only the refused case turns the step text red. The other two branches set the grey
            // color, so a recycled row loses the red.
            this.viewHolder.tvState2.setTextColor(ContextCompat.getColor(mContext, R.color.text_red));
            this.viewHolder.imgState3.setImageResource(R.mipmap.icon_right2_no);
            this.viewHolder.tvState3.setText(mContext.getResources().getString(R.string.jobstate_not_join));

            // Here the summary shows the refusal, while the step text shows the not-joined string.
            tmpState = mContext.getResources().getString(R.string.jobstate_signup_refuse);
        } else {//报名待确认
            this.viewHolder.imgState2.setImageResource(R.mipmap.icon_right2_no);
            this.viewHolder.tvState2.setText(mContext.getResources().getString(R.string.jobstate_wait_signup_confirm));
            this.viewHolder.tvState2.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));
            this.viewHolder.imgState3.setImageResource(R.mipmap.icon_right2_no);
            this.viewHolder.tvState3.setText(mContext.getResources().getString(R.string.jobstate_not_join));

            tmpState = mContext.getResources().getString(R.string.jobstate_wait_signup_confirm);
        }

        // JobIsEnd 2 appends the ended note to whichever summary was chosen; for example, an empty
        // summary from the fallback branch becomes just the note.
        if(tmpJobIsEnd == 2){
            tmpState += (" (工作已结束)");
        }
        this.viewHolder.tvState.setText(tmpState);

        //提交工作
        if (tmpIsNeedSubmit == 1 && tmpIsSignUpConfirm == 2) {
            this.viewHolder.layoutSubmit.setVisibility(View.VISIBLE);
            // For submitted or approved work, the button is hidden and the submitted label shown,
            // so no new submission can be started from this row.
            if(submitState == 1 || submitState == 2 || submitState == 3){
                this.viewHolder.btnSubmitJob.setVisibility(View.GONE);
                this.viewHolder.tvSubmited.setVisibility(View.VISIBLE);
            }else{
                // These copies are needed because both variables are reassigned in their catch
                // blocks, and an anonymous class may only capture effectively final locals.
                final Integer finalTmpIsUploadImage = tmpIsUploadImage;
                final Integer finalSubmitState = submitState;
                this.viewHolder.btnSubmitJob.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Opens the submit screen with this row's IDs and flags. The SubmitState
                        // passed here is 0, 4 or any other value outside 1 to 3.
                        Intent i = new Intent(mContext, UserCommonwealJobSubmit.class);
                        i.putExtra("JobUserID", tmpJobUserID);
                        i.putExtra("JobID", tmpJobID);
                        i.putExtra("JobName", tmpJobName);
                        i.putExtra("IsUploadImage", finalTmpIsUploadImage);
                        i.putExtra("SubmitState", finalSubmitState);
                        mContext.startActivity(i);
                    }
                });
                this.viewHolder.btnSubmitJob.setVisibility(View.VISIBLE);
                this.viewHolder.tvSubmited.setVisibility(View.GONE);
            }
        } else {
            this.viewHolder.layoutSubmit.setVisibility(View.GONE);
        }

        //获得红包提示
        Integer tmpIsRedPacket = 0;
        try {
            tmpIsRedPacket = Integer.parseInt(info.get("IsRedPacket").toString());
        } catch (Exception e) {
            tmpIsRedPacket = 0;
        }
        // IsRedPacket 1 shows the red packet icon and text. Anything else, including a parse
        // failure, hides them.
        if(tmpIsRedPacket == 1){
            this.viewHolder.imgRedPacket.setVisibility(View.VISIBLE);
            this.viewHolder.tvRedPacket.setVisibility(View.VISIBLE);
        }else{
            this.viewHolder.imgRedPacket.setVisibility(View.GONE);
            this.viewHolder.tvRedPacket.setVisibility(View.GONE);
        }

        //获得生活补助提示
        Integer tmpIsSubsidyWork = 0;
        try {
            tmpIsSubsidyWork = Integer.parseInt(info.get("IsSubsidyWork").toString());
        } catch (Exception e) {
            tmpIsSubsidyWork = 0;
        }
        double tmpSubsidyWork = 0;
        try {
            tmpSubsidyWork = Double.parseDouble(info.get("SubsidyWork").toString());
        } catch (Exception e) {
            tmpSubsidyWork = 0;
        }
        // The value is rounded to two places half-up through BigDecimal, so the check below uses
        // the rounded value. For example, 0.004 becomes 0.00 and hides the subsidy hint even when
        // IsSubsidyWork is 1.
        BigDecimal bd = new BigDecimal(tmpSubsidyWork);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);//保留2位小数
        tmpSubsidyWork = bd.doubleValue();
        if(tmpIsSubsidyWork == 1 && tmpSubsidyWork > 0){
            this.viewHolder.imgSubsidyWork.setVisibility(View.VISIBLE);
            this.viewHolder.tvSubsidyWorkText.setVisibility(View.VISIBLE);
        }else{
            this.viewHolder.imgSubsidyWork.setVisibility(View.GONE);
            this.viewHolder.tvSubsidyWorkText.setVisibility(View.GONE);
        }

        this.viewHolder.tvIsSubsidyWork.setText(String.valueOf(tmpIsSubsidyWork));
        try {
            this.viewHolder.tvSubsidyType.setText(info.get("SubsidyType").toString());
        } catch (Exception e) {
            this.viewHolder.tvSubsidyType.setText("");
        }
        try {
            // Shows the raw SubsidyWork string, not the rounded value, so "12.345" stays "12.345".
            this.viewHolder.tvSubsidyWork.setText(info.get("SubsidyWork").toString());
        } catch (Exception e) {
            this.viewHolder.tvSubsidyWork.setText("");
        }
        try {
            this.viewHolder.tvSubsidyRemarks.setText(info.get("SubsidyRemarks").toString());
        } catch (Exception e) {
            this.viewHolder.tvSubsidyRemarks.setText("");
        }


        //获得奖品提示
        Integer tmpIsPrize = 0;
        try {
            tmpIsPrize = Integer.parseInt(info.get("IsPrize").toString());
        } catch (Exception e) {
            tmpIsPrize = 0;
        }
        // The prize hint follows the parsed flag, so a non-numeric IsPrize hides it.
        if(tmpIsPrize == 1){
            this.viewHolder.imgPrize.setVisibility(View.VISIBLE);
            this.viewHolder.tvPrizeText.setVisibility(View.VISIBLE);
        }else{
            this.viewHolder.imgPrize.setVisibility(View.GONE);
            this.viewHolder.tvPrizeText.setVisibility(View.GONE);
        }

        try {
            // Shows the raw IsPrize text, which can differ from the parsed flag: "abc" is
            // displayed while the icon stays hidden.
            this.viewHolder.tvIsPrize.setText(info.get("IsPrize").toString());
        } catch (Exception e) {
            this.viewHolder.tvIsPrize.setText("");
        }
        try {
            this.viewHolder.tvPrizeDistributeID.setText(info.get("PrizeDistributeID").toString());
        } catch (Exception e) {
            this.viewHolder.tvPrizeDistributeID.setText("");
        }
        try {
            this.viewHolder.tvPrizeType.setText(info.get("PrizeType").toString());
        } catch (Exception e) {
            this.viewHolder.tvPrizeType.setText("");
        }


        //新工作确认推送数量
        Integer tmpNewJobConfirmCount = 0;
        try {
            tmpNewJobConfirmCount = Integer.parseInt(info.get("NewJobConfirmCount").toString());
        } catch (Exception e) {
            tmpNewJobConfirmCount = 0;
        }
        // A positive count shows the badge with the number. Zero, negative or unparseable values
        // hide the badge.
        if (tmpNewJobConfirmCount > 0) {
            this.viewHolder.layoutNewJobConfirmCount.setVisibility(View.VISIBLE);
            this.viewHolder.tvNewJobConfirmCount.setText(String.valueOf(tmpNewJobConfirmCount));
        } else {
            this.viewHolder.layoutNewJobConfirmCount.setVisibility(View.GONE);
        }


        // The returned view carries the holder in its tag, for reuse when the list recycles it.
        return convertView;
    }

    /**
     * Caches a row's child views by role. It is filled once per inflated row and reused for every
     * record later bound to that row.
     */
    private static class ViewHolder {
        TextView tvJobID;
        TextView tvJobUserID;
        TextView tvJobName;
        TextView tvTitleImage;
        TextView tvVolunteerValue;
        ImageView imgTitleImage;
        RelativeLayout layoutNewJobConfirmCount;
        TextView tvNewJobConfirmCount;

        ImageView imgRedPacket;
        TextView tvRedPacket;

        ImageView imgSubsidyWork;
        TextView tvSubsidyWorkText;

        ImageView imgPrize;
        TextView tvPrizeText;

        //状态
        ImageView imgState2;
        TextView tvState2;
        ImageView imgState3;
        TextView tvState3;

        TextView tvIsSignUpConfirm;

        TextView tvIsSubsidyWork;
        TextView tvSubsidyType;
        TextView tvSubsidyWork;
        TextView tvSubsidyRemarks;

        TextView tvIsPrize;
        TextView tvPrizeDistributeID;
        TextView tvPrizeType;

        //提交工作
        RelativeLayout layoutSubmit;
        Button btnSubmitJob;
        TextView tvSubmited;
        TextView tvIsNeedSubmit;
        TextView tvIsUploadImage;
        ImageView imgSubmitState;
        TextView tvState;
    }
}
