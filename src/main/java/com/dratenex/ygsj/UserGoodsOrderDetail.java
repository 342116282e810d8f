/*
 * Shows one goods order, chosen by the OrderID extra, and lets the user open its goods page or go
 * on to the end-order screen. Each onResume starts LoadFromServerThread, which posts a detail
 * request, stores the parsed reply in orderMap and sends a message to handler. The handler runs on
 * the main thread, copies orderMap into the views through bindOrderInfo, hides the loading dialog
 * and shows a toast on failure. OrderID is set in initControls before the first onResume reads it;
 * GoodsID stays null until a load has been bound.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.ImageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class UserGoodsOrderDetail extends Activity
{

	// Set in onCreate to the newest instance; the click listeners and the handler use it as the
	// Context.
	public static UserGoodsOrderDetail instance = null;

	private Button btnBack;
	private TextView tvOrderState, tvVolunteerValueConvertCount, tvOrderCode, tvOrderTime, tvOrderContent, tvUserName,
			tvMobilePhone, tvAddress, tvGoodsName, tvVolunteerValueConvert, tvGoodsNumber;
	private ImageView imgTitleImage;
	private RelativeLayout layoutGoods;
	private Button btnEndOrder;
	// OrderID comes from the launching Intent; GoodsID is copied from the server reply in
	// bindOrderInfo and passed on by the goods-row click.
	private String OrderID, GoodsID;

	// Parsed order detail, keyed by server field names. The loader thread writes it and
	// bindOrderInfo reads it on the main thread after the handler message arrives; it is null
	// until a load succeeds.
	private Map<String, Object> orderMap;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_goods_order_detail);

		instance = this;
		initControls();
	}

	protected void onResume()
	{

		// 加载我兑换的礼品
		new Thread(new LoadFromServerThread()).start();
		// Loading runs on every resume, so coming back from the end-order screen shows the new
		// state. The handler is bound to the main looper, which is busy with this method, so
		// hideLoadingDialog can only run after this show call.
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));

		super.onResume();
	}

	private void initControls()
	{
		tvOrderState = (TextView) findViewById(R.id.tvOrderState);
		tvVolunteerValueConvertCount = (TextView) findViewById(R.id.tvVolunteerValueConvertCount);
		tvOrderCode = (TextView) findViewById(R.id.tvOrderCode);
		tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
		tvOrderContent = (TextView) findViewById(R.id.tvOrderContent);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvMobilePhone = (TextView) findViewById(R.id.tvMobilePhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
		tvVolunteerValueConvert = (TextView) findViewById(R.id.tvVolunteerValueConvert);
		tvGoodsNumber = (TextView) findViewById(R.id.tvGoodsNumber);
		imgTitleImage = (ImageView) findViewById(R.id.imgTitleImage);
		layoutGoods = (RelativeLayout) findViewById(R.id.layoutGoods);
		layoutGoods.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 查看礼品详情
				Intent intent = new Intent(UserGoodsOrderDetail.instance, CompanyGoodsDetail.class);
				intent.putExtra("GoodsID", GoodsID);
				UserGoodsOrderDetail.instance.startActivity(intent);
			}
		});

		// 结单
		btnEndOrder = (Button) findViewById(R.id.btnEndOrder);
		btnEndOrder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 结单
				Intent intent = new Intent(UserGoodsOrderDetail.instance, UserGoodsOrderEnd.class);
				intent.putExtra("OrderID", OrderID);
				startActivity(intent);
			}
		});

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserGoodsOrderDetail.instance.finish();
			}
		});

		Intent _intent = getIntent();
		// Read here, before onResume starts the loader thread that sends it as orderid.
		OrderID = _intent.getStringExtra("OrderID");
	}

	// Does nothing when orderMap is null or empty, so the views keep what they showed before.
	// Every key below is read with toString, so each must be present and non-null.
	private void bindOrderInfo()
	{
		if (orderMap != null && orderMap.size() > 0)
		{
			int orderState = 0;
			try
			{
				// A missing key or non-numeric text is caught and orderState stays 0; for example
				// "3" gives 3 and "abc" gives 0.
				orderState = Integer.parseInt(orderMap.get("OrderState").toString());
			}
			catch (Exception ex)
			{
			}
			tvOrderState.setText(CommonUtil.getOrderState(instance, orderState));// 订单状态
			tvVolunteerValueConvertCount.setText(orderMap.get("VolunteerValueConvertCount").toString());// 服务币数量
			tvOrderCode.setText(orderMap.get("OrderCode").toString());// 订单号
			tvOrderTime.setText(orderMap.get("OrderTime").toString());// 购买时间
			tvOrderContent.setText(orderMap.get("OrderContent").toString());// 订单描述
			GoodsID = orderMap.get("GoodsID").toString();
			tvGoodsName.setText(orderMap.get("GoodsName").toString());// 礼品名称
			tvVolunteerValueConvert.setText(orderMap.get("VolunteerValueConvert").toString());// 兑换所需服务币数量
			// A GoodsNumber of 2 is shown as "x2".
			tvGoodsNumber.setText("x" + orderMap.get("GoodsNumber").toString());// 礼品购买数量
			tvUserName.setText(orderMap.get("UserName").toString());// 联系人
			tvMobilePhone.setText(orderMap.get("MobilePhone").toString());// 联系手机
			tvAddress.setText(orderMap.get("Address").toString());// 收货地址

			// A missing or empty image name shows the no_img drawable. Otherwise the name is
			// appended to a fixed base path and passed to ImageManager together with no_img.
			if (orderMap.get("TitleImage") != null && !orderMap.get("TitleImage").equals(""))
			{
				String url = "http://img.service.example/UploadFiles/Company/" + orderMap.get("TitleImage");
				ImageManager.from(UserGoodsOrderDetail.instance).displayImage(imgTitleImage, url, R.drawable.no_img, 50,
						50);
			}
			else
			{
				imgTitleImage.setImageResource(R.drawable.no_img);
			}

			// The button is only ever hidden here, never made visible again, so after state 4 or 5
			// it stays gone for later reloads of this instance.
			if (orderState == 4 || orderState == 5)
			{
				btnEndOrder.setVisibility(View.GONE);// 状态4和5下，隐藏结单按钮
			}
		}
	}

	// Created during construction on the main thread, so messages are handled there. Binding runs
	// before the failure check, so after a failed reload any earlier orderMap is shown again.
	// Returning false also lets Handler.handleMessage run.
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			bindOrderInfo();

			CommonUtil.hideLoadingDialog();
			if (msg.what == 1)
			{
				CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
			}
			return false;
		}

	});

	/**
	 * 从服务器加载订单详情
	 */
	private class LoadFromServerThread implements Runnable
	{
		@Override
		public void run()
		{
			List<NameValuePair> paramsOrder = new ArrayList<NameValuePair>();
			// clienttype names the server operation and orderid the order to fetch.
			paramsOrder.add(new BasicNameValuePair("clienttype", "GET_USER_ORDER_DETAIL"));
			paramsOrder.add(new BasicNameValuePair("orderid", OrderID));

			boolean failed = false;
			try
			{
				String orderJsonString = HttpUtil.sendPostMessage(paramsOrder);
				// An empty reply counts as a failure, and so does any exception thrown while
				// sending or parsing.
				if (!orderJsonString.equals(""))
				{
					// 解析订单结果
					orderMap = FastJsonUtil.getJsonToMap(orderJsonString);
				}
				else
				{
					failed = true;
				}
			}
			catch (Exception ex)
			{
				failed = true;
			}

			Message msg = Message.obtain();
			// The handler only tests for 1, so 0 marks success.
			msg.what = failed ? 1 : 0;
			handler.sendMessage(msg);
		}
	}

	/*
	 * 返回键按下
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes through the static instance and consumes the event; all other keys get the
		// default handling.
		switch (keyCode)
		{
			// 返回键
			case KeyEvent.KEYCODE_BACK:
			{
				instance.finish();

				return true;
			}

			default:
			{
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
