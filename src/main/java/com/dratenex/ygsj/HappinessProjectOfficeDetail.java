/*
 * Shows one office's detail page in a web view, using the office ID passed in the launching
 * intent. onCreate binds the views before loading, because loadOfficeDetail appends the ID that
 * initControls reads to the page address. Links opened by the page load back into the same view.
 * Both the back key and the back button finish the screen.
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

/**
 * 幸福工程办公室详情
 */
public class HappinessProjectOfficeDetail extends BaseActivity {
    /**
     * Set on every onCreate, so it refers to the most recently created screen.
     */
    public static HappinessProjectOfficeDetail instance;

    private String OfficeID;
    private ProgressWebView wvHappinessProjectOffice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.happiness_project_office_detail);
        instance = this;

        initControls();
        loadOfficeDetail();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        //获取传递的参数
        OfficeID = getIntent().getStringExtra("OfficeID");

        wvHappinessProjectOffice = (ProgressWebView) findViewById(R.id.wvHappinessProjectOffice);
        // Returning true consumes every long press, so the web view's own long-press handling does
        // not run.
        wvHappinessProjectOffice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                HappinessProjectOfficeDetail.this.finish();
            }
        });
    }

    /**
     * 加载组织描述
     */
    private void loadOfficeDetail() {
        // A null OfficeID becomes the text "null" in the query string.
        wvHappinessProjectOffice.loadUrl("http://m.app-host.example/HappinessProject/OfficeDetailForMobile?officeid=" + OfficeID);
        wvHappinessProjectOffice.getSettings().setJavaScriptEnabled(true);
        wvHappinessProjectOffice.setWebViewClient(new InPlaceWebViewClient());
    }

    /**
     * 处理返回事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen outright rather than stepping back through pages visited inside
        // the web view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class InPlaceWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this web view
            // instead of handing links to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
