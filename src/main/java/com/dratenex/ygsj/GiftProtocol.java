/*
 * Shows the gift agreement page in a progress web view with JavaScript turned on, and keeps every
 * followed link inside that view. onCreate sets the layout, wires the controls and only then loads
 * the page, so the web view field is looked up before loadGiftProtocol uses it. Long presses on
 * the page are swallowed. The back button and the back key both close the page.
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

public class GiftProtocol extends BaseActivity {
    public static GiftProtocol instance = null;

    private ProgressWebView wvVoluntimeProtocol;
    private String ProtocolType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除TitleBar标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gift_protocol);
        instance = this;

        // 控件事件初始化
        initControls();

        loadGiftProtocol();
    }

    private void initControls() {
        ProtocolType = getIntent().getStringExtra("ProtocolType");

        wvVoluntimeProtocol = (ProgressWebView) findViewById(R.id.wvVoluntimeProtocol);
        // Returning true marks the long press as handled, so the web view's own long press
        // behavior does not run.
        wvVoluntimeProtocol.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // 标题item
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    // 加载礼品协议
    private void loadGiftProtocol() {
        wvVoluntimeProtocol.loadUrl("http://m.app-host.example/Home/GiftProtocol");

        // 设置WebView支持js
        wvVoluntimeProtocol.getSettings().setJavaScriptEnabled(true);

        // 设置在当前webview中打开连接
        wvVoluntimeProtocol.setWebViewClient(new InPlaceWebViewClient());
    }

    // 在当前webview中打开连接
    private class InPlaceWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是返回键,关闭当前页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
