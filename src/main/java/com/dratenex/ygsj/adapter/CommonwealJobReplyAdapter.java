/*
 * Binds volunteer replies into list rows, where each reply is a map with string keys; a row shows
 * a name, a time, a read-only star rating, the reply text and a strip of thumbnail images. getView
 * reuses rows through a ViewHolder kept in the row's tag, fills the fields from the map at that
 * position, and rebuilds the image strip from a comma-separated list of file names. getImageUrls
 * turns the same file names into full URLs. A tapped thumbnail passes that list and its own index
 * to PhotoView.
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

public class CommonwealJobReplyAdapter extends BaseAdapter {

    private List<Map<String, Object>> mList;
    private Context mContext;
    /**
     * Holds the holder of the row bound most recently; getView reassigns it on every call before
     * using it, so it carries nothing from one row to the next.
     */
    private ViewHolder viewHolder;

    public CommonwealJobReplyAdapter(Context context, List<Map<String, Object>> listMaps) {
        this.mContext = context;
        this.mList = listMaps;
    }

    @Override
    public int getCount() {
        // Counts rows straight from the caller's list, so changes to that list show only after the
        // adapter is told its data changed.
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
        // A null convertView means a new row: inflate it, look up its children once and keep them
        // in the tag; otherwise reuse the holder already stored there.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_reply_item, null);

            viewHolder.tvShowName = convertView.findViewById(R.id.tvShowName);
            viewHolder.tvReplyVolunteerTime = convertView.findViewById(R.id.tvReplyVolunteerTime);
            viewHolder.rbPraiseVolunteerStarSmall = convertView.findViewById(R.id.rbPraiseVolunteerStarSmall);
            // The bar only displays a score; disabling it stops taps from changing the rating.
            viewHolder.rbPraiseVolunteerStarSmall.setEnabled(false);
            viewHolder.tvReplyContentVolunteer = convertView.findViewById(R.id.tvReplyContentVolunteer);
            viewHolder.layoutOtherImagesVolunteer = convertView.findViewById(R.id.layoutOtherImagesVolunteer);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // These keys are read without a guard, so every row map must hold non-null "ShowName",
        // "ReplyVolunteerTime" and "ReplyContentVolunteer" values, or toString throws.
        viewHolder.tvShowName.setText(map.get("ShowName").toString());
        viewHolder.tvReplyVolunteerTime.setText(map.get("ReplyVolunteerTime").toString());

        // Falls back to five stars when "PraiseVolunteer" is missing or is not an integer; for
        // example "4" gives 4, while "4.5" fails parseInt and leaves 5.
        int praiseStar = 5;
        try{
            praiseStar = Integer.parseInt(map.get("PraiseVolunteer").toString());
        }catch(Exception e){

        }

        viewHolder.rbPraiseVolunteerStarSmall.setRating(praiseStar);
        viewHolder.tvReplyContentVolunteer.setText(map.get("ReplyContentVolunteer").toString());

        // A missing key makes toString throw, which leaves the empty string and so hides the image
        // strip below.
        String otherImages = "";
        try{
            otherImages = map.get("OtherImagesVolunteer").toString();
        }catch(Exception e){

        }

        if(!otherImages.equals("")){
            // Clears thumbnails left by a recycled row before this reply's images are added.
            viewHolder.layoutOtherImagesVolunteer.removeAllViews();

            // For example "a.jpg,b.jpg" gives two names and two thumbnails; split drops trailing
            // empty pieces, so "a.jpg," gives one.
            String[] imageList = otherImages.split(",");

            final ArrayList<String> imageUrls = getImageUrls(imageList);
            for (int i = 0; i < imageList.length; i++){
                // Both sides come from the container's layout height, so each thumbnail is square;
                // with a height of 100 px, each image after the first gets a left gap of 100 / 5 =
                // 20 px.
                int ivLen = viewHolder.layoutOtherImagesVolunteer.getLayoutParams().height;
                int ivWid = viewHolder.layoutOtherImagesVolunteer.getLayoutParams().height;

                LinearLayout.LayoutParams ivmlp = new LinearLayout.LayoutParams(ivLen, ivWid);
                ivmlp.gravity = Gravity.CENTER_HORIZONTAL;

                if(i > 0){
                    ivmlp.leftMargin = ivLen / 5;
                }

                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(ivmlp);

                ImageManager.displayImage(iv, "http://img.charity-site.example/UploadFiles/Commonweal/" + imageList[i], R.mipmap.no_img);

                // The tag keeps the image's position in the strip so the click handler knows which
                // image was tapped; it matches the index into imageUrls because both follow the
                // order of imageList.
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

            viewHolder.layoutOtherImagesVolunteer.setVisibility(View.VISIBLE);
        }else{
            // Hiding the strip also hides any thumbnails a recycled row still holds, since they
            // are not removed on this path.
            viewHolder.layoutOtherImagesVolunteer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Prefixes each file name with the fixed upload base URL and keeps the order, so entry i here
     * matches thumbnail i in getView; an empty array gives an empty list.
     */
    public ArrayList<String> getImageUrls(String[] otherImages){
        ArrayList<String> imageUrls = new ArrayList<>();

        for(int i = 0; i < otherImages.length; i++){
            imageUrls.add("http://img.charity-site.example/UploadFiles/Commonweal/" + otherImages[i]);
        }

        return imageUrls;
    }

    private static class ViewHolder {

        TextView tvShowName;
        TextView tvReplyVolunteerTime;

        XLHRatingBar rbPraiseVolunteerStarSmall;
        TextView tvReplyContentVolunteer;
        LinearLayout layoutOtherImagesVolunteer;
    }
}
