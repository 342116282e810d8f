/*
 * Binds company records into rows with a name, a title image and an unread-message badge, and
 * reuses recycled views through a ViewHolder in the view's tag. The image file name from
 * TitleImage is appended to a fixed upload path and handed to ImageManager with no_img as the
 * fallback resource. The badge appears only for a positive NewMessageCount.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

public class UserCompanyAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    public UserCompanyAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null; row data must be read from the list given to the constructor.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.user_company_item, null);
            viewHolder.tvCompanyID = (TextView) view.findViewById(R.id.tvCompanyID);
            viewHolder.tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
            viewHolder.imgTitleImage = (ImageView) view.findViewById(R.id.imgTitleImage);
            viewHolder.tvTitleImage = (TextView) view.findViewById(R.id.tvTitleImage);

            viewHolder.layoutNewMessageCount = (RelativeLayout) view.findViewById(R.id.layoutNewMessageCount);
            viewHolder.tvNewMessageCount = (TextView) view.findViewById(R.id.tvNewMessageCount);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final Map<String, Object> hashMap = mList.get(position);

        try {
            viewHolder.tvCompanyID.setText(hashMap.get("CompanyID").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvCompanyName.setText(hashMap.get("CompanyName").toString());
        } catch (Exception ex) {

        }

        // The file name is also kept as text in the row, so it can be read back from the view.
        try {
            viewHolder.tvTitleImage.setText(hashMap.get("TitleImage").toString());
        } catch (Exception ex) {

        }

        // Only a null value or a String equal to the empty string skips the download; a value of
        // another type never equals the empty string and takes the download branch. Setting no_img
        // in the else branch replaces any image a recycled row still shows.
        if (hashMap.get("TitleImage") != null && !hashMap.get("TitleImage").equals("")) {
            String return_url = "http://img.app-host.example/UploadFiles/Company/" + hashMap.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, return_url, R.mipmap.no_img);
        } else {
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }

        // Missing or non-numeric counts become 0 and hide the badge; for example 3 shows both the
        // badge layout and the text 3.
        Integer NewMessageCount = 0;
        try {
            NewMessageCount = Integer.parseInt(hashMap.get("NewMessageCount").toString());
        } catch (Exception ex) {

        }

        if (NewMessageCount > 0) {
            viewHolder.layoutNewMessageCount.setVisibility(View.VISIBLE);
            viewHolder.tvNewMessageCount.setVisibility(View.VISIBLE);
            viewHolder.tvNewMessageCount.setText(String.valueOf(NewMessageCount));
        } else {
            // Hiding and clearing both views keeps a recycled row from showing another company's
            // count.
            viewHolder.layoutNewMessageCount.setVisibility(View.GONE);
            viewHolder.tvNewMessageCount.setVisibility(View.GONE);
            viewHolder.tvNewMessageCount.setText("");
        }

        view.setTag(viewHolder);

        return view;
    }

    static class ViewHolder {
        TextView tvCompanyID, tvCompanyName, tvTitleImage, tvNewMessageCount;
        ImageView imgTitleImage;
        RelativeLayout layoutNewMessageCount;
    }
}
