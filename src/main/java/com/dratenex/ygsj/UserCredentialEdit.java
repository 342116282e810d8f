/*
 * Adds, edits or deletes one credential record (name, identity card number, mobile phone, default
 * flag) for the signed-in user. The caller passes the record's fields and display flags as intent
 * extras. initInfo copies them into the form and, when the id is non-empty, also fetches the
 * stored record from the server. Done validates the form and runs SaveCredentialThread, and delete
 * runs DeleteCredentialThread. Each worker sends a Message whose what value selects a branch in
 * the shared handler on the main thread. On a successful save or delete, the handler writes the
 * fields back into the launching intent, sets RESULT_OK and finishes.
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
import android.widget.RelativeLayout;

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
 * 用户联系人修改
 */
public class UserCredentialEdit extends BaseActivity {
	/**
	 * Extra names read from the launching intent; the id and the three text-field keys are also
	 * written back into the result intent.
	 */
	public static final String KEY_CREDENTIAL_ID = "credential_id";
	public static final String KEY_IDENTITY_CARD = "identity_card";
	public static final String KEY_IS_DEFAULT = "is_default";
	public static final String KEY_MOBILE_PHONE = "mobile_phone";
	public static final String KEY_SHOW_DEFAULT = "show_default";
	public static final String KEY_SHOW_DELETE = "show_delete";
	public static final String KEY_USER_NAME = "user_name";
	
	/**
	 * 全局当前实例.
	 **/
	public static UserCredentialEdit instance;

	private Button btnDeleteCredential;
	private CheckBox cbIsDefault;
	/**
	 * Null or empty means a new record; this decides whether the detail load runs and whether the
	 * delete button is shown.
	 */
	private String credentialId;
	private EditText etIdentityCard;
	private EditText etMobilePhone;
	private EditText etUserName;
	private String identityCard;
	/**
	 * The launching intent is reused as the result intent, so the returned extras overwrite the
	 * ones that were passed in.
	 */
	private Intent lastIntent;
	/**
	 * 1 means default and 2 means not default; a missing extra reads as 2.
	 */
	private Integer isDefault;
	private RelativeLayout layoutIsDefault;
	private String mobilePhone;
	private UserInfoModel nowUser;
	private String userName;
	
	/**
	 * These what codes route each worker's Message to its branch in handler.
	 */
	private final int IS_LOADINFO = 1;
	private final int IS_EDIT = 2;
	private final int IS_DELETE = 3;
		
	/**
	 * 空构造函数
	 */
	public UserCredentialEdit() {
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

		setContentView(R.layout.user_credential_edit);
		UserCredentialEdit.instance = this;

		initControls();
		// initInfo calls setText on views that initControls looks up, so this order is required.
		initInfo();
	}

	/** 初始化控件. **/
	private void initControls() {
		etUserName = (EditText) findViewById(R.id.etUserName);
		etIdentityCard = (EditText) findViewById(R.id.etIdentityCard);
		etMobilePhone = (EditText) findViewById(R.id.etMobilePhone);
		layoutIsDefault = (RelativeLayout) findViewById(R.id.layoutIsDefault);
		cbIsDefault = (CheckBox) findViewById(R.id.cbIsDefault);
		
		//完成
		findViewById(R.id.btnDone).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				saveCredential();
			}
		});
		
		//删除联系人
		btnDeleteCredential = (Button) findViewById(R.id.btnDeleteCredential);
		btnDeleteCredential.setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				deleteCredential();
			}
		});
		
		//返回按钮
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				UserCredentialEdit.instance.finish();
			}
		});
		
		SharedPreferencesUtil loginInfo = new SharedPreferencesUtil(UserCredentialEdit.instance);
		nowUser = loginInfo.getLoginUser(); // 用户登录用到的信息
	}

	private void initInfo() {
		lastIntent = getIntent();
		credentialId = lastIntent.getStringExtra(KEY_CREDENTIAL_ID);
		userName = lastIntent.getStringExtra(KEY_USER_NAME);
		identityCard = lastIntent.getStringExtra(KEY_IDENTITY_CARD);
		mobilePhone = lastIntent.getStringExtra(KEY_MOBILE_PHONE);
		// A missing extra gives 2, i.e. not default and an unticked box.
		isDefault = lastIntent.getIntExtra(KEY_IS_DEFAULT, 2);
		int showDelete = lastIntent.getIntExtra(KEY_SHOW_DELETE, 0);
		int showDefault = lastIntent.getIntExtra(KEY_SHOW_DEFAULT, 0);
		
		etUserName.setText(userName);
		etIdentityCard.setText(identityCard);
		etMobilePhone.setText(mobilePhone);
		
		// These views are only ever made visible here; otherwise they keep the visibility the
		// layout gives them.
		if (showDefault == 1) {
			layoutIsDefault.setVisibility(View.VISIBLE);
		}
		if (isDefault == 1) {
			cbIsDefault.setChecked(true);
		}
		if (showDelete == 1) {
			// Delete needs a stored record. For a new one (id ""), the button is left as the
			// layout sets it, even when showDelete is 1.
			if (credentialId != null && !credentialId.equals("")) {
				btnDeleteCredential.setVisibility(View.VISIBLE);
			}
		}
		
		if (credentialId != null && !credentialId.equals("")) {
			// Starting the thread before showing the dialog still works: handler runs on this main
			// thread, so the reply, and the hideLoadingDialog call, cannot be handled until
			// initInfo returns.
			new Thread(new LoadFromServerThread()).start();
			CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_loading));
		}
	}
	
	/**
	 * 保存联系人.
	 */
	protected void saveCredential() {
		// Trimmed values go into the fields that SaveCredentialThread reads. The thread starts
		// after these assignments, so Thread.start makes them visible to it.
		userName = etUserName.getText().toString().trim();
		mobilePhone = etMobilePhone.getText().toString().trim();
		identityCard = etIdentityCard.getText().toString().trim();
		
		// The checks run in order: name, identity card, phone. The first empty one shows a prompt
		// and returns before any request is made.
		if (userName.equals("")) {
			CommonUtil.showPromptDialog(UserCredentialEdit.instance, getResources().getString(R.string.prompt), "请输入姓名");
			return;
		}
		
		if (identityCard.equals("")) {
			CommonUtil.showPromptDialog(UserCredentialEdit.instance, getResources().getString(R.string.prompt), "请输入身份证号");
			return;
		}
		
		if (mobilePhone.equals("")) {
			CommonUtil.showPromptDialog(UserCredentialEdit.instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_mobilephone));
			return;
		}
		
		// Reset on each save so that unticking the box sends 2, even when the record was the
		// default.
		isDefault = 2;
		if (cbIsDefault.isChecked()) {
			isDefault = 1;
		}
		
		CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
		new Thread(new SaveCredentialThread()).start();
	}
	
	protected void deleteCredential() {
		// An empty id has no stored record to delete, so only a prompt is shown and no request is
		// sent.
		if (!credentialId.equals("")) {
			CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_delete));
			new Thread(new DeleteCredentialThread()).start();
		} else {
			CommonUtil.showPromptDialog(UserCredentialEdit.instance, getResources().getString(R.string.prompt), "信息有误");
		}
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == IS_LOADINFO) {
				String result = (String) msg.obj;
				// On an empty reply, the form keeps the values taken from the intent.
				if (!result.equals("")) {
					Map<String, Object> jsonToMap = FastJsonUtil.getJsonToMap(result);
					// The reply is read for UserName, IdentityCard, MobilePhone and IsDefault;
					// these server values replace the intent's values in both the fields and the
					// form.
					if (jsonToMap != null && jsonToMap.size() > 0) {
						userName = jsonToMap.get("UserName").toString();
						identityCard = jsonToMap.get("IdentityCard").toString();
						mobilePhone = jsonToMap.get("MobilePhone").toString();
						isDefault = Integer.parseInt(jsonToMap.get("IsDefault").toString());
						
						etUserName.setText(userName);
						etIdentityCard.setText(identityCard);
						etMobilePhone.setText(mobilePhone);
						if (isDefault == 1) {
							cbIsDefault.setChecked(true);
						}
					}
				} else {
					CommonUtil.showToast(UserCredentialEdit.instance, "获取数据失败，请检查网络");
				}
			} else if (msg.what == IS_EDIT) {
				String result = (String) msg.obj;
				// arg1 carries the error type from ErrorMessageModel, and -1 counts as success.
				// Any other value, including the 0 that Message.obtain leaves when no model was
				// parsed, shows obj as the prompt text.
				if (msg.arg1 == -1) {
					CommonUtil.showToast(instance, getResources().getString(R.string.save_success));
					// On success, obj holds the response's error info text, which is stored as the
					// id and returned to the caller.
					credentialId = result;
					lastIntent.putExtra(KEY_CREDENTIAL_ID, credentialId);
					lastIntent.putExtra(KEY_USER_NAME, userName);
					lastIntent.putExtra(KEY_IDENTITY_CARD, identityCard);
					lastIntent.putExtra(KEY_MOBILE_PHONE, mobilePhone);
					// RESULT_OK is what makes UserCredential reload its list.
					setResult(RESULT_OK, lastIntent);
					instance.finish();
				} else {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), result);
				}
			} else if (msg.what == IS_DELETE) {
				String result = (String) msg.obj;
				if (msg.arg1 == -1) {
					CommonUtil.showToast(instance, getResources().getString(R.string.delete_success));
					// Empty fields in the result tell the caller the record is gone.
					lastIntent.putExtra(KEY_CREDENTIAL_ID, "");
					lastIntent.putExtra(KEY_USER_NAME, "");
					lastIntent.putExtra(KEY_IDENTITY_CARD, "");
					lastIntent.putExtra(KEY_MOBILE_PHONE, "");
					setResult(RESULT_OK, lastIntent);
					instance.finish();
				} else {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), result);
				}
			}
			// Runs after every branch, so the dialog from a load, save or delete is closed on
			// success and failure alike.
			CommonUtil.hideLoadingDialog();
			return false;
		}
	});
	
	private class DeleteCredentialThread implements Runnable {
		@Override
		public void run() {
			Message msg = null;
			Map<String, Object> map = new HashMap<String, Object>();
			// credentialId and nowUser are read on this worker thread; both are set on the main
			// thread before the thread starts.
			map.put("credentialid", credentialId);
			map.put("userid", nowUser.getUserID());
			
			// If the response is empty or does not parse, obj keeps the load-error text and arg1
			// stays 0, so the handler takes the failure branch.
			msg = Message.obtain();
			msg.obj = getResources().getString(R.string.loaddataerror);
			
			String result = HttpUtil.getJSONArrayByPost("DELETE_USER_CREDENTIAL", map, EnumUtil.AuthenticationType.普通认证);
			if (!result.equals("")) {
				ErrorMessageModel em = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
				if (em != null) {
					msg.obj = em.getErrorInfo();
					msg.arg1 = em.getErrorType();
				}
			}
			
			msg.what = IS_DELETE;
			handler.sendMessage(msg);
		}
	}
	
	private class SaveCredentialThread implements Runnable {
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("credentialid", credentialId);
			map.put("userid", nowUser.getUserID());
			map.put("username", userName);
			map.put("identitycard", identityCard);
			map.put("mobilephone", mobilePhone);
			map.put("isdefault", isDefault);
			
			Message msg = Message.obtain();
			// The preset load-error text stays in obj when the reply is empty or yields no model,
			// and the handler then shows it in a prompt.
			msg.obj = getResources().getString(R.string.loaddataerror);
			
			// The same EDIT_USER_CREDENTIAL request serves new and existing records; only
			// credentialid tells them apart, and it is empty for a new one.
			String result = HttpUtil.getJSONArrayByPost("EDIT_USER_CREDENTIAL", map, EnumUtil.AuthenticationType.普通认证);
			if (!result.equals("")) {
				ErrorMessageModel em = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
				if (em != null) {
					msg.obj = em.getErrorInfo();
					msg.arg1 = em.getErrorType();
				}
			}
			
			msg.what = IS_EDIT;
			handler.sendMessage(msg);
		}
	}
	
	/**从服务器获取数据线程**/
	private class LoadFromServerThread implements Runnable {
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("credentialid", credentialId);
			// This request sends only the credential id, without the user id.
			String result = HttpUtil.getJSONArrayByPost("GET_USER_CREDENTIAL_INFO", map, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			// arg1 is not set; the handler reads the raw response string itself.
			msg.what = IS_LOADINFO;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes without setResult, so the caller receives RESULT_CANCELED and does not
			// reload.
			UserCredentialEdit.instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
