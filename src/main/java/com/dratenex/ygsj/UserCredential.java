/*
 * Shows the signed-in user's credential list and opens the edit screen for a tapped row or for a
 * new record. onCreate inflates the layout, stores the static instance, wires the list and
 * buttons, reads the logged-in user from shared preferences, and then starts the first load.
 * loadUserCredential shows a loading dialog and runs LoadFromServerThread, which posts the list
 * request for the user's id off the main thread and passes the raw response string to handler. The
 * handler parses the response into maps and rebuilds the list adapter, or shows a toast when the
 * response is empty, and in both cases hides the dialog. When the edit screen returns RESULT_OK,
 * the list is loaded again.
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

import com.dratenex.ygsj.adapter.UserCredentialAdapter;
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
 * 用户联系人
 */
public class UserCredential extends BaseActivity {

	/** 请求码：修改联系人 **/
	public static final int TO_EDIT_CREDENTIAL = 1;
	
	/** 全局当前实例. **/
	public static UserCredential instance;
	private ListView lvCredential;
	private UserInfoModel nowUser;
	
	/**
	 * 空构造函数
	 */
	public UserCredential() {
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		// Android throws if a window feature is requested after content is added, so this must
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

		setContentView(R.layout.user_credential);
		// Set before initControls because the intents and SharedPreferencesUtil below use instance
		// as their Context.
		UserCredential.instance = this;

		// initControls must run before loadUserCredential: the worker reads nowUser and the
		// handler writes into lvCredential.
		initControls();
		loadUserCredential();
	}

	/** 初始化控件. **/
	private void initControls() {
		lvCredential = (ListView) findViewById(R.id.lvCredential);
		lvCredential.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isNotFastClick drops rapid repeat taps, so one tap opens at most one edit
				// screen.
				if (CommonUtil.isNotFastClick()) {
					// The row's values are read back from the text views the adapter filled,
					// including the id and the default flag, rather than from the list data.
					TextView tvCredentialId = (TextView) view.findViewById(R.id.tvCredentialID);
					TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
					TextView tvMobilePhone = (TextView) view.findViewById(R.id.tvMobilePhone);
					TextView tvIdentityCard = (TextView) view.findViewById(R.id.tvIdentityCard);
					TextView tvIsDefault = (TextView) view.findViewById(R.id.tvIsDefault);
					// 2 is the fallback when the default-flag text is not a number. For example,
					// "1" parses to 1 and the edit screen shows a ticked box, while "" throws, is
					// swallowed, and leaves 2 (unticked).
					Integer isDefault = 2;
					try {
						isDefault = Integer.parseInt(tvIsDefault.getText().toString());
					} catch (Exception e) {
					}
					Intent intent = new Intent(UserCredential.instance, UserCredentialEdit.class);
					intent.putExtra(UserCredentialEdit.KEY_CREDENTIAL_ID, tvCredentialId.getText());
					intent.putExtra(UserCredentialEdit.KEY_USER_NAME, tvUserName.getText());
					intent.putExtra(UserCredentialEdit.KEY_MOBILE_PHONE, tvMobilePhone.getText());
					intent.putExtra(UserCredentialEdit.KEY_IDENTITY_CARD, tvIdentityCard.getText());
					intent.putExtra(UserCredentialEdit.KEY_IS_DEFAULT, isDefault);
					// Both flags are 1, so the edit screen shows its default row and, for a record
					// with a non-empty id, the delete button.
					intent.putExtra(UserCredentialEdit.KEY_SHOW_DEFAULT, 1);
					intent.putExtra(UserCredentialEdit.KEY_SHOW_DELETE, 1);
					
					startActivityForResult(intent, TO_EDIT_CREDENTIAL);
				}
			}
		});
		
		findViewById(R.id.btnAdd).setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(UserCredential.instance, UserCredentialEdit.class);
				// An empty id marks a new record: the edit screen skips its detail load and does
				// not show delete, and the save request goes out with this empty id.
				intent.putExtra(UserCredentialEdit.KEY_CREDENTIAL_ID, "");
				intent.putExtra(UserCredentialEdit.KEY_USER_NAME, "");
				intent.putExtra(UserCredentialEdit.KEY_MOBILE_PHONE, "");
				intent.putExtra(UserCredentialEdit.KEY_IDENTITY_CARD, "");
				// 0 leaves the default box unticked; on save the edit screen replaces it with 1 or
				// 2 from the checkbox.
				intent.putExtra(UserCredentialEdit.KEY_IS_DEFAULT, 0);
				intent.putExtra(UserCredentialEdit.KEY_SHOW_DEFAULT, 1);
				intent.putExtra(UserCredentialEdit.KEY_SHOW_DELETE, 1);
				
				startActivityForResult(intent, TO_EDIT_CREDENTIAL);
			}
		});
		
		//返回按钮
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				UserCredential.instance.finish();
			}
		});
		
		SharedPreferencesUtil loginInfo = new SharedPreferencesUtil(UserCredential.instance);
		// nowUser must be set before any load starts, because LoadFromServerThread reads its user
		// id.
		nowUser = loginInfo.getLoginUser(); // 用户登录用到的信息
	}
	
	//加载联系人..
	private void loadUserCredential() {
		// The dialog is shown on the main thread before the worker starts; the handler hides it on
		// both success and failure.
		CommonUtil.showLoadingDialog(UserCredential.instance, getResources().getString(R.string.wait_loading));
		new Thread(new LoadFromServerThread()).start();
	}
	private Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			String result = (String) msg.obj;
			// An empty response string is treated as a failed request.
			if (!result.equals("")) {
				List<Map<String, Object>> listData = FastJsonUtil.getJsonToListMap(result);
				// A new adapter is built on each load, so a reload replaces the whole list.
				UserCredentialAdapter adapter = new UserCredentialAdapter(instance, listData);
				lvCredential.setAdapter(adapter);
			} else {
				CommonUtil.showToast(UserCredential.instance, getResources().getString(R.string.loaddataerror));
			}
			
			CommonUtil.hideLoadingDialog();
			// Returning false lets the Handler also run its own handleMessage, which the plain
			// Handler leaves empty.
			return false;
		}
	});
	private class LoadFromServerThread implements Runnable {
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", nowUser.getUserID());
			// The network call blocks, so it runs here on the worker thread. The result goes
			// through handler to the main thread, the only thread allowed to touch the views.
			String result = HttpUtil.getJSONArrayByPost("GET_USER_CREDENTIAL_LIST", map, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Only RESULT_OK from the edit screen (after a save or delete) triggers a reload; backing
		// out of it returns RESULT_CANCELED and leaves the list as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_EDIT_CREDENTIAL) {
				try {
					loadUserCredential();
				} catch (Exception e) {
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes without setting a result, so a launching screen receives RESULT_CANCELED.
			UserCredential.instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
