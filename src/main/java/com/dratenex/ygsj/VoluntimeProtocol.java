/*
 * Shows one of two agreement pages in a full-screen web view, chosen by the "ProtocolType" intent
 * extra. onCreate sets the window, publishes the activity through the static instance, then calls
 * initControls before loadVoluntimeProtocol. That order matters because initControls reads the
 * extra into ProtocolType, and loadVoluntimeProtocol relies on it. Links open inside the same
 * view, and both the back button and the hardware back key close the screen.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dratenex.ygsj.controls.ProgressWebView;
import com.dratenex.ygsj.i.NoDoubleClickListener;

public class VoluntimeProtocol extends BaseActivity
{
    /**
     * Points to the live activity while it exists. onDestroy clears it only if it still refers to
     * this activity.
     */
    public static VoluntimeProtocol instance = null;
    private ProgressWebView wvVoluntimeProtocol;
    private String ProtocolType;//ServiceAgreement:协议, PrivacyProtection:隐私保护

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voluntime_protocol);

        instance = this;

        this.initControls();
        this.loadVoluntimeProtocol();
    }

    @Override
    protected void onDestroy()
    {
        // A newer instance may already have replaced the reference, so only clear it when it is
        // still this one.
        if (instance == this)
        {
            instance = null;
        }
        super.onDestroy();
    }

    //初始化控件
    private void initControls()
    {
        // The extra must be present, because equals is called on it directly here and again when
        // loading. Any value other than the two handled ones keeps the layout's default title and
        // loads no page.
        ProtocolType = this.getIntent().getStringExtra("ProtocolType");

        TextView tvProtocolTitle = (TextView) findViewById(R.id.tvProtocolTitle);
        if (ProtocolType.equals("ServiceAgreement"))
        {
            tvProtocolTitle.setText("义工时间服务协议");
        }
        else if (ProtocolType.equals("PrivacyProtection"))
        {
            tvProtocolTitle.setText("义工时间隐私保护");
        }

        wvVoluntimeProtocol = (ProgressWebView) findViewById(R.id.wvVoluntimeProtocol);
        wvVoluntimeProtocol.setOnLongClickListener(new View.OnLongClickListener()//WebView禁止长按复制
        {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the web view never starts its
                // text-selection menu.
                return true;
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener()//返回按钮
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                VoluntimeProtocol.this.finish();
            }
        });
    }

    //加载WebView数据
    private void loadVoluntimeProtocol()
    {
        if (ProtocolType.equals("ServiceAgreement"))
        {
            wvVoluntimeProtocol.loadUrl("http://m.appsite.example/Home/VoluntimeServiceAgreement");
        }
        else if (ProtocolType.equals("PrivacyProtection"))
        {
            wvVoluntimeProtocol.loadUrl("http://m.appsite.example/Home/VoluntimePrivacyProtection");
        }

        // These settings are applied after loadUrl has been called for the chosen page.
        wvVoluntimeProtocol.getSettings().setJavaScriptEnabled(true);
        wvVoluntimeProtocol.setWebViewClient(new ProtocolWebViewClient());
    }

    //在当前WebView中打开链接，不调起系统浏览器
    private class ProtocolWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading the link here and returning true keeps navigation inside this web view.
            view.loadUrl(url);
            return true;
        }
    }

    //按物理返回键时关闭界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Finishes the screen directly instead of stepping back through the web view's page
            // history.
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
