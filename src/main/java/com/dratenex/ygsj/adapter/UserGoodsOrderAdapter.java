/*
 * Binds a list of order records, each a map from string keys to values, to rows of an Android
 * list. getView inflates the order row layout only when no view is recycled, caches its child
 * views in a ViewHolder stored as the view's tag, then fills every field from the map at that
 * position. Order state text comes from CommonUtil, and the title image is loaded through
 * ImageManager.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.ImageManager;
import com.dratenex.ygsj.R;

import java.util.List;
import java.util.Map;

public class UserGoodsOrderAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes to the caller's list show on the next getCount and
	 * getView call.
	 */
	private List<Map<String, Object>> mList;
	private Context mContext;
	/**
	 * Shared slot that each getView call reassigns, to a new holder or to the recycled view's tag,
	 * before any field is set.
	 */
	private ViewHolder viewHolder = null;

	public UserGoodsOrderAdapter(Context ctx, List<Map<String, Object>> list) {
		mContext = ctx;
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
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// children looked up once; a reused view skips these lookups by reading its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.user_goods_order_item, null);
			viewHolder.tvOrderID = (TextView) convertView
					.findViewById(R.id.tvOrderID);
			viewHolder.tvOrderCode = (TextView) convertView
					.findViewById(R.id.tvOrderCode);
			viewHolder.imgTitleImage = (ImageView) convertView
					.findViewById(R.id.imgTitleImage);
			viewHolder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.tvGoodsName);
			viewHolder.tvVolunteerValueConvert = (TextView) convertView
					.findViewById(R.id.tvVolunteerValueConvert);
			viewHolder.tvGoodsNumber = (TextView) convertView
					.findViewById(R.id.tvGoodsNumber);
			viewHolder.tvVolunteerValueConvertCount = (TextView) convertView
					.findViewById(R.id.tvVolunteerValueConvertCount);
			viewHolder.tvOrderTime = (TextView) convertView
					.findViewById(R.id.tvOrderTime);
			viewHolder.tvOrderState = (TextView) convertView
					.findViewById(R.id.tvOrderState);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);
		String OrderID = map.get("OrderID").toString();
		// Each field has its own try, so a missing key affects only that field. That field is then
		// cleared, so a reused row never keeps the previous order's text there.
		try {
			viewHolder.tvOrderID.setText(OrderID);
		} catch (Exception e) {
		}
		try {
			viewHolder.tvOrderCode.setText(map.get("OrderCode").toString());
		} catch (Exception e) {
			viewHolder.tvOrderCode.setText("");
		}
		try {
			viewHolder.tvGoodsName.setText(map.get("GoodsName").toString());
		} catch (Exception e) {
			viewHolder.tvGoodsName.setText("");
		}
		try {
			viewHolder.tvVolunteerValueConvert.setText(map.get(
					"VolunteerValueConvert").toString());
		} catch (Exception e) {
			viewHolder.tvVolunteerValueConvert.setText("");
		}
		try {
			// Shows the quantity with an x prefix, so a GoodsNumber of 2 appears as x2.
			viewHolder.tvGoodsNumber.setText("x"
					+ map.get("GoodsNumber").toString());
		} catch (Exception e) {
			viewHolder.tvGoodsNumber.setText("");
		}
		try {
			viewHolder.tvVolunteerValueConvertCount.setText(map.get(
					"VolunteerValueConvertCount").toString());
		} catch (Exception e) {
			viewHolder.tvVolunteerValueConvertCount.setText("");
		}
		try {
			viewHolder.tvOrderTime.setText(map.get("OrderTime")
					.toString());
		} catch (Exception e) {
			viewHolder.tvOrderTime.setText("");
		}
		
		// Stays 0 when OrderState is missing or not an integer, so "3" gives 3 but "abc" gives 0
		// before the state text is looked up.
		int istate = 0;
		try {
			istate = Integer.parseInt(map.get("OrderState").toString());
		} catch (Exception e) {
		}
		viewHolder.tvOrderState.setText(CommonUtil.getOrderState(mContext, istate));
		
		// Loads only when TitleImage is present and not empty, appending it to a fixed upload
		// path; otherwise the placeholder is set directly so a reused row never keeps an earlier
		// order's image.
		if (map.get("TitleImage") != null
				&& !map.get("TitleImage").equals("")) {
			String imageUrl = "http://img.appserver.example/UploadFiles/Company/" + map.get("TitleImage");
			ImageManager.from(mContext).displayImage(
					viewHolder.imgTitleImage, imageUrl,
					R.drawable.no_img, 50, 50);
		} else {
			viewHolder.imgTitleImage.setImageResource(R.drawable.no_img);
		}
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Caches a row's child views so getView can refill them without searching the layout again.
	 */
	static class ViewHolder {
		TextView tvOrderID;
		TextView tvOrderCode;
		ImageView imgTitleImage;
		TextView tvGoodsName;
		TextView tvVolunteerValueConvert;
		TextView tvGoodsNumber;
		TextView tvVolunteerValueConvertCount;
		TextView tvOrderTime;
		TextView tvOrderState;
	}

}
