/*
 * Shows the ticketing detail of one order as a web page inside a WebView. onCreate reads the
 * logged-in user and the order ID from the intent. loadWebInfo then builds a URL with both IDs,
 * turns on JavaScript and sets a WebViewClient, so links open in the same view and not in an
 * outside browser. The back key and the back button both just finish the screen.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratenex.ygsj.controls.ProgressWebView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

/**
 * 用户中心-订单-(查看)出票详情
 */
public class UserOrderGoodsTicketingDetail extends BaseActivity {
    public static UserOrderGoodsTicketingDetail instance;

    private String OrderID;
    private UserInfoModel nowUser;
    private ProgressWebView wvTicketingDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_order_goods_ticketing_detail);
        instance=this;

        initControls();
        loadWebInfo();
    }

    /**
     * 初始化各种控件
     */
    private void initControls(){
        // Uses the static instance, so onCreate has to set it before calling initControls.
        SharedPreferencesUtil spUtil=new SharedPreferencesUtil(UserOrderGoodsTicketingDetail.instance);
        nowUser=spUtil.getLoginUser();

        Intent intentFrom=getIntent();
        OrderID=intentFrom.getStringExtra("OrderID");

        wvTicketingDetail=(ProgressWebView)findViewById(R.id.wvTicketingDetail);

        // Returning true consumes every long press, so the WebView's own long-press handling, such
        // as the text selection menu, never starts.
        wvTicketingDetail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * 加载网页视图
     */
    private void loadWebInfo(){
        // The page is chosen by the user ID and order ID in the query string, so nowUser must be
        // set by initControls before this runs.
        String url="http://m.shop.example/User/UserOrderGoodsTicketingDetail?userid="+nowUser.getUserID()+"&orderid="+OrderID;

        wvTicketingDetail.loadUrl(url);
        WebSettings settings = wvTicketingDetail.getSettings();
        settings.setJavaScriptEnabled(true);
        wvTicketingDetail.setWebViewClient(new InPlaceWebViewClient());//防止intent跳转
    }

    /**
     * Loading each link in the same view and returning true keeps all navigation inside this
     * screen.
     */
    private class InPlaceWebViewClient extends WebViewClient {
        // 防止加载网页时调起系统浏览器
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
