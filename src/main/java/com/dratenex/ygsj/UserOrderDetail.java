/*
 * Shows one order's details and chooses its action buttons from the order's state. onCreate binds
 * the views and the click handlers and reads "OrderID" from the launching Intent. onResume then
 * calls loadOrderInfo, which reads the order and its goods rows through OrderDao and OrderGoodsDao
 * and fills the screen. Because that happens on every resume, returning from the end-order or
 * reply screens redraws the page from the stored order. The order code is kept in a field so the
 * goods-list click handler can pass it on later.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserOrderGoodsAdapter;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.dao.OrderDao;
import com.dratenex.ygsj.dao.OrderGoodsDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.IOrderDao;
import com.dratenex.ygsj.idao.IOrderGoodsDao;
import com.dratenex.ygsj.utils.CommonUtil;

import java.util.List;
import java.util.Map;

//订单详情
public class UserOrderDetail extends BaseActivity {
	/**
	 * Holds the last created instance; the click handlers use it as their Context and call finish
	 * on it.
	 */
	public static UserOrderDetail instance = null;
	private LinearLayout layoutAddressInfo, layoutLogisticsInfo,
			layoutLogisticsPrice, layoutCloseReason, layoutBottombar;
	private TextView tvOrderState, tvOrderPrice, tvOrderPriceTrue,
			tvVolunteerValueUse, tvVolunteerValueMoney, tvMoneyValueUse,
			tvLogisticsPrice, tvOrderCode, tvOrderTime, tvOrderContent,
			tvUserName, tvMobilePhone, tvAddress, tvLogisticsCompany,
			tvLogisticsCode, tvGoodsPrice, tvCloseReason,
			tvGoodsVirtualTip;

	private TextView tvEndOrder, tvReply;// 结束订单、回复
	private ListViewForScrollView lvOrderGoods;// 订单商品
	private String OrderID;// 订单ID
	/**
	 * Set only in loadOrderInfo from the order row, and read by the goods-list click handler when
	 * an item is tapped.
	 */
	private String OrderCode;// 订单编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.user_order_detail);
		// Assigned before initControls so that the listeners created there already hold a screen
		// to start activities from.
		instance = this;

		initControls();
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, not just in onCreate, so changes made on the end-order or reply
		// screens show up when the user comes back.
		loadOrderInfo();

		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {
		tvOrderState = (TextView) findViewById(R.id.tvOrderState);
		tvOrderPrice = (TextView) findViewById(R.id.tvOrderPrice);
		tvOrderPriceTrue = (TextView) findViewById(R.id.tvOrderPriceTrue);
		tvVolunteerValueUse = (TextView) findViewById(R.id.tvVolunteerValueUse);
		tvVolunteerValueMoney = (TextView) findViewById(R.id.tvVolunteerValueMoney);
		tvMoneyValueUse = (TextView) findViewById(R.id.tvMoneyValueUse);
		tvLogisticsPrice = (TextView) findViewById(R.id.tvLogisticsPrice);
		tvOrderCode = (TextView) findViewById(R.id.tvOrderCode);
		tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
		tvOrderContent = (TextView) findViewById(R.id.tvOrderContent);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvMobilePhone = (TextView) findViewById(R.id.tvMobilePhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvLogisticsCompany = (TextView) findViewById(R.id.tvLogisticsCompany);
		tvLogisticsCode = (TextView) findViewById(R.id.tvLogisticsCode);
		lvOrderGoods = (ListViewForScrollView) findViewById(R.id.lvOrderGoods);
		tvGoodsPrice = (TextView) findViewById(R.id.tvGoodsPrice);
		layoutAddressInfo = (LinearLayout) findViewById(R.id.layoutAddressInfo);
		layoutLogisticsInfo = (LinearLayout) findViewById(R.id.layoutLogisticsInfo);
		layoutLogisticsPrice = (LinearLayout) findViewById(R.id.layoutLogisticsPrice);
		layoutCloseReason = (LinearLayout) findViewById(R.id.layoutCloseReason);
		tvCloseReason = (TextView) findViewById(R.id.tvCloseReason);
		tvGoodsVirtualTip = (TextView) findViewById(R.id.tvGoodsVirtualTip);
		layoutBottombar = (LinearLayout) findViewById(R.id.layout_bottombar);

		tvEndOrder = (TextView) findViewById(R.id.tvEndOrder);
		tvEndOrder.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, UserOrderEndOrder.class);
				intent.putExtra("OrderID", OrderID);
				startActivity(intent);
			}
		});

		tvReply = (TextView) findViewById(R.id.tvReply);
		tvReply.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance,
						UserOrderGoodsReply.class);
				intent.putExtra("OrderID", OrderID);
				startActivity(intent);
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});

		// Read last in initControls, but still before any listener can fire or onResume can load
		// the order.
		OrderID = getIntent().getStringExtra("OrderID");
	}

	/**
	 * 加载订单信息
	 */
	private void loadOrderInfo() {
		IOrderDao orderDao = new OrderDao(this);
		IOrderGoodsDao orderGoodsDao = new OrderGoodsDao(this);
		// When no row comes back, or the row is empty, the whole method does nothing and the views
		// keep their layout text.
		Map<String, Object> orderModel = orderDao.getModel(OrderID);
		if (orderModel != null && orderModel.size() > 0) {
			// Each flag falls back to 0 when its key is missing or does not parse, because the
			// empty catch leaves the default in place.
			int orderState = 0;
			try {
				orderState = Integer.parseInt(orderModel.get("OrderState")
						.toString());
			} catch (Exception e) {
			}
			int logisticsState = 0;
			try {
				logisticsState = Integer.parseInt(orderModel.get(
						"LogisticsState").toString());
			} catch (Exception e) {
			}
			int isEnd = 0;
			try {
				isEnd = Integer.parseInt(orderModel.get("IsEnd").toString());
			} catch (Exception e) {
			}
			int isReply = 0;
			try {
				isReply = Integer.parseInt(orderModel.get("IsReply").toString());
			} catch (Exception e) {
			}
			int isClose = 0;
			try {
				isClose = Integer
						.parseInt(orderModel.get("IsClose").toString());
			} catch (Exception e) {
			}

			// 虚拟 门票的话不需要地址及物流
			int goodsType = 0;
			try {
				goodsType = Integer.parseInt(orderModel.get("GoodsType")
						.toString());
			} catch (Exception e) {
			}
			// Goods types 2 and 3 hide the address, logistics-info and logistics-price sections;
			// other types leave them as the layout sets them.
			if (goodsType == 2 || goodsType == 3) {
				layoutLogisticsPrice.setVisibility(View.GONE);
				layoutAddressInfo.setVisibility(View.GONE);
				layoutLogisticsInfo.setVisibility(View.GONE);
			}

			List<Map<String, Object>> orderGoodsList = orderGoodsDao
					.getModelListByOrderID(OrderID);
			// The adapter, click handler and tip are set up only when the order has at least one
			// goods row.
			if (orderGoodsList != null && orderGoodsList.size() > 0) {
				UserOrderGoodsAdapter myAdapter = new UserOrderGoodsAdapter(
						instance, orderGoodsList);
				lvOrderGoods.setAdapter(myAdapter);

				// ListView的点击事件
				lvOrderGoods
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View itemView, int position, long id) {
								// CommonUtil.isNotFastClick gates each tap, and the item's goods
								// id, name, image and type are read back from views in the row
								// layout.
								if (CommonUtil.isNotFastClick()) {
									TextView tvGoodsID = (TextView) itemView
											.findViewById(R.id.tvGoodsID);
									TextView tvGoodsName = (TextView) itemView
											.findViewById(R.id.tvGoodsName);
									TextView tvTitleImage = (TextView) itemView
											.findViewById(R.id.tvTitleImage);
									TextView tvGoodsType = (TextView) itemView
											.findViewById(R.id.tvGoodsType);
									// The row's type text chooses the target screen: "1" opens
									// GoodsDetail, "2" opens the virtual-goods detail with order
									// and goods data, "3" opens the ticketing detail with only
									// OrderID, and any other value does nothing.
									if (tvGoodsType.getText().equals("1")) {
										// 普通
										Intent intent = new Intent(instance,
												GoodsDetail.class);
										intent.putExtra("GoodsID",
												tvGoodsID.getText());
										instance.startActivity(intent);
									} else if (tvGoodsType.getText().equals("2")) {
										// 虚拟
										Intent intent = new Intent(instance,
												UserOrderGoodsVirtualDetail.class);
										intent.putExtra("OrderID", OrderID);
										// OrderCode is read when the item is tapped, so it holds
										// the value set further down in this method, not the null
										// it had when the listener was created.
										intent.putExtra("OrderCode", OrderCode);
										intent.putExtra("GoodsID",
												tvGoodsID.getText());
										intent.putExtra("GoodsName",
												tvGoodsName.getText());
										intent.putExtra("TitleImage",
												tvTitleImage.getText());
										instance.startActivity(intent);
									} else if (tvGoodsType.getText().equals("3")) {
										// 门票
										Intent intent = new Intent(instance,
												UserOrderGoodsTicketingDetail.class);
										intent.putExtra("OrderID", OrderID);
										instance.startActivity(intent);
									}
								}
							}
						});

				// Joins the names of type-2 goods with commas, for example rows "A" (type 2), "B"
				// (type 1) and "C" (type 2) give "A,C"; the tip is shown only when at least one
				// name was collected.
				String str = "";
				for (Map<String, Object> map : orderGoodsList) {
					if (Integer.parseInt(map.get("GoodsType").toString()) == 2) {
						if (str.equals("")) {
							str = map.get("GoodsName").toString();
						} else {
							str += "," + map.get("GoodsName").toString();
						}
					}
				}
				if (!str.equals("")) {
					String tip = "请点击" + str + "查看号码";
					tvGoodsVirtualTip.setText(tip);
					tvGoodsVirtualTip.setVisibility(View.VISIBLE);
				}
			}

			// When logisticsState is 2, the bottom bar is shown: an ended order shows the reply
			// button, with replied or reply text from isReply, while an order that has not ended
			// shows the end-order button.
			if (logisticsState == 2) {
				// 已收货
				if (isEnd == 1) {
					// 已结束
					tvOrderState.setText(getResources().getString(
							R.string.order_signed_goods));
					tvEndOrder.setVisibility(View.GONE);

					tvReply.setVisibility(View.VISIBLE);
					if (isReply == 1) {
						tvReply.setText(getResources()
								.getString(R.string.replied));
					} else {
						tvReply.setText(getResources().getString(
								R.string.reply));
					}

				} else {
					// 未结束
					// 虚拟订单，如果商品全是虚拟商品的话，订单状态默认显示：已下单
					if (goodsType == 2 && orderState == 6) {
						tvOrderState.setText("已下单");
					} else {
						tvOrderState.setText(CommonUtil.getOrderState(instance,
								orderState));
					}

					tvEndOrder.setVisibility(View.VISIBLE);
					tvReply.setVisibility(View.GONE);
				}
				layoutBottombar.setVisibility(View.VISIBLE);
			} else {
				// 虚拟订单，如果商品全是虚拟商品的话，订单状态默认显示：已下单
				if (goodsType == 2 && orderState == 6) {
					tvOrderState.setText("已下单");
				} else {
					tvOrderState.setText(CommonUtil.getOrderState(instance,
							orderState));
				}

				tvEndOrder.setVisibility(View.GONE);
				tvReply.setVisibility(View.GONE);
				layoutBottombar.setVisibility(View.GONE);
			}

			// Runs after the logistics branch, so a closed order overwrites the state text and
			// button visibility set above. The reply button stays visible only if the order was
			// already replied to.
			if (isClose == 1) {
				tvOrderState.setText("已关闭订单");
				if (isReply == 1) {
					tvReply.setText(getResources().getString(R.string.replied));
					tvReply.setVisibility(View.VISIBLE);
				} else {
					tvReply.setVisibility(View.GONE);
				}
				tvEndOrder.setVisibility(View.GONE);

				layoutCloseReason.setVisibility(View.VISIBLE);
				tvCloseReason.setText(orderModel.get("CloseReason").toString());
			}

			tvOrderPrice.setText("￥"
					+ orderModel.get("OrderPrice").toString());
			tvOrderPriceTrue.setText("￥"
					+ orderModel.get("OrderPriceTrue").toString());
			tvVolunteerValueUse.setText(orderModel.get("VolunteerValueUse")
					.toString());
			tvVolunteerValueMoney.setText("￥"
					+ orderModel.get("VolunteerValueMoney").toString());
			tvMoneyValueUse.setText("￥"
					+ orderModel.get("MoneyValueUse").toString());
			float logisticsPrice = 0;
			try {
				logisticsPrice = Float.parseFloat(orderModel.get(
						"LogisticsPrice").toString());
			} catch (Exception e) {
			}
			// A positive price shows the raw string, for example "12.5" gives "￥12.5"; "0", a
			// missing value or an unparseable value falls through to the free-shipping text.
			if (logisticsPrice > 0) {
				tvLogisticsPrice.setText("￥"
						+ orderModel.get("LogisticsPrice").toString());
			} else {
				tvLogisticsPrice.setText(getResources().getString(
						R.string.logistics_free));
			}
			// Stored in the field as well as displayed, because the goods click handler forwards
			// it in the Intent.
			OrderCode = orderModel.get("OrderCode").toString();
			tvOrderCode.setText(OrderCode);
			tvOrderTime.setText(orderModel.get("OrderTime").toString());
			tvOrderContent.setText(orderModel.get("OrderContent").toString());
			tvUserName.setText(orderModel.get("UserName").toString());
			tvMobilePhone.setText(orderModel.get("MobilePhone").toString());
			tvAddress.setText(getResources().getString(R.string.goods_address)
					+ "：" + orderModel.get("Address").toString());
			tvLogisticsCompany.setText(orderModel.get("LogisticsCompany")
					.toString());
			tvLogisticsCode.setText(orderModel.get("LogisticsCode").toString());
			tvGoodsPrice.setText("￥"
					+ orderModel.get("GoodsPrice").toString());
		}
	}

	/**
	 * 监听返回键--关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and finishes the screen, and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
