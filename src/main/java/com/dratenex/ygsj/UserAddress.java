/*
 * Lists the logged-in user's delivery addresses and opens UserAddressEdit either to change one or
 * to add a new one. onCreate wires the views, reads the login user and then starts a background
 * request whose JSON result reaches a main-thread Handler that binds a fresh adapter. Both the
 * edit and add paths start the editor with TO_EDIT_ADDRESS, and an OK result reloads the whole
 * list. A loading dialog is shown for each load and hidden by the handler whether or not data came
 * back.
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
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserAddressAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址
 * 
 */
public class UserAddress extends BaseActivity {
	
	/**
	 * Request code shared by the add and edit paths, so onActivityResult reloads the list after
	 * either.
	 */
	public static final int TO_EDIT_ADDRESS = 1;  
	
	private UserInfoModel nowUser;
	public static UserAddress instance;
	private ListView lvAddress;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_address);
		instance = this;
		initControls();
		
		loadUserAddress();
	}
	
	// 初始化控件
	private void initControls() {	
		lvAddress = (ListView)findViewById(R.id.lvAddress);
		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()){
					// Address fields are read back from TextViews in the tapped row's layout
					// rather than from the adapter's data.
					TextView tvAddressID = (TextView)view.findViewById(R.id.tvAddressID);
					TextView tvUserName = (TextView)view.findViewById(R.id.tvUserName);
					TextView tvMobilePhone = (TextView)view.findViewById(R.id.tvMobilePhone);
					TextView tvAddress = (TextView)view.findViewById(R.id.tvAddress);
					TextView tvProvinceRegionID = (TextView)view.findViewById(R.id.tvProvinceRegionID);
					TextView tvProvinceName = (TextView)view.findViewById(R.id.tvProvinceName);
					TextView tvCityRegionID = (TextView)view.findViewById(R.id.tvCityRegionID);
					TextView tvCityName = (TextView)view.findViewById(R.id.tvCityName);
					TextView tvPostCode = (TextView)view.findViewById(R.id.tvPostCode);
					TextView tvIsDefault = (TextView)view.findViewById(R.id.tvIsDefault);
					
					// Region IDs that are empty or not numeric stay -1; for example, an empty city
					// ID text gives city_id -1.
					Integer provinces_id = -1;
					try {
						provinces_id = Integer.parseInt(tvProvinceRegionID.getText().toString()); 
					} catch (Exception e){}
					
					Integer city_id = -1;
					try {
						city_id = Integer.parseInt(tvCityRegionID.getText().toString()); 
					} catch (Exception e){}					
					
					// A default flag that cannot be parsed falls back to 2.
					Integer is_default = 2;
					try {
						is_default = Integer.parseInt(tvIsDefault.getText().toString()); 
					} catch (Exception e){}
					
					Intent userAddressEdit = new Intent(instance, UserAddressEdit.class);
					userAddressEdit.putExtra("address_id", tvAddressID.getText());
					userAddressEdit.putExtra("user_name", tvUserName.getText());
					userAddressEdit.putExtra("mobile_phone", tvMobilePhone.getText());
					userAddressEdit.putExtra("address", tvAddress.getText());
					userAddressEdit.putExtra("postcode", tvPostCode.getText());
					userAddressEdit.putExtra("provinces_id", provinces_id);
					userAddressEdit.putExtra("provinces_name", tvProvinceName.getText());
					userAddressEdit.putExtra("city_id", city_id);
					userAddressEdit.putExtra("city_name", tvCityName.getText());
					userAddressEdit.putExtra("is_default", is_default);					

					UserAddress.this.startActivityForResult(userAddressEdit, TO_EDIT_ADDRESS);
				}
			}
		});
		
		findViewById(R.id.btnAdd).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// A new address starts from blank extras; here provinces_id is an empty String
				// while city_id and is_default are int 0, unlike the Integer values sent for an
				// existing row.
				Intent userAddressEdit = new Intent(instance, UserAddressEdit.class);
				userAddressEdit.putExtra("address_id", "");
				userAddressEdit.putExtra("user_name", "");
				userAddressEdit.putExtra("mobile_phone", "");
				userAddressEdit.putExtra("address", "");
				userAddressEdit.putExtra("postcode", "");
				userAddressEdit.putExtra("provinces_id", "");
				userAddressEdit.putExtra("provinces_name", "");
				userAddressEdit.putExtra("city_id", 0);
				userAddressEdit.putExtra("city_name", "");
				userAddressEdit.putExtra("is_default", 0);
				
				UserAddress.this.startActivityForResult(userAddressEdit, TO_EDIT_ADDRESS);
			}
		});		
		
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View paramView) {
				instance.finish();
			}
		});
		
		// 取出保存的本地值
		nowUser = (new SharedPreferencesUtil(instance)).getLoginUser();
	}
	
	private Handler handler = new Handler(new Handler.Callback(){  
		public boolean handleMessage(Message msg) {  
			String result = (String)msg.obj;
			if (!result.equals("")){
				List<Map<String,Object>> list = FastJsonUtil.getJsonToListMap(result);      
	            
				// 绑定地址列表
				UserAddressAdapter adapter = new UserAddressAdapter(instance, list);
				lvAddress.setAdapter(adapter);
			} else {
				CommonUtil.showToast(UserAddress.instance, getResources().getString(R.string.loaddataerror));
			}
			// Runs on both success and failure, closing the dialog opened in loadUserAddress.
			CommonUtil.hideLoadingDialog();				
			return false;  
		}  
	});
	
	/**
	 * Runs on a worker thread; its message carries no what code because this screen has a single
	 * kind of load.
	 */
	private class LoadFromServerThread implements Runnable{
		public void run(){ 
			Map<String,Object> params = new HashMap<String,Object>();
		    params.put("userid", nowUser.getUserID());               
		    // An empty string here is shown by the handler as a load error.
		    String result = HttpUtil.getJSONArrayByPost("GET_USER_ADDRESS_LIST", params, EnumUtil.AuthenticationType.普通认证);              
		    // 返回对象
		    Message msg = Message.obtain();  
		    msg.obj = result;  
		    handler.sendMessage(msg);   
		} 
	}
	
	// 加载用户收货地址
	private void loadUserAddress() {
		Thread thread = new Thread(new LoadFromServerThread());
		thread.start();
		
		// The dialog is shown after the thread starts but before the reply can be handled, because
		// the handler runs on this same main thread only after this method returns.
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the editor triggers a reload; any other result code leaves the
		// list as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_EDIT_ADDRESS:
				try {
					loadUserAddress();
				} catch (Exception e) {
				}				
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen the same way as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
