package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.ConstantsUtil;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

/**
 * 首页推荐新闻列表。每行读 InfoID、InfoName、CreateTime、TitleImage(News 目录)。
 */
public class NewsAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private ViewHolder viewHolder;

	public NewsAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_adapter_item, null);
			viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
			viewHolder.tvInfoName = (TextView) convertView.findViewById(R.id.tvInfoName);
			viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
			viewHolder.tvInfoID = (TextView) convertView.findViewById(R.id.tvInfoID);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);
		try {
			viewHolder.tvInfoID.setText(map.get("InfoID").toString());
		} catch (Exception e) {
		}

		try {
			viewHolder.tvInfoName.setText(map.get("InfoName").toString());
		} catch (Exception e) {
		}

		try {
			viewHolder.tvCreateTime.setText(map.get("CreateTime").toString());
		} catch (Exception e) {
		}

		if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
			String imgUrl = ConstantsUtil.SERVER_DOMAIN_IMG + ConstantsUtil.SERVER_NEWS_IMG + map.get("TitleImage");
			ImageManager.displayImage(viewHolder.imgTitleImage, imgUrl, R.mipmap.no_img);
		} else {
			viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView imgTitleImage;
		TextView tvInfoName;
		TextView tvCreateTime;
		TextView tvInfoID;
	}
}
