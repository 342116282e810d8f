/*
 * Binds a list of string-keyed maps to activity_item rows for an Android list view. getView
 * inflates a row only when no recycled view is passed in, and caches its child views in a
 * ViewHolder kept as the view's tag. It then fills in the ActivityID, ActivityName and InfoContent
 * text and loads the TitleImage through ImageManager.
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

public class ActivityInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private ViewHolder viewHolder;

	public ActivityInfoAdapter(Context context, List<Map<String, Object>> list) {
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
		// A null convertView means nothing can be reused, so the layout is inflated and its views
		// are looked up once; a recycled row gets its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_item, null);
			viewHolder.tvActivityID = (TextView) convertView.findViewById(R.id.tvActivityID);
			viewHolder.tvActivityName = (TextView) convertView.findViewById(R.id.tvActivityName);
			viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
			viewHolder.tvInfoContent = (TextView) convertView.findViewById(R.id.tvInfoContent);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = mList.get(position);
		// A missing key makes toString throw; the empty catch skips that field so the rest still
		// bind.
		try {
			viewHolder.tvActivityID.setText(map.get("ActivityID").toString());
		} catch (Exception e) {
		}
		
		try {
			viewHolder.tvActivityName.setText(map.get("ActivityName").toString());
		} catch (Exception e) {
		}
		
		try {
			viewHolder.tvInfoContent.setText(map.get("InfoContent").toString());
		} catch (Exception e) {
		}
		
		// A null or empty TitleImage shows no_img; otherwise the value is appended to the Activity
		// upload path, so "a.jpg" ends the URL as UploadFiles/Activity/a.jpg, and it is loaded
		// with the fixed 80, 80 arguments.
		if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
			String imgUrl = "http://img.images-host.example/UploadFiles/Activity/" + map.get("TitleImage");
			ImageManager.from(mContext).displayImage(viewHolder.imgTitleImage, imgUrl, R.drawable.no_img, 80, 80);
		} else {
			viewHolder.imgTitleImage.setImageResource(R.drawable.no_img);
		}
		
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imgTitleImage;
		TextView tvActivityID;
		TextView tvActivityName;
		TextView tvInfoContent;
	}
}
