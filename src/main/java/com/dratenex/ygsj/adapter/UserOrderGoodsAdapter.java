/*
 * Binds the goods maps of one order into rows showing ID, name, type, unit price, quantity and a
 * remote title image. Each missing or unparsable field falls back to an empty string, 0 or a
 * placeholder image, except GoodsID, which every row must carry.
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

// 商品适配器
public class UserOrderGoodsAdapter extends BaseAdapter {
	private int mCount;
	private List<Map<String, Object>> goodsList;

	private Context mContext;

	// 构造函数
	public UserOrderGoodsAdapter(Context context, List<Map<String, Object>> list) {
		mContext = context;

		// The count is captured here once, so getCount keeps returning this size even if the list
		// later grows or shrinks.
		mCount = list.size();
		goodsList = list;
	}

	// 项目数
	public int getCount() {
		return mCount;
	}

	// 项目
	@Override
	public Object getItem(int position) {
		// The boxed position is returned rather than the row map.
		return position;
	}

	// 项目ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// 最先加载
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.user_order_goods_item, null);

			// 商品图片
			viewHolder.imgTitleImage = (ImageView) convertView
					.findViewById(R.id.imgTitleImage);

			// 商品名称Name
			viewHolder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.tvGoodsName);
			viewHolder.tvTitleImage = (TextView) convertView
					.findViewById(R.id.tvTitleImage);

			// 商品价格
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);

			// 商品数量
			viewHolder.tvGoodsNumber = (TextView) convertView
					.findViewById(R.id.tvGoodsNumber);

			// 商品ID
			viewHolder.tvGoodsID = (TextView) convertView
					.findViewById(R.id.tvGoodsID);
			
			// 商品类型
			viewHolder.tvGoodsType = (TextView) convertView
					.findViewById(R.id.tvGoodsType);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 当前行数据
		Map<String, Object> rowItem = goodsList.get(position);

		// 商品ID
		final String goodsID = rowItem.get("GoodsID").toString();
		// GoodsID must be present, because its toString above runs outside any try.
		try {
			viewHolder.tvGoodsID.setText(goodsID);
		} catch (Exception ex) {
		}

		// 商品名称
		try {
			viewHolder.tvGoodsName
					.setText(rowItem.get("GoodsName").toString());
		} catch (Exception ex) {
			viewHolder.tvGoodsName.setText("");
		}
		
		// 商品类型
		try {
			viewHolder.tvGoodsType
					.setText(rowItem.get("GoodsType").toString());
		} catch (Exception ex) {
			viewHolder.tvGoodsType.setText("");
		}

		// 商品金额
		float DiscountPrice = -1;
		float BuyPrice = 0;
		// DiscountPrice starts at -1 so the check below can tell whether one was parsed; any
		// parsed value above -1 wins. For example DiscountPrice "12.5" with BuyPrice "20" shows
		// ￥12.5, a missing DiscountPrice shows ￥20.0, and both missing shows ￥0.0.
		try {
			DiscountPrice = Float.parseFloat(rowItem.get("DiscountPrice")
					.toString());
		} catch (Exception ex) {
		}
		try {
			BuyPrice = Float
					.parseFloat(rowItem.get("BuyPrice").toString());
		} catch (Exception ex) {
		}
		if (DiscountPrice > -1) {
			viewHolder.tvPrice.setText("￥" + DiscountPrice);
		} else {
			viewHolder.tvPrice.setText("￥" + BuyPrice);
		}

		// 购买数量
		int GoodsNumber = 0;
		// A missing or unparsable quantity stays 0 and is shown as ×0.
		try {
			GoodsNumber = Integer.parseInt(rowItem.get("GoodsNumber")
					.toString());
		} catch (Exception ex) {
		}
		viewHolder.tvGoodsNumber.setText("×" + GoodsNumber);

		// 默认图片
		viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
		// The placeholder image and empty name are set before the check below, so a recycled row
		// whose new item lacks a TitleImage does not keep the previous picture.
		viewHolder.tvTitleImage.setText("");
		// 如果有图片
		if (rowItem.get("TitleImage") != null && !rowItem.get("TitleImage").equals("")) {
			// 图片地址
			String strImgUrl = "http://img.shop-images.example/UploadFiles/Goods/" + rowItem.get("TitleImage");
			// The TitleImage value is appended to a fixed upload path and loaded with the
			// placeholder as fallback. Its raw value is also written to tvTitleImage.
			ImageManager.displayImage(viewHolder.imgTitleImage, strImgUrl, R.mipmap.no_img);
			viewHolder.tvTitleImage
					.setText(rowItem.get("TitleImage").toString());
		}

		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Subview references cached in the row's tag at inflate time.
	 */
	static class ViewHolder {
		// 商品图片
		ImageView imgTitleImage;

		// 商品名称Name
		TextView tvGoodsName;
		TextView tvTitleImage;

		// 商品价格
		TextView tvPrice;
		
		// 商品数量
		TextView tvGoodsNumber;

		// 商品ID
		TextView tvGoodsID;
		
		// 商品类型
		TextView tvGoodsType;
	}
}
