/*
 * Shows the details of one gift order opened from the gift record list. initControls reads OrderID
 * and OrderType from the intent and shows the matching layout (1 for received, 2 for sent).
 * loadOrderInfo then starts LoadFromServerThread, which posts the raw detail response back to a
 * main-thread Handler. That Handler parses the response and fills the views according to OrderType
 * and, for sent gifts, ToType. OrderType must be read before the thread starts, because the
 * Handler branches on it.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.HashMap;
import java.util.Map;

public class UserGiftOrderDetail extends BaseActivity {
	
	public static UserGiftOrderDetail instance = null;
	private String OrderID;
	private int OrderType;
	
	private ImageView imgGiftImage;
	private TextView tvGiftName, tvGiftPrice;
	
	private LinearLayout layoutGet;
	private TextView tvUserName, tvPayTimeGet;
	
	private LinearLayout layoutSend;
	private TextView tvToNameTitle, tvToName, tvPayTimeSend, tvOrderCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.user_gift_order_detail);
		instance = this;
    	initControls();
		loadOrderInfo(); //加载礼物订单信息
	}
	@Override
	protected void onResume() {
		super.onResume();
    }
	private void initControls() {
		imgGiftImage = (ImageView) findViewById(R.id.imgGiftImage);
		tvGiftName = (TextView) findViewById(R.id.tvGiftName);
		tvGiftPrice = (TextView) findViewById(R.id.tvGiftPrice);
		layoutGet = (LinearLayout) findViewById(R.id.layoutGet);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvPayTimeGet = (TextView) findViewById(R.id.tvPayTimeGet);
		layoutSend = (LinearLayout) findViewById(R.id.layoutSend);
		tvToNameTitle = (TextView) findViewById(R.id.tvToNameTitle);
		tvToName = (TextView) findViewById(R.id.tvToName);
		tvPayTimeSend = (TextView) findViewById(R.id.tvPayTimeSend);
		tvOrderCode = (TextView) findViewById(R.id.tvOrderCode);
		
		View imgBtnBack = findViewById(R.id.btnBack);
		imgBtnBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
		
		Intent intent = getIntent();
		OrderID = intent.getStringExtra("OrderID");
		// The default is 0 when the extra is missing. In that case neither branch runs, the
		// layouts keep their layout-file visibility, and only the image and name are filled.
		OrderType = intent.getIntExtra("OrderType", 0);
		if(OrderType == 1) {
			tvGiftPrice.setVisibility(View.GONE);
			layoutGet.setVisibility(View.VISIBLE);
			layoutSend.setVisibility(View.GONE);
		} else if(OrderType == 2) {
			tvGiftPrice.setVisibility(View.VISIBLE);
			layoutGet.setVisibility(View.GONE);
			layoutSend.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 加载礼物订单信息
	 */
	private void loadOrderInfo() {
		// The message that hides the dialog can only be handled after onCreate returns, so the
		// dialog is always shown first.
		new Thread(new LoadFromServerThread()).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}
	
	/**
	 * 加载礼物订单信息
	 */
	private class LoadFromServerThread implements Runnable {
		/**
		 * Built on the main thread during loadOrderInfo, so this callback can update views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The raw response string is carried in msg.obj; an empty string shows the
				// load-error toast instead.
				String result = (String)msg.obj;
				if (!result.equals("")) {
					Map<String, Object> orderMap = FastJsonUtil.getJsonToMap(result);
					if(orderMap != null && orderMap.size() > 0) {
						// The image is set only when GiftImage is non-empty. Otherwise the
						// ImageView keeps its layout default.
						if (orderMap.get("GiftImage") != null && !orderMap.get("GiftImage").equals("")) {
							// The image path is a fixed gift-upload base followed by the GiftImage
							// file name; no_img is the placeholder.
							String GiftImageApp = "http://img.giftapp.example/UploadFiles/Gift/" + orderMap.get("GiftImage");
							ImageManager.displayImage(imgGiftImage, GiftImageApp, R.mipmap.no_img);
						}
						tvGiftName.setText(orderMap.get("GiftName").toString());
						
						if(OrderType == 1) {	//获得礼物：类别1
							tvUserName.setText(orderMap.get("UserName").toString());
							tvPayTimeGet.setText(orderMap.get("PayTime").toString());
						} else if(OrderType == 2) {	//赠送礼物：类别2
							// ToType 1 shows the company recipient and ToType 2 shows the
							// volunteer recipient. Any other value leaves the title and name
							// unchanged.
							int toType = Integer.parseInt(orderMap.get("ToType").toString());
							if(toType == 1) {	//赠送机构
								tvToNameTitle.setText("送给机构");
								tvToName.setText(orderMap.get("ToCompanyName").toString());
							} else if(toType == 2) {	//赠送义工
								tvToNameTitle.setText("送给义工");
								tvToName.setText(orderMap.get("ToUserName").toString());
							}
							tvPayTimeSend.setText(orderMap.get("PayTime").toString());
							tvOrderCode.setText(orderMap.get("OrderCode").toString());
							// With GiftPrice 20, this shows "- 20 V币": the coins spent on a sent
							// gift.
							tvGiftPrice.setText("- " + orderMap.get("GiftPrice").toString() + " V币");
						}
					}
				} else {
					CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
				}
				// Runs on both the success and error paths, so the dialog always closes.
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String,Object>();
			params.put("orderid", OrderID);
			String result = HttpUtil.getJSONArrayByPost("GET_USER_GIFT_ORDER_DETAIL", params, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			// Parsing is left to the handler, so only the network call runs off the main thread.
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this page and returns to the record list.
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
