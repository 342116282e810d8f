/*
 * Shows the volunteer value totals fetched from the server. onCreate starts a worker thread and a
 * loading dialog; the worker posts the raw JSON string to the handler; the handler fills both text
 * views on the main thread and hides the dialog. The static instance points at the current screen.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/// <remarks>
/// 功能：志愿公益值公益池
/// </remarks>
public class CommonwealPool extends Activity {
	/**
	 * Static handle to the current screen, set in onCreate and cleared in onDestroy.
	 */
	public static CommonwealPool instance = null;

	private Button btnBack;
	private TextView tvVolunteerValueSum;
	private TextView tvVolunteerValueNow;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_pool);

		instance = this;
		initControls();

		// The dialog is shown after the thread starts, but the handler cannot run before onCreate
		// returns because both use the main thread, so hideLoadingDialog always comes after
		// showLoadingDialog.
		new Thread(new LoadFromServerThread()).start();
		CommonUtil.showLoadingDialog(this,
				getResources().getString(R.string.wait_loading));
	}

	@Override
	protected void onDestroy() {
		// The check stops an older screen that is destroyed late from clearing the reference to a
		// newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	// 初始化控件
	private void initControls() {
		tvVolunteerValueSum = (TextView) findViewById(R.id.tvVolunteerValueSum);
		tvVolunteerValueNow = (TextView) findViewById(R.id.tvVolunteerValueNow);
		// 注册控件事件
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonwealPool.this.finish();
			}
		});
	}

	// 从服务器加载数据
	private class LoadFromServerThread implements Runnable {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype", "GET_COMMONWEAL_POOL"));
			// The blocking request runs off the main thread, and its string result travels to the
			// handler as the message object.
			String jsonInfo = HttpUtil.getJSONArrayByPost(params);
			Message message = Message.obtain();
			message.obj = jsonInfo;
			handler.sendMessage(message);
		}
	}

	// 接收服务器返回的数据
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String jsonInfo = (String) msg.obj;
			// An empty string counts as a failed load and shows a toast. A null map leaves the
			// text views unchanged.
			if (!jsonInfo.equals("")) {
				Map<String, Object> map = FastJsonUtil.getJsonToMap(jsonInfo);
				if (map != null) {
					tvVolunteerValueSum.setText(map.get("VolunteerValueSum").toString());
					tvVolunteerValueNow.setText(getResources().getString(R.string.utill_now)+" "+map.get("VolunteerValueNow").toString());
				}
			} else {
				CommonUtil.showToast(CommonwealPool.this, getResources().getString(R.string.loaddataerror));
			}
			// The dialog is hidden on both success and failure.
			CommonUtil.hideLoadingDialog();
			// Returning false lets the Handler's own handleMessage also run.
			return false;
		}
	});
}
