/*
 * Binds companies into rows with a title image, name, address, concern and reply counts, and a
 * distance. getView reuses rows through a ViewHolder in the row tag and fills each field from the
 * row's map. It skips any field whose key is missing or cannot be read. The raw "TitleImage" file
 * name is shown in a text view and, when non-empty, is also appended to the company upload base
 * URL to load the picture.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.controls.CircleImageView;
import com.dratenex.ygsj.utils.ImageManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class CompanyAdapter extends BaseAdapter {

    private List<Map<String, Object>> mList;
    private Context mContext;
    private ViewHolder viewHolder;

    public CompanyAdapter(Context context, List<Map<String, Object>> listMaps) {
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.company_item, null);

            viewHolder.tvCompanyID = convertView.findViewById(R.id.tvCompanyID);
            viewHolder.imgTitleImage = convertView.findViewById(R.id.imgTitleImage);
            viewHolder.tvCompanyName = convertView.findViewById(R.id.tvCompanyName);
            viewHolder.tvAddress = convertView.findViewById(R.id.tvAddress);
            viewHolder.tvConcernCount = convertView.findViewById(R.id.tvConcernCount);
            viewHolder.tvReplyCount = convertView.findViewById(R.id.tvReplyCount);
            viewHolder.tvDistance = convertView.findViewById(R.id.tvDistance);
            viewHolder.tvTitleImage = convertView.findViewById(R.id.tvTitleImage);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // Each field sits in its own try, so a missing key skips only that field and leaves that
        // view's current text unchanged.
        try{
            viewHolder.tvCompanyID.setText(map.get("CompanyID").toString());
        }catch(Exception e){

        }

        try{
            viewHolder.tvCompanyName.setText(map.get("CompanyName").toString());
        }catch(Exception e){

        }

        try{
            viewHolder.tvAddress.setText(map.get("Address").toString());
        }catch(Exception e){

        }

        try{
            viewHolder.tvConcernCount.setText(map.get("ConcernCount").toString());
        }catch(Exception e){

        }

        try{
            viewHolder.tvReplyCount.setText(map.get("ReplyCount").toString());
        }catch(Exception e){

        }

        try{
            // BigDecimal rounds the decimal text half up to one place before the float conversion,
            // so "2.35" shows "2.4km" and "3" shows "3.0km"; a missing or non-numeric value leaves
            // the distance text unchanged.
            BigDecimal bg = new BigDecimal(map.get("Distance").toString());
            float distance = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            viewHolder.tvDistance.setText(String.valueOf(distance) + "km");
        }catch(Exception e){

        }

        try{
            viewHolder.tvTitleImage.setText(map.get("TitleImage").toString());
        }catch(Exception e){

        }

        // The map value itself is compared with "", so only a null value or an empty String uses
        // the placeholder; any other value is appended to the upload base URL through its string
        // form.
        if(map.get("TitleImage") != null && !map.get("TitleImage").equals("")){
            String imgUrl = "http://img.charity-site.example/UploadFiles/Company/" + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, imgUrl, R.mipmap.no_img);
        }else{
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }

        // Stores the holder in the tag again; it is the same object that is already stored there.
        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder {

        TextView  tvCompanyID;
        CircleImageView imgTitleImage;
        TextView tvCompanyName;
        TextView  tvAddress;

        TextView tvConcernCount;
        TextView tvReplyCount;
        TextView tvDistance;

        TextView tvTitleImage;
    }
}
