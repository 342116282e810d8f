/*
 * Adds or edits one saved bank card of the logged-in user. onCreate wires the controls, then
 * initInfo reads the card from the launching intent: a missing or empty card ID means a new card,
 * so the delete button is hidden. The bank is picked in BankSelect and comes back through
 * onActivityResult. Save and delete each check their input, then post to the server on a worker
 * thread. The shared handler reports the outcome on the main thread and, on success, returns the
 * launching intent with RESULT_OK and closes the screen.
 */
package com.dratenex.ygsj;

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

import com.dratenex.ygsj.controls.AlertDialogCustom;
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

public class UserBankEdit extends BaseActivity {
	/**
	 * Set in onCreate to this activity; the listeners, the dialog and the handler below use it as
	 * their context and to call finish.
	 */
	public static UserBankEdit instance = null;// 当前Activity的实例

	/**
	 * Request code for BankSelect; onActivityResult matches it as the literal 1, so the two values
	 * must stay equal.
	 */
	private static final Integer TO_SELECT_BANK = 1;// 选择银行

	/**
	 * Extras the caller sets when launching this screen; after a successful save the account name
	 * and code keys are written back into the result intent.
	 */
	public static final String KEY_BANK_ID = "bank_id";// 传入参数：银行ID
	public static final String KEY_BANK_NAME = "bank_name";// 传入参数：银行名称
	public static final String KEY_USER_BANK_ID = "user_bank_id";// 传入参数：银行卡用户的ID
	public static final String KEY_ACCOUNT_NAME = "account_name";// 传入/传出参数：账户名
	public static final String KEY_ACCOUNT_CODE = "account_code";// 传入/传出参数：帐号
	public static final String KEY_IS_DEFAULT = "is_default";// 传入参数：是否默认

	private Intent lastIntent;
	private UserInfoModel nowUser;// 当前用户

	private TextView tvBankSelect;
	private EditText etAccountName;
	private EditText etAccountCode;
	private CheckBox cbIsDefault;
	private Button btnDelete;

	private int bankId;// 银行ID
	private String bankName;// 银行名
	private String userBankId;// 用户银行卡的ID
	private String accountName;// 账户名
	private String accountCode;// 帐号
	/**
	 * 1 marks the default card and 2 a normal one; initInfo falls back to 2 when the extra is
	 * absent, and saveBank recomputes it from the check box.
	 */
	private Integer isDefault;// 是否默认

	// region 重写 onCreate onActivityResult
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_bank_edit);
		instance = UserBankEdit.this;
		// initControls must run before initInfo, which writes into the views looked up there and
		// toggles btnDelete.
		initControls();
		initInfo();
	}

	// 初始数据
	private void initInfo() {

		lastIntent = getIntent();

		bankId = lastIntent.getIntExtra(KEY_BANK_ID, 0);
		bankName = lastIntent.getStringExtra(KEY_BANK_NAME);
		userBankId = lastIntent.getStringExtra(KEY_USER_BANK_ID);
		accountName = lastIntent.getStringExtra(KEY_ACCOUNT_NAME);
		accountCode = lastIntent.getStringExtra(KEY_ACCOUNT_CODE);
		isDefault = lastIntent.getIntExtra(KEY_IS_DEFAULT, 2);
		// A null or empty card ID means a new card, so the form stays blank and delete is hidden;
		// otherwise the form is prefilled for editing.
		if (userBankId == null || userBankId.equals("")) {
			btnDelete.setVisibility(View.GONE);
		} else {
			tvBankSelect.setText(bankName);
			etAccountName.setText(accountName);
			etAccountCode.setText(accountCode);
			// Only the value 1 checks the box; any other value leaves it as it is.
			if (isDefault == 1)
				cbIsDefault.setChecked(true);
			btnDelete.setVisibility(View.VISIBLE);
		}

	}

	// region 重写 onKeyDown（手机返回键事件），初始化控件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 初始化控件，增加点击事件
	 */
	private void initControls() {
		tvBankSelect = (TextView) findViewById(R.id.tvBankSelect);
		tvBankSelect.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, BankSelect.class);
				// Passes the current choice to the picker, which answers with the same BankID and
				// BankName keys that onActivityResult reads.
				intent.putExtra("BankID", bankId);
				intent.putExtra("BankName", bankName);
				startActivityForResult(intent, TO_SELECT_BANK);
			}
		});
		etAccountName = (EditText) findViewById(R.id.etAccountName);
		etAccountCode = (EditText) findViewById(R.id.etAccountCode);
		cbIsDefault = (CheckBox) findViewById(R.id.cbIsDefault);

		View btnSave = findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				saveBank();
			}
		});

		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {

				// Asks for confirmation first; deleteBank runs only when the callback reports
				// isRight.
				AlertDialogCustom alertDialogCustom = new AlertDialogCustom(instance,
						instance.getResources().getString(R.string.prompt), instance.getResources().getString(R.string.bank_card_delete_tip),
						instance.getResources().getString(R.string.sure), instance.getResources().getString(R.string.cancel), true,
						new AlertDialogCustom.OnDialogButtonClickListener() {

							@Override
							public void onDialogButtonClick(boolean isRight) {
								if (isRight) {
									deleteBank();
								}
							}
						});
				alertDialogCustom.show();

			}
		});

		// region【返回 】按钮事件
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
		// endregion

		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);

		// Read once here; both worker threads send this user's ID.
		nowUser = sharedPreferencesUtil.getLoginUser();

	}

	// endregion

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, such as backing out of BankSelect, keeps the previous bank.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				bankId = data.getIntExtra("BankID", 0);
				bankName = data.getStringExtra("BankName");
				tvBankSelect.setText(bankName);
				break;
			default:
				break;
			}
		}
	}

	// endregion

	// region 公共方法

	// 保存、删除结果处理
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// An arg1 of -1 is the success code taken from ErrorMessageModel. Any other value,
			// including the 0 left when the request or parsing failed, shows msg.obj, which is
			// then the server's error text or the generic load-error string.
			if (msg.what == IS_EDIT) {
				String str = (String) msg.obj;
				if (msg.arg1 == -1) {
					CommonUtil.showToast(instance, getResources().getString(R.string.save_success));
					// Returns the trimmed values that were sent, in the same intent that launched
					// this screen.
					lastIntent.putExtra(KEY_ACCOUNT_NAME, accountName);
					lastIntent.putExtra(KEY_ACCOUNT_CODE, accountCode);
					setResult(RESULT_OK, lastIntent);
					instance.finish();
				} else {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), str);
				}
			} else if (msg.what == IS_DELETE) {
				String str = (String) msg.obj;
				if (msg.arg1 == -1) {
					CommonUtil.showToast(instance, getResources().getString(R.string.delete_success));
					setResult(RESULT_OK, lastIntent);
					instance.finish();
				} else {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), str);
				}
			}
			// Runs for every message, success or failure, closing the loading dialog opened by
			// saveBank or deleteBank.
			CommonUtil.hideLoadingDialog();
			return false;
		}
	});

	// 常量
	private final int IS_EDIT = 1;// 修改
	/**
	 * Values of msg.what that tell the handler which worker thread replied.
	 */
	private final int IS_DELETE = 2;// 删除

	// 保存
	protected void saveBank() {
		// Fills the fields the worker thread sends, so these reads must happen before the thread
		// starts.
		accountName = etAccountName.getText().toString().trim();
		accountCode = etAccountCode.getText().toString().trim();
		isDefault = 2;
		if (cbIsDefault.isChecked()) {
			isDefault = 1;
		}
		// The checks run in order: bank, then account code, then account name. The first one that
		// fails shows its prompt and nothing is sent; input of only spaces counts as empty because
		// of the trim.
		if (bankId == 0) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
					getResources().getString(R.string.select_bank_tip));
			return;
		}

		if (accountCode.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
					getResources().getString(R.string.input_bank_card_account_code));
			return;
		}
		if (accountName.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt),
					getResources().getString(R.string.input_bank_card_account_name));
			return;
		}
		// The handler hides the loading dialog when the reply comes back on the main thread.
		new Thread(new SaveBankThread()).start();
		CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
	}

	// 保存子线程
	private class SaveBankThread implements Runnable {

		@Override
		public void run() {
			Map<String, Object> mapValue = new HashMap<String, Object>();
			// The same EDIT_USER_BANK call serves new and existing cards; only this ID, null or
			// empty for a new card, tells them apart.
			mapValue.put("userbankid", userBankId);
			mapValue.put("userid", nowUser.getUserID());
			mapValue.put("bankid", bankId);
			mapValue.put("bankname", bankName);
			mapValue.put("accountname", accountName);
			mapValue.put("accountcode", accountCode);
			mapValue.put("isdefault", isDefault);

			Message message = Message.obtain();
			// Default outcome: the generic error text with arg1 at 0. It is kept when the reply is
			// empty or does not parse, so the handler treats it as a failure.
			message.obj = getResources().getString(R.string.loaddataerror);

			// Blocks this worker thread until the server replies; an empty string counts as no
			// reply.
			String jsonArrayStr = HttpUtil.getJSONArrayByPost("EDIT_USER_BANK", mapValue, EnumUtil.AuthenticationType.普通认证);

			if (!jsonArrayStr.equals("")) {

				ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(jsonArrayStr, ErrorMessageModel.class);
				if (errorMessageModel != null) {
					message.obj = errorMessageModel.getErrorInfo();
					message.arg1 = errorMessageModel.getErrorType();
				}
			}
			message.what = IS_EDIT;
			handler.sendMessage(message);
		}
	}

	// 删除
	protected void deleteBank() {

		// initInfo makes the delete button visible only for a non-null, non-empty card ID, so this
		// check covers the empty case.
		if (userBankId.equals("")) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "信息有误");
			return;
		}

		new Thread(new DeleteBankThread()).start();
		CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_delete));
	}

	// 删除子线程
	private class DeleteBankThread implements Runnable {

		@Override
		public void run() {
			Map<String, Object> mapValue = new HashMap<String, Object>();
			mapValue.put("userbankid", userBankId);
			mapValue.put("userid", nowUser.getUserID());

			Message message = Message.obtain();
			// Uses the same default and parsing rules as SaveBankThread; only the card ID and user
			// ID are sent.
			message.obj = getResources().getString(R.string.loaddataerror);

			String jsonArrayStr = HttpUtil.getJSONArrayByPost("DELETE_USER_BANK", mapValue, EnumUtil.AuthenticationType.普通认证);

			if (!jsonArrayStr.equals("")) {

				ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(jsonArrayStr, ErrorMessageModel.class);
				if (errorMessageModel != null) {
					message.obj = errorMessageModel.getErrorInfo();
					message.arg1 = errorMessageModel.getErrorType();
				}
			}
			message.what = IS_DELETE;
			handler.sendMessage(message);
		}
	}

	// endregion
}
