/*
 * Shows the logged-in user's delivery addresses and hands the tapped one back to the caller. The
 * list is fetched again on every onResume, so coming back from the address management screen
 * refreshes it; a worker thread posts the request and the handler builds the adapter on the UI
 * thread. The intent may name an address ID under "AddressID"; when a loaded row has that ID it is
 * kept, and leaving through back returns that row as RESULT_OK. Tapping a row and backing out both
 * write the same keys into the launching intent.
 */
package com.dratenex.ygsj;

import android.app.Activity;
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
 * 选择收货地址
 *
 */
public class UserAddressSelect extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy. Item clicks and back() finish the screen through this reference.
	 */
	public static UserAddressSelect instance;

	/**
	 * The launching intent, reused as the result intent for either exit path.
	 */
	private Intent lastIntent;

	/***
	 * 参数键名
	 */
	// 省份ID
	public final static String KEY_PROVINCES_ID = "provinces_id";
	// 省份名称
	public final static String KEY_PROVINCES_NAME = "provinces_name";
	// 城市ID
	public final static String KEY_CITY_ID = "city_id";
	// 城市名称
	public final static String KEY_CITY_NAME = "city_name";
	// 收货人名称
	public final static String KEY_USER_NAME = "user_name";
	// 收货人手机号
	public final static String KEY_MOBILE_PHONE = "mobile_phone";
	// 邮编
	public final static String KEY_POST_CODE = "post_code";
	// 详细地址
	public final static String KEY_ADDRESS = "address";

	// 跳转到管理界面
	public final static int TO_MANAGE_ADDRESS = 1;

	/***
	 * 再需要选中的，默认地址
	 */
	private Map<String, Object> mapDefaultAddress;
	// 默认地址在数据库中的ID
	private String defaultAddressID;

	/***
	 * 控件
	 */
	private ListView lvAddress;

	/***
	 * 现在的用户
	 */
	private UserInfoModel nowUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.user_address_select);
		instance = this;

		lastIntent = getIntent();
		// The address handed back on exit when no row is tapped; compared as a string with each
		// row's AddressID.
		defaultAddressID = lastIntent.getStringExtra("AddressID");

		initControls();
	}

	@Override
	protected void onResume() {
		// Runs on first display too, since onResume follows onCreate, and again after the
		// management screen closes.
		loadUserAddress();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if no newer screen has replaced it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/***
	 * 初始化控件
	 */
	private void initControls() {
		lvAddress = (ListView) findViewById(R.id.lvAddress);
		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps that follow one another too quickly.
				if (CommonUtil.isNotFastClick()) {
					// Values are read from the row's views rather than from the adapter's data.
					TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
					TextView tvMobilePhone = (TextView) view.findViewById(R.id.tvMobilePhone);
					TextView tvPostCode = (TextView) view.findViewById(R.id.tvPostCode);
					TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
					TextView tvProvinceRegionID = (TextView) view.findViewById(R.id.tvProvinceRegionID);
					TextView tvProvinceName = (TextView) view.findViewById(R.id.tvProvinceName);
					TextView tvCityRegionID = (TextView) view.findViewById(R.id.tvCityRegionID);
					TextView tvCityName = (TextView) view.findViewById(R.id.tvCityName);

					Integer provinceRegionID = -1;
					// A missing or non-numeric ID text leaves -1, the same marker the edit screen
					// uses for no region.
					try {
						provinceRegionID = Integer.parseInt(tvProvinceRegionID.getText().toString());
					} catch (Exception ex) {
					}
					Integer cityRegionID = -1;
					try {
						cityRegionID = Integer.parseInt(tvCityRegionID.getText().toString());
					} catch (Exception ex) {
					}

					lastIntent.putExtra(KEY_PROVINCES_ID, provinceRegionID);
					lastIntent.putExtra(KEY_PROVINCES_NAME, tvProvinceName.getText());
					lastIntent.putExtra(KEY_CITY_ID, cityRegionID);
					lastIntent.putExtra(KEY_CITY_NAME, tvCityName.getText());
					lastIntent.putExtra(KEY_USER_NAME, tvUserName.getText());
					lastIntent.putExtra(KEY_MOBILE_PHONE, tvMobilePhone.getText());
					lastIntent.putExtra(KEY_POST_CODE, tvPostCode.getText());
					lastIntent.putExtra(KEY_ADDRESS, tvAddress.getText());
					// A tapped row is returned at once, whatever default address was found.
					UserAddressSelect.this.setResult(Activity.RESULT_OK, lastIntent);
					instance.finish();
				}
			}
		});

		// No result from the management screen is read here; onResume reloads the list when that
		// screen closes.
		findViewById(R.id.btnManageAddress).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View arg0) {
				// 打开地址管理界面
				Intent intent = new Intent(instance, UserAddress.class);
				startActivityForResult(intent, TO_MANAGE_ADDRESS);
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View arg0) {
				back();
			}
		});

		nowUser = new SharedPreferencesUtil(instance).getLoginUser();
	}

	/***
	 * 网络获取用户地址列表
	 */
	private void loadUserAddress() {
		// Starts the fetch and shows a loading dialog that the handler hides.
		new Thread(new LoadFromServerThread()).start();
		CommonUtil.showLoadingDialog(this, "正在加载，请稍候...");
	}

	/***
	 * 从服务器加载信息
	 *
	 */
	private class LoadFromServerThread implements Runnable {
		@Override
		public void run() {
			// what stays 0; the handler reads only obj.
			Message msg = Message.obtain();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userid", nowUser.getUserID());

			String responseText;
			// 访问服务器
			responseText = HttpUtil.getJSONArrayByPost("GET_USER_ADDRESS_LIST", params, EnumUtil.AuthenticationType.普通认证);

			// An empty response tells the handler the load failed.
			msg.obj = responseText;
			handler.sendMessage(msg);
		}
	}

	/***
	 * 加载数据回来的处理
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (!result.equals("")) {
				// Each row is a map keyed by the server's field names, such as AddressID and
				// ProvinceRegionID, which back() reads by the same names.
				List<Map<String, Object>> addressList = FastJsonUtil.getJsonToListMap(result);

				UserAddressAdapter adapter = new UserAddressAdapter(UserAddressSelect.this, addressList);
				lvAddress.setAdapter(adapter);

				// 自动选中默认地址
				mapDefaultAddress = null;
				// An empty default ID skips the search, so back() leaves without a result.
				if (!defaultAddressID.equals("")) {
					for (Map<String, Object> addressMap : addressList) {
						// 找到该地址
						if (addressMap.get("AddressID").toString().equals(defaultAddressID)) {
							// This field is cleared before the search, so it stays null when no
							// row matches now.
							mapDefaultAddress = addressMap;
							break;
						}
					}
				}
			} else {
				// On failure the list keeps whatever adapter it had before.
				CommonUtil.showToast(UserAddressSelect.this, "获取用户地址失败，请检查网络！");
			}

			CommonUtil.hideLoadingDialog();
			return false;
		}
	});

	/***
	 * 自动返回默认地址
	 */
	private void back() {
		// Only a default address found in the last load is returned; otherwise the screen closes
		// with no result.
		if (mapDefaultAddress != null && mapDefaultAddress.size() > 0) {
			Integer provinceRegionID = -1;
			try {
				// IDs that cannot be parsed fall back to -1, as in the tap handler.
				provinceRegionID = Integer.parseInt(mapDefaultAddress.get("ProvinceRegionID").toString());
			} catch (Exception ex) {
			}
			Integer cityRegionID = -1;
			try {
				cityRegionID = Integer.parseInt(mapDefaultAddress.get("CityRegionID").toString());
			} catch (Exception ex) {
			}

			lastIntent.putExtra(KEY_PROVINCES_ID, provinceRegionID);
			lastIntent.putExtra(KEY_PROVINCES_NAME, mapDefaultAddress.get("ProvinceName").toString());
			lastIntent.putExtra(KEY_CITY_ID, cityRegionID);
			lastIntent.putExtra(KEY_CITY_NAME, mapDefaultAddress.get("CityName").toString());
			lastIntent.putExtra(KEY_USER_NAME, mapDefaultAddress.get("UserName").toString());
			lastIntent.putExtra(KEY_MOBILE_PHONE, mapDefaultAddress.get("MobilePhone").toString());
			lastIntent.putExtra(KEY_POST_CODE, mapDefaultAddress.get("PostCode").toString());
			lastIntent.putExtra(KEY_ADDRESS, mapDefaultAddress.get("Address").toString());
			UserAddressSelect.this.setResult(Activity.RESULT_OK, lastIntent);
		}

		// Closes whether or not a result was set.
		instance.finish();
	}

	/***
	 * 响应物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the hardware back key through the same default-address return as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
