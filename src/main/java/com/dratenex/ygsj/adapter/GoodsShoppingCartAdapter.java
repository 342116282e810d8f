/*
 * Drives the shopping-cart list. Each row map becomes a row with ID, name, price, quantity and
 * title image, plus reduce, add and delete buttons. getView inflates or reuses a cached ViewHolder
 * and fills the fields; failed parses fall back to 0. It then attaches new click listeners on
 * every bind. Each listener captures the row's GoodsID and quantity and hands them to a fresh
 * GoodsShoppingCartOperation, which performs the reduce, add or delete action.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.ygsj.GoodsShoppingCartOperation;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

/**
 * 购物车的商品Adapter
 */
public class GoodsShoppingCartAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	/**
	 * Holder of the row bound most recently; shared across getView calls and reassigned at the
	 * start of each.
	 */
	private ViewHolder viewHolder;
	
	public GoodsShoppingCartAdapter(Context context, List<Map<String, Object>> list)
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
					R.layout.goods_shoppingcart_item, null);
			
			viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
			viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			viewHolder.tvGoodsNumber = (TextView) convertView.findViewById(R.id.tvGoodsNumber);
			viewHolder.tvGoodsID = (TextView) convertView.findViewById(R.id.tvGoodsID);
			viewHolder.btnGoodsNumberReduce = (LinearLayout) convertView.findViewById(R.id.btnGoodsNumberReduce);
			viewHolder.btnGoodsNumberAdd = (LinearLayout) convertView.findViewById(R.id.btnGoodsNumberAdd);
			viewHolder.btnDeleteGoods = (TextView) convertView.findViewById(R.id.btnDeleteGoods);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every row must contain GoodsID: it is read next without a guard and captured by all
		// three click handlers.
		Map<String, Object> hashMap = mList.get(position);
		
		//商品编号
		final String GoodsID = hashMap.get("GoodsID").toString();
				
		//V币可兑换
		Integer IsVolunteerValueConvert = 0;
		try
		{
			// A missing or non-numeric flag stays 0, which shows the discount price instead of the
			// V-points price.
			IsVolunteerValueConvert = Integer.parseInt(hashMap.get("IsVolunteerValueConvert").toString());
		}
		catch(Exception ex){}
		
		try
		{
			viewHolder.tvGoodsID.setText(GoodsID);
		}
		catch(Exception ex)
		{}
		
		try
		{
			viewHolder.tvGoodsName.setText(hashMap.get("GoodsName").toString());
		}
		catch(Exception ex)
		{}
		
		//折扣价格
		float DiscountPrice = 0;
		try
		{
			DiscountPrice = Float.parseFloat(hashMap.get("DiscountPrice").toString());
		}
		catch(Exception ex){}
				
		if(IsVolunteerValueConvert == 1)
		{
			// Rows flagged 1 must contain VolunteerValueMax because this read is unguarded; for
			// example, 300 shows "￥0.00 + 300 V积分".
			viewHolder.tvPrice.setText("￥0.00 + " + hashMap.get("VolunteerValueMax").toString() + " V积分");
		}
		else
		{
			// The float prints as Java formats it: 9.9 shows "￥9.9", and a failed parse shows
			// "￥0.0".
			viewHolder.tvPrice.setText("￥" + DiscountPrice);
		}
		
		//商品数量
		Integer GoodsNumber = 0;
		try
		{
			// A missing or malformed GoodsNumber displays 0, and that 0 is also what the add and
			// reduce handlers receive.
			GoodsNumber = Integer.parseInt(hashMap.get("GoodsNumber").toString());
		}
		catch(Exception ex)
		{}
		viewHolder.tvGoodsNumber.setText(String.valueOf(GoodsNumber));
		
		// Resetting to the placeholder stops a recycled row from keeping the previous row's
		// picture when TitleImage is null or an empty String.
		viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
		
		if (null != hashMap.get("TitleImage")
				&& (!"".equals(hashMap.get("TitleImage"))))
		{
			String imgUrl = "http://img.sample-shop.example/UploadFiles/" + "Goods/"
					+ hashMap.get("TitleImage").toString();
			//图片下载加载到视图中
			ImageManager.displayImage(viewHolder.imgTitleImage, imgUrl, R.mipmap.no_img);
		}
		
		// Final copy so the anonymous listeners below can capture the parsed quantity.
		final Integer GoodsNumber1 = GoodsNumber;
		
		//商品数量减少按钮
		viewHolder.btnGoodsNumberReduce.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View view) {
				
				// Listeners are replaced on each bind, so a recycled row's buttons act on the
				// current row's GoodsID and quantity; each click builds a new operation and calls
				// reduceGoods.
				new GoodsShoppingCartOperation(mContext ,GoodsID,GoodsNumber1).reduceGoods();	
			}
		});
		
		//商品数量增加按钮
		viewHolder.btnGoodsNumberAdd.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View view) {
				
				// Same pairing as the reduce button, but calls addGoods with the quantity shown in
				// the row.
				new GoodsShoppingCartOperation(mContext ,GoodsID,GoodsNumber1).addGoods();	
			}
		});
		
				
		//删除商品
		viewHolder.btnDeleteGoods.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View view) {
				
				// Delete passes -1 in place of the row quantity that the other two buttons pass.
				new GoodsShoppingCartOperation(mContext ,GoodsID,-1).deleteGoods();	
			}
		});

		convertView.setTag(viewHolder);

		return convertView;
	}

	static class ViewHolder {
		ImageView imgTitleImage;
		TextView tvGoodsName;
		TextView tvPrice;
		TextView tvGoodsNumber;
		TextView tvGoodsID;
		LinearLayout btnGoodsNumberReduce;
		LinearLayout btnGoodsNumberAdd;
		TextView btnDeleteGoods;
	}
}
