/*
 * Binds the volunteers on one job into rows with an avatar, a display name, a volunteer code, ids
 * and a gift button. getView reuses rows through a ViewHolder in the row tag. It loads the avatar
 * from an uploaded file name or falls back to a default picture, and copies the ids into text
 * views on the row. The user id passed to the constructor is compared with each row's "UserID":
 * the matching row hides the gift button, and every other row's button opens GiftSender for that
 * user and the job id given at construction.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dratenex.ygsj.GiftSender;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.controls.CircleImageView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

public class CommonwealJobUserAdapter extends BaseAdapter {

    private List<Map<String, Object>> mList;
    private Context mContext;
    private ViewHolder viewHolder;

    /**
     * Id of the user viewing the list; it must be non-null, because getView calls equals on it.
     */
    private String mUserID;
    /**
     * Job id sent to GiftSender with every gift request made from this list.
     */
    private String mJobID;

    public CommonwealJobUserAdapter(Context context, List<Map<String, Object>> listMaps, String userID, String jobID) {
        this.mContext = context;
        this.mList = listMaps;
        this.mUserID = userID;
        this.mJobID = jobID;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_user_item, null);

            viewHolder.imgHeadImage = convertView.findViewById(R.id.imgHeadImage);
            viewHolder.tvShowName = convertView.findViewById(R.id.tvShowName);
            viewHolder.tvVolunteerCode = convertView.findViewById(R.id.tvVolunteerCode);
            viewHolder.tvUserID = convertView.findViewById(R.id.tvUserID);
            viewHolder.tvIMUserID = convertView.findViewById(R.id.tvIMUserID);
            viewHolder.tvIMUserName = convertView.findViewById(R.id.tvIMUserName);
            viewHolder.btnSendGift = convertView.findViewById(R.id.btnSendGift);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // Loads the avatar only when "HeadImage" holds a non-empty file name; otherwise the
        // default image is set explicitly, so a recycled row drops the previous avatar.
        if(map.get("HeadImage") != null && !map.get("HeadImage").toString().equals("")){
            String imgUrl = "http://img.charity-site.example/UploadFiles/User/" + map.get("HeadImage").toString();
            ImageManager.displayImage(viewHolder.imgHeadImage, imgUrl, R.mipmap.default_useravatar);
        }else{
            viewHolder.imgHeadImage.setImageResource(R.mipmap.default_useravatar);
        }

        //显示名称
        String showName = map.get("Nickname").toString();
        if(showName.equals("")){
            showName = map.get("UserName").toString();
        }

        viewHolder.tvShowName.setText(showName);

        // Each optional field clears its text when missing, so a recycled row never shows another
        // volunteer's values.
        try{
            viewHolder.tvVolunteerCode.setText(map.get("VolunteerCode").toString());
        }catch(Exception e){
            viewHolder.tvVolunteerCode.setText("");

        }

        // Final so the click listener below can capture this row's own id.
        final String userID = map.get("UserID").toString();
        viewHolder.tvUserID.setText(userID);

        try{
            viewHolder.tvIMUserID.setText(map.get("IMUserID").toString());
        }catch(Exception e){
            viewHolder.tvIMUserID.setText("");

        }

        try{
            viewHolder.tvIMUserName.setText(map.get("IMUserName").toString());
        }catch(Exception e){
            viewHolder.tvIMUserName.setText("");

        }

        //自己不能赠送礼物
        if(mUserID.equals(userID)){
            viewHolder.btnSendGift.setVisibility(View.GONE);
        }else{
            viewHolder.btnSendGift.setVisibility(View.VISIBLE);

            // A new listener replaces the old one on each bind, so a recycled button always
            // targets the user of the current row.
            viewHolder.btnSendGift.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(mContext, GiftSender.class);
                    // The extras name the recipient: type 2, an empty company id, this row's user
                    // and the job from the constructor.
                    intent.putExtra("ToType", 2);
                    intent.putExtra("ToCompanyID", "");
                    intent.putExtra("ToUserID", userID);
                    intent.putExtra("ToJobID", mJobID);
                    mContext.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {

        CircleImageView imgHeadImage;
        TextView tvShowName;
        TextView tvVolunteerCode;
        TextView tvUserID;
        TextView tvIMUserID;
        TextView tvIMUserName;
        Button btnSendGift;
    }
}
