/*
 * Lets the logged-in user pick one of three mobile states, numbered 1 to 3, and submit it to the
 * server. Tapping a row checks its icon, unchecks the other two and stores its number in
 * mobileState. The starting choice comes from the MobileState extra of the launching Intent.
 * Submitting posts userid and mobilestate on a background thread and reports through
 * SubmitThread's handler. On error type -1 the handler finishes with RESULT_OK; otherwise it shows
 * the returned or generic error text.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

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

public class UserMobileStateChange extends BaseActivity {
	public static UserMobileStateChange instance;
	private ImageView imgUserApplyState1;
	private ImageView imgUserApplyState2;
	private ImageView imgUserApplyState3;
	/**
	 * Always 1, 2 or 3 after initControls; this is the value sent as mobilestate.
	 */
	private int mobileState;
	private UserInfoModel nowUser;
	private Intent lastIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_mobile_state_change);
		instance = this;
		// 上个页面的Intent
		this.lastIntent = getIntent();
		initControls();
	}

	private void initControls() {
		nowUser = new SharedPreferencesUtil(instance).getLoginUser();
		imgUserApplyState1 = (ImageView) findViewById(R.id.imgUserApplyState1);
		imgUserApplyState2 = (ImageView) findViewById(R.id.imgUserApplyState2);
		imgUserApplyState3 = (ImageView) findViewById(R.id.imgUserApplyState3);
		findViewById(R.id.layoutUserApplyState1).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				imgUserApplyState1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
				imgUserApplyState2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
				imgUserApplyState3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
				mobileState = 1;
			}
		});
		findViewById(R.id.layoutUserApplyState2).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				imgUserApplyState1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
				imgUserApplyState2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
				imgUserApplyState3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
				mobileState = 2;
			}
		});
		findViewById(R.id.layoutUserApplyState3).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				imgUserApplyState1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
				imgUserApplyState2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
				imgUserApplyState3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
				mobileState = 3;
			}
		});
		findViewById(R.id.btnSubmit).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				submitClick();
			}

		});
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
		// 按上个页面传入的状态选中，未知状态按3处理
		mobileState = getIntent().getIntExtra("MobileState", 3);

		// Only the matching icon is set to checked here; the other two icons are not changed.
		if (mobileState == 1) {
			imgUserApplyState1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
		} else if (mobileState == 2) {
			imgUserApplyState2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
		} else if (mobileState == 3) {
			imgUserApplyState3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
		} else {
			mobileState = 3;
			imgUserApplyState3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
		}

	}

	protected void submitClick() {
		new Thread(new SubmitThread()).start();
		// Shown after the thread starts; the handler hides it once the result is back, whatever
		// the outcome.
		CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
	}

	private class SubmitThread implements Runnable {
		/**
		 * Created along with the SubmitThread object in submitClick on the main thread, so it is
		 * tied to the main looper and its callback can update the UI and finish the activity.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				CommonUtil.hideLoadingDialog();
				String result = (String) msg.obj;
				// arg1 stays 0 unless the server returned a parsable result, so only an explicit
				// -1 counts as success.
				if (msg.arg1 == -1) {
					setResult(RESULT_OK, lastIntent);
					instance.finish();
				} else {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), result);
				}
				return false;
			}

		});

		@Override
		public void run() {
			Map<String, Object> parameter = new HashMap<String, Object>();
			parameter.put("userid", nowUser.getUserID());
			parameter.put("mobilestate", mobileState);
			Message msg = Message.obtain();
			// Preset to the generic load-error text so an empty or unparsable response still gives
			// the dialog a message.
			msg.obj = getResources().getString(R.string.loaddataerror);
			String result = HttpUtil.getJSONArrayByPost("USER_MOBILE_STATE_CHANGE", parameter, EnumUtil.AuthenticationType.普通认证);
			if (!result.equals("")) {
				ErrorMessageModel errorMsg = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
				if (errorMsg != null) {
					msg.obj = errorMsg.getErrorInfo();
					msg.arg1 = errorMsg.getErrorType();
				}
			}
			handler.sendMessage(msg);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!(keyCode == KeyEvent.KEYCODE_BACK)) {
			return super.onKeyDown(keyCode, event);
		} else {
			// The back key closes the screen without submitting and without setting a result.
			instance.finish();
			return true;
		}
	}
}
