/*
 * Shows one volunteer activity, named by the "ActivityID" intent extra, as a web page, with a
 * native title, share buttons and a sign-up bar laid over it. Each onResume rereads the logged-in
 * user and fetches the activity record on a background thread; the result comes back through a
 * Handler to bindActivityInfo, which stores the share fields and sets which bars are visible.
 * Signing up checks login, then volunteer status, then posts the request on another thread and
 * reloads the data once the user dismisses the success dialog. The web page itself is loaded only
 * once, in onCreate, using the user known at that moment.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.AlertDialogSuccess;
import com.dratenex.ygsj.controls.ProgressWebView;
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

public class ActivityDetail extends BaseActivity {

	/**
	 * Used as the Context by the listeners, dialogs and background-thread callbacks; it is
	 * overwritten each time the screen is created.
	 */
	public static ActivityDetail instance = null;

	private RelativeLayout layoutShareTop;
	private RelativeLayout layoutShare;
	private TextView tvActivityTitle;
	private TextView tvSignUpTip;

	private RelativeLayout layoutBottomBar;
	private LinearLayout layoutSignUpNow;
	private LinearLayout layoutSignUped;

	/**
	 * 用户登录后的用户对象
	 */
	private UserInfoModel nowUser;
	/**
	 * 所查看的活动类型
	 */
	private int ActivityType;
	/**
	 * 所查看的活动ID
	 */
	private String ActivityID;
	/**
	 * 活动名称
	 */
	private String ActivityName;
	/**
	 * 活动标题图
	 */
	private String TitleImage;
	/**
	 * 活动是否结束：1-不结束，其他-结束
	 */
	private int IsEnd = 1;

	/**
	 * 活动概要
	 */
	private String InfoContent;
	/**
	 * 承载活动详细html页面的webview
	 */
	private ProgressWebView wvCommonwealActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		instance = this;
		initControls();
		loadWeb();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, including after login or volunteer application, so
		// the user and sign-up state are read again.
		reloadData();
		super.onResume();
	}

	// 重新加载数据
	private void reloadData() {
		// The user is reread here so a login made on another screen applies to the next fetch and
		// to the sign-up check.
		nowUser = new SharedPreferencesUtil(instance).getLoginUser();
		// The Runnable, and with it its Handler, is constructed here on the main thread, so the
		// reply is handled on the UI thread.
		Thread loadMywishUseT = new Thread(new LoadActivityThread());
		loadMywishUseT.start();
		// The loading dialog is hidden by LoadActivityThread's handler after success or failure.
		CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_loading));
	}

	private void initControls() {
		nowUser = new SharedPreferencesUtil(instance).getLoginUser();
		// All later requests, the page URL and the share link use this id; the text fields start
		// empty so toShare works before any data has arrived.
		ActivityID = this.getIntent().getStringExtra("ActivityID");
		ActivityName = "";
		TitleImage = "";
		InfoContent = "";
		ActivityType = 0;
		tvActivityTitle = (TextView) this.findViewById(R.id.tvActivityTitle);
		tvSignUpTip = (TextView) this.findViewById(R.id.tvSignUpTip);
		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});
		layoutShare = (RelativeLayout) this.findViewById(R.id.layoutShare);
		layoutShare.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				toShare();
			}
		});
		layoutShareTop = (RelativeLayout) this.findViewById(R.id.layoutShareTop);
		layoutShareTop.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				toShare();
			}
		});
		layoutBottomBar = (RelativeLayout) this.findViewById(R.id.layout_bottombar);
		layoutSignUpNow = (LinearLayout) this
				.findViewById(R.id.layoutSignUpNow);
		layoutSignUpNow.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 未登录，跳转登录
				if (nowUser == null
						|| nowUser.getUserID() == null
						|| nowUser.getUserID().equals("")) {
					Intent intentToLogin = new Intent(instance, UserLogin.class);
					startActivity(intentToLogin);
					return;
				}
				// 报名处理
				AlertDialogCustom confirmSignUp = new AlertDialogCustom(
						instance, instance.getResources().getString(R.string.prompt), instance
								.getResources().getString(
										R.string.sure_signup_now),
						instance.getResources().getString(R.string.sure), instance
								.getResources().getString(R.string.cancel),
						true,
						new AlertDialogCustom.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(boolean isPositive) {
								// Only the positive button starts signUpActivity, which is reached
								// only once a user id has been confirmed.
								if (isPositive)
									signUpActivity();
							}
						});
				confirmSignUp.show();
			}
		});
		layoutSignUped = (LinearLayout) this
				.findViewById(R.id.layoutSignUped);
		wvCommonwealActivity = (ProgressWebView) this
				.findViewById(R.id.wvCommonwealActivity);
		wvCommonwealActivity.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	private void loadWeb() {
		StringBuilder sbHtml = new StringBuilder();
		sbHtml.append("http://m.sample-site.example/");
		sbHtml.append("Activity/ActivityDetailForMobile");
		sbHtml.append("?activityid=" + ActivityID);
		// When no user is logged in the userid parameter is sent empty; since loadWeb runs only in
		// onCreate, this value is not refreshed on resume.
		sbHtml.append("&userid=" + (nowUser != null ? nowUser.getUserID() : ""));
		wvCommonwealActivity.loadUrl(sbHtml.toString());
		wvCommonwealActivity.getSettings().setJavaScriptEnabled(true);
		wvCommonwealActivity.setWebViewClient(new InPlaceWebViewClient());
	}

	// WebViewClient主要帮助WebView处理各种通知、请求事件的
	private class InPlaceWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	// 绑定活动内容
	private void bindActivityInfo(Map<String, Object> bean) {
		// A null or empty map hides the bottom share button and leaves every other view as it was.
		if (bean != null && bean.size() > 0) {
			// Each text field is replaced only by a non-empty value, so a blank field in a later
			// response keeps the earlier one.
			if (null != bean.get("ActivityName")
					&& !bean.get("ActivityName").toString().equals("")) {
				ActivityName = bean.get("ActivityName").toString();
			}
			if (null != bean.get("TitleImage")
					&& !bean.get("TitleImage").toString().equals("")) {
				TitleImage = bean.get("TitleImage").toString();
			}
			if (null != bean.get("InfoContent")
					&& !bean.get("InfoContent").toString().equals("")) {
				InfoContent = bean.get("InfoContent").toString();
			}

			// A missing or non-numeric value throws and is swallowed, so ActivityType and IsEnd
			// keep their previous values, which start at 0 and 1.
			try {
				ActivityType = Integer.parseInt(bean.get("ActivityType")
						.toString());
			} catch (Exception e) {
			}
			try {
				IsEnd = Integer.parseInt(bean.get("IsEnd").toString());
			} catch (Exception e) {
			}
			// With IsEnd 1 the activity is open: the signed-up bar shows when IsSignUp is "1",
			// otherwise the sign-up button. Any other IsEnd shows the signed-up bar with the tip
			// text replaced by the expired message.
			if (IsEnd == 1) {
				if (null != bean.get("IsSignUp")
						&& bean.get("IsSignUp").toString().equals("1")) {
					layoutSignUpNow.setVisibility(View.GONE);
					layoutSignUped.setVisibility(View.VISIBLE);
				} else {
					layoutSignUpNow.setVisibility(View.VISIBLE);
					layoutSignUped.setVisibility(View.GONE);
				}
			} else {
				layoutSignUpNow.setVisibility(View.GONE);
				layoutSignUped.setVisibility(View.VISIBLE);
				tvSignUpTip.setText("已过期");
			}

			// Type 2 shows the bottom bar and hides the top share button, type 3 does the
			// opposite, and any other type leaves the title and both bars unchanged.
			if (ActivityType == 2) {
				tvActivityTitle.setText(getResources().getString(R.string.activity2));
				layoutBottomBar.setVisibility(View.VISIBLE);
				layoutShareTop.setVisibility(View.GONE);
			} else if (ActivityType == 3) {
				tvActivityTitle.setText(getResources().getString(R.string.activity3));
				layoutBottomBar.setVisibility(View.GONE);
				layoutShareTop.setVisibility(View.VISIBLE);
			}
		} else {
			layoutShare.setVisibility(View.GONE);
		}
	}

	// 加载活动线程
	private class LoadActivityThread implements Runnable {
		// 处理
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String backJsonStr = (String) msg.obj;
				// An empty reply is treated as a failed load and only a toast is shown; the dialog
				// is hidden in both cases.
				if (!backJsonStr.equals("")) {
					Map<String, Object> map = FastJsonUtil
							.getJsonToMap(backJsonStr);
					bindActivityInfo(map);
				} else {
					CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
				}
				// 让等待消失
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			Map<String, Object> postParameters = new HashMap<String, Object>();
			postParameters.put("activityid", ActivityID);
			// Without a logged-in user the request is still sent, with userid empty.
			if (nowUser != null) {
				postParameters.put("userid", nowUser.getUserID());
			} else {
				postParameters.put("userid", "");
			}
			String backJsonStr = HttpUtil
					.getJSONArrayByPost("GET_ACTIVITY", postParameters,
							EnumUtil.AuthenticationType.普通认证);
			// 获取信息返回
			Message msgInfo = Message.obtain();
			msgInfo.obj = backJsonStr;
			handler.sendMessage(msgInfo);
		}
	}

	/**
	 * 活动报名
	 */
	protected void signUpActivity() {
		// Only a user with IsVolunteer equal to 1 can sign up; anyone else is offered the
		// volunteer application screen and nothing is submitted.
		if (nowUser.getIsVolunteer() == 1) {
			// 提交报名
			Thread signUpT = new Thread(new SignUpThread());
			signUpT.start();
			CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
		} else {
			// 去申请志愿者
			AlertDialogCustom ensureVolunteerApply = new AlertDialogCustom(
					instance,
					instance.getResources().getString(R.string.prompt), instance
							.getResources().getString(
									R.string.apply_to_volunteer), instance
							.getResources().getString(R.string.apply_now), instance
							.getResources().getString(R.string.later_cancel),
					true,
					new AlertDialogCustom.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(boolean isPositive) {
							if (isPositive) {
								Intent intent = new Intent(instance,
										UserVolunteerApply.class);
								startActivity(intent);
							}
						}
					});
			ensureVolunteerApply.show();
		}
	}

	// 报名
	private class SignUpThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The loading dialog shown by signUpActivity is dismissed before any result is
				// displayed.
				CommonUtil.hideLoadingDialog();
				String reStr = (String) msg.obj;
				// When the reply is empty or cannot be parsed, run leaves obj null and arg1 0, so
				// a fixed failure message is shown in the prompt dialog.
				if (reStr == null || reStr.equals("")) {
					reStr = "报名失败，请稍后重试";
				}
				// ErrorType -1 from the server means success; every other value shows reStr as the
				// error text.
				if (msg.arg1 == -1) {
					// 报名成功的确认提示
					AlertDialogSuccess signUpSuccess = new AlertDialogSuccess(
							instance, "报名成功", "您已经报名成功，请准时参加",
							"", "", false,
							new AlertDialogSuccess.OnDialogButtonClickListener() {
								@Override
								public void onDialogButtonClick(
										int buttonClickStyle) {
									// 报名成功重新加载数据
									reloadData();
								}
							});
					signUpSuccess.show();
				} else {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), reStr);
				}
				return false;
			}
		});

		@Override
		public void run() {
			Map<String, Object> postParameters = new HashMap<String, Object>();
			postParameters.put("activityid", ActivityID);
			// nowUser cannot be null here because the sign-up button returns early for logged-out
			// users.
			postParameters.put("userid", nowUser.getUserID());
			// 返回报名的结果
			Message msg = Message.obtain();
			String backJsonStr = HttpUtil.getJSONArrayByPost("ACTIVITY_SIGNUP",
					postParameters, EnumUtil.AuthenticationType.普通认证);
			if (!backJsonStr.equals("")) {
				ErrorMessageModel tempErrorInfo = FastJsonUtil.getJsonBean(
						backJsonStr, ErrorMessageModel.class);
				if (tempErrorInfo != null) {
					msg.obj = tempErrorInfo.getErrorInfo();
					msg.arg1 = tempErrorInfo.getErrorType();
				}
			}
			// 将消息发送到主线程的消息队列
			handler.sendMessage(msg);
		}
	}

	/**
	 * 分享活动
	 */
	private void toShare() {
		String shareLinkTitle = ActivityName;
		String shareImgUrl = "http://img.sample-site.example/UploadFiles/Share/logo.png";
		// The default logo image is used unless the activity has a title image, whose file name is
		// then appended to the upload path.
		if (null != TitleImage && !TitleImage.equals("")) {
			shareImgUrl = "http://img.sample-site.example/UploadFiles/Activity/" + TitleImage;
		}
		String shareDescription = InfoContent;
		// The description is cut to its first 64 characters; a 100-character summary keeps
		// characters 0 to 63.
		if (shareDescription.length() > 64) {
			shareDescription = shareDescription.substring(0, 64);
		}
		// 跳转分享
		Intent intent = new Intent(instance, ShareTaker.class);
		intent.putExtra("ShareImageUrl", shareImgUrl);
		intent.putExtra("ShareTitle", shareLinkTitle);
		intent.putExtra("ShareDescription", shareDescription);
		// The shared page link carries only the activity id, not the user id that the in-app page
		// uses.
		String sharePageUrl = "http://m.sample-site.example/";
		sharePageUrl += "Activity/ActivityDetail?activityid=" + ActivityID;
		intent.putExtra("WebPageUrl", sharePageUrl);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen at once instead of navigating back through the web view's
		// history.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
