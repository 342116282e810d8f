/*
 * Shows an agreement web page in a ProgressWebView, with long-press disabled and link navigation
 * kept inside the same view. onDestroy clears the static instance only while it still points to
 * this activity.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dratenex.ygsj.controls.ProgressWebView;

public class VoluntimeAgreement extends Activity
{

	public static VoluntimeAgreement instance = null;

	private Button btnBack;
	private ProgressWebView wvVoluntimeAgreement;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voluntime_agreement);

		instance = this;
		initControls();

		loadVoluntimeAgreement();
	}

	@Override
	protected void onDestroy()
	{
		// Only clears the reference when it still points to this activity, so a newer instance
		// created before this one is destroyed is kept.
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	private void initControls()
	{
		wvVoluntimeAgreement = (ProgressWebView) findViewById(R.id.wvVoluntimeAgreement);

		// 屏蔽长按复制、保存图片等功能
		wvVoluntimeAgreement.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Returning true marks the long press as handled, so the view's default long-press
				// behaviour does not run.
				return true;
			}
		});

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				VoluntimeAgreement.this.finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadVoluntimeAgreement()
	{
		wvVoluntimeAgreement.loadUrl("https://m.service.example/Home/VoluntimeAgreement");
		wvVoluntimeAgreement.getSettings().setJavaScriptEnabled(true);
		// With this client, links followed in the page load in this view rather than leaving the
		// app.
		wvVoluntimeAgreement.setWebViewClient(new InPlaceWebViewClient());
	}

	/**
	 * 处理网页跳转，使其不要自动跳转到系统的浏览器
	 */
	private class InPlaceWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loads the new URL in the same view and returns true to mark the navigation as
			// handled.
			view.loadUrl(url);
			return true;
		}
	}

	/*
	 * 返回键按下
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// 返回键
			case KeyEvent.KEYCODE_BACK:
			{
				// Back finishes the activity rather than going back in the WebView's history, so
				// pages followed inside are not stepped back through.
				finish();

				return true;
			}

			default:
			{
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
