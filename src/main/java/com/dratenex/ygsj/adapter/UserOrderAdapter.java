/*
 * Binds each order, a string-keyed map, into a recycled row view and nests a second list adapter
 * for the goods belonging to that order. For each row, getView reads the order's fields, fetches
 * its goods from the order-goods DAO by OrderID and hands them to a new UserOrderGoodsAdapter.
 * Taps on a goods row and on the detail, reply and confirm-receipt buttons each build a
 * UserOrderOperation for that OrderID. The state label, and whether the reply and confirm buttons
 * show, come from the IsEnd, IsClose, IsReply, GoodsType, OrderState and LogisticsState values.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.UserOrderOperation;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.dao.OrderGoodsDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.IOrderGoodsDao;
import com.dratenex.ygsj.utils.CommonUtil;

import java.util.List;
import java.util.Map;

/**
 * Subviews are cached per row in the ViewHolder kept in the row view's tag. The fields below hold
 * only the most recently bound holder and nested adapter, and every getView call overwrites them.
 */
public class UserOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private IOrderGoodsDao orderGoodsDao;
	private UserOrderGoodsAdapter goodsAdapter;
	private ViewHolder viewHolder;

	// 构造函数
	public UserOrderAdapter(Context context, List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
		// One DAO per adapter, queried again on every getView call for the goods of the row being
		// bound.
		orderGoodsDao = new OrderGoodsDao(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read straight from mList by position, so no item object or stable ID is exposed
		// here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row view is inflated and its subviews looked up only when the list passes no recycled
		// view. Otherwise the holder already stored in that view's tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.user_order_item, null);
			viewHolder.tvOrderID = (TextView) convertView
					.findViewById(R.id.tvOrderID);

			viewHolder.tvOrderCode = (TextView) convertView
					.findViewById(R.id.tvOrderCode);

			// 金额
			viewHolder.tvOrderPrice = (TextView) convertView
					.findViewById(R.id.tvOrderPrice);

			// 下单时间
			viewHolder.tvOrderTime = (TextView) convertView
					.findViewById(R.id.tvOrderTime);

			// 商品组
			viewHolder.lvOrderGoods = (ListViewForScrollView) convertView
					.findViewById(R.id.lvOrderGoods);
			// 禁止列表获取焦点
			viewHolder.lvOrderGoods.setFocusable(false);

			viewHolder.tvOrderState = (TextView) convertView
					.findViewById(R.id.tvOrderState);
			
			// 订单详情
			viewHolder.tvOrderDetail = (TextView) convertView
					.findViewById(R.id.tvOrderDetail);

			// 评价
			viewHolder.tvOrderGoodsReply = (TextView) convertView
					.findViewById(R.id.tvOrderGoodsReply);

			// 确认收货
			viewHolder.tvEndOrder = (TextView) convertView
					.findViewById(R.id.tvEndOrder);

			// Keeping the holder in the tag is what lets the else branch skip every findViewById
			// call on recycled rows.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 当前行数据
		final Map<String, Object> rowItem = mList.get(position);

		// 订单编号
		final String OrderID = rowItem.get("OrderID").toString();
		// Every row must carry an OrderID, because the toString above runs outside any try. It is
		// final so the listeners created below can capture it.
		try {
			viewHolder.tvOrderID.setText(OrderID);
		} catch (Exception ex) {
		}

		// 订单号
		try {
			// A missing key makes toString throw into the catch, which clears the text. Clearing
			// matters because a recycled view still shows the previous order's values.
			viewHolder.tvOrderCode
					.setText(rowItem.get("OrderCode").toString());
		} catch (Exception ex) {
			viewHolder.tvOrderCode.setText("");
		}

		// 金额
		try {
			viewHolder.tvOrderPrice.setText("￥"
					+ rowItem.get("OrderPrice").toString());
		} catch (Exception ex) {
			viewHolder.tvOrderPrice.setText("");
		}

		// 下单时间
		try {
			viewHolder.tvOrderTime
					.setText(rowItem.get("OrderTime").toString());
		} catch (Exception ex) {
			viewHolder.tvOrderTime.setText("");
		}
		
		// 订单状态
		int OrderState = 0;
		try {
			// Counts as 0 when absent or not an integer. For example "3" gives 3, while null or
			// "abc" leave 0.
			OrderState = Integer.parseInt(rowItem.get("OrderState").toString());
		} catch (Exception ex) {
			OrderState = 0;
		}

		// 商品组
		List<Map<String, Object>> orderGoodsList = orderGoodsDao
				.getModelListByOrderID(OrderID);
		// The nested adapter and item-click listener are set when the order has at least one goods
		// row, and cleared otherwise.
		if (orderGoodsList != null && orderGoodsList.size() > 0) {
			// A fresh nested adapter is built on every bind and replaces whatever goods the
			// recycled row was showing.
			goodsAdapter = new UserOrderGoodsAdapter(mContext, orderGoodsList);
			viewHolder.lvOrderGoods.setAdapter(goodsAdapter);
			viewHolder.lvOrderGoods
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Tapping any goods row opens the same order detail as the detail
							// button, but only when CommonUtil.isNotFastClick allows it.
							if (CommonUtil.isNotFastClick()) {
								UserOrderOperation userOrderOperation = new UserOrderOperation(
										mContext, OrderID);
								userOrderOperation.orderDetailClick();
							}
						}
					});
		} else {
			// Both are cleared so a recycled row neither shows nor responds to another order's
			// goods.
			viewHolder.lvOrderGoods.setAdapter(null);
			viewHolder.lvOrderGoods.setOnItemClickListener(null);
		}

		// 点评
		viewHolder.tvOrderGoodsReply.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The listeners are attached again on every bind so each captures this row's
				// OrderID rather than that of the row the view came from.
				UserOrderOperation userOrderOperation = new UserOrderOperation(
						mContext, OrderID);
				userOrderOperation.orderGoodsReplyClick();
			}
		});
		
		// 订单详情
		viewHolder.tvOrderDetail.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				UserOrderOperation userOrderOperation = new UserOrderOperation(
						mContext, OrderID);
				userOrderOperation.orderDetailClick();
			}
		});
		
		// 确认收货
		viewHolder.tvEndOrder.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				UserOrderOperation userOrderOperation = new UserOrderOperation(
						mContext, OrderID);
				userOrderOperation.endOrderClick();
			}
		});
		
		// 是否完成
		int IsEnd = 0;
		// IsEnd, IsReply, IsClose and GoodsType follow the same rule as OrderState: a missing or
		// unparsable value counts as 0.
		try {
			IsEnd = Integer.parseInt(rowItem.get("IsEnd").toString());
		} catch (Exception ex) {
			IsEnd = 0;
		}
		
		// 是否点评
		int IsReply = 0;
		try {
			IsReply = Integer.parseInt(rowItem.get("IsReply").toString());
		} catch (Exception ex) {
			IsReply = 0;
		}
		
		// 是否关闭
		int IsClose = 0;
		try {
			IsClose = Integer.parseInt(rowItem.get("IsClose").toString());
		} catch (Exception ex) {
			IsClose = 0;
		}
		
		// 商品类型
		int GoodsType = 0;
		try {
			GoodsType = Integer.parseInt(rowItem.get("GoodsType").toString());
		} catch (Exception ex) {
			GoodsType = 0;
		}
		
		// 不是完成且不是关闭的
		if (IsEnd == 0 && IsClose == 0) {
			// 特殊处理
			if (GoodsType == 2 && OrderState == 6) {
				// The combination GoodsType 2 with OrderState 6 gets this fixed label instead of
				// the CommonUtil.getOrderState lookup.
				viewHolder.tvOrderState.setText("已下单");
			} else {
				viewHolder.tvOrderState.setText(CommonUtil.getOrderState(mContext,
						OrderState));
			}

			// 物流状态
			int LogisticsState = 0;
			try {
				LogisticsState = Integer.parseInt(rowItem.get("LogisticsState").toString());
			} catch (Exception ex) {
				LogisticsState = 0;
			}
			
			// 配送中可以确认收货
			if (LogisticsState == 2) {
				// The button shows only when LogisticsState is exactly 2. Any other value,
				// including the default 0, hides it.
				viewHolder.tvEndOrder.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvEndOrder.setVisibility(View.GONE);
			}

			// 点评
			viewHolder.tvOrderGoodsReply.setVisibility(View.GONE);
		} else if (IsEnd == 1 && IsClose == 0) {
			// 如果是完成且不是关闭的
			viewHolder.tvOrderState.setText("已确认收货");

			// 确认收货
			viewHolder.tvEndOrder.setVisibility(View.GONE);

			// 点评
			viewHolder.tvOrderGoodsReply.setVisibility(View.VISIBLE);
			// Once IsReply is 1, the same button reads as already reviewed instead of inviting a
			// review.
			if (IsReply == 1) {
				viewHolder.tvOrderGoodsReply.setText("已评价");
			} else {
				viewHolder.tvOrderGoodsReply.setText("评价");
			}
		}

		// 如果是关闭的
		if (IsClose == 1) {
			// This check runs after the two branches above, and both of those require IsClose 0,
			// so a closed order is styled only here whatever its IsEnd is. For example IsEnd 1
			// with IsClose 1 gets the closed label and hides confirm receipt. Its reply button
			// shows only if the order was already reviewed.
			viewHolder.tvOrderState.setText("已关闭订单");
			if (IsReply == 1) {
				viewHolder.tvOrderGoodsReply.setText("已评价");
				viewHolder.tvOrderGoodsReply.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvOrderGoodsReply.setVisibility(View.GONE);
			}
			viewHolder.tvEndOrder.setVisibility(View.GONE);
		}

		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Subview references found once at inflate time, so rebinding a recycled row needs no further
	 * lookups.
	 */
	static class ViewHolder {
		// 编号
		TextView tvOrderID;

		// 订单号
		TextView tvOrderCode;

		// 金额
		TextView tvOrderPrice;

		// 下单时间
		TextView tvOrderTime;

		// 商品组
		ListViewForScrollView lvOrderGoods;

		// 订单状态
		TextView tvOrderState;
		
		// 订单详情
		TextView tvOrderDetail;

		// 评价
		TextView tvOrderGoodsReply;

		// 确认收货
		TextView tvEndOrder;
	}
}
