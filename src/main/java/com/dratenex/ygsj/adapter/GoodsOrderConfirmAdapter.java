/*
 * Binds the goods rows of an order confirmation list to a ListView or GridView. Each row is a map
 * read by key. getView inflates goods_order_confirm_item once per recycled view and caches its
 * child views in a ViewHolder. It then fills ID, name, price, quantity and title image from the
 * row at that position. Most fields are parsed inside empty catch blocks, so a missing or
 * malformed value leaves that field blank or zero.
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
 * 订单确认的商品Adapter
 */
public class GoodsOrderConfirmAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Row count taken from goodsList when the adapter is constructed.
	 */
	private int mCount;
	private List<Map<String, Object>> goodsList;

	public GoodsOrderConfirmAdapter(Context context,List<Map<String, Object>> goodsList) {
		this.mContext = context;
		// The count is fixed here, so rows added to or removed from goodsList later are not
		// counted until a new adapter is built.
		this.mCount = goodsList.size();
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row map, so callers get an Integer back from
		// this method.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A null convertView means nothing can be recycled: inflate the layout and cache its
		// children in a new holder; otherwise reuse the cached holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.goods_order_confirm_item, null);
			holder.imgTitleImage = (ImageView) convertView
					.findViewById(R.id.imgTitleImage);
			holder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.tvGoodsName);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvGoodsNumber = (TextView) convertView
					.findViewById(R.id.tvGoodsNumber);
			holder.tvGoodsID = (TextView) convertView
					.findViewById(R.id.tvGoodsID);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//商品编号
		String strGoodsID = ((Map<String, Object>)goodsList.get(position)).get("GoodsID").toString();
		
		// The GoodsID read just above is outside any try, so every row must contain GoodsID; only
		// setting the text is guarded.
		try
		{
			holder.tvGoodsID.setText(strGoodsID);
		}
		catch(Exception ex)
		{}
		
		try
		{
			holder.tvGoodsName.setText(((Map<String, Object>)goodsList.get(position)).get("GoodsName").toString());
		}
		catch(Exception ex)
		{}
		
		//V币可兑换
		Integer IsVolunteerValueConvert = 0;
		// A missing or non-numeric flag leaves the value at 0, which selects the plain discount
		// price below.
		try
		{
			IsVolunteerValueConvert = Integer.parseInt(((Map<String, Object>)goodsList.get(position)).get("IsVolunteerValueConvert").toString());
		}
		catch(Exception ex){}
		
		//折扣价格
		float DiscountPrice = 0;
		try
		{
			DiscountPrice = Float.parseFloat(((Map<String, Object>)goodsList.get(position)).get("DiscountPrice").toString());
		}
		catch(Exception ex){}
				
		if(IsVolunteerValueConvert == 1)
		{
			// Rows flagged 1 must contain VolunteerValueMax, because this read has no try around
			// it; for example, a value of 200 shows "￥0.00 + 200 V积分".
			holder.tvPrice.setText("￥0.00 + " + ((Map<String, Object>) goodsList.get(position)).get("VolunteerValueMax").toString() + " V积分");
		}
		else
		{
			// The float is concatenated as it stands: 12.5 shows "￥12.5" and 12 shows "￥12.0"; a
			// failed parse shows "￥0.0".
			holder.tvPrice.setText("￥" + DiscountPrice);
		}
		
		//商品数量
		Integer GoodsNumber = 0;
		try
		{
			GoodsNumber = Integer.parseInt(((Map<String, Object>)goodsList.get(position)).get("GoodsNumber").toString());
		}
		catch(Exception ex)
		{}
		holder.tvGoodsNumber.setText(String.valueOf(GoodsNumber));
		
		// Resetting to the placeholder first keeps a recycled row from showing the previous row's
		// picture when this row has no TitleImage.
		holder.imgTitleImage.setImageResource(R.mipmap.no_img);
		
		// "".equals compares against the raw map value, so only an empty String is skipped; the
		// image name is appended to the Goods folder on the image host.
		if (null != ((Map<String, Object>) goodsList.get(position)).get("TitleImage")
				&& (!"".equals(((Map<String, Object>) goodsList.get(position)).get("TitleImage"))))
		{
			String imgUrl = "http://img.sample-shop.example/UploadFiles/" + "Goods/"
					+ ((Map<String, Object>) goodsList.get(position)).get("TitleImage").toString();
			//图片下载加载到视图中
			ImageManager.displayImage(holder.imgTitleImage, imgUrl, R.mipmap.no_img);
		}

		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		ImageView imgTitleImage;
		TextView tvGoodsName;
		TextView tvPrice;
		TextView tvGoodsNumber;
		TextView tvGoodsID;
	}
}
