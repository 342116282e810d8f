/*
 * Lets the user pick one of their credential records and returns it to the caller. The list is
 * loaded in every onResume, so it is filled on first display and refreshed after returning from
 * the manage screen (UserCredential), which is started for result but whose result is not read
 * here. Tapping a row copies its id, name, identity card and phone from the row's text views into
 * the launching intent, sets RESULT_OK and finishes; back finishes without a result. Loading uses
 * a worker thread for the request and a main-thread handler to fill the list.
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
 * 选择用户联系人
 */
public class UserCredentialSelect extends BaseActivity {
	/**
	 * Extra names under which the chosen record is returned to the caller.
	 */
	public static final String KEY_CREDENTIAL_ID = "credential_id";
	public static final String KEY_IDENTITY_CARD = "identity_card";
	public static final String KEY_MOBILE_PHONE = "mobile_phone";
	public static final String KEY_USER_NAME = "user_name";
	
	/** 请求码：管理联系人 **/
	public static final int TO_MANAGE_CREDENTIAL = 1;
	
	/** 全局当前实例. **/
	public static UserCredentialSelect instance;
	private Intent lastIntent;
	private ListView lvCredential;
	private UserInfoModel nowUser;
	
	/**
	 * 空构造函数
	 */
	public UserCredentialSelect() {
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

		setContentView(R.layout.user_credential_select);
		UserCredentialSelect.instance = this;
		
		// Kept so the selection goes back in the same intent that launched this screen.
		lastIntent = getIntent();

		initControls();
	}

	@Override
	protected void onResume() {
		// Loading here rather than in onCreate covers both the first display and the return from
		// the manage screen, where records may have changed.
		loadUserCredential();
		super.onResume();
	}
	
	/** 初始化控件. **/
	private void initControls() {
		lvCredential = (ListView) findViewById(R.id.lvCredential);
		lvCredential.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()) {
					TextView tvCredentialId = (TextView) view.findViewById(R.id.tvCredentialID);
					TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
					TextView tvMobilePhone = (TextView) view.findViewById(R.id.tvMobilePhone);
					TextView tvIdentityCard = (TextView) view.findViewById(R.id.tvIdentityCard);
					
					// Values come from the row views the adapter filled, not from the list data;
					// the default flag is not returned.
					lastIntent.putExtra(KEY_CREDENTIAL_ID, tvCredentialId.getText());
					lastIntent.putExtra(KEY_USER_NAME, tvUserName.getText());
					lastIntent.putExtra(KEY_IDENTITY_CARD, tvIdentityCard.getText());
					lastIntent.putExtra(KEY_MOBILE_PHONE, tvMobilePhone.getText());
					setResult(RESULT_OK, lastIntent);
					UserCredentialSelect.instance.finish();
				}
			}
		});
		
		//管理联系人
		findViewById(R.id.btnManageCredential).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(UserCredentialSelect.instance, UserCredential.class);
				
				// There is no onActivityResult here; the reload in onResume picks up any changes
				// made on the manage screen.
				startActivityForResult(intent, TO_MANAGE_CREDENTIAL);
			}
		});
		
		//返回按钮
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				back();
			}
		});
		
		SharedPreferencesUtil loginInfo = new SharedPreferencesUtil(UserCredentialSelect.instance);
		nowUser = loginInfo.getLoginUser(); // 用户登录用到的信息
	}
	
	//加载联系人..
	private void loadUserCredential() {
		// Each onResume shows a new loading dialog, and the handler hides it when the response
		// arrives.
		CommonUtil.showLoadingDialog(this, "正在加载，请稍候...");
		new Thread(new LoadFromServerThread()).start();
	}
	private Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			String result = (String) msg.obj;
			// On an empty response only a toast is shown and the adapter is not replaced, so any
			// earlier list stays on screen.
			if (!result.equals("")) {
				List<Map<String, Object>> listData = FastJsonUtil.getJsonToListMap(result);
				UserCredentialAdapter adapter = new UserCredentialAdapter(instance, listData);
				lvCredential.setAdapter(adapter);
			} else {
				CommonUtil.showToast(UserCredentialSelect.instance, "获取用户联系人失败，请检查网络！");
			}
			
			CommonUtil.hideLoadingDialog();
			return false;
		}
	});
	private class LoadFromServerThread implements Runnable {
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			// nowUser is set in initControls during onCreate, before the first onResume starts
			// this worker.
			map.put("userid", nowUser.getUserID());
			String result = HttpUtil.getJSONArrayByPost("GET_USER_CREDENTIAL_LIST", map, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	private void back() {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		UserCredentialSelect.instance.finish();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
