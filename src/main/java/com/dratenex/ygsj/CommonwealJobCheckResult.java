/*
 * Checks a scanned QR code with the server for the logged-in user and shows whether the check
 * succeeded. onCreate reads the code from the intent and the stored user, then initInfo does one
 * of two things. A code without the expected marker is shown as failed at once; any other code
 * starts a worker that posts the code and user id. The worker's handler hides the loading dialog
 * and fills in the result views.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.model.ErrorMessage;
import com.dratenex.model.UserInfo;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonwealJobCheckResult extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy, but only while it still points at this instance.
	 */
	public static CommonwealJobCheckResult instance = null;
	
	// 控件
	private Button btnBack;
	private ImageView imgResult;
	private TextView tvResult;
	private TextView tvJobName;
	private TextView tvCheckTime;
	
	private String QRCode;
	private UserInfo nowUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_check_result);
		instance = this;
		
		initControls();
		initInfo();
	}
	
	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the reference, and that one must not be
		// cleared.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initControls() {
		imgResult = (ImageView)findViewById(R.id.imgResult);
		tvResult = (TextView)findViewById(R.id.tvResult);
		tvJobName = (TextView)findViewById(R.id.tvJobName);
		tvCheckTime = (TextView)findViewById(R.id.tvCheckTime);
		
		// 返回按钮
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				instance.finish();
			}
		});
		
		// These values are read here because initInfo, which runs right after, needs them.
		QRCode = getIntent().getStringExtra("QRCode");
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		nowUser = sputil.getLoginUser();
	}
	
	/**
	 * 初始化信息
	 */
	private void initInfo() {
		// A null or empty code starts no request and leaves the result views as the layout defines
		// them.
		if (QRCode != null && !QRCode.equals("")) {
			// A code without this marker is marked failed without contacting the server.
			if (QRCode.contains("YGSJ-GJGZ")) {
				// 进行扫描验证
				new Thread(new CommonwealJobCheckThread()).start();
				// The worker's handler hides this dialog whatever the outcome.
				CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_checking));
			} else {
				// 错误
				imgResult.setImageDrawable(getResources().getDrawable(R.drawable.icon_failed));
				tvResult.setText(getResources().getString(R.string.commonweal_jobcheck_failed));
			}
		}
	}
	
	private class CommonwealJobCheckThread implements Runnable {
		/**
		 * Built when the Runnable is constructed in initInfo on the main thread, so its callback
		 * runs on the main thread.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				CommonUtil.hideLoadingDialog();
				String errorMsg = (String)msg.obj;
				// Only an error type of -1 counts as success. A Message that was never filled
				// keeps arg1 at 0, so a failed or empty request shows failure.
				if (msg.arg1 == -1) {
					imgResult.setImageDrawable(getResources().getDrawable(R.drawable.icon_success));
					tvResult.setText(getResources().getString(R.string.commonweal_jobcheck_success));
					// On success, the info field holds JSON text with JobName and CheckTime.
					Map<String, Object> map = FastJsonUtil.getJsonToMap(errorMsg);
					if (map != null) {
						tvJobName.setText(getResources().getString(R.string.commonweal_jobname) + "：" + map.get("JobName").toString());
						tvCheckTime.setText(getResources().getString(R.string.checktime) + "：" + map.get("CheckTime").toString());
					}
				} else {
					imgResult.setImageDrawable(getResources().getDrawable(R.drawable.icon_failed));
					tvResult.setText(getResources().getString(R.string.commonweal_jobcheck_failed));
				}
				return false;
			}
		});
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype", "COMMONWEAL_JOB_CHECK"));
			params.add(new BasicNameValuePair("qrcode", QRCode));
			params.add(new BasicNameValuePair("userid", nowUser.getUserID()));
			// The message is obtained before the try, so one is sent even when the request throws.
			Message msg = Message.obtain();
			try {
				String jsonInfo = HttpUtil.sendPostMessage(params);
				if (!jsonInfo.equals("")) {
					ErrorMessage em = FastJsonUtil.getJsonBean(jsonInfo, ErrorMessage.class);
					if (em != null) {
			            msg.obj = em.getErrorInfo();
			            msg.arg1 = em.getErrorType();
		            }
				}
			} catch (Exception e) {
			}
			handler.sendMessage(msg);
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        //  重写此方法   
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	instance.finish();
            return true;  
        } else {  
            return super.onKeyDown(keyCode, event);  
        }  
    }
}
