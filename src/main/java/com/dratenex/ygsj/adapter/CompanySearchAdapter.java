/*
 * Binds a list of company maps to rows of the company_search_item layout. getView either inflates
 * a new row and caches its child views in a ViewHolder stored as the view's tag, or takes that
 * holder back from a recycled row. It then writes the CompanyID, CompanyName and TitleImage values
 * as text and loads the title picture from the company upload folder, using the no_img placeholder
 * when there is none. getCount reads the size of the list held by reference, so changes to that
 * list show on the next redraw.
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

import java.util.List;
import java.util.Map;

public class CompanySearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Holds the holder of the row bound most recently; every getView call reassigns it, so it
     * carries no per-row state between calls.
     */
    private ViewHolder viewHolder;

    static class ViewHolder {
        TextView tvCompanyID;
        CircleImageView imgTitleImage;
        TextView tvCompanyName;
        TextView tvTitleImage;
    }

    public CompanySearchAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view means there is no row to reuse, so the layout is inflated and the
        // findViewById lookups run once; reused rows read the holder from the tag instead.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.company_search_item, null);
            viewHolder.tvCompanyID = (TextView) view.findViewById(R.id.tvCompanyID);
            viewHolder.imgTitleImage = (CircleImageView) view.findViewById(R.id.imgTitleImage);
            viewHolder.tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
            viewHolder.tvTitleImage = (TextView) view.findViewById(R.id.tvTitleImage);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String myImgUrl;
        Map<String, Object> mData = (Map<String, Object>) mList.get(position);
        //动态加载企业信息
        try {
            // A missing key makes toString throw, and the empty catch swallows it, so a recycled
            // row keeps the text it showed for its earlier position.
            viewHolder.tvCompanyID.setText(mData.get("CompanyID").toString());
        } catch (Exception ex) {
        }
        try {
            viewHolder.tvCompanyName.setText(mData.get("CompanyName").toString());
        } catch (Exception ex) {
        }
        try {
            viewHolder.tvTitleImage.setText(mData.get("TitleImage").toString());
        } catch (Exception ex) {
        }

        // The picture loads only when TitleImage is present and not "", e.g. "logo.png" becomes
        // .../UploadFiles/Company/logo.png; otherwise the placeholder is set directly, so a
        // recycled row never keeps another company's picture.
        if (mData.get("TitleImage") != null && !mData.get("TitleImage").equals("")) {
            myImgUrl = "http://img.sample-site.example/UploadFiles/Company/" + mData.get("TitleImage");
            ImageManager.displayImage(
                    viewHolder.imgTitleImage,
                    myImgUrl,
                    R.mipmap.no_img
            );
        } else {
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position and id 0 for every row, so row data is reachable only
        // through the list passed to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
