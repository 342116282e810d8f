/*
 * Renders a volunteer activity's guest-book messages as list rows, each built from one map in
 * mList. getView reuses a cached ViewHolder per row view and then rewrites every field from the
 * map: avatar, name, time, text, an optional strip of picture thumbnails and the praise state. The
 * avatar, the thumbnails and the praise controls all start other screens through the context. Both
 * the avatar tap and Praise check the logged-in user read once from SharedPreferencesUtil. Praise
 * also checks whether that user is a volunteer.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.CommonwealJobOperation;
import com.dratenex.ygsj.IMFriendInfo;
import com.dratenex.ygsj.PhotoView;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.UserInfoDetail;
import com.dratenex.ygsj.UserLogin;
import com.dratenex.ygsj.UserVolunteerApply;
import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.NiceImageView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动留言板适配器
 *
 */
public class CommonwealJobGuestBookAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Each map is one message. GuestBookID, HeadImage, UserID, IMUserID, IMUserName, ShowName,
     * CreateTime, MessageContent, PraiseCount and IsPraise are read with toString and no null
     * check, so each must be present; only ImagesContent is optional.
     */
    private List<Map<String, Object>> mList ;
    /**
     * Reassigned on every getView call to the holder of the row being bound. The click listeners
     * use nowUser and captured final locals, not this field.
     */
    private ViewHolder viewHolder;
    /**
     * Read once in the constructor and never refreshed here, so a login made after the adapter is
     * built is not seen until a new adapter is created.
     */
    private UserInfoModel nowUser;

    public CommonwealJobGuestBookAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
        this.nowUser = new SharedPreferencesUtil(mContext).getLoginUser();//当前用户信息
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    /**
     * getItem always returns null and getItemId always returns 0, so no row data comes back
     * through them; the message id is written into each row's tvGuestBookID instead.
     */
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

        // Child views are looked up only when a fresh row is inflated. A recycled row brings its
        // holder in the tag and still shows the previous message, so every field below must be set
        // again on each call.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_guest_book_item, null);

            viewHolder.imgHeadImage = (NiceImageView) convertView.findViewById(R.id.imgHeadImage);
            viewHolder.tvShowName = (TextView) convertView.findViewById(R.id.tvShowName);
            viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
            viewHolder.tvMessageContent = (TextView) convertView.findViewById(R.id.tvMessageContent);
            viewHolder.layoutImagesContent = (LinearLayout) convertView.findViewById(R.id.layoutImagesContent);
            viewHolder.imgPraiseCount = (ImageView) convertView.findViewById(R.id.imgPraiseCount);
            viewHolder.tvPraiseCount = (TextView) convertView.findViewById(R.id.tvPraiseCount);
            viewHolder.tvGuestBookID = (TextView) convertView.findViewById(R.id.tvGuestBookID);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        Map<String, Object> map = mList.get(position);
        String guestBookID = map.get("GuestBookID").toString();
        viewHolder.tvGuestBookID.setText(guestBookID);

        //头像
        String imgUrl = "http://img.files-host.example/UploadFiles/User/" + map.get("HeadImage").toString();
        ImageManager.displayImage(viewHolder.imgHeadImage, imgUrl, R.mipmap.no_img);

        //点击头像
        final String userIdFriend = map.get("UserID").toString();
        final String imUserIdFriend = map.get("IMUserID").toString();
        final String imUserName = map.get("IMUserName").toString();
        // The login check runs at tap time against the nowUser snapshot. With no user or an empty
        // id, the tap opens the login screen. If the poster is the current user, it opens the
        // own-profile screen with no extras. For anyone else it opens the friend screen with the
        // three ids captured above.
        viewHolder.imgHeadImage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (nowUser == null || nowUser.getUserID() == null || nowUser.getUserID().equals("")) {//用户未登录
                    Intent intent = new Intent(mContext, UserLogin.class);
                    mContext.startActivity(intent);
                } else {
                    String myUserId = nowUser.getUserID();

                    if (userIdFriend.equals(myUserId))
                    {
                        Intent intent = new Intent(mContext, UserInfoDetail.class);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, IMFriendInfo.class);
                        intent.putExtra("UserIDFriend", userIdFriend);
                        intent.putExtra("IMUserIDFriend", imUserIdFriend);
                        intent.putExtra("IMUserName", imUserName);
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        viewHolder.tvShowName.setText(map.get("ShowName").toString());
        viewHolder.tvCreateTime.setText(map.get("CreateTime").toString());
        viewHolder.tvMessageContent.setText(map.get("MessageContent").toString());

        //图片
        String imagesContent = "";
        // A missing ImagesContent key makes toString throw. The catch leaves imagesContent empty,
        // so the image strip is hidden instead of the whole row failing.
        try {
            imagesContent = map.get("ImagesContent").toString();
        } catch (Exception e) {
        }
        if (!imagesContent.equals("")) {
            // A recycled row still holds the thumbnails of the message it showed before, so they
            // are removed before new ones are added.
            viewHolder.layoutImagesContent.removeAllViews();
            // split drops trailing empty strings, so "a.jpg,b.jpg," yields two thumbnails.
            // imageUrls is built from the same array, so its indices match the thumbnail tags.
            String[] images = imagesContent.split(",");
            final ArrayList<String> imageUrls = getImageUrls(images);

            for(int j=0; j<images.length; j++){
                // Each thumbnail is a square sized from the strip's layout height. With a height
                // of 100 px, every thumbnail after the first gets a left margin of 100 / 5 = 20
                // px.
                int avatarSize = viewHolder.layoutImagesContent.getLayoutParams().height;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                if (j>0)
                    params.leftMargin = avatarSize / 5;//缩略图间左边距：缩略图宽度的1/5

                ImageView imgView = new ImageView(mContext);
                imgView.setLayoutParams(params);
                String imgUrl1 = "http://img.files-host.example/UploadFiles/Commonweal/" + images[j];
                ImageManager.displayImage(imgView, imgUrl1, R.mipmap.no_img);

                // The tag holds the thumbnail's index. Tapping the third thumbnail opens PhotoView
                // on the whole imageUrls list with Image_Index 2.
                imgView.setTag(j);
                imgView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Intent intent = new Intent(mContext, PhotoView.class);
                        intent.putExtra("Image_Urls", imageUrls);
                        intent.putExtra("Image_Index",  Integer.parseInt(v.getTag().toString()));
                        mContext.startActivity(intent);
                    }
                });

                viewHolder.layoutImagesContent.addView(imgView);
            }
            viewHolder.layoutImagesContent.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutImagesContent.setVisibility(View.GONE);
        }

        //点赞
        final String guestBookId = guestBookID;
        // Both values must parse as integers. IsPraise 1 selects the praised icon and highlight
        // colour; any other value selects the plain ones. A count of 0 shows the bare label, and a
        // count of 3 shows the label followed by (3).
        int praiseCount = Integer.parseInt(map.get("PraiseCount").toString());
        int IsPraise = Integer.parseInt(map.get("IsPraise").toString());
        if (IsPraise == 1) {
            viewHolder.imgPraiseCount.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_praised));
            viewHolder.tvPraiseCount.setTextColor(ContextCompat.getColor(mContext, R.color.text_EFB718));
        } else {
            viewHolder.imgPraiseCount.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_praise));
            viewHolder.tvPraiseCount.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));
        }
        if (praiseCount > 0)
            viewHolder.tvPraiseCount.setText("点赞（" + praiseCount + "）");
        else
            viewHolder.tvPraiseCount.setText("点赞");

        // The icon and the count text both call Praise with this row's id. Neither listener
        // changes mList, so the shown count and icon change only once the list data is reloaded
        // and the rows are redrawn.
        viewHolder.imgPraiseCount.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Praise(guestBookId);
            }
        });
        viewHolder.tvPraiseCount.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Praise(guestBookId);
            }
        });

        return convertView;
    }

    /**
     * Prefixes each name with the upload folder in the same order as the input, so index j in the
     * thumbnail strip and index j in the returned list name the same picture.
     */
    public ArrayList<String> getImageUrls(String[] images){
        ArrayList<String> imageUrls = new ArrayList<>();
        for (int i= 0; i < images.length; i++)
        {
            imageUrls.add("http://img.files-host.example/UploadFiles/Commonweal/" + images[i]);
        }
        return imageUrls;
    }

    /**
     * There are three outcomes, checked in order. With no logged-in user, the login screen opens.
     * For a volunteer (IsVolunteer 1), the praise goes through CommonwealJobOperation for this
     * message id. Anyone else gets a dialog whose confirm opens the volunteer application screen;
     * cancelling does nothing.
     */
    private void Praise(String guestBookId) {
        if (nowUser == null || nowUser.getUserID() == null || nowUser.getUserID().equals("")) {//用户未登录
            Intent intent = new Intent(mContext, UserLogin.class);
            mContext.startActivity(intent);
        } else {
            if (nowUser.getIsVolunteer() == 1) {//已是志愿者
                CommonwealJobOperation commonwealJobOperation = new CommonwealJobOperation(mContext, guestBookId);
                commonwealJobOperation.JobGuestBookPraise();
            } else {
                new AlertDialogCustom(mContext,//申请成为志愿者
                        mContext.getResources().getString(R.string.prompt),
                        mContext.getResources().getString(R.string.apply_to_volunteer),
                        mContext.getResources().getString(R.string.apply_now),
                        mContext.getResources().getString(R.string.later_cancel),
                        true,
                        new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean confirm) {
                                if (confirm)
                                {
                                    Intent intent = new Intent(mContext, UserVolunteerApply.class);
                                    mContext.startActivity(intent);
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * Holds one row's child views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        NiceImageView imgHeadImage;
        TextView tvShowName;
        TextView tvCreateTime;
        TextView tvMessageContent;
        LinearLayout layoutImagesContent;
        ImageView imgPraiseCount;
        TextView tvPraiseCount;
        TextView tvGuestBookID;
    }
}
