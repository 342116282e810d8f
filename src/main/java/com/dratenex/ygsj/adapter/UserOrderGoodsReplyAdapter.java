/*
 * Binds the goods of an order into rows for writing or viewing reviews and keeps an external
 * submit button in step with them. Rows with IsReply 1 show the saved rating on a disabled small
 * star bar along with the saved text. All other rows show the editable star bar and text box and
 * force the button visible. Within this adapter, nothing reads the entered stars or text back.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.ImageManager;
import com.valvalix.xlhratingbar.XLHRatingBar;

import java.util.List;
import java.util.Map;

public class UserOrderGoodsReplyAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	/**
	 * Submit button outside the list. Every row rewrites its visibility while binding, and it
	 * stays shown while any item in the list is still unreplied.
	 */
	private Button btnSubmitReply;

	// 构造函数
	public UserOrderGoodsReplyAdapter(Context context,
			List<Map<String, Object>> list, Button button) {
		this.mContext = context;
		this.mList = list;
		this.btnSubmitReply = button;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserOrderGoodsReplyAdapter.ViewHolder viewHolder;

		// 初始化
		if (convertView == null) {
			viewHolder = new UserOrderGoodsReplyAdapter.ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.user_order_goods_reply_item, null);

			// 商品ID
			viewHolder.tvGoodsID = (TextView) convertView
					.findViewById(R.id.tvGoodsID);

			// 商品图片
			viewHolder.imgTitleImage = (ImageView) convertView
					.findViewById(R.id.imgTitleImage);

			viewHolder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.tvGoodsName);

			viewHolder.rbPraiseStar = (XLHRatingBar) convertView
					.findViewById(R.id.rbPraiseStar);
			viewHolder.rbPraiseStarSmall = (XLHRatingBar) convertView
					.findViewById(R.id.rbPraiseStarSmall);
			// Disabled once at inflate time so it only displays a saved rating and never takes
			// input.
			viewHolder.rbPraiseStarSmall.setEnabled(false);

			viewHolder.etReplyContent = (EditText) convertView
					.findViewById(R.id.etReplyContent);

			viewHolder.tvReplyContent = (TextView) convertView
					.findViewById(R.id.tvReplyContent);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UserOrderGoodsReplyAdapter.ViewHolder) convertView.getTag();
		}

		// 当前行数据
		final Map<String, Object> rowItem = mList.get(position);

		// 商品ID
		String goodsID = rowItem.get("GoodsID").toString();
		// GoodsID must be present, since this toString runs without a try.
		viewHolder.tvGoodsID.setText(goodsID);

		// 商品名称
		try {
			viewHolder.tvGoodsName
					.setText(rowItem.get("GoodsName").toString());
		} catch (Exception ex) {
		}

		// The placeholder is reset first so a recycled row never keeps another item's image when
		// this item has none.
		viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
		// 如果有图片
		if (rowItem.get("TitleImage") != null && !rowItem.get("TitleImage").equals("")) {
			// 图片地址
			String strImgUrl =  "http://img.shop-images.example/UploadFiles/Goods/" + rowItem.get("TitleImage");
			ImageManager.displayImage(viewHolder.imgTitleImage, strImgUrl, R.mipmap.no_img);
		}

		// 是否回复
		int IsReply = 0;
		try {
			// A missing or unparsable IsReply stays 0, so the row is treated as not yet reviewed.
			IsReply = Integer.parseInt(rowItem.get("IsReply").toString());
		} catch (Exception ex) {
		}

		// 如果是已回复
		if (IsReply == 1) {
			// A reviewed row scans the whole list before it hides the button, so the outcome does
			// not depend on which row was bound last. For example, with IsReply values 1 and 0,
			// binding the first row still leaves the button visible.
			viewHolder.rbPraiseStar.setVisibility(View.GONE);
			viewHolder.rbPraiseStarSmall.setVisibility(View.VISIBLE);

			viewHolder.etReplyContent.setVisibility(View.GONE);
			viewHolder.tvReplyContent.setVisibility(View.VISIBLE);

			// 全部已评价时隐藏提交点评结果按钮
			btnSubmitReply.setVisibility(hasUnreplied() ? View.VISIBLE : View.GONE);

			// 好评星级
			float Praise = 0;
			try {
				Praise = Float.parseFloat(rowItem.get("Praise").toString());
			} catch (Exception ex) {
			}
			// Praise falls back to 0 stars when missing or unparsable. ReplyContent, read next
			// without a try, must be present on every reviewed row.
			viewHolder.rbPraiseStarSmall.setRating(Praise);

			// 点评内容
			viewHolder.tvReplyContent
					.setText(rowItem.get("ReplyContent").toString());
		} else {
			// An unreviewed row swaps in the editable controls. Any such row alone is enough to
			// show the button.
			viewHolder.rbPraiseStar.setVisibility(View.VISIBLE);
			viewHolder.rbPraiseStarSmall.setVisibility(View.GONE);

			viewHolder.etReplyContent.setVisibility(View.VISIBLE);
			viewHolder.tvReplyContent.setVisibility(View.GONE);

			// 显示提交点评结果按钮
			btnSubmitReply.setVisibility(View.VISIBLE);
		}
		convertView.setTag(viewHolder);
		return convertView;
	}

	static class ViewHolder {
		TextView tvGoodsID;
		ImageView imgTitleImage;
		TextView tvGoodsName;

		XLHRatingBar rbPraiseStar;
		XLHRatingBar rbPraiseStarSmall;

		EditText etReplyContent;

		// 已点评
		TextView tvReplyContent;
	}

	/**
	 * Returns true at the first row whose IsReply is not exactly 1, counting missing or unparsable
	 * values as unreviewed. It returns false for an empty list, and it scans the list on every
	 * call.
	 */
	private boolean hasUnreplied() {
		for (Map<String, Object> item : mList) {
			int isReply = 0;
			try {
				isReply = Integer.parseInt(item.get("IsReply").toString());
			} catch (Exception ex) {
			}
			if (isReply != 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read straight from mList by position, so no item object or stable ID is
		// exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
