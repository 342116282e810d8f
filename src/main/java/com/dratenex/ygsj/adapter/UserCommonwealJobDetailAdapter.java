/*
 * Binds a list of job-record maps to list rows, one inflated item layout per row, and reuses
 * recycled views through a ViewHolder stored as the view's tag. getView reads each value by key
 * from the row's map and writes it into the row as text, visibility, icon or rating state. It also
 * turns a total-minute count into an hours-and-minutes label. The reply button's look and click
 * behaviour depend on whether the volunteer has replied: unreplied rows get a listener that opens
 * UserCommonwealJobReply with the job's name, times and work ID as extras.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.UserCommonwealJobReply;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.valvalix.xlhratingbar.XLHRatingBar;

import java.util.List;
import java.util.Map;

public class UserCommonwealJobDetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Row data, one map per row, held by reference from the caller rather than copied, so getCount
     * and getView always read the caller's current list.
     */
    private List<Map<String, Object>> mList;
    /**
     * Holder for the row being bound; getView overwrites it on every call, so it only has meaning
     * inside a single getView run.
     */
    private ViewHolder viewHolder;

    public UserCommonwealJobDetailAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null, so row data has to be read from the list passed to the constructor rather
        // than through the adapter.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports ID 0; the adapter supplies no distinct IDs.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // The view is inflated and its children looked up only when no recycled row is offered; a
        // recycled row carries its holder in its tag, set below, so the findViewById calls run
        // once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.user_commonweal_job_detail_item, null);

            viewHolder.tvWorkID = (TextView) view.findViewById(R.id.tvWorkID);
            viewHolder.tvBeginTimeJob = (TextView) view.findViewById(R.id.tvBeginTimeJob);
            viewHolder.tvEndTimeJob = (TextView) view.findViewById(R.id.tvEndTimeJob);

            viewHolder.tvVolunteerHour = (TextView) view.findViewById(R.id.tvVolunteerHour);
            viewHolder.tvVolunteerValue = (TextView) view.findViewById(R.id.tvVolunteerValue);
            viewHolder.rbPraiseStarSmall = (XLHRatingBar) view
                    .findViewById(R.id.rbPraiseStarSmall);
            // Disabled once at inflation; the state stays with the view across reuse, so the bind
            // code below only updates the rating value.
            viewHolder.rbPraiseStarSmall.setEnabled(false);

            viewHolder.layoutReplyButton = (RelativeLayout) view.findViewById(R.id.layoutReplyButton);
            viewHolder.tvReplyButton = (TextView) view.findViewById(R.id.tvReplyButton);

            viewHolder.tvPraiseCompany = (TextView) view.findViewById(R.id.tvPraiseCompany);
            viewHolder.tvReplyContentCompany = (TextView) view.findViewById(R.id.tvReplyContentCompany);

            viewHolder.tvIsReplyVolunteer = (TextView) view.findViewById(R.id.tvIsReplyVolunteer);
            viewHolder.tvPraiseTrueVolunteer = (TextView) view.findViewById(R.id.tvPraiseTrueVolunteer);
            viewHolder.tvPraiseTimeVolunteer = (TextView) view.findViewById(R.id.tvPraiseTimeVolunteer);
            viewHolder.tvPraiseReasonableVolunteer = (TextView) view.findViewById(R.id.tvPraiseReasonableVolunteer);
            viewHolder.tvPraiseVolunteer = (TextView) view.findViewById(R.id.tvPraiseVolunteer);
            viewHolder.tvReplyContentVolunteer = (TextView) view.findViewById(R.id.tvReplyContentVolunteer);
            viewHolder.tvOtherImagesVolunteer = (TextView) view.findViewById(R.id.tvOtherImagesVolunteer);

            viewHolder.tvIsSubsidyWork = (TextView) view.findViewById(R.id.tvIsSubsidyWork);
            viewHolder.tvSubsidyType = (TextView) view.findViewById(R.id.tvSubsidyType);
            viewHolder.tvSubsidyWork = (TextView) view.findViewById(R.id.tvSubsidyWork);
            viewHolder.tvSubsidyRemarks = (TextView) view.findViewById(R.id.tvSubsidyRemarks);

            viewHolder.tvIsPrize = (TextView) view.findViewById(R.id.tvIsPrize);
            viewHolder.tvPrizeDistributeID = (TextView) view.findViewById(R.id.tvPrizeDistributeID);
            viewHolder.tvPrizeType = (TextView) view.findViewById(R.id.tvPrizeType);
            viewHolder.tvPrizeID = (TextView) view.findViewById(R.id.tvPrizeID);
            viewHolder.tvPrizeName = (TextView) view.findViewById(R.id.tvPrizeName);
            viewHolder.tvPrizeRemarks = (TextView) view.findViewById(R.id.tvPrizeRemarks);

            viewHolder.imgIsRedPacket = (ImageView) view.findViewById(R.id.imgIsRedPacket);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Each row map must hold non-null values for these eleven keys, because toString runs
        // outside any try and a missing one throws out of getView. The final locals are the ones
        // the reply listener below captures.
        final Map<String, Object> hashMap = mList.get(position);
        final String JobName = hashMap.get("JobName").toString();
        final String BeginTimeJob = hashMap.get("BeginTimeJob").toString();
        final String EndTimeJob = hashMap.get("EndTimeJob").toString();
        final String WorkID = hashMap.get("WorkID").toString();
        final String IsReplyVolunteer = hashMap.get("IsReplyVolunteer").toString();
        String PraiseTrueVolunteer = hashMap.get("PraiseTrueVolunteer").toString();
        String PraiseTimeVolunteer = hashMap.get("PraiseTimeVolunteer").toString();
        String PraiseReasonableVolunteer = hashMap.get("PraiseReasonableVolunteer").toString();
        String PraiseVolunteer = hashMap.get("PraiseVolunteer").toString();
        String ReplyContentVolunteer = hashMap.get("ReplyContentVolunteer").toString();
        String OtherImagesVolunteer = hashMap.get("OtherImagesVolunteer").toString();

        // Pattern repeated for most fields below: a missing or null value throws inside the try
        // and is swallowed, leaving the TextView with its earlier text, which on a recycled row is
        // another item's text.
        try {
            viewHolder.tvWorkID.setText(hashMap.get("WorkID").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvBeginTimeJob.setText(hashMap.get("BeginTimeJob").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvEndTimeJob.setText(hashMap.get("EndTimeJob").toString());
        } catch (Exception ex) {

        }

        // total minutes shown as hours and minutes
        try {
            // A missing or non-numeric value throws here and leaves the label unchanged.
            int VolunteerMinuteTotal = Integer.parseInt(hashMap.get("VolunteerMinute").toString());
            int hours = VolunteerMinuteTotal / 60;
            int minute = VolunteerMinuteTotal % 60;

            // Example: 135 minutes gives hours 2 and minute 15, so "2 小时15 分"; 120 gives "2 小时"
            // because minute is 0; 45 and 0 fall to the last branch and give "45 分" and "0 分".
            if (hours > 0 && minute > 0) {
                viewHolder.tvVolunteerHour.setText(hours + " 小时" + minute + " 分");
            } else if (hours > 0) {
                viewHolder.tvVolunteerHour.setText(hours + " 小时");
            } else {
                viewHolder.tvVolunteerHour.setText(minute + " 分");
            }
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvVolunteerValue.setText(hashMap.get("VolunteerValue").toString());
        } catch (Exception ex) {

        }

        // Falls back to 0 when the value is missing or does not parse as a float, so the bar then
        // shows no stars.
        float PraiseCompany = 0f;
        try {
            PraiseCompany = Float.parseFloat(hashMap.get("PraiseCompany").toString());
        } catch (Exception ex) {

        }

        viewHolder.rbPraiseStarSmall.setRating(PraiseCompany);
        // Unlike the rating above, this line is unguarded, so PraiseCompany must be present and
        // non-null or getView throws; the raw text is shown even when it failed to parse.
        viewHolder.tvPraiseCompany.setText(hashMap.get("PraiseCompany").toString());

        try {
            viewHolder.tvReplyContentCompany.setText(hashMap.get("ReplyContentCompany").toString());
        } catch (Exception ex) {

        }

        // Only the exact string 1 counts as replied; any other value, such as 0, gives the active
        // button.
        if (IsReplyVolunteer.equals("1")) {
            viewHolder.layoutReplyButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.layout_round_bg_gray_border));
            viewHolder.tvReplyButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));
            viewHolder.tvReplyButton.setText(mContext.getResources().getString(R.string.reply_both));
            // Clearing the listener matters because this view may be recycled from an unreplied
            // row whose listener would otherwise still open the reply screen.
            viewHolder.tvReplyButton.setOnClickListener(null);
        } else {
            viewHolder.layoutReplyButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.layout_round_bg_green_border));
            viewHolder.tvReplyButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_green));
            viewHolder.tvReplyButton.setText(mContext.getResources().getString(R.string.reply_now));

            // A new listener is set on every bind so the extras come from this row's captured
            // values, not from the row the view showed before.
            viewHolder.tvReplyButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // No task flag is added, so mContext needs to be an Activity context for
                    // startActivity to succeed.
                    Intent intent = new Intent(mContext, UserCommonwealJobReply.class);
                    intent.putExtra("JobName", JobName);
                    intent.putExtra("BeginTimeJob", BeginTimeJob);
                    intent.putExtra("EndTimeJob", EndTimeJob);
                    intent.putExtra("WorkID", WorkID);
                    mContext.startActivity(intent);
                }
            });
        }

        // Missing or non-numeric values count as 0 and hide the icon; only exactly 1 shows it, and
        // both branches set visibility so a reused row never keeps the previous state.
        int IsRedPacket = 0;
        try {
            IsRedPacket = Integer.parseInt(hashMap.get("IsRedPacket").toString());
        } catch (Exception ex) {

        }

        if (IsRedPacket == 1) {
            viewHolder.imgIsRedPacket.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgIsRedPacket.setVisibility(View.GONE);
        }

        // These volunteer values were read unguarded above, so once execution reaches here each of
        // them is set and none keeps stale text.
        viewHolder.tvIsReplyVolunteer.setText(IsReplyVolunteer);
        viewHolder.tvPraiseTrueVolunteer.setText(PraiseTrueVolunteer);
        viewHolder.tvPraiseTimeVolunteer.setText(PraiseTimeVolunteer);
        viewHolder.tvPraiseReasonableVolunteer.setText(PraiseReasonableVolunteer);
        viewHolder.tvPraiseVolunteer.setText(PraiseVolunteer);
        viewHolder.tvReplyContentVolunteer.setText(ReplyContentVolunteer);
        viewHolder.tvOtherImagesVolunteer.setText(OtherImagesVolunteer);

        try {
            viewHolder.tvIsSubsidyWork.setText(hashMap.get("IsSubsidyWork").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvSubsidyType.setText(hashMap.get("SubsidyType").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvSubsidyWork.setText(hashMap.get("SubsidyWork").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvSubsidyRemarks.setText(hashMap.get("SubsidyRemarks").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvIsPrize.setText(hashMap.get("IsPrize").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvPrizeDistributeID.setText(hashMap.get("PrizeDistributeID").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvPrizeType.setText(hashMap.get("PrizeType").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvPrizeID.setText(hashMap.get("PrizeID").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvPrizeName.setText(hashMap.get("PrizeName").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvPrizeRemarks.setText(hashMap.get("PrizeRemarks").toString());
        } catch (Exception ex) {

        }

        return view;
    }

    /**
     * Child views looked up once per inflated row and stored as that row's tag; being static, it
     * holds no reference to the adapter.
     */
    private static class ViewHolder {
        TextView tvWorkID, tvBeginTimeJob, tvEndTimeJob, tvVolunteerHour, tvVolunteerValue, tvPraiseCompany, tvReplyContentCompany,
                tvIsReplyVolunteer, tvPraiseTrueVolunteer, tvPraiseTimeVolunteer, tvPraiseReasonableVolunteer, tvPraiseVolunteer,
                tvReplyContentVolunteer, tvOtherImagesVolunteer,
                tvIsSubsidyWork, tvSubsidyType, tvSubsidyWork, tvSubsidyRemarks,
                tvIsPrize, tvPrizeDistributeID, tvPrizeType, tvPrizeID, tvPrizeName, tvPrizeRemarks, tvReplyButton;
        XLHRatingBar rbPraiseStarSmall;
        RelativeLayout layoutReplyButton;
        ImageView imgIsRedPacket;
    }
}
