/*
 * Renders friend-search results. Each map row becomes an item with a display name, user ID, IM
 * user ID, IM user name and avatar. The display name is the nickname, or the login name when the
 * nickname is empty. getView reuses a cached ViewHolder, sets these texts without guards, and
 * loads the head image from the User folder on the image host. Rows without a head image get the
 * default avatar.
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
 * 搜索好友结果的适配器
 *
 */
public class IMFriendSearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	/**
	 * Last bound row's holder, replaced at the start of every getView call.
	 */
	private ViewHolder viewHolder;
		
	public IMFriendSearchAdapter(Context context, List<Map<String, Object>> list)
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
		// getItem and getItemId carry no row data: they always return null and 0.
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
					R.layout.im_friend_search_item, null);
			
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
		
		Map<String, Object> hashMap = mList.get(position);
		
		// Nickname and LoginName are both converted with toString, so each row must contain both
		// even when only one is shown.
		String Nickname=hashMap.get("Nickname").toString();
		String Loginname=hashMap.get("LoginName").toString();
		
		// An empty nickname falls back to the login name: Nickname "" with LoginName "abc" shows
		// "abc"; a nickname made only of spaces counts as non-empty and is shown.
		if(!Nickname.equals(""))
		{
			viewHolder.tvShowName.setText(Nickname);
		}
		else
		{
			viewHolder.tvShowName.setText(Loginname);
		}
		
		// UserID, IMUserID and IMUserName are also unguarded, so a row missing any of them makes
		// getView throw.
		viewHolder.tvUserID.setText(hashMap.get("UserID").toString());
		viewHolder.tvIMUserID.setText(hashMap.get("IMUserID").toString());
		viewHolder.tvIMUserName.setText(hashMap.get("IMUserName").toString());
			
		//显示用户头像
		if (null != hashMap.get("HeadImage") && (!"".equals(hashMap.get("HeadImage"))))
		{	
			//图片
			String imgUrl = "http://img.sample-shop.example/UploadFiles/"+"User/" + hashMap.get("HeadImage");
						
			//图片下载加载到视图中
			ImageManager.displayImage(viewHolder.imgHeadImage, imgUrl, R.mipmap.default_useravatar);
		}
		else
		{
			// Reached when HeadImage is null or an empty String; setting the default here clears
			// any avatar left on a recycled row.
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
