/*
 * Shows a company's introduction page in a progress web view, loading a mobile page whose query
 * carries the CompanyID extra from the launching intent. Links clicked inside the page load in the
 * same view through InPlaceWebViewClient, and long presses on the view are consumed.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratenex.ygsj.controls.ProgressWebView;
import com.dratenex.ygsj.i.NoDoubleClickListener;

public class CompanyContent extends BaseActivity {

	public static CompanyContent instance;
	private ProgressWebView wvCompanyContent;

	private String CompanyID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_content);
		instance = this;

		initControls();
		loadCompanyContent();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if this activity is still the stored one, so a newer instance created
		// before this one is destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initControls() {
		Intent it = getIntent();
		CompanyID = it.getStringExtra("CompanyID");

		wvCompanyContent = (ProgressWebView) findViewById(R.id.wvCompanyContent);
		wvCompanyContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's default long-press
				// handling does not run.
				return true;
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});
	}

	// 加载公司介绍页面
	private void loadCompanyContent() {
		wvCompanyContent
				.loadUrl("http://m.sample-host.example/Company/CompanyContentForMobile?companyid="
						+ CompanyID);
		// JavaScript is turned on so scripts in the company page can run.
		wvCompanyContent.getSettings().setJavaScriptEnabled(true);
		wvCompanyContent.setWebViewClient(new InPlaceWebViewClient());
	}

	private class InPlaceWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url in the same view and returning true keeps navigation inside this
			// screen instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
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
}
