/*
 * Loads one training classroom by the ClassroomID extra, shows its fields and submits a sign-up
 * for the logged-in user. onCreate starts LoadTrainClassroomDetailThread, whose handler fills the
 * views through showTrainInfo and stores SignUpMax and SignUpNumber. signUpJob compares those
 * counts and checks login and volunteer status. It then starts
 * CommonwealTrainClassroomSignUpThread, whose handler opens the success screen or an error dialog.
 * Each request shows a loading dialog that its handler hides, and nowUser is reread in onResume so
 * a login made meanwhile is picked up.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.model.ErrorMessage;
import com.dratenex.model.UserInfo;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.ImageManager;
import com.dratenex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 培训课堂详情
 *
 */
public class TrainClassroomDetail extends Activity {
	
	/**
	 * 当前Activity的实例
	 */
	public static TrainClassroomDetail instance = null;
	/**
	 * 当前登录的用户信息
	 */
	private UserInfo nowUser;
	/**
	 * 屏幕的宽度
	 */
	private int winWidth;
	/**
	 * 传递过来的培训课堂ID
	 */
	private String ClassroomID;
	/**
	 * 报名人数上限
	 */
	private int SignUpMax;
	/**
	 * 已报名人数
	 */
	private int SignUpNumber;
	/**
	 * 返回按钮
	 */
	private Button btnBack;
	/**
	 * 立即报名按钮
	 */
	private Button btnSignUpNow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_classroom_detail);
		instance = this;
		// initView must run before the thread starts, because the thread sends ClassroomID, which
		// initView reads from the intent.
		initView();
		// 启动一个线程用于加载培训课堂详情信息
		Thread loadTrainClassDetail = new Thread(
				new LoadTrainClassroomDetailThread());
		// The handler of the load thread hides this dialog on both the success and the failure
		// branch.
		loadTrainClassDetail.start();
		//显示加载对话框
		CommonUtil.showLoadingDialog(TrainClassroomDetail.this, getResources()
				.getString(R.string.wait_loading));
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		//获取传递过来的培训课堂ID
		ClassroomID = getIntent().getStringExtra("ClassroomID");
		//获取屏幕的宽度
		winWidth = getWindowManager().getDefaultDisplay().getWidth();
		//获取SharedPreferences工具类，用于获取用户信息
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		// A null user means no one is logged in; signUpJob then opens the login screen instead of
		// submitting.
		nowUser = sputil.getLoginUser(); 
		//设置立即报名按钮事件,点击报名培训课堂
		btnSignUpNow = (Button) findViewById(R.id.btnSignUpNow);
		btnSignUpNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUpJob();				
			}
		});
		//返回按钮
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

	}
	
	/**
	 * 展示培训课堂数据
	 * @param cjMap
	 */
	private void showTrainInfo(Map<String, Object> cjMap){
		// A null or empty map changes nothing: the views keep their layout text and both counts
		// keep their previous values, 0 before any load.
		if(cjMap!=null && cjMap.size()>0){
			LinearLayout layoutTitleImage = (LinearLayout) findViewById(R.id.layoutTitleImage);					
			TextView tvClassroomName = (TextView) findViewById(R.id.tvClassroomName);
			TextView tvClassroomTime = (TextView) findViewById(R.id.tvClassroomTime);
			TextView tvClassroomAddress = (TextView) findViewById(R.id.tvClassroomAddress);
			TextView tvSkillType = (TextView) findViewById(R.id.tvSkillType);
			TextView tvSignUpMax = (TextView) findViewById(R.id.tvSignUpMax);
			TextView tvSignUpNumber = (TextView) findViewById(R.id.tvSignUpNumber);
			TextView tvClassroomContent = (TextView) findViewById(R.id.tvClassroomContent);
			// The title image area is changed only when TitleImage is non-empty; removeAllViews
			// keeps repeated calls from stacking images.
			if(cjMap.get("TitleImage")!=null && !cjMap.get("TitleImage").toString().equals("")){
				layoutTitleImage.setVisibility(View.VISIBLE);
				layoutTitleImage.removeAllViews();
				ImageView imgTitleImage = new ImageView(instance);
				// Width and height are both winWidth, so the image is a square as wide as the
				// display.
				imgTitleImage.setLayoutParams(new ViewGroup.LayoutParams(
						winWidth, winWidth));
				// The placeholder is shown until ImageManager replaces it, and the same drawable
				// is passed to displayImage.
				imgTitleImage.setImageResource(R.drawable.no_img);					
				layoutTitleImage.addView(imgTitleImage);
				// The TitleImage value is a file name appended to a fixed base path.
				String url = "http://img.example/UploadFiles/Commonweal/"
						+ cjMap.get("TitleImage").toString();
				ImageManager.from(instance).displayImage(imgTitleImage, url,
						R.drawable.no_img, winWidth, winWidth);
			}
			// Each text is set only when its key holds a non-empty value; otherwise the view keeps
			// its layout text.
			if(cjMap.get("ClassroomName")!=null && !cjMap.get("ClassroomName").toString().equals("")){
				tvClassroomName.setText(cjMap.get("ClassroomName").toString());
			}
			if(cjMap.get("ClassroomTime")!=null && !cjMap.get("ClassroomTime").toString().equals("")){
				tvClassroomTime.setText(cjMap.get("ClassroomTime").toString());
			}
			if(cjMap.get("ClassroomAddress")!=null && !cjMap.get("ClassroomAddress").toString().equals("")){
				tvClassroomAddress.setText(cjMap.get("ClassroomAddress").toString());
			}
			if(cjMap.get("SkillType")!=null && !cjMap.get("SkillType").toString().equals("")){
				tvSkillType.setText(cjMap.get("SkillType").toString());
			}
			if(cjMap.get("ClassroomContent")!=null && !cjMap.get("ClassroomContent").toString().equals("")){
				tvClassroomContent.setText(cjMap.get("ClassroomContent").toString());
			}
			if(cjMap.get("SignUpMax")!=null && !cjMap.get("SignUpMax").toString().equals("")){
				tvSignUpMax.setText(cjMap.get("SignUpMax").toString());
				// A non-integer value still appears in the text view, but the parse exception is
				// swallowed and SignUpMax keeps its previous value, 0 on first load.
				try{
					SignUpMax = Integer.parseInt(cjMap.get("SignUpMax").toString());
				}catch (Exception exception) {					
				}
			}
			if(cjMap.get("SignUpNumber")!=null && !cjMap.get("SignUpNumber").toString().equals("")){
				tvSignUpNumber.setText(cjMap.get("SignUpNumber").toString());
				// These two counts alone decide whether signUpJob allows a sign-up. Like
				// SignUpMax, SignUpNumber keeps its old value when parsing fails.
				try{
					SignUpNumber = Integer.parseInt(cjMap.get("SignUpNumber").toString());
				}catch (Exception exception) {					
				}
			}
		}
	}
	
	/**
	 * 报名培训课堂
	 */
	protected void signUpJob() {
		//判断是否报名人数已满
		if (SignUpNumber < SignUpMax) {
			// Reached only when SignUpNumber < SignUpMax. For example, 30 of 30 shows the full
			// toast. If neither count was parsed, both are 0 and the full toast is shown as well.
			if (nowUser == null) {
				// 未登录，跳转到登录页面
				Intent intent = new Intent(instance, UserLogin.class);
				startActivity(intent);
			} else {			
				// Only an IsVolunteer value of 1 may sign up; any other value shows the
				// apply_to_volunteer message.
				if (nowUser.getIsVolunteer() == 1) {
					// 启动一个线程提交报名
					Thread signUp = new Thread(
							new CommonwealTrainClassroomSignUpThread());
					signUp.start();
					// The sign-up handler hides this dialog first, before it looks at the result.
					CommonUtil.showLoadingDialog(TrainClassroomDetail.this,
							getResources().getString(R.string.wait_submit));
				} else {
					// 非志愿者不能报名
					CommonUtil.showToast(TrainClassroomDetail.instance,
							TrainClassroomDetail.this.getResources()
									.getString(R.string.apply_to_volunteer));
				}
			}
		}else {
			//报名人数已满
			CommonUtil.showToast(TrainClassroomDetail.instance, TrainClassroomDetail.this.getResources().getString(R.string.signup_number_full));
		}
	}
	
	/**
	 * 加载培训课堂详情线程
	 *
	 */
	@SuppressWarnings("unchecked")
	private class LoadTrainClassroomDetailThread implements Runnable {
		/**
		 * Runs on the worker thread. The handler field is built when this Runnable is constructed
		 * in onCreate on the main thread, so its callback runs there and may touch views.
		 */
		@Override
		public void run() {
			// 用于传递参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 传递参数操作类型
			params.add(new BasicNameValuePair("clienttype", "GET_TRAINCLASSROOM"));
			// 传递参数培训课堂ID
			params.add(new BasicNameValuePair("classroomid", ClassroomID));

			String jsonInfo = HttpUtil.getJSONArrayByPost(params);
			Message message = Message.obtain();
			message.obj = jsonInfo;
			// what is left at its default; the handler reads only obj.
			handler.sendMessage(message);
		}

		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String jsonInfo = (String) msg.obj;
				// An empty reply shows the load error toast; anything else is parsed as a single
				// map of classroom fields.
				if (!jsonInfo.equals("")) {
					Map<String, Object> cjMap = FastJsonUtil
							.getJsonToMap(jsonInfo);
					//展示培训数据
					showTrainInfo(cjMap);
				} else {
					CommonUtil
							.showToast(
									TrainClassroomDetail.instance,
									TrainClassroomDetail.this.getResources()
											.getString(R.string.loaddataerror));
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

	}
	
	/**
	 * 报名培训课堂
	 *
	 */
	private class CommonwealTrainClassroomSignUpThread implements Runnable {

		/**
		 * The Runnable is constructed in signUpJob on the main thread, so this handler's callback
		 * runs there. It can therefore start activities and show dialogs.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				CommonUtil.hideLoadingDialog();
				String errorMsg = (String) msg.obj;
				// -1 is the success value. Message.obtain leaves arg1 at 0, so an empty reply, a
				// null bean or an exception takes the error branch with a general failure message.
				if (msg.arg1 == -1) {
					// 提交成功，提示成功等信息
					Intent intent = new Intent(instance,
							TrainClassroomSingUpSuccess.class);
					startActivity(intent);
					// Finishing the detail screen means going back from the success screen does
					// not return here.
					instance.finish();
				} else {
					//展示错误信息
					if (errorMsg == null || errorMsg.equals("")) {
						// A fixed fallback text replaces a missing or empty error message from the
						// server.
						errorMsg = "报名失败，请稍后重试";
					}
					showAlertDialog(getResources().getString(R.string.error),
							errorMsg, R.drawable.icon_error);
				}
				return false;
			}
		});

		@Override
		public void run() {
			// 用于传递参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 传递参数操作类型
			params.add(new BasicNameValuePair("clienttype",
					"TRAINCLASSROOM_SIGNUP"));
			// 传递参数培训课堂ID
			params.add(new BasicNameValuePair("classroomid", ClassroomID));
			// 传递参数用户ID
			params.add(new BasicNameValuePair("userid", nowUser.getUserID()));
			// The message is obtained outside the try, so every run sends exactly one message to
			// the handler, whatever the request or parsing does.
			Message msg = Message.obtain();
			try {
				// 获取报名结果
				String jsonInfo = HttpUtil.sendPostMessage(params);
				// An empty reply leaves obj null and arg1 unset.
				if (!jsonInfo.equals("")) {
					ErrorMessage em = FastJsonUtil.getJsonBean(jsonInfo,
							ErrorMessage.class);
					if (em != null) {
						msg.obj = em.getErrorInfo();
						// The server's error text and type travel in obj and arg1; the handler
						// decides success from arg1 alone.
						msg.arg1 = em.getErrorType();
					}
				}
			} catch (Exception e) {				
			}	
			handler.sendMessage(msg);
		}
	}	
	
	
	/**
	 * 弹出Dialog
	 * @param title
	 * @param msg
	 * @param icon
	 */
	private void showAlertDialog(String title,String msg,int icon){
		// The dialog has a single button with a null listener, so pressing it only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(TrainClassroomDetail.this);
        builder.setIcon(getResources().getDrawable(icon));
        builder.setTitle(title);
        builder.setMessage(msg);
      //取消Dialog
        builder.setPositiveButton(getResources().getString(R.string.sure), null);
		AlertDialog alertDialog= builder.create(); 
		alertDialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		//获取SharedPreferences工具类，重新加载当前登录用户，
		//如果是从登录页面回退，此处可以获取到当前用户登录信息
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		// nowUser is reloaded before super.onResume, so a login completed on the UserLogin screen
		// opened by signUpJob counts on the next tap.
		nowUser = sputil.getLoginUser();	
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key finishes the activity directly and consumes the event.
			TrainClassroomDetail.instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
