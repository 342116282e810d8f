/*
 * Binds company replies into rows with a user name, a time, a read-only star rating, the reply
 * text and a row of thumbnails that can be tapped. getView reuses rows through a ViewHolder kept
 * in the row tag, fills the fields from the row's map, and rebuilds the thumbnails from a
 * comma-separated list of file names. getImageUrls builds the matching full URLs in the same
 * order. A tapped thumbnail passes that list and its own index to PhotoView.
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

import com.dratenex.ygsj.PhotoView;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.ImageManager;
import com.valvalix.xlhratingbar.XLHRatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompanyReplyAdapter extends BaseAdapter {

    private List<Map<String, Object>> mList;
    private Context mContext;

    public CompanyReplyAdapter(Context context, List<Map<String, Object>> listMaps) {
        this.mContext = context;
        this.mList = listMaps;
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
        // Local and final, so this call always works with the holder of its own row.
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.company_reply_item, null);
            viewHolder.tvUserName = convertView.findViewById(R.id.tvUserName);
            viewHolder.tvReplyTime = convertView.findViewById(R.id.tvReplyTime);
            viewHolder.rbPraiseStarSmall = convertView.findViewById(R.id.rbPraiseStarSmall);
            // The rating bar only shows a score; disabling it makes it ignore touches.
            viewHolder.rbPraiseStarSmall.setEnabled(false);
            viewHolder.tvReplyContent = convertView.findViewById(R.id.tvReplyContent);
            viewHolder.layoutOtherImagesVolunteer = convertView.findViewById(R.id.layoutOtherImagesVolunteer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // Name and time are optional; a missing key leaves the current text unchanged.
        try{
            viewHolder.tvUserName.setText(map.get("UserName").toString());
        }catch(Exception e){

        }

        try{
            viewHolder.tvReplyTime.setText(map.get("ReplyTime").toString());
        }catch(Exception e){

        }

        // Parsed as a float so half stars are kept: "3.5" gives 3.5, while a missing or unreadable
        // value gives 0.
        float praiseStar = 0;
        try{
            praiseStar = Float.parseFloat(map.get("PraiseVolunteer").toString());
        }catch(Exception e){

        }

        viewHolder.rbPraiseStarSmall.setRating(praiseStar);
        // "ReplyContentVolunteer" and "OtherImagesVolunteer" are read without a guard, so every
        // row map must hold non-null values for both.
        viewHolder.tvReplyContent.setText(map.get("ReplyContentVolunteer").toString());

        String otherImages = map.get("OtherImagesVolunteer").toString();
        if(!otherImages.equals("")){
            // Removes the thumbnails of whatever reply this row showed before.
            viewHolder.layoutOtherImagesVolunteer.removeAllViews();

            String[] imageList = otherImages.split(",");

            final ArrayList<String> imageUrls = getImageUrls(imageList);
            for (int i = 0; i < imageList.length; i++){
                // Each thumbnail is a square whose side is the container's layout height; with 90
                // px, every image, the first included, gets a left margin of 90 / 5 = 18 px.
                int ivLen = viewHolder.layoutOtherImagesVolunteer.getLayoutParams().height;
                int ivWid = viewHolder.layoutOtherImagesVolunteer.getLayoutParams().height;

                LinearLayout.LayoutParams ivmlp = new LinearLayout.LayoutParams(ivLen, ivWid);
                ivmlp.gravity = Gravity.CENTER_HORIZONTAL;
                ivmlp.leftMargin = ivLen / 5;

                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(ivmlp);

                ImageManager.displayImage(iv, "http://img.charity-site.example/UploadFiles/Commonweal/" + imageList[i], R.mipmap.no_img);
                // Stores the index so the listener can tell which image was tapped; it matches the
                // position in imageUrls because both follow the order of imageList.
                iv.setTag(i);
                iv.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        int imageIndex = Integer.parseInt(v.getTag().toString());

                        Intent intent = new Intent(mContext, PhotoView.class);
                        intent.putExtra("Image_Urls", imageUrls);
                        intent.putExtra("Image_Index", imageIndex);
                        mContext.startActivity(intent);
                    }
                });

                viewHolder.layoutOtherImagesVolunteer.addView(iv);
            }
        }else{
            // a recycled row may still hold the images of another reply
            viewHolder.layoutOtherImagesVolunteer.removeAllViews();
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Keeps the order of the thumbnails, so index i in the list is thumbnail i; an empty array
     * yields an empty list.
     */
    public ArrayList<String> getImageUrls(String[] otherImages){
        ArrayList<String> imageUrls = new ArrayList<>();

        for(int i = 0; i < otherImages.length; i++){
            imageUrls.add("http://img.charity-site.example/UploadFiles/Commonweal/" + otherImages[i]);
        }

        return imageUrls;
    }

    static class ViewHolder {

        TextView tvUserName;
        TextView tvReplyTime;

        XLHRatingBar rbPraiseStarSmall;
        TextView tvReplyContent;
        LinearLayout layoutOtherImagesVolunteer;
    }
}
