/*
 * Shows the friends that can be picked as forwarding targets. Each map row provides a display
 * name, friend user ID, IM user ID, IM user name and an optional head image. getView reuses a
 * cached ViewHolder when it can, sets all four texts without guards, and loads the avatar from the
 * User folder on the image host. Without an avatar it sets the default avatar.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

/**
 * 转发好友的Adapter
 *
 */
public class IMForwardAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	/**
	 * Holder of the most recently bound row, reassigned by each getView call.
	 */
	private ViewHolder viewHolder;
		
	public IMForwardAdapter(Context context, List<Map<String, Object>> list)
	{
		this.mContext = context;
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position, so the bound row's data
		// lives only in the row's text views.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null)
		{
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.im_forward_item, null);
			
			viewHolder.tvUserID = (TextView) convertView.findViewById(R.id.tvUserID);
			viewHolder.imgHeadImage = (ImageView) convertView.findViewById(R.id.imgHeadImage);
			viewHolder.tvShowName = (TextView) convertView.findViewById(R.id.tvShowName);
			viewHolder.tvIMUserID = (TextView) convertView.findViewById(R.id.tvIMUserID);
			viewHolder.tvIMUserName = (TextView) convertView.findViewById(R.id.tvIMUserName);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// ShowName, UserIDFriend, IMUserIDFriend and IMUserName are read without guards, so each
		// row must contain all four non-null values or getView throws.
		Map<String, Object> hashMap = mList.get(position);
		
		viewHolder.tvShowName.setText(hashMap.get("ShowName").toString());
		viewHolder.tvUserID.setText(hashMap.get("UserIDFriend").toString());
		
		//好友IM编号
		viewHolder.tvIMUserID.setText(hashMap.get("IMUserIDFriend").toString());
		
		//好友IM名称
		viewHolder.tvIMUserName.setText(hashMap.get("IMUserName").toString());
						
		// "".equals checks the raw map value, so only a null or an empty String skips the
		// download; the value is concatenated directly onto the User folder path.
		if (null != hashMap.get("HeadImage") && (!"".equals(hashMap.get("HeadImage"))))
		{	
			//图片
			String imgUrl = "http://img.sample-shop.example/UploadFiles/"+"User/" + hashMap.get("HeadImage");
			
			//图片下载加载到视图中
			ImageManager.displayImage(viewHolder.imgHeadImage, imgUrl,R.mipmap.default_useravatar);
		}
		else
		{
			// The default avatar is set explicitly so a recycled row does not keep the previous
			// friend's picture.
			viewHolder.imgHeadImage.setImageResource(R.mipmap.default_useravatar);
		}
		
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imgHeadImage;
		TextView tvShowName;
		TextView tvUserID;
		TextView tvIMUserID;
		TextView tvIMUserName;
	}

}
