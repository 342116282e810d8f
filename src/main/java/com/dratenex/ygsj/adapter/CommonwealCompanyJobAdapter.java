/*
 * Binds a list of job maps to commonweal_company_job_item rows for an Android list view. The row
 * count is read once in the constructor. getView inflates or recycles a row and keeps its views in
 * a ViewHolder tag. It shows JobID, JobName and BeginTimeSignUp as text and loads TitleImage from
 * the Commonweal upload path.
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

public class CommonwealCompanyJobAdapter extends BaseAdapter {
	/**
	 * Size of jobList taken at construction; getCount returns this value, so items added to or
	 * removed from the list afterwards are not counted until a new adapter is built.
	 */
	private int mCount;
	private Context mContext;
	private List<Map<String, Object>> jobList;

	public CommonwealCompanyJobAdapter(Context context, List<Map<String, Object>> jobList) {
		mContext = context;
		mCount = jobList.size();
		this.jobList = jobList;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as both item and ID, so position 3 returns 3 and 3L.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_company_job_item, null);
			viewHolder.tvJobID = (TextView) convertView.findViewById(R.id.tvJobID);
			viewHolder.tvJobName = (TextView) convertView.findViewById(R.id.tvJobName);
			viewHolder.tvBeginTimeSignUp = (TextView) convertView.findViewById(R.id.tvBeginTimeSignUp);
			viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = jobList.get(position);
		// A missing key makes toString throw; the catch clears the recycled view's old text.
		try {
			viewHolder.tvJobID.setText(map.get("JobID").toString());
		} catch (Exception e) {
			viewHolder.tvJobID.setText("");
		}
		
		try {
			viewHolder.tvJobName.setText(map.get("JobName").toString());
		} catch (Exception e) {
			viewHolder.tvJobName.setText("");
		}
		
		try {
			viewHolder.tvBeginTimeSignUp.setText(map.get("BeginTimeSignUp").toString());
		} catch (Exception e) {
			viewHolder.tvBeginTimeSignUp.setText("");
		}
		
		// A null or empty TitleImage shows no_img; otherwise the file name is appended to the
		// Commonweal upload path and loaded with no_img as fallback and the fixed 50, 50
		// arguments.
		if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
			String imgUrl = "http://img.images-host.example/UploadFiles/Commonweal/" + map.get("TitleImage");
			ImageManager.from(mContext).displayImage(viewHolder.imgTitleImage, imgUrl, R.drawable.no_img, 50, 50);
		} else {
			viewHolder.imgTitleImage.setImageResource(R.drawable.no_img);
		}
		
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imgTitleImage;
		TextView tvJobID;
		TextView tvJobName;
		TextView tvBeginTimeSignUp;
	}
}
