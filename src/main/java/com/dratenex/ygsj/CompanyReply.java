/*
 * Lists the replies a company has posted. onCreate reads the CompanyID extra, starts
 * LoadFromServerThread and shows a loading dialog. The thread posts the id to the reply-list
 * service and passes the raw JSON to its Handler. The Handler closes the dialog and either shows a
 * load-error toast or fills the ListView through CompanyReplyAdapter.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.dratenex.ygsj.adapter.CompanyReplyAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyReply extends BaseActivity {

	public static CompanyReply instance;
	private ListView lvReply;
	
	private String CompanyID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_reply);
		instance = this;

		// CompanyID must be read here, before the worker starts, because run posts it.
		initControls();
		
		// 需要子线程完成的工作
		Runnable runnable = new LoadFromServerThread();
		new Thread(runnable).start();
		// Shown right after the thread starts; the handler hides it on every path, because hiding
		// the dialog is its first step.
		CommonUtil.showLoadingDialog(this, "正在加载，请稍候...");
	}

	private void initControls() {
		lvReply = (ListView) findViewById(R.id.lvReply);
		
		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});
		
		Intent it = getIntent();
		CompanyID = it.getStringExtra("CompanyID");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 服务获取
	private class LoadFromServerThread implements Runnable {
		// 接收子线程返回消息
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				CommonUtil.hideLoadingDialog();
				String returnJSON = msg.obj.toString();
				// An empty string is the failure result of the POST; it gets a toast, and the list
				// keeps whatever adapter it had.
				if (returnJSON.equals("")) {
					CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
					return false;
				}
				List<Map<String, Object>> replyList = FastJsonUtil
						.getJsonToListMap(returnJSON);
				CompanyReplyAdapter adapter = new CompanyReplyAdapter(
						instance, replyList);
				// Dividers are removed so rows are drawn exactly as the adapter lays them out.
				lvReply.setDivider(null);
				lvReply.setAdapter(adapter);

				return false;
			}
		});

		@Override
		public void run() {
			// 附加参数
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("companyid", CompanyID);

			String jsonData = HttpUtil.getJSONArrayByPost(
					"GET_COMMONWEAL_COMPANY_REPLY_LIST", values,
					EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = jsonData;

			handler.sendMessage(msg);
		}
	}
}
