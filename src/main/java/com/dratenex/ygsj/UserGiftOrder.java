/*
 * Shows the logged-in user's gift records on two tabs, one for gifts received and one for gifts
 * sent. onCreate sets up the views, reads the stored login user, and starts LoadFromServerThread.
 * That thread makes three POST requests in order (summary, received list, sent list), stores the
 * results in fields, and then posts an empty message. Its Handler runs on the main thread, binds
 * the summary text and both list adapters, and hides the loading dialog. Tapping a row opens
 * UserGiftOrderDetail with the row's order id and an OrderType of 1 (received) or 2 (sent).
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.UserGiftOrderAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户礼物记录页
 */
public class UserGiftOrder extends BaseActivity {
	
	/**
	 * Set in onCreate and used as the Context by listeners, dialogs and intents.
	 */
	public static UserGiftOrder instance = null;
	
	/**
	 * Starts empty, so if a list request returns an empty string, bindGift still binds an empty
	 * list. A successful request replaces the whole list object rather than filling this one.
	 */
	private List<Map<String, Object>> listGet = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> listSend = new ArrayList<Map<String,Object>>();
	/**
	 * Stays null until the summary request returns a non-empty string; bindGiftInfo checks for
	 * this.
	 */
	private Map<String, Object> giftMap;
	private UserInfoModel nowUser;
	
	private TextView tvTab0, tvTab1;
	private RelativeLayout layoutLineTab0, layoutLineTab1;
	private TextView tvGiftGet, tvGiftSend;
	private ListView lvGiftGet, lvGiftSend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.user_gift_order);
		instance = this;
    	initControls();
    	// Starting the thread before showing the dialog is fine: the hide runs from a main-thread
    	// message, which can only be handled after onCreate returns.
    	new Thread(new LoadFromServerThread()).start();		//获取礼物信息及订单记录
    	CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}
	@Override
	protected void onResume() {
		super.onResume();
    }
	private void initControls() {
		tvTab0 = (TextView) findViewById(R.id.tvTab0);
		tvTab1 = (TextView) findViewById(R.id.tvTab1);
		layoutLineTab0 = (RelativeLayout) findViewById(R.id.layoutLineTab0);
		layoutLineTab1 = (RelativeLayout) findViewById(R.id.layoutLineTab1);
		View layoutTab0 = findViewById(R.id.layoutTab0);
		// Highlights the first tab and shows only the received list. The second tab's listener
		// mirrors this for the sent list.
		layoutTab0.setOnClickListener(new NoDoubleClickListener() {	
			@Override
			public void onNoDoubleClick(View v) {
				layoutLineTab0.setVisibility(View.VISIBLE);
				tvTab0.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
				layoutLineTab1.setVisibility(View.INVISIBLE);
				tvTab1.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
				lvGiftGet.setVisibility(View.VISIBLE);
				lvGiftSend.setVisibility(View.GONE);
			}
		});
		View layoutTab1 = findViewById(R.id.layoutTab1);
		layoutTab1.setOnClickListener(new NoDoubleClickListener() {	
			@Override
			public void onNoDoubleClick(View v) {
				layoutLineTab0.setVisibility(View.INVISIBLE);
				tvTab0.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
				layoutLineTab1.setVisibility(View.VISIBLE);
				tvTab1.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
				lvGiftGet.setVisibility(View.GONE);
				lvGiftSend.setVisibility(View.VISIBLE);
			}
		});
		
		tvGiftGet = (TextView) findViewById(R.id.tvGiftGet);
		tvGiftSend = (TextView) findViewById(R.id.tvGiftSend);
		
		lvGiftGet = (ListView)findViewById(R.id.lvGiftGet);
		lvGiftGet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Drops taps that come too quickly after the previous one, so one tap cannot open
				// the detail page twice.
				if (CommonUtil.isNotFastClick()) {
					// The order id comes from the row's own hidden-or-shown tvOrderID text, not
					// from the list data by position.
					TextView tvOrderID = (TextView) view.findViewById(R.id.tvOrderID);
		        	if(tvOrderID != null) {
		        		Intent intent = new Intent(instance,UserGiftOrderDetail.class);
						intent.putExtra("OrderID", tvOrderID.getText().toString());
						// Type 1 makes the detail page show the "received" layout.
						intent.putExtra("OrderType", 1);
						UserGiftOrder.this.startActivity(intent);
		        	}
				}
			}
		});
		
		lvGiftSend = (ListView)findViewById(R.id.lvGiftSend);
		lvGiftSend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (CommonUtil.isNotFastClick()) {
					TextView tvOrderID = (TextView) view.findViewById(R.id.tvOrderID);
		        	if(tvOrderID != null) {
		        		Intent intent = new Intent(instance,UserGiftOrderDetail.class);
						intent.putExtra("OrderID", tvOrderID.getText().toString());
						// Type 2 makes the detail page show the "sent" layout with price and
						// recipient.
						intent.putExtra("OrderType", 2);
						UserGiftOrder.this.startActivity(intent);
		        	}
				}
			}
		});
		
		View imgBtnBack = findViewById(R.id.btnBack);
		imgBtnBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
		
		nowUser = new SharedPreferencesUtil(instance).getLoginUser();
	}
	
	/**
	 * 绑定礼物信息
	 */
	protected void bindGiftInfo() {
		// Needs all four keys to be present. With GiftGetCount 3 and GiftGetMoney 50, the label
		// reads "3(50V币)".
		if(giftMap != null && giftMap.size() > 0) {
			tvGiftGet.setText(giftMap.get("GiftGetCount").toString() + "(" + giftMap.get("GiftGetMoney").toString() + "V币)");
			tvGiftSend.setText(giftMap.get("GiftSendCount").toString() + "(" + giftMap.get("GiftSendMoney").toString() + "V币)");
		}
	}
	
	/**
	 * 绑定礼物订单信息
	 */
	protected void bindGift() {
		// A new adapter is built each time because the thread replaces the list objects instead of
		// changing them in place.
		UserGiftOrderAdapter userGiftOrderAdapter = new UserGiftOrderAdapter(instance, listGet);  
		lvGiftGet.setAdapter(userGiftOrderAdapter);
		
		UserGiftOrderAdapter userGiftOrderAdapter2 = new UserGiftOrderAdapter(instance, listSend);  
		lvGiftSend.setAdapter(userGiftOrderAdapter2);
	}
	
	/**
	 * 获得礼物信息及礼物订单记录
	 */
	private class LoadFromServerThread implements Runnable {
		/**
		 * The Handler is built when the Runnable is constructed in onCreate, so it binds to the
		 * main thread's Looper and its callback can touch views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				bindGiftInfo();
				bindGift();
				CommonUtil.hideLoadingDialog();
				// Returning false also passes the message to the Handler's own handleMessage,
				// which does nothing here.
				return false;
			}
		});
		@Override
		public void run() {
			Map<String, Object> paramsGiftInfo = new HashMap<String,Object>();
			paramsGiftInfo.put("userid", nowUser.getUserID());
			// An empty string is treated as no data, and the previous giftMap is kept.
			String resultGiftInfo = HttpUtil.getJSONArrayByPost("GET_USER_GIFT_INFO", paramsGiftInfo, EnumUtil.AuthenticationType.普通认证);
			if (!resultGiftInfo.equals("")) {
				giftMap = FastJsonUtil.getJsonToMap(resultGiftInfo);
			}
			
			Map<String, Object> paramsGetGift = new HashMap<String,Object>();
			paramsGetGift.put("userid", nowUser.getUserID());
			String result = HttpUtil.getJSONArrayByPost("GET_USER_GIFT_GET", paramsGetGift, EnumUtil.AuthenticationType.普通认证);
			if (!result.equals("")) {
				listGet = FastJsonUtil.getJsonToListMap(result);
			}
			
			Map<String, Object> paramsSendGift = new HashMap<String,Object>();
			paramsSendGift.put("userid", nowUser.getUserID());
			String resultSendGift = HttpUtil.getJSONArrayByPost("GET_USER_GIFT_SEND", paramsSendGift, EnumUtil.AuthenticationType.普通认证);
			if (!resultSendGift.equals("")) {
				listSend = FastJsonUtil.getJsonToListMap(resultSendGift);
			}
			// The message carries no data; the handler reads the fields the thread has just set.
			Message msg = Message.obtain();
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
