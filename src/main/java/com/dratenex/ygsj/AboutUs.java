package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dratenex.ygsj.controls.ProgressWebView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutUs extends BaseActivity {

	/**
	 * Points at the most recently created screen; the click listeners and loadInfo use it as their
	 * Context.
	 */
	public static AboutUs instance = null;

	private ProgressWebView wvAboutUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features requested before setContentView, so this call must
		// stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		// Set before initControls and loadInfo because both read instance.
		instance = this;
		initControls();
		loadInfo();
	}

	private void initControls() {
		wvAboutUs = (ProgressWebView) this.findViewById(R.id.wvAboutUs);
		// Returning true consumes the long press, so the web view's own long-press handling never
		// runs.
		wvAboutUs.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		findViewById(R.id.btnServiceAgreement).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						Intent intent = new Intent(instance,
								VoluntimeProtocol.class);
						// VoluntimeProtocol receives the "ProtocolType" extra; the two buttons
						// differ only in this value.
						intent.putExtra("ProtocolType", "ServiceAgreement");
						startActivity(intent);
					}
				});
		findViewById(R.id.btnPrivacyProtection).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						Intent intent = new Intent(instance,
								VoluntimeProtocol.class);
						intent.putExtra("ProtocolType", "PrivacyProtection");
						startActivity(intent);
					}
				});
		// The end year comes from the device clock when the screen is created, so the text reads
		// "2015 - " followed by the current four-digit year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String nowYear = sdf.format(new Date());
		final TextView tvCopyright = (TextView) this
				.findViewById(R.id.tvCopyright);
		tvCopyright.setText("COPYRIGHT © 2015 - " + nowYear
				+ " SAMPLESITE.");
		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});
	}

	private void loadInfo() {
		String barcodeUrl = "http://m.sample-site.example/Home/AboutUs";
		// The client type and app version name are passed as query parameters so the server can
		// tailor the page.
		barcodeUrl += "?clienttype=ANDROID";
		barcodeUrl += "&clientversion="+CommonUtil.getVersionName(instance);
		wvAboutUs.loadUrl(barcodeUrl);
		wvAboutUs.getSettings().setJavaScriptEnabled(true);
		wvAboutUs.setWebViewClient(new InPlaceWebViewClient());
	}

	// WebViewClient主要帮助WebView处理各种通知、请求事件的
	private class InPlaceWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Loading the link in this view and returning true keeps navigation inside the app.
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen at once rather than stepping back through the web view's history.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
