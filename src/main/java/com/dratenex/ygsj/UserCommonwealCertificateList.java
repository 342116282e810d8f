/*
 * Lists the logged-in user's certificates and opens the image page for the one that is tapped.
 * onCreate wires the controls, which also load the user from preferences, and then starts a
 * background request. The request posts the JSON string to a UI-thread handler, which builds a new
 * adapter from the returned list of maps. A tapped row supplies CompanyID and TemplateType by
 * reading text back from the row's own views.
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

import com.dratenex.ygsj.adapter.UserCommonwealCertificateListAdapter;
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

//公益证书列表
public class UserCommonwealCertificateList extends BaseActivity {

	public static UserCommonwealCertificateList instance = null;
	/**
	 * onActivityResult reloads the list when a result comes back as RESULT_OK under this request
	 * code.
	 */
	public static final int TO_EDIT_ALIPAY = 1;

	private ListView lvCertificate;
	private UserInfoModel nowUser;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_commonweal_certificate_list);
		instance = UserCommonwealCertificateList.this;
		initControls();

		loadCertificateList();
	}

	private void initControls()
	{
		lvCertificate = (ListView) findViewById(R.id.lvCertificate);
		lvCertificate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View itemView,
					int index, long arg3)
			{
				if (CommonUtil.isNotFastClick())
				{
					// Values come from the row's TextViews rather than the adapter data, so the
					// row layout must fill tvCompanyID and tvTemplateType.
					TextView tvCompanyID = (TextView) itemView
							.findViewById(R.id.tvCompanyID);
					TextView tvTemplateType = (TextView) itemView
							.findViewById(R.id.tvTemplateType);
					
					String CompanyID=tvCompanyID.getText().toString();
					// Stays -1 if the text does not parse, for example an empty string. The image
					// page treats -1 as a failure and shows its retry toast.
					int TemplateType=-1;
					try
					{
						TemplateType=Integer.parseInt(tvTemplateType.getText().toString());
					}
					catch(Exception ex)
					{}
					
					Intent intent = new Intent(instance, UserCommonwealCertificateImage.class);
					intent.putExtra("CompanyID", CompanyID);
					intent.putExtra("TemplateType", TemplateType);
					startActivity(intent);
				}
			}
		});

		// 返回
		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});
		
		// nowUser must be set before loadCertificateList starts the thread that reads its user ID.
		nowUser = new SharedPreferencesUtil(instance).getLoginUser();
	}

	private void loadCertificateList()
	{
		// The thread starts before the dialog is shown. That order still works because the
		// handler's message can only run after this UI-thread method returns.
		new Thread(new LoadFromServerThread()).start();
		CommonUtil.showLoadingDialog(instance,
				getResources().getString(R.string.wait_loading));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only an OK result with TO_EDIT_ALIPAY reloads the list; any exception from the reload is
		// swallowed.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TO_EDIT_ALIPAY:
				try {
					loadCertificateList();
				} catch (Exception ex) {
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A non-empty response replaces the list's adapter; an empty one leaves the old rows and shows
	 * the load-error toast.
	 */
	private Handler handler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					String json = (String) msg.obj;
					if (!json.equals("")) {
						List<Map<String, Object>> certificates=FastJsonUtil.getJsonToListMap(json);
						UserCommonwealCertificateListAdapter adapter=new UserCommonwealCertificateListAdapter(
								UserCommonwealCertificateList.instance,certificates);
						// A fresh adapter is built on every load, so repeated loads never append
						// to earlier data.
						lvCertificate.setAdapter(adapter);
					} else {
						CommonUtil
								.showToast(instance, getResources().getString(R.string.loaddataerror));
					}

					CommonUtil.hideLoadingDialog();
					return false;
				}
			});

	// 加载公益证书列表
	private class LoadFromServerThread implements Runnable
	{
		@Override
		public void run()
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userid", nowUser.getUserID());

			// Runs on the worker thread; the string result, possibly empty, goes to the UI thread
			// as msg.obj.
			String json = HttpUtil.getJSONArrayByPost(
					"GET_USER_COMMONWEAL_CERTIFICATE_LIST", params,
					EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = json;
			handler.sendMessage(msg);
		}
	}
}
