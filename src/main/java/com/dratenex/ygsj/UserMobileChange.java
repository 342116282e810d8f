/*
 * Lets the logged-in user change their mobile number in two steps: request a verification code for
 * the entered number, then submit the number and code together. Each request runs on its own
 * thread and reports back through the handler, with what set to GET_VERIFICATION_CODE or
 * MOBILE_CHANGE, arg1 holding the server's error type and obj its message. An error type of -1
 * means success. An empty or unparsable response leaves arg1 at 0 and obj null, so it is handled
 * as a failure with the generic load-error text. A 60-second countdown disables the code button
 * after each code request.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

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

public class UserMobileChange extends BaseActivity {

	public static UserMobileChange instance;

	private EditText etMobilePhone;
	private EditText etVerificationCode;
	private Button btnGetVerificationCode;

	private String mobilePhone;
	private String verificationCode;
	private SharedPreferencesUtil sputil;
	private UserInfoModel nowUser;
	/**
	 * The Intent this screen was started with, handed back with RESULT_OK after a successful
	 * change.
	 */
	private Intent lastIntent;

	private static int GET_VERIFICATION_CODE = 1;
	private static int MOBILE_CHANGE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_mobile_change);
		instance = this;
		// 上个页面的Intent
		this.lastIntent = getIntent();
		initControls();

	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer update the button once the screen is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == GET_VERIFICATION_CODE) {
				int errorCode = msg.arg1;
				String errorMsg = msg.obj == null ? getResources().getString(R.string.loaddataerror) : msg.obj.toString();
				// Only failures are handled here; on success the countdown keeps running. A
				// failure stops it early and restores the button text, clickability and blue
				// background.
				if (errorCode != -1) {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorMsg);
					timer.cancel();
					btnGetVerificationCode.setText(getResources().getString(R.string.getverificationcode));
					btnGetVerificationCode.setClickable(true);
					btnGetVerificationCode.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));
					return false;
				}
			} else if (msg.what == MOBILE_CHANGE) {
				// The loading dialog shown by sureVerification is hidden for every outcome,
				// success or failure.
				CommonUtil.hideLoadingDialog();
				int errorCode = msg.arg1;
				String resultMsg = msg.obj == null ? getResources().getString(R.string.loaddataerror) : msg.obj.toString();
				if (errorCode == -1) {
					// 成功
					CommonUtil.showToast(instance, getResources().getString(R.string.edit_info_success));
					// The new number also becomes the login name, and the updated user is saved
					// back to shared preferences so later reads of the login user see it.
					nowUser.setLoginName(mobilePhone);
					nowUser.setMobilePhone(mobilePhone);
					sputil.saveLoginUser(nowUser);
					setResult(RESULT_OK, lastIntent);
					instance.finish();
				} else {// 失败
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), resultMsg);
				}
			}
			return false;
		}

	});

	private void initControls() {
		// 60 000 ms in total with a tick every 1000 ms; created here because the handler and the
		// code-button click both use timer.
		timer = new TimeCount(60 * 1000, 1000);
		sputil = new SharedPreferencesUtil(instance);
		nowUser = sputil.getLoginUser();
		etMobilePhone = (EditText) findViewById(R.id.etMobilePhone);
		etVerificationCode = (EditText) findViewById(R.id.etVerificationCode);
		btnGetVerificationCode = (Button) findViewById(R.id.btnGetVerificationCode);
		btnGetVerificationCode.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				getVerificationCode();
			}
		});

		findViewById(R.id.btnDone).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				sureVerification();
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		mobilePhone = etMobilePhone.getText().toString().trim();
		// The input is trimmed first, so input of only spaces also counts as empty and no request
		// is sent.
		if (mobilePhone == null || "".equals(mobilePhone)) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_mobilephone));
			return;
		}
		// The countdown starts before the request so the button is disabled at once; the handler
		// cancels it if the server reports an error.
		timer.start();
		new Thread(new GetVerificationCodeThread()).start();

	}

	/**
	 * 提交修改
	 */
	private void sureVerification() {
		mobilePhone = etMobilePhone.getText().toString().trim();
		verificationCode = etVerificationCode.getText().toString().trim();
		if (mobilePhone == null || "".equals(mobilePhone)) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_mobilephone));
			return;
		}
		if (verificationCode == null || "".equals(verificationCode)) {
			CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_verification_code));
			return;
		}
		// The thread reads mobilePhone and verificationCode from the fields just set above. The
		// dialog is shown after start but before the handler can run, because the result is
		// delivered later on this main thread.
		new Thread(new SureVerificationCodeThread()).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!(keyCode == KeyEvent.KEYCODE_BACK)) {
			return super.onKeyDown(keyCode, event);
		} else {
			instance.finish();
			return true;
		}
	}

	/**
	 * Drives the code button: while counting, the button is unclickable, has the pressed
	 * background and shows the remaining seconds. On finish it is reset the same way as after a
	 * failed request.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetVerificationCode.setText(getResources().getString(R.string.getverificationcode));
			btnGetVerificationCode.setClickable(true);
			btnGetVerificationCode.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));

		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetVerificationCode.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_pressed));
			btnGetVerificationCode.setClickable(false);
			// Integer division truncates, so 59 990 ms left shows as 59.
			btnGetVerificationCode.setText(millisUntilFinished / 1000 + " " + getResources().getString(R.string.second));
		}

	}

	private TimeCount timer;

	private class SureVerificationCodeThread implements Runnable {

		@Override
		public void run() {
			Map<String, Object> parameter = new HashMap<String, Object>();
			parameter.put("userid", nowUser.getUserID());
			parameter.put("mobilephone", mobilePhone);
			parameter.put("verificationcode", verificationCode);
			String result = HttpUtil.getJSONArrayByPost("USER_MOBILE_CHANGE", parameter, EnumUtil.AuthenticationType.普通认证);

			Message msg = Message.obtain();
			msg.what = MOBILE_CHANGE;
			if (!result.equals("")) {
				ErrorMessageModel errorMsg = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
				if (errorMsg != null) {
					msg.arg1 = errorMsg.getErrorType();
					msg.obj = errorMsg.getErrorInfo();
				}
			}
			handler.sendMessage(msg);
		}
	}

	private class GetVerificationCodeThread implements Runnable {

		@Override
		public void run() {
			Map<String, Object> parameter = new HashMap<String, Object>();
			parameter.put("mobilephone", mobilePhone);
			String result = HttpUtil.getJSONArrayByPost("GET_VERIFICATION_CODE_MOBILE_CHANGE", parameter, EnumUtil.AuthenticationType.普通认证);

			Message msg = Message.obtain();
			msg.what = GET_VERIFICATION_CODE;
			if (!result.equals("")) {
				ErrorMessageModel errorMsg = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
				if (errorMsg != null) {
					msg.arg1 = errorMsg.getErrorType();
					msg.obj = errorMsg.getErrorInfo();
				}
			}
			handler.sendMessage(msg);
		}
	}

}
