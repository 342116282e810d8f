/*
 * Lists the logged-in user's saved bank cards so that one can be chosen and returned to the
 * caller. Each onResume starts a worker thread that posts the user ID to the server and hands the
 * JSON reply to a main-thread handler. The handler fills the list and looks up the caller's
 * current card by UserBankID. Tapping a row returns that row's fields with RESULT_OK. Leaving
 * instead returns the caller's card, blanked if it no longer exists, or no result if no lookup has
 * run.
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

import com.dratenex.ygsj.adapter.UserBankAdapter;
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

public class UserBankSelect extends BaseActivity {
	public static UserBankSelect instance = null;// 当前Activity的实例

	public static final int TO_MANAGE_BANK = 1;// 跳转银行卡管理界面

	/**
	 * On entry, the caller's current card ID is read from this key; on exit, all five keys carry
	 * the returned card.
	 */
	public static final String KEY_USER_BANK_ID = "UserBankID";// 传出参数：银行卡用户ID
	public static final String KEY_BANK_ID = "BankID";// 传出参数：银行ID
	public static final String KEY_BANK_NAME = "BankName";// 传出参数：银行名称
	public static final String KEY_ACCOUNT_NAME = "AccountName";// 传出参数：账户名称
	public static final String KEY_ACCOUNT_CODE = "AccountCode";// 传出参数：账户代码

	private Intent lastIntent;// 上一界面
	private UserInfoModel nowUser;// 当前用户

	private ListView lvBank;// 账户列表
	/**
	 * The handler compares this ID against each row's UserBankID.
	 */
	private String defaultUserBankID;// 默认账户ID
	/**
	 * Stays null until a load has run the lookup; back() returns a result only once it is set.
	 */
	private Map<String, Object> mapDefaultBank;// 默认帐号

	// region 重写onCreate，初始化控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_bank_select);
		instance = UserBankSelect.this;

		lastIntent = getIntent();
		defaultUserBankID = lastIntent.getStringExtra(KEY_USER_BANK_ID);
		initControls();
	}

	// endregion

	@Override
	protected void onResume() {

		// Loading here rather than in onCreate refreshes the list each time the screen comes back
		// to the front, including after UserBank closes.
		loadUserBank();

		super.onResume();
	}

	// region 重写 onKeyDown（手机返回键事件），初始化控件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 初始化控件，增加点击事件
	 */
	private void initControls() {
		lvBank = (ListView) findViewById(R.id.lvBank);
		lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps that come too soon after the previous one.
				if (!CommonUtil.isNotFastClick())
					return;

				// Reads the chosen card from the TextViews in the tapped row, so every extra,
				// BankID included, is sent as CharSequence text rather than a String or number.
				TextView tvUserBankID = (TextView) view.findViewById(R.id.tvUserBankID);
				TextView tvBankID = (TextView) view.findViewById(R.id.tvBankID);
				TextView tvBankName = (TextView) view.findViewById(R.id.tvBankName);
				TextView tvAccountName = (TextView) view.findViewById(R.id.tvAccountName);
				TextView tvAccountCode = (TextView) view.findViewById(R.id.tvAccountCode);

				lastIntent.putExtra(KEY_USER_BANK_ID, tvUserBankID.getText());
				lastIntent.putExtra(KEY_BANK_ID, tvBankID.getText());
				lastIntent.putExtra(KEY_BANK_NAME, tvBankName.getText());
				lastIntent.putExtra(KEY_ACCOUNT_NAME, tvAccountName.getText());
				lastIntent.putExtra(KEY_ACCOUNT_CODE, tvAccountCode.getText());

				setResult(RESULT_OK, lastIntent);
				instance.finish();
			}
		});

		View btnManageBank = findViewById(R.id.btnManageBank);
		btnManageBank.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, UserBank.class);
				// Request code 1 equals TO_MANAGE_BANK; no onActivityResult is defined, so changes
				// made in UserBank are picked up by the reload in onResume.
				startActivityForResult(intent, 1);
			}
		});

		// region【返回 】按钮事件
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				back();
			}
		});
		// endregion

		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);

		nowUser = sharedPreferencesUtil.getLoginUser();

	}

	// endregion

	// region 公共方法
	// 加载账户
	private class LoadFromServerThread implements Runnable {
		/**
		 * Created when the Runnable is built in loadUserBank on the main thread, so
		 * handleMessage runs on the main thread.
		 */
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String str = (String) msg.obj;
				// An empty reply counts as a load failure and shows a toast; the list keeps its
				// previous adapter.
				if (!str.equals("")) {

					List<Map<String, Object>> bankList = FastJsonUtil.getJsonToListMap(str);

					UserBankAdapter bankAdapter = new UserBankAdapter(instance, bankList);

					lvBank.setAdapter(bankAdapter);

					// If no row matches, the default card is gone and is blanked below.
					if (!defaultUserBankID.equals("")) {

						// Reset before each search so that a match from an earlier load cannot
						// outlive a reload.
						mapDefaultBank = null;
						for (Map<String, Object> map : bankList) {
							// Compares string forms, so a numeric or a text ID in the JSON both
							// match.
							if (map.get("UserBankID").toString().equals(defaultUserBankID)) {
								mapDefaultBank = map;
								break;
							}
						}
						/*
						 * 默认账户已不在列表中时，默认账户置为空值
						 */
						if (mapDefaultBank == null) {
							mapDefaultBank = new HashMap<String, Object>();
							mapDefaultBank.put("UserBankID", "");
							mapDefaultBank.put("BankID", "");
							mapDefaultBank.put("BankName", "");
							mapDefaultBank.put("AccountName", "");
							mapDefaultBank.put("AccountCode", "");
						}
					}

				} else {
					CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", nowUser.getUserID());
			// Runs off the main thread because the post blocks until the reply; the raw string
			// goes to the handler unparsed.
			String jsonArrayStr = HttpUtil.getJSONArrayByPost("GET_USER_BANK_LIST", map, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = jsonArrayStr;
			handler.sendMessage(msg);
		}
	}

	// 加载
	private void loadUserBank() {
		// The Runnable, and so its Handler, is built here on the main thread before the worker
		// starts.
		new Thread(new LoadFromServerThread()).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}

	// 返回
	private void back() {
		// A matched or blanked card is returned with RESULT_OK, so blank strings reach the caller
		// when its card was deleted; before any lookup the caller gets no result.
		if (mapDefaultBank != null && mapDefaultBank.size() > 0) {
			lastIntent.putExtra(KEY_USER_BANK_ID, mapDefaultBank.get("UserBankID").toString());
			lastIntent.putExtra(KEY_BANK_ID, mapDefaultBank.get("BankID").toString());
			lastIntent.putExtra(KEY_BANK_NAME, mapDefaultBank.get("BankName").toString());
			lastIntent.putExtra(KEY_ACCOUNT_NAME, mapDefaultBank.get("AccountName").toString());
			lastIntent.putExtra(KEY_ACCOUNT_CODE, mapDefaultBank.get("AccountCode").toString());
			setResult(RESULT_OK, lastIntent);
		}
		instance.finish();
	}
	// endregion
}
