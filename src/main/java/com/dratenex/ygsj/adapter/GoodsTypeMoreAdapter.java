/*
 * Fills a grid of goods types from a list of maps. getView inflates goods_type_more_item only when
 * no view can be recycled, and caches its views in a ViewHolder. For each cell it sets the type ID
 * and name and loads an image from the Goods folder on the image host. When TitleImage is absent
 * or empty it uses a fixed default image name.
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
 * 更多商品类型的GridView的适配器
 *
 */
public class GoodsTypeMoreAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	/**
	 * Holder of the last bound cell, reassigned at the start of every getView call.
	 */
	private ViewHolder viewHolder;
	
	public GoodsTypeMoreAdapter(Context context, List<Map<String, Object>> list)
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
		// Cells are not identified through the adapter: getItem always returns null and getItemId
		// always returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null)
		{
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.goods_type_more_item, null);
			
			viewHolder.tvTypeID = (TextView) convertView.findViewById(R.id.tvTypeID);
			viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
			viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
					
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// TypeID and TypeName are each guarded separately, so a missing key leaves only that text
		// unset.
		Map<String, Object> hashMap = mList.get(position);
		
		//类型ID
		try
		{
			viewHolder.tvTypeID.setText(hashMap.get("TypeID").toString());
		}
		catch(Exception ex)
		{}
		
		//类型名称
		try
		{
			viewHolder.tvTypeName.setText(hashMap.get("TypeName").toString());
		}
		catch(Exception ex)
		{}
		
		//加载图片
		String strImageName = "goods_type_more.png";
		
		// TitleImage overrides the default name only when it is non-null and its text is
		// non-empty.
		if ((null != hashMap.get("TitleImage")) && (!"".equals(hashMap.get("TitleImage").toString())))
		{
			strImageName = hashMap.get("TitleImage").toString();
		}
		
		// An image load is requested for every cell, with no_img passed to
		// ImageManager.displayImage as the fallback resource.
		String imgUrl = "http://img.sample-shop.example/UploadFiles/" + "Goods/" +  strImageName;
			
		//图片下载加载到视图中
		ImageManager.displayImage(viewHolder.imgTitleImage, imgUrl, R.mipmap.no_img);
			
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgTitleImage;
		TextView tvTypeName;
		TextView tvTypeID;
	}

}
