/*
 * Shows the logged-in user's volunteer service certificate as a web page and lets the user share
 * it or go on to generate certificates. initControls reads the head-image name from the launching
 * intent and the user from shared preferences. loadWeb then builds the page address from that
 * user's ID, so the two must run in that order. Share opens ShareTaker with the user's head image,
 * or a default logo when none was passed, plus a share page for the same user ID.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dratenex.ygsj.controls.ProgressWebView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

public class UserCommonwealCertificate extends BaseActivity {
	public static UserCommonwealCertificate instance = null;// 当前Activity的实例

	/**
	 * A file name only; the share handler adds the image server's upload path in front of it.
	 */
	private String HeadImage;// 头像图片名
	private UserInfoModel nowUser;// 当前用户

	private ProgressWebView wvCommonwealCertificate;// 证明标签
	private Button btnGenerateCertificate;// 生成证明按钮

	// region 重写 onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_commonweal_certificate);
		instance = UserCommonwealCertificate.this;
		initControls();
		loadWeb();
	}

	// endregion

	/**
	 * 初始化控件，增加点击事件
	 */
	private void initControls() {

		Intent lastIntent = getIntent();

		HeadImage = lastIntent.getStringExtra("HeadImage");

		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);

		nowUser = sharedPreferencesUtil.getLoginUser();
		
		// 证明网页
		wvCommonwealCertificate = (ProgressWebView) findViewById(R.id.wvCommonwealCertificate);
		
		//取消长按事件
		wvCommonwealCertificate.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// Returning true consumes the long press, so the WebView's own long-press handling
				// does not run.
				return true;
			}
		});
		
		// 分享按钮
		View btnShare = findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {

				String shareImage = "";
				// A null or empty name falls back to the shared logo image.
				if (HeadImage != null && !HeadImage.equals("")) {
					shareImage = "http://img.certapp.example/UploadFiles/User/" + HeadImage;
				} else {
					shareImage = "http://img.certapp.example/UploadFiles/Share/logo.png";
				}

				Intent shareTaker = new Intent(instance, ShareTaker.class);
				shareTaker.putExtra("ShareImageUrl", shareImage);// 分享图片URL
				shareTaker.putExtra("ShareTitle", "我的志愿服务证明");// 分享标题
				shareTaker.putExtra("ShareDescription", "求超越！我的V积分，有数据有真相！公益之路，有你同行！");// 分享描述
				// The share page is chosen by the same user ID that loadWeb uses for the
				// certificate page.
				shareTaker.putExtra("WebPageUrl", "http://m.certapp.example/User/UserCommonwealCertificateShare?userid=" + nowUser.getUserID());// 分享页面URL
				startActivity(shareTaker);

			}
		});

		// 生成证明按钮
		btnGenerateCertificate = (Button) findViewById(R.id.btnGenerateCertificate);
		btnGenerateCertificate.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {

				Intent intent = new Intent(instance, UserCommonwealCertificateList.class);
				startActivity(intent);
			}
		});
		// The generate button appears only when the user's volunteer flag is exactly 1; any other
		// value hides it.
		if (nowUser.getIsVolunteer() == 1) {
			btnGenerateCertificate.setVisibility(View.VISIBLE);
		} else {
			btnGenerateCertificate.setVisibility(View.GONE);
		}

		// 返回按钮
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {

				instance.finish();
			}
		});
	}

	// 加载证明页面
	private void loadWeb() {

		// Depends on nowUser having been set in initControls.
		String url = "http://m.certapp.example/User/UserCommonwealCertificate?userid=" + nowUser.getUserID();

		wvCommonwealCertificate.loadUrl(url);
		wvCommonwealCertificate.getSettings().setJavaScriptEnabled(true);// 可用JS
		// Keeps links tapped inside the page loading in this WebView instead of passing them to
		// another app.
		wvCommonwealCertificate.setWebViewClient(new InPlaceWebViewClient());
		

	}

	// region 重写 onKeyDown（手机返回键事件）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// endregion
	
	private class InPlaceWebViewClient extends WebViewClient {
		 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		     // Loads every requested URL in the same view and returns true to mark the navigation
		     // as handled.
		     view.loadUrl(url);
		 
		     //如果不需要其他对点击链接事件的处理返回true，否则返回false
		    return true;
		}
	}
}
