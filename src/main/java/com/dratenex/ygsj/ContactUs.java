/*
 * Shows the contact page in a progress web view. onCreate sets up the view and the back button,
 * then loads the page with JavaScript on. InPlaceWebViewClient keeps followed links inside the
 * same view, and long presses are consumed so no default long-press action runs. Back, whether the
 * key or the button, just finishes the screen.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratenex.ygsj.controls.ProgressWebView;
import com.dratenex.ygsj.i.NoDoubleClickListener;

public class ContactUs extends BaseActivity {

	public static ContactUs instance;
	private ProgressWebView wvContactUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_us);
		instance = this;

		initControls();
		loadContactUs();
	}

	private void initControls() {
		wvContactUs = (ProgressWebView) findViewById(R.id.wvContactUs);
		wvContactUs.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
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

	// 加载联系我们页面
	private void loadContactUs() {
		// The address is fixed, so this screen needs no intent extras.
		wvContactUs.loadUrl("http://m.sample-host.example/Home/ContactUs");
		wvContactUs.getSettings().setJavaScriptEnabled(true);
		wvContactUs.setWebViewClient(new InPlaceWebViewClient());
	}

	private class InPlaceWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url here and returning true keeps followed links inside this view
			// instead of handing them to another app.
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
