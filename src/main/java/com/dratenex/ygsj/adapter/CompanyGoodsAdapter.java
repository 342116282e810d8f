/*
 * Binds a list of goods maps to company_goods_item rows for an Android list view. getView inflates
 * a row or takes a recycled one, and reads its cached views from the ViewHolder tag. It fills in
 * GoodsID, GoodsName, a labelled VolunteerValueConvert and CompanyName. It also loads TitleImage
 * from the Company upload path through ImageManager.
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

public class CompanyGoodsAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private ViewHolder viewHolder;

	public CompanyGoodsAdapter(Context context, List<Map<String, Object>> list) {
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
		// Views are looked up once per inflated row, then reached through the tag on every reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.company_goods_item, null);
			viewHolder.tvGoodsID = (TextView) convertView.findViewById(R.id.tvGoodsID);
			viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
			viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
			viewHolder.tvVolunteerValueConvert = (TextView) convertView.findViewById(R.id.tvVolunteerValueConvert);
			viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = mList.get(position);
		// Each field sits in its own try, so a missing key, which makes toString throw, skips only
		// that field.
		try {
			viewHolder.tvGoodsID.setText(map.get("GoodsID").toString());
		} catch (Exception e) {
		}
		
		try {
			viewHolder.tvGoodsName.setText(map.get("GoodsName").toString());
		} catch (Exception e) {
		}
		
		try {
			// The label comes from the need_love_value string resource followed by a full-width
			// colon, so a value of 50 shows as the label then "：50"; a missing value throws and
			// the catch skips it.
			viewHolder.tvVolunteerValueConvert.setText(mContext.getResources().getString(R.string.need_love_value) + "：" + map.get("VolunteerValueConvert").toString());
		} catch (Exception e) {
		}
		
		try {
			viewHolder.tvCompanyName.setText(map.get("CompanyName").toString());
		} catch (Exception e) {
		}
		
		// A null or empty TitleImage shows no_img; otherwise the image comes from the Company
		// upload folder with the fixed 80, 80 arguments.
		if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
			String imgUrl = "http://img.images-host.example/UploadFiles/Company/" + map.get("TitleImage");
			ImageManager.from(mContext).displayImage(viewHolder.imgTitleImage, imgUrl, R.drawable.no_img, 80, 80);
		} else {
			viewHolder.imgTitleImage.setImageResource(R.drawable.no_img);
		}
		
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imgTitleImage;
		TextView tvGoodsID;
		TextView tvGoodsName;
		TextView tvVolunteerValueConvert;
		TextView tvCompanyName;
	}
}
