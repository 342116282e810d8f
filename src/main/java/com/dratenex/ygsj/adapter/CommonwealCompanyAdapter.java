/*
 * Binds a list of string-keyed maps to commonweal_company_item rows for an Android list view.
 * getView reuses a recycled row through the ViewHolder kept in its tag, or inflates a new one. It
 * shows CompanyID, CompanyName and the raw TitleImage value as text, then loads that same
 * TitleImage from the Commonweal upload path through ImageManager.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.utils.ImageManager;
import com.dratenex.ygsj.R;

import java.util.List;
import java.util.Map;

public class CommonwealCompanyAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	/**
	 * Holds the row being bound; getView reassigns it on every call, so it carries nothing from
	 * one row to the next.
	 */
	private ViewHolder viewHolder;

	public CommonwealCompanyAdapter(Context context, List<Map<String, Object>> list) {
		super();
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_company_item, null);
			viewHolder.tvCompanyID = (TextView) convertView.findViewById(R.id.tvCompanyID);
			viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
			viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
			viewHolder.tvTitleImage = (TextView) convertView.findViewById(R.id.tvTitleImage);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = mList.get(position);
		// A missing key makes toString throw; the catch then clears the recycled view's old text.
		try {
			viewHolder.tvCompanyID.setText(map.get("CompanyID").toString());
		} catch (Exception e) {
			viewHolder.tvCompanyID.setText("");
		}
		
		try {
			viewHolder.tvCompanyName.setText(map.get("CompanyName").toString());
		} catch (Exception e) {
			viewHolder.tvCompanyName.setText("");
		}
		
		try {
			// The TitleImage file name is also written into a TextView, so the row holds the same
			// value that builds the image URL below.
			viewHolder.tvTitleImage.setText(map.get("TitleImage").toString());
		} catch (Exception e) {
			viewHolder.tvTitleImage.setText("");
		}
		
		// A null or empty TitleImage gives the no_img drawable, which also replaces any image left
		// on a recycled row; otherwise "b.png" is loaded from UploadFiles/Commonweal/b.png with
		// the fixed 40, 40 arguments.
		if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
			String imgUrl = "http://img.images-host.example/UploadFiles/Commonweal/" + map.get("TitleImage");
			ImageManager.from(mContext).displayImage(viewHolder.imgTitleImage, imgUrl, R.drawable.no_img, 40, 40);
		} else {
			viewHolder.imgTitleImage.setImageResource(R.drawable.no_img);
		}
		
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imgTitleImage;
		TextView tvCompanyID;
		TextView tvCompanyName;
		TextView tvTitleImage;
	}
}
