/*
 * Adapts a list of recommended-goods maps to a grid. Each cell shows ID, name, title image,
 * discount price, a V-points usage note and a time-limited tip. setItemSize supplies the cell
 * width and spacing, and getView applies them only when it inflates a new cell. Because of that,
 * the size must be set before the grid first asks for views. Field reads are guarded by empty
 * catch blocks, so a missing value leaves that field unset or takes the default shown in the code.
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

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

/**
 * 商品推荐的GridView的适配器
 *
 */
public class GoodsRecommendAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	/**
	 * Holds whichever row's holder was bound last; it is only meaningful inside a single getView
	 * call.
	 */
	private ViewHolder viewHolder;
	/**
	 * Cell width and spacing in pixels, both 0 until setItemSize is called.
	 */
	private int mWidth;
	private int mSpacing;
	
	public GoodsRecommendAdapter(Context context, List<Map<String, Object>> list)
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
		// Neither method identifies a row: getItem always returns null and getItemId always
		// returns 0.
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
					R.layout.goods_recommend_item, null);
			
			viewHolder.tvGoodsID = (TextView) convertView.findViewById(R.id.tvGoodsID);
			viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
			viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);
			viewHolder.tvDiscountPrice = (TextView) convertView.findViewById(R.id.tvDiscountPrice);
			viewHolder.tvIsVolunteerValue = (TextView) convertView.findViewById(R.id.tvIsVolunteerValue);
			viewHolder.tvTimeLimitedTip = (TextView) convertView.findViewById(R.id.tvTimeLimitedTip);
			
			//设置该商品的宽高
			viewHolder.imgTitleImage.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mWidth));
			// Name height is two and a half spacings using integer division: spacing 20 gives 20*2
			// + 20/2 = 50; spacing 5 gives 10 + 2 = 12. The two price lines get 2*spacing each.
			viewHolder.tvGoodsName.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mSpacing * 2 + mSpacing / 2));
			viewHolder.tvDiscountPrice.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mSpacing * 2));	
			viewHolder.tvIsVolunteerValue.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mSpacing * 2));	
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> hashMap = mList.get(position);
		
		//商品ID
		try
		{
			viewHolder.tvGoodsID.setText(hashMap.get("GoodsID").toString());
		}
		catch(Exception ex)
		{}
		
		//商品名称
		try
		{
			viewHolder.tvGoodsName.setText(hashMap.get("GoodsName").toString());
		}
		catch(Exception ex)
		{}
		
		//加载图片
		String strImageName = "goods_type_more.png";
		
		// A null or empty TitleImage keeps the default image name, so a URL is always built and
		// loaded.
		if ((null != hashMap.get("TitleImage")) && (!"".equals(hashMap.get("TitleImage").toString())))
		{
			strImageName = hashMap.get("TitleImage").toString();
		}
		
		String imgUrl = "http://img.sample-shop.example/UploadFiles/" + "Goods/" +  strImageName;

		//图片下载加载到视图中
		ImageManager.displayImage(viewHolder.imgTitleImage, imgUrl, R.mipmap.no_img);
		
		//折扣价格
		try
		{
			// DiscountPrice is shown as its raw text, not parsed, so "12.50" appears as "￥ 12.50".
			viewHolder.tvDiscountPrice.setText("￥ " + hashMap.get("DiscountPrice").toString());
		}
		catch(Exception ex)
		{}
		
		//是否可使用V积分
		int IsVolunteerValue = 0;
		try{
			// Anything other than a parsed 1 (missing, non-numeric, 0) selects the
			// can_use_volunteer_value text.
			IsVolunteerValue = Integer.parseInt(hashMap.get("IsVolunteerValue").toString());
		}catch(Exception e){}
		
		if(IsVolunteerValue == 1)
		{
			viewHolder.tvIsVolunteerValue.setText(this.mContext.getResources().getString(R.string.can_use_volunteer_value_all));
		}
		else
		{
			viewHolder.tvIsVolunteerValue.setText(this.mContext.getResources().getString(R.string.can_use_volunteer_value));
		}
		
		//是否正好遇上限时折扣
		int IsTimeLimited = 0;
		try
		{
			IsTimeLimited = Integer.parseInt(hashMap.get("IsTimeLimited").toString());
		}
		catch(Exception ex)
		{}
		
		// The tip is shown only when IsTimeLimited parses to 1; GONE rather than INVISIBLE removes
		// its space from the cell.
		if(IsTimeLimited == 1)
		{
			viewHolder.tvTimeLimitedTip.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.tvTimeLimitedTip.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	//设置宽高
	public void setItemSize(int width,int spacing)
	{
		// Sizes are applied only when a cell is inflated, so cells created before this call keep
		// zero sizes even after it is called.
		this.mWidth = width;
		this.mSpacing = spacing;
	}
	
	private static class ViewHolder
	{
		ImageView imgTitleImage;
		TextView tvGoodsName;
		TextView tvDiscountPrice;
		TextView tvGoodsID;
		TextView tvIsVolunteerValue;
		TextView tvTimeLimitedTip;
	}

}
