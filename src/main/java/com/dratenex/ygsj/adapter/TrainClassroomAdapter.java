/*
 * Binds a list of classroom maps to train_classroom_item rows for an Android list view. getCount
 * follows the list's current size. getView inflates or recycles a row, reads the cached views from
 * its ViewHolder tag, and shows ClassroomID, ClassroomName and ClassroomTime as text. It then
 * loads TitleImage from the Commonweal upload path through ImageManager.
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

public class TrainClassroomAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> classroomList;

	public TrainClassroomAdapter(Context context, List<Map<String, Object>> list) {
		mContext = context;
		classroomList = list;
	}

	@Override
	public int getCount() {
		return classroomList.size();
	}

	@Override
	public Object getItem(int position) {
		// The position doubles as item and ID, so position 2 gives 2 and 2L.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Works on a local copy of convertView, so a freshly inflated row and a recycled row go
		// through the same binding code below.
		View view = convertView;
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.train_classroom_item, null);
			viewHolder.tvClassroomID = (TextView) view.findViewById(R.id.tvClassroomID);
			viewHolder.imgTitleImage = (ImageView) view.findViewById(R.id.imgTitleImage);
			viewHolder.tvClassroomName = (TextView) view.findViewById(R.id.tvClassroomName);
			viewHolder.tvClassroomTime = (TextView) view.findViewById(R.id.tvClassroomTime);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		Map<String, Object> map = classroomList.get(position);
		// A missing key makes toString throw; the catch clears the recycled view's old text.
		try {
			viewHolder.tvClassroomID.setText(map.get("ClassroomID").toString());
		} catch (Exception e) {
			viewHolder.tvClassroomID.setText("");
		}
		
		try {
			viewHolder.tvClassroomName.setText(map.get("ClassroomName").toString());
		} catch (Exception e) {
			viewHolder.tvClassroomName.setText("");
		}
		
		try {
			viewHolder.tvClassroomTime.setText(map.get("ClassroomTime").toString());
		} catch (Exception e) {
			viewHolder.tvClassroomTime.setText("");
		}
		
		// The image path uses the Commonweal upload folder. A null or empty TitleImage sets
		// no_img, replacing whatever a recycled row showed; otherwise loading uses no_img as
		// fallback with the fixed 50, 50 arguments.
		if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
			String imgUrl = "http://img.images-host.example/UploadFiles/Commonweal/" + map.get("TitleImage");
			ImageManager.from(mContext).displayImage(viewHolder.imgTitleImage, imgUrl, R.drawable.no_img, 50, 50);
		} else {
			viewHolder.imgTitleImage.setImageResource(R.drawable.no_img);
		}
		
		view.setTag(viewHolder);
		return view;
	}
	
	static class ViewHolder {
		ImageView imgTitleImage;
		TextView tvClassroomID;
		TextView tvClassroomName;
		TextView tvClassroomTime;
	}
}
