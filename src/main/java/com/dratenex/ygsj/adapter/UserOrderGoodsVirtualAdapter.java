/*
 * Binds the redemption codes allotted for one virtual goods item into rows showing the code, its
 * valid period and its use state. A used code shows the used stamp and its use time. An unused,
 * expired code shows the expired stamp. Only an unused, unexpired code gets a button that opens
 * UserOrderGoodsVirtualCode, passing the goods name given to the constructor along with the code's
 * VirtualID and valid period.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.UserOrderGoodsVirtualCode;
import com.dratenex.ygsj.i.NoDoubleClickListener;

import java.util.List;
import java.util.Map;

public class UserOrderGoodsVirtualAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	/**
	 * Holds only the holder of the row currently being bound. It is overwritten on every getView
	 * call.
	 */
	private ViewHolder viewHolder;
	private String mGoodsName;

	// 构造函数
	public UserOrderGoodsVirtualAdapter(Context context, List<Map<String, Object>> list, String GoodsName) {
		mContext = context;
		mList = list;
		mGoodsName = GoodsName;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_order_goods_virtual_item, null);

			// 兑换码
			viewHolder.tvCardCode = (TextView) convertView.findViewById(R.id.tvCardCode);

			// 有效期
			viewHolder.tvValidTime = (TextView) convertView.findViewById(R.id.tvValidTime);

			// 点击查看
			viewHolder.btnShowQRCode = (Button) convertView.findViewById(R.id.btnShowQRCode);
			viewHolder.tvShowQRCode = (TextView) convertView.findViewById(R.id.tvShowQRCode);

			// 已兑换
			viewHolder.imgExchangeOver = (ImageView) convertView.findViewById(R.id.imgExchangeOver);

			// 已过期
			viewHolder.imgOverdue = (ImageView) convertView.findViewById(R.id.imgOverdue);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 当前行数据
		final Map<String, Object> rowItem = mList.get(position);

		// 兑换码
		try {
			viewHolder.tvCardCode.setText("兑换码：" + rowItem.get("CardCode").toString());
		} catch (Exception ex) {
		}

		// 有效时间
		final String validTime = rowItem.get("BeginTime").toString() + "~" + rowItem.get("EndTime").toString();
		// BeginTime and EndTime are read without a try and must both be present. They are joined
		// with a tilde, so begin A and end B give "A~B", and the same string is later passed to
		// the code screen.
		viewHolder.tvValidTime.setText("可兑换时间段：" + validTime);

		// 使用状态
		int UseState = 0;
		try {
			// UseState and IsOverdue default to 0, so a missing value counts as unused and not
			// expired.
			UseState = Integer.parseInt(rowItem.get("UseState").toString());
		} catch (Exception ex) {
		}

		// 是否过期
		int IsOverdue = 0;
		try {
			IsOverdue = Integer.parseInt(rowItem.get("IsOverdue").toString());
		} catch (Exception ex) {
		}

		// 虚拟商品分配ID
		final String VirtualID = rowItem.get("VirtualID").toString();

		// 已兑换
		if (UseState == 1) {
			// 点击查看
			viewHolder.btnShowQRCode.setVisibility(View.GONE);
			// Use takes precedence over expiry: the expired stamp is hidden even when IsOverdue is
			// 1. The period text is replaced by UseTime, which must be present.
			viewHolder.tvShowQRCode.setVisibility(View.VISIBLE);

			// 已兑换
			viewHolder.imgExchangeOver.setVisibility(View.VISIBLE);

			// 已过期
			viewHolder.imgOverdue.setVisibility(View.GONE);

			// 兑换日期
			viewHolder.tvValidTime.setText("兑换日期：" + rowItem.get("UseTime").toString());
		} else {
			// 未兑换
			viewHolder.imgExchangeOver.setVisibility(View.GONE);

			// Reached only for unused codes. An expired one loses the button and shows the expired
			// stamp instead.
			if (IsOverdue == 1) {
				// 已过期
				viewHolder.btnShowQRCode.setVisibility(View.GONE);
				viewHolder.tvShowQRCode.setVisibility(View.VISIBLE);

				viewHolder.imgOverdue.setVisibility(View.VISIBLE);
			} else {
				viewHolder.btnShowQRCode.setVisibility(View.VISIBLE);
				// Attached on each bind of a usable code so it captures this row's VirtualID and
				// validTime. In the other branches the button is hidden rather than cleared.
				viewHolder.btnShowQRCode.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// The extras are keyed GoodsName, VirtualID and ValidTime for the code
						// screen to read.
						Intent intent = new Intent(mContext, UserOrderGoodsVirtualCode.class);
						intent.putExtra("GoodsName", mGoodsName);
						intent.putExtra("VirtualID", VirtualID);
						intent.putExtra("ValidTime", validTime);
						mContext.startActivity(intent);
					}
				});

				// 点击查看
				viewHolder.tvShowQRCode.setVisibility(View.GONE);

				// 已过期
				viewHolder.imgOverdue.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Subview references cached in the row's tag at inflate time.
	 */
	private static class ViewHolder {
		TextView tvCardCode;
		TextView tvValidTime;
		Button btnShowQRCode;
		TextView tvShowQRCode;
		ImageView imgExchangeOver;
		ImageView imgOverdue;
	}
}
