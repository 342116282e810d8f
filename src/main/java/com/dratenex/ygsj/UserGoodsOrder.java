/*
 * Shows the logged-in user's volunteer value totals and their goods orders, and opens an order's
 * detail screen on tap. On each resume a background thread makes two server calls in turn, first
 * user info and then the order list, and stores the parsed results in fields. It then sends one
 * empty message, and the Handler binds both results on the main thread and hides the loading
 * dialog. The message queue is the hand-off point: the thread writes the fields before
 * sendMessage, and they are read only in handleMessage.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dratenex.model.UserInfo;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.SharedPreferencesUtil;
import com.dratenex.ygsj.adapter.UserGoodsOrderAdapter;
import com.dratenex.ygsj.controls.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserGoodsOrder extends Activity{
	public static UserGoodsOrder instance = null;
	
	private UserGoodsOrderAdapter mAdapter;
	private ListViewForScrollView lvGoodsOrder;
	private Button btnBack;
	private TextView tvTotalVolunteerValue;
	private TextView tvLastVolunteerValue;
	private TextView tvUseVolunteerValue;
	
	/**
	 * Null until a user info response parses; a later failed or empty response keeps the earlier
	 * values.
	 */
	private Map<String,Object> userMap;
	/**
	 * Starts as an empty list, so bindOrderInfo still has a list when the first order request
	 * fails or returns empty. On later loads a failed request leaves the previous orders in place.
	 */
	private List<Map<String,Object>> orderList = new ArrayList<Map<String,Object>>();
	private UserInfo nowUser;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_goods_order);
        instance = this;
        initControls();
        
    }
	
	@Override
	protected void onResume() {
		// Loading on every resume refreshes totals and orders after returning from the order
		// detail screen.
		new Thread(new LoadFromServerThread()).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
		super.onResume();
	}
	
	private void initControls()
	{
		tvTotalVolunteerValue = (TextView)findViewById(R.id.tvTotalVolunteerValue);
		tvLastVolunteerValue = (TextView)findViewById(R.id.tvLastVolunteerValue);
		tvUseVolunteerValue = (TextView)findViewById(R.id.tvUseVolunteerValue);
		lvGoodsOrder = (ListViewForScrollView)findViewById(R.id.lvGoodsOrder);
		lvGoodsOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The order ID comes from a text view inside the tapped row, so each row must
				// include tvOrderID.
				TextView tvOrderID = (TextView)view.findViewById(R.id.tvOrderID);
				
				Intent intent =new  Intent(instance,UserGoodsOrderDetail.class);
				intent.putExtra("OrderID", tvOrderID.getText());
				UserGoodsOrder.this.startActivity(intent);
				
			}
		});
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				instance.finish();
				
			}
		});
		
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
        nowUser = sputil.getLoginUser();
	}
	
	protected void bindUserInfo()
	{
		// Missing or empty user data leaves the three totals unchanged; otherwise all three keys
		// are read from the map.
		if(userMap != null && userMap.size() > 0)
		{
			tvTotalVolunteerValue.setText(userMap.get("VolunteerValueSum").toString());
			tvLastVolunteerValue.setText(userMap.get("VolunteerValueLast").toString());
			tvUseVolunteerValue.setText(userMap.get("VolunteerValueUse").toString());
		}
	}
	
	protected void bindOrderInfo()
	{
		// A new adapter is built on every load instead of the old one being updated.
		mAdapter=new UserGoodsOrderAdapter(instance,orderList);
		lvGoodsOrder.setAdapter(mAdapter);
	}
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			bindUserInfo();
			bindOrderInfo();
			
			CommonUtil.hideLoadingDialog();
			return false;
		}
	});
	
	private class LoadFromServerThread implements Runnable {
		
		@Override
		public void run() {
			List<NameValuePair> paramsUI = new ArrayList<NameValuePair>();
			paramsUI.add(new BasicNameValuePair("clienttype","GET_USERINFO"));
			paramsUI.add(new BasicNameValuePair("userid",nowUser.getUserID()));
			
			// Each request has its own try block, so an exception from the user info call still
			// lets the order list load and the message below be sent.
			try{
				String userJsonString = HttpUtil.sendPostMessage(paramsUI);
				if(! userJsonString.equals(""))
					userMap = FastJsonUtil.getJsonToMap(userJsonString);
	        }catch (Exception e) {}
			
			List<NameValuePair> paramsOrder = new ArrayList<NameValuePair>();
			paramsOrder.add(new BasicNameValuePair("clienttype","GET_USER_ORDER_LIST"));
			paramsOrder.add(new BasicNameValuePair("userid",nowUser.getUserID()));
			
			try{
				String orderJsonString = HttpUtil.sendPostMessage(paramsOrder);
				if(! orderJsonString.equals(""))
					orderList = FastJsonUtil.getJsonToListMap(orderJsonString);
	        }catch (Exception e) {}
			
			// The message carries no data; it only signals that the fields are ready to bind.
			Message msg = Message.obtain();
			handler.sendMessage(msg);;
		}
	 }

}
