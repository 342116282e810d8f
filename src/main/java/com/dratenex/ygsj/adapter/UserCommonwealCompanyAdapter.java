/*
 * Binds a list of company maps to user_commonweal_company_item rows for an Android list view,
 * adding a badge for new jobs. getView inflates or recycles a row and reads six cached views from
 * the ViewHolder tag. It shows CompanyID, CompanyName and the raw TitleImage text, and loads
 * TitleImage from the Commonweal upload path. It then parses NewJobCount to decide whether the
 * badge layout and its count appear.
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

import com.dratenex.utils.ImageManager;
import com.dratenex.ygsj.R;

import java.util.List;
import java.util.Map;

public class UserCommonwealCompanyAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private ViewHolder viewHolder;

	public UserCommonwealCompanyAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_commonweal_company_item, null);
			viewHolder.tvCompanyID = (TextView) convertView.findViewById(R.id.tvCompanyID);
			viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
			viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
			viewHolder.tvTitleImage = (TextView) convertView.findViewById(R.id.tvTitleImage);
			viewHolder.layoutNewJobCount = (RelativeLayout) convertView.findViewById(R.id.layoutNewJobCount);
			viewHolder.tvNewJobCount = (TextView) convertView.findViewById(R.id.tvNewJobCount);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = mList.get(position);
		// A missing key makes toString throw; the catch clears the recycled view's ID and name text.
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
		
		// Unlike the ID and name, this field has an empty catch, so a missing TitleImage skips the
		// update.
		try {
			viewHolder.tvTitleImage.setText(map.get("TitleImage").toString());
		} catch (Exception e) {
		}
		
		// A null or empty TitleImage shows no_img; otherwise it is loaded from the Commonweal
		// upload path with the fixed 40, 40 arguments.
		if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
			String imgUrl = "http://img.images-host.example/UploadFiles/Commonweal/" + map.get("TitleImage");
			ImageManager.from(mContext).displayImage(viewHolder.imgTitleImage, imgUrl, R.drawable.no_img, 40, 40);
		} else {
			viewHolder.imgTitleImage.setImageResource(R.drawable.no_img);
		}
		
		// Defaults to 0. When NewJobCount is missing, null or not an integer, the parse throws,
		// the catch keeps 0 and the badge hides; "3" gives a badge reading 3.
		Integer newJobCount = 0;
		try {
			newJobCount = Integer.parseInt(map.get("NewJobCount").toString());
		} catch (Exception e) {
		}
		// Both branches set the visibility of the layout and the text, and set the text, so a
		// recycled row never keeps the previous row's badge; a negative count is treated like
		// zero.
		if (newJobCount > 0) {
			viewHolder.layoutNewJobCount.setVisibility(View.VISIBLE);
			viewHolder.tvNewJobCount.setVisibility(View.VISIBLE);
			viewHolder.tvNewJobCount.setText(String.valueOf(newJobCount));
		} else {
			viewHolder.layoutNewJobCount.setVisibility(View.GONE);
			viewHolder.tvNewJobCount.setVisibility(View.GONE);
			viewHolder.tvNewJobCount.setText("");
		}
		
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imgTitleImage;
		TextView tvCompanyID;
		TextView tvCompanyName;
		TextView tvTitleImage;
		RelativeLayout layoutNewJobCount;
		TextView tvNewJobCount;
	}
}
