/*
 * Lets the user add, change or delete one delivery address. The launching intent carries the
 * address fields. A null or empty address ID means a new address, so the region picker opens at
 * once and the delete button is hidden; otherwise the form is filled in and delete is shown.
 * Saving checks the inputs on the UI thread, then a worker thread posts them to the server and
 * hands the parsed reply to the handler in a Message whose what marks edit or delete. On success
 * the handler returns the launching intent as RESULT_OK and closes the screen; on failure it shows
 * the server's message.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑用户地址（新增、修改、删除）
 */
public class UserAddressEdit extends BaseActivity {
	/**
	 * Points at the screen created last; the listeners, dialogs and the handler finish or show
	 * through it.
	 */
	public static UserAddressEdit instance = null;

	/**
	 * The intent that opened this screen, reused as the result intent so the caller gets its own
	 * extras back, overwritten with the saved values after an edit.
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
	public final static String KEY_POSTCODE = "postcode";
	// 详细地址
	public final static String KEY_ADDRESS = "address";
	// 地址ID
	public final static String KEY_ADDRESS_ID = "address_id";
	// 是否默认地址：1-是；2-不是
	public final static String KEY_IS_DEFAULT = "is_default";

	// 选择区域
	public final static Integer TO_SELECT_REGION = 1;

	// 是否编辑
	private final int IS_EDIT = 1;
	// 是否删除
	private final int IS_DELETE = 2;

	/***
	 * 所选的地址信息
	 */
	private Integer selectedProvincesID;
	/**
	 * With the province ID above, the region fields hold the values from the launching intent or
	 * the last picker result; IDs are -1 when no extra was given.
	 */
	private String selectedProvincesName;
	private Integer selectedCityID;
	private String selectedCityName;
	/**
	 * Overwritten by saveAddress with the trimmed input before validation, so the worker threads
	 * and the handler read exactly what was submitted.
	 */
	private String userName;
	private String mobilePhone;
	private String postCode;
	private String address;
	/**
	 * Null or empty for a new address; sent to the server as it stands.
	 */
	private String addressId;
	/**
	 * 1 marks the default address, 2 marks any other and is used when the caller passes no flag.
	 */
	private Integer isDefault;

	/***
	 * 控件
	 */
	private TextView tvRegion;
	private EditText etUserName;
	private EditText etMobilePhone;
	private EditText etPostCode;
	private EditText etAddress;
	private CheckBox cbIsDefault;
	private Button btnDeleteAddress;

	/***
	 * 现在的用户
	 */
	private UserInfoModel nowUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android requires window features to be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.user_address_edit);
		// Set before initControls, whose listeners and preference lookup go through instance.
		instance = this;

		// Controls must exist before initInfo fills them in or hides the delete button.
		initControls();
		initInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据请求码和返回码知道操作
		if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_REGION) {
			// Only a successful region pick updates these fields; a cancelled pick leaves the
			// previous region in place.
			selectedProvincesID = data.getIntExtra(KEY_PROVINCES_ID, -1);
			selectedProvincesName = data.getStringExtra(KEY_PROVINCES_NAME);
			selectedCityID = data.getIntExtra(KEY_CITY_ID, -1);
			selectedCityName = data.getStringExtra(KEY_CITY_NAME);

			// Province "A" and city "B" show as "A-B"; saveAddress only checks that this text is
			// not empty.
			tvRegion.setText(selectedProvincesName + "-" + selectedCityName);
		}
	}

	/***
	 * 初始化控件
	 */
	private void initControls() {
		tvRegion = (TextView) findViewById(R.id.tvRegion);
		tvRegion.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View arg0) {
				// 选择所在地区
				showRegionSelect();
			}
		});

		etUserName = (EditText) findViewById(R.id.etUserName);
		etMobilePhone = (EditText) findViewById(R.id.etMobilePhone);
		etPostCode = (EditText) findViewById(R.id.etPostCode);
		etAddress = (EditText) findViewById(R.id.etAddress);
		cbIsDefault = (CheckBox) findViewById(R.id.cbIsDefault);

		View btnSaveAddress = findViewById(R.id.btnSaveAddress);
		btnSaveAddress.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View arg0) {
				saveAddress();
			}
		});

		btnDeleteAddress = (Button) findViewById(R.id.btnDeleteAddress);
		btnDeleteAddress.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View arg0) {
				deleteAddress();
			}
		});

		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View arg0) {
				instance.finish();
			}
		});

		// The logged-in user read from shared preferences; its user ID goes into both the save and
		// the delete request.
		nowUser = new SharedPreferencesUtil(instance).getLoginUser();
	}

	/***
	 * 初始化信息
	 */
	private void initInfo() {
		lastIntent = getIntent();
		addressId = lastIntent.getStringExtra(KEY_ADDRESS_ID);
		userName = lastIntent.getStringExtra(KEY_USER_NAME);
		mobilePhone = lastIntent.getStringExtra(KEY_MOBILE_PHONE);
		postCode = lastIntent.getStringExtra(KEY_POSTCODE);
		address = lastIntent.getStringExtra(KEY_ADDRESS);
		// Defaults to 2 (not default) when the caller passed no flag.
		isDefault = lastIntent.getIntExtra(KEY_IS_DEFAULT, 2);

		// -1 stands for no region ID passed, which is also what the picker receives for a new
		// address.
		selectedProvincesID = lastIntent.getIntExtra(KEY_PROVINCES_ID, -1);
		selectedProvincesName = lastIntent.getStringExtra(KEY_PROVINCES_NAME);
		selectedCityID = lastIntent.getIntExtra(KEY_CITY_ID, -1);
		selectedCityName = lastIntent.getStringExtra(KEY_CITY_NAME);

		// A null or empty address ID means a new address; any other value means editing an
		// existing one.
		if (addressId == null || addressId.equals("")) {
			// 新增地址，则进入选择所在地区的界面
			showRegionSelect();
			btnDeleteAddress.setVisibility(View.GONE);
		} else {
			tvRegion.setText(selectedProvincesName + "-" + selectedCityName);
			etUserName.setText(userName);
			etMobilePhone.setText(mobilePhone);
			etPostCode.setText(postCode);
			etAddress.setText(address);
			// Only the value 1 checks the box; any other value leaves it as the layout set it.
			if (isDefault == 1) {
				cbIsDefault.setChecked(true);
			}
			btnDeleteAddress.setVisibility(View.VISIBLE);
		}

	}

	/***
	 * 保存地址的方法
	 */
	protected void saveAddress() {
		// 获取输入的信息
		String regionStr = tvRegion.getText().toString();
		// Stored in fields, not locals, because SaveAddressThread and the handler read them later.
		userName = etUserName.getText().toString().trim();
		mobilePhone = etMobilePhone.getText().toString().trim();
		postCode = etPostCode.getText().toString().trim();
		address = etAddress.getText().toString().trim();
		// Reset on every save so an unchecked box sends 2.
		isDefault = 2;
		if (cbIsDefault.isChecked()) {
			isDefault = 1;
		}

		// 校验数据有效性
		// 所在省市
		if (regionStr.equals("")) {
			// Checks run in form order and stop at the first failure, so only one prompt is shown
			// per attempt.
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.select_region));
			return;
		}
		// 用户姓名，或者联系人
		if (userName.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_contact_person));
			return;
		}
		// 手机号码
		if (mobilePhone.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_mobilephone));
			return;
		}
		// 邮政编码
		if (postCode.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_postcode));
			return;
		}
		// Only length is checked: a non-empty code such as "5180" (4 characters) is refused, while
		// six or more characters pass.
		if (postCode.length() < 6) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_postcode_6));
			return;
		}
		// 详细地址
		if (address.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_useraddress));
			return;
		}

		// 保存到服务器
		new Thread(new SaveAddressThread()).start();
		// The request runs off the UI thread; the handler hides this dialog when the reply
		// arrives.
		CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
	}

	/***
	 * 删除收货地址
	 */
	protected void deleteAddress() {
		// An empty address ID is refused before any request is made.
		if (addressId.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "地址信息有误");
			return;
		}
		new Thread(new DeleteAddressThread()).start();
		CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_delete));
	}

	/***
	 * 打开地区选择的界面
	 */
	private void showRegionSelect() {
		// Passes the current region so the picker can start from it; its answer arrives in
		// onActivityResult under TO_SELECT_REGION.
		Intent intent = new Intent(instance, RegionSelect.class);
		intent.putExtra(KEY_PROVINCES_ID, selectedProvincesID);
		intent.putExtra(KEY_PROVINCES_NAME, selectedProvincesName);
		intent.putExtra(KEY_CITY_ID, selectedCityID);
		intent.putExtra(KEY_CITY_NAME, selectedCityName);
		startActivityForResult(intent, TO_SELECT_REGION);
	}

	/***
	 * 保存结果的处理
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		// Created with the activity on the UI thread, so this callback runs there and may touch
		// views.
		@Override
		public boolean handleMessage(Message msg) {
			String msgStr;
			if (msg.what == IS_EDIT) {
				msgStr = (String) msg.obj;
				// An error type of -1 means success; any other value, including the 0 left when
				// the reply was empty or could not be parsed, shows msg.obj as the error.
				if (msg.arg1 == -1) {
					msgStr = getResources().getString(R.string.save_success);
					CommonUtil.showToast(instance, msgStr);
					// Writes the saved values into the caller's intent so the caller can show them
					// without reloading.
					lastIntent.putExtra(KEY_PROVINCES_ID, selectedProvincesID);
					lastIntent.putExtra(KEY_PROVINCES_NAME, selectedProvincesName);
					lastIntent.putExtra(KEY_CITY_ID, selectedCityID);
					lastIntent.putExtra(KEY_CITY_NAME, selectedCityName);
					lastIntent.putExtra(KEY_USER_NAME, userName);
					lastIntent.putExtra(KEY_MOBILE_PHONE, mobilePhone);
					lastIntent.putExtra(KEY_POSTCODE, postCode);
					lastIntent.putExtra(KEY_ADDRESS, address);

					UserAddressEdit.this.setResult(Activity.RESULT_OK, lastIntent);
					instance.finish();
				} else {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), msgStr);
				}
			} else if (msg.what == IS_DELETE) {
				msgStr = (String) msg.obj;
				if (msg.arg1 == -1) {
					msgStr = getResources().getString(R.string.delete_success);
					CommonUtil.showToast(instance, msgStr);
					// Delete returns the launching intent unchanged; the caller learns of the
					// deletion only through RESULT_OK.
					UserAddressEdit.this.setResult(Activity.RESULT_OK, lastIntent);
					instance.finish();
				} else {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), msgStr);
				}
			}

			// Reached on every outcome, so the loading dialog is hidden once a reply of either
			// kind arrives.
			CommonUtil.hideLoadingDialog();
			return false;
		}
	});

	/***
	 * 保存用户地址
	 *
	 */
	private class SaveAddressThread implements Runnable {
		@Override
		public void run() {
			// Keys are the server's parameter names; region IDs and the default flag go in as
			// integers.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("addressid", addressId);
			params.put("userid", nowUser.getUserID());
			params.put("username", userName);
			params.put("mobilephone", mobilePhone);
			params.put("provinceregionid", selectedProvincesID);
			params.put("provincename", selectedProvincesName);
			params.put("cityregionid", selectedCityID);
			params.put("cityname", selectedCityName);
			params.put("postcode", postCode);
			params.put("address", address);

			params.put("isdefault", isDefault);

			String responseText;
			String msgStr = "";
			// A fresh Message has arg1 0 and obj the load-error text until a parsed error model
			// fills them.
			Message msg = Message.obtain();
			msg.obj = getResources().getString(R.string.loaddataerror);
			// 访问服务器
			responseText = HttpUtil.getJSONArrayByPost("EDIT_USER_ADDRESS", params, EnumUtil.AuthenticationType.普通认证);

			if (!responseText.equals("")) {
				ErrorMessageModel errorModel = FastJsonUtil.getJsonBean(responseText, ErrorMessageModel.class);
				if (errorModel != null) {
					msgStr = errorModel.getErrorInfo();
					msg.obj = msgStr;
					msg.arg1 = errorModel.getErrorType();
				}
			}
			// Tells the handler to treat this reply as a save.
			msg.what = IS_EDIT;
			handler.sendMessage(msg);
		}
	}

	/***
	 * 删除地址
	 *
	 */
	private class DeleteAddressThread implements Runnable {
		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			// Only the address ID and the user ID are needed to delete.
			params.put("addressid", addressId);
			params.put("userid", nowUser.getUserID());

			String responseText;
			String msgStr = "";
			Message msg = Message.obtain();
			msg.obj = getResources().getString(R.string.loaddataerror);
			// 访问服务器
			responseText = HttpUtil.getJSONArrayByPost("DELETE_USER_ADDRESS", params, EnumUtil.AuthenticationType.普通认证);

			if (!responseText.equals("")) {
				ErrorMessageModel errorModel = FastJsonUtil.getJsonBean(responseText, ErrorMessageModel.class);
				if (errorModel != null) {
					msgStr = errorModel.getErrorInfo();
					msg.obj = msgStr;
					msg.arg1 = errorModel.getErrorType();
				}
			}
			// Tells the handler to treat this reply as a delete.
			msg.what = IS_DELETE;
			handler.sendMessage(msg);
		}
	}

	/***
	 * 响应物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without setting a result, so the caller receives RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
