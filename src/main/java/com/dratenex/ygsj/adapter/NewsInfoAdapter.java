/*
 * Binds a list of news maps to news_info_item rows for an Android list view. getView inflates a
 * row only when none is recycled, and caches its views in a private ViewHolder kept as the tag. It
 * shows InfoID, InfoName and CreateTime as text and loads TitleImage from the News upload path
 * through ImageManager.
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

public class NewsInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private ViewHolder viewHolder;

	public NewsInfoAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_info_item, null);
			viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
			viewHolder.tvInfoName = (TextView) convertView.findViewById(R.id.tvInfoName);
			viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
			viewHolder.tvInfoID = (TextView) convertView.findViewById(R.id.tvInfoID);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = mList.get(position);
		// A missing key throws on toString and the empty catch moves on, so one absent field does
		// not stop the others.
		try {
			viewHolder.tvInfoID.setText(map.get("InfoID").toString());
		} catch (Exception e) {
		}
		
		try {
			viewHolder.tvInfoName.setText(map.get("InfoName").toString());
		} catch (Exception e) {
		}
		
		try {
			// CreateTime is shown in its toString form, with no formatting applied here.
			viewHolder.tvCreateTime.setText(map.get("CreateTime").toString());
		} catch (Exception e) {
		}
		
		// A null or empty TitleImage shows no_img; otherwise "n.jpg" is loaded from
		// UploadFiles/News/n.jpg with no_img as fallback and the fixed 80, 80 arguments.
		if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
			String imgUrl = "http://img.images-host.example/UploadFiles/News/" + map.get("TitleImage");
			ImageManager.from(mContext).displayImage(viewHolder.imgTitleImage, imgUrl, R.drawable.no_img, 80, 80);
		} else {
			viewHolder.imgTitleImage.setImageResource(R.drawable.no_img);
		}
		
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView imgTitleImage;
		TextView tvInfoName;
		TextView tvCreateTime;
		TextView tvInfoID;
	}
}
