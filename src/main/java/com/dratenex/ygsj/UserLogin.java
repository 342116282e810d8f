/*
 * Runs a sign-in screen where the user enters a mobile number, requests a verification code and
 * then signs in with that code, but only after ticking the agreement box. Both network calls run
 * on their own threads, which read the mobilePhone and verificationCode fields filled in on the UI
 * thread just before each start. Each thread posts a Message tagged GET_VERIFICATION_CODE or LOGIN
 * to the handler, which updates views on the UI thread. The TimeCount timer locks the code button
 * while a code request is pending; an error reply stops it early. A successful login saves the
 * user, reloads Main's tabs, may open a welcome screen once, and finishes with RESULT_OK.
 */
package com.dratenex.ygsj;

import android.app.Activity;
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

public class UserLogin extends Activity {
	/**
	 * Set in onCreate and used throughout as the Context for dialogs, drawables and intents.
	 */
	public static UserLogin instance;
	private SharedPreferencesUtil sputil;
	private Intent lastIntent;
    private EditText etMobilePhone, etVerificationCode;
    private Button btnGetVerificationCode;
    /**
     * Starts false, so login is refused until the image or its label toggles it on.
     */
    private boolean isAgree;//是否同意协议
    private ImageView imgSelected;//是否选中的图标

    /**
     * Values for Message.what, so the shared handler can tell which background thread replied.
     */
    private static int GET_VERIFICATION_CODE = 1,LOGIN=2;
    private String mobilePhone, verificationCode;
    private TimeCount timer;//60秒计时器
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_login);
        instance = this; 
        initControls();
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the timer keeps onTick and onFinish from touching the button after the screen
		// is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	private void initControls() {
		sputil = new SharedPreferencesUtil(instance);
		lastIntent = this.getIntent();
		
		etMobilePhone = (EditText)findViewById(R.id.etMobilePhone);
		etVerificationCode = (EditText)findViewById(R.id.etVerificationCode);
		   
		// Counts 60000 ms in 1000 ms steps; onTick labels the button with the whole seconds left,
		// e.g. 42999 ms shows as 42.
		timer = new TimeCount(60000, 1000);//构造CountDownTimer对象
		btnGetVerificationCode = (Button)findViewById(R.id.btnGetVerificationCode);
		btnGetVerificationCode.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				getVerificationCode();
			}
		});
		
		findViewById(R.id.btnLogin).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Login runs only while the agreement flag is set; otherwise just a toast is
				// shown.
				if(isAgree) {
					sureVerification();
				}else {
					CommonUtil.showToast(instance, "请先同意义工时间服务协议和隐私保护");
				}
			}
		});
		
		imgSelected = (ImageView)findViewById(R.id.imgSelected);
		imgSelected.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				
				// Flips the agreement flag and swaps the icon so that the image always matches
				// isAgree.
				if(isAgree) {
					isAgree=false;
					imgSelected.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
				}else {
					isAgree=true;
					imgSelected.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
				}
			}
		});
		
		findViewById(R.id.txtSelected).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The text beside the icon toggles the same flag and icon, so tapping either one
				// has the same effect.
				if(isAgree) {
					isAgree=false;
					imgSelected.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
				}else {
					isAgree=true;
					imgSelected.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
				}
				
			}
		});
		
		findViewById(R.id.btnServiceAgreement).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The ProtocolType extra tells VoluntimeProtocol which text to show: the service
				// agreement or the privacy text.
				Intent intent = new Intent(instance, VoluntimeProtocol.class);
				intent.putExtra("ProtocolType", "ServiceAgreement");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.btnPrivacyProtection).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, VoluntimeProtocol.class);
				intent.putExtra("ProtocolType", "PrivacyProtection");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Returns RESULT_CANCELED along with the intent this screen was started with, so
				// the caller knows no login happened.
				setResult(RESULT_CANCELED, lastIntent);
				instance.finish();
			}
		});
	}

    //获取验证码
    private void getVerificationCode() {
    	mobilePhone = etMobilePhone.getText().toString().trim();
    	// Only an empty number is rejected here; the format is left to the server.
    	if("".equals(mobilePhone)) {
    		CommonUtil.showPromptDialog(instance, this.getResources().getString(R.string.prompt), 
    				this.getResources().getString(R.string.input_mobilephone));
			return;
		}
		
    	// The timer starts before the request, so the button is locked at once; the handler stops
    	// it and unlocks the button if the server reports an error.
    	timer.start();//开始计时
    	Thread thread = new Thread(new GetVerificationCodeThread());
		thread.start();
    }
    
    private class GetVerificationCodeThread implements Runnable{
		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mobilephone", mobilePhone);
			
			// On an empty reply, or one that does not parse into the model, arg1 stays 0 and obj
			// stays null, which the handler treats as an error shown with the loaddataerror text.
			String result = HttpUtil.getJSONArrayByPost("GET_VERIFICATION_CODE", params, EnumUtil.AuthenticationType.普通认证);
			
			Message message = Message.obtain();
			message.what = GET_VERIFICATION_CODE;
			
			if(!result.equals("")){
				ErrorMessageModel model = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
				
				if(model != null){
					message.arg1 = model.getErrorType();
					message.obj = model.getErrorInfo();
				}
			}
			
			handler.sendMessage(message);
		}
    }

    //arg1:1-登录成功，0-登录失败
    //arg2:0-没志愿报名，1-有志愿报名
  	private Handler handler = new Handler(new Handler.Callback() {
  		@SuppressWarnings("deprecation")
  		@Override
  		public boolean handleMessage(Message msg) {
  			if (msg.what == GET_VERIFICATION_CODE) {
  				int errorType = msg.arg1;
  				String errorInfo = msg.obj == null ? UserLogin.this.getResources().getString(R.string.loaddataerror) : msg.obj.toString();
  				
  				// Only errorType -1 counts as success; any other value, including the default 0,
  				// shows the message and resets the button at once instead of waiting out the
  				// countdown.
  				if(errorType != -1){//出错
  					CommonUtil.showPromptDialog(instance, UserLogin.this.getResources().getString(R.string.prompt), errorInfo);
  					
  					//停止计时
  					timer.cancel();
  		        	btnGetVerificationCode.setText(UserLogin.this.getResources().getString(R.string.getverificationcode));
  		        	btnGetVerificationCode.setClickable(true);
  		        	btnGetVerificationCode.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));
  				}
  			} else if (msg.what == LOGIN) {
  				// Closes the loading dialog that sureVerification opened before it started the
  				// login thread.
  				CommonUtil.hideLoadingDialog();
  				
  				int isSuccess = msg.arg1;
  				int isFirst = msg.arg2;
  				
  				if(isSuccess==1){//登录成功
  					// Requires Main.instance to be set; the other tabs reload so they reflect the
  					// signed-in user.
  					Main.instance.reloadAllTabData();
  					setResult(RESULT_OK, lastIntent);
  					
  					//判断是否第一次登录
					if(sputil.getIsFirstLogin() && isFirst==0) {
						Intent intent = new Intent(UserLogin.instance, UserCommonwealJobTypeWelcome.class);
						startActivity(intent);
						
						sputil.setIsFirstLogin(false);
					}
					
  					UserLogin.instance.finish();
  				}else{
  					CommonUtil.showPromptDialog(instance, UserLogin.this.getResources().getString(R.string.prompt), 
  							UserLogin.this.getResources().getString(R.string.loginfail));
  				}
  			}
  			// Returning false also lets the Handler's own handleMessage run after this callback.
  			return false;
  		}
  	});
  	
  	class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @SuppressWarnings("deprecation")
		@Override
        public void onTick(long millisUntilFinished) {
        	// Every tick locks the button again and shows the greyed background, so it cannot be
        	// tapped during the countdown.
        	btnGetVerificationCode.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_pressed));
        	btnGetVerificationCode.setClickable(false);
        	btnGetVerificationCode.setText(millisUntilFinished / 1000 + " " + 
        			UserLogin.this.getResources().getString(R.string.second));
        }

        @SuppressWarnings("deprecation")
		@Override
        public void onFinish() {
        	// When the countdown ends, the label, clickability and blue background are restored,
        	// the same as on the error path in the handler.
        	btnGetVerificationCode.setText(UserLogin.this.getResources().getString(R.string.getverificationcode));
        	btnGetVerificationCode.setClickable(true);
        	btnGetVerificationCode.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));
        }
    }
  	
    //确认验证码
    private void sureVerification() {
    	mobilePhone = etMobilePhone.getText().toString().trim();
    	verificationCode = etVerificationCode.getText().toString().trim();
    	
    	// Both fields are required; each missing one gets its own prompt, and no request is sent.
    	if(mobilePhone == null || "".equals(mobilePhone)) {
    		CommonUtil.showPromptDialog(instance, this.getResources().getString(R.string.prompt), 
    				this.getResources().getString(R.string.input_mobilephone));
    		return;
    	}
				
    	if(verificationCode == null || "".equals(verificationCode)) {
			CommonUtil.showPromptDialog(instance, this.getResources().getString(R.string.prompt), 
					this.getResources().getString(R.string.input_verification_code));
    		return;
    	}
    	
    	//弹出等待对话框
    	CommonUtil.showLoadingDialog(instance, this.getResources().getString(R.string.wait_login));
    	
    	// The loading dialog stays up until the handler receives the LOGIN message.
    	Thread thread = new Thread(new SureVerificationCodeThread());
		thread.start();
    }
    
    private class SureVerificationCodeThread implements Runnable{

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mobilephone", mobilePhone);
			params.put("verificationcode", verificationCode);
			
			String result = HttpUtil.getJSONArrayByPost("USER_LOGIN", params, EnumUtil.AuthenticationType.普通认证);
			
			//arg1:1-登录成功，0-登录失败
			//arg2:0-没志愿报名，1-有志愿报名
			int isFirst = 0, isSuccess = 0;
			
			if(!result.equals("")){
				UserInfoModel model = FastJsonUtil.getJsonBean(result, UserInfoModel.class);
				if(model != null){
					// The user is stored before success is posted, so the screens reloaded by the
					// handler can read it.
					sputil.saveLoginUser(model);
					isSuccess = 1;
					
					//获取是否有义工报名数据
					Map<String,Object> returnObj = FastJsonUtil.getJsonToMap(result);
					if(returnObj!=null && returnObj.size()>0) {
						try {
							// A missing key or a non-numeric value throws, and the exception is
							// swallowed, leaving isFirst at 0; e.g. "1" gives 1.
							isFirst = Integer.parseInt(returnObj.get("HasCommonwealJobType").toString());
						} catch (Exception e) {}
					}
				}
			}
			
			Message message = Message.obtain();
			message.what = LOGIN;
			message.arg1 = isSuccess;
			message.arg2 = isFirst;
			
			handler.sendMessage(message);
		}
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // The hardware back key behaves like btnBack: it returns RESULT_CANCELED and closes the
        // screen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	setResult(RESULT_CANCELED, lastIntent);
        	instance.finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
