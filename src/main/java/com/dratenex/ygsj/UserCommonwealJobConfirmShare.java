/*
 * Shows a web page for one confirmed charity work of the logged-in user and lets them share it.
 * onCreate stores the activity in the static instance. It then calls initControls, which reads the
 * WorkID, JobName and TitleImage extras and the saved login user. loadWeb runs after that and
 * builds the page address from the user ID and the work ID, so initControls must come first. The
 * share button hands a title, a description, an image address and a page address to ShareTaker.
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
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

public class UserCommonwealJobConfirmShare extends BaseActivity {

    //当前对象
    public static UserCommonwealJobConfirmShare instance = null;
    //控件
    private ProgressWebView wvCommonwealActivity;
    //公益活动的工作ID
    private String WorkID;
    //公益活动的名称
    private String JobName;
    //公益活动的标题图片
    private String TitleImage;
    //当前用户
    private UserInfoModel nowUser;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_commonweal_job_confirm_share);
        // instance is set before initControls because the preferences helper and the click
        // handlers below use it as their context.
        instance = this;

        initControls();

        loadWeb();
    }

    //初始化组件
    private void initControls() {
        Intent intent = getIntent();
        WorkID = intent.getStringExtra("WorkID");
        JobName = intent.getStringExtra("JobName");
        TitleImage = intent.getStringExtra("TitleImage");

        //获取当前用户信息
        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        // nowUser is read once here, and both the share handler and loadWeb put its user ID into
        // page addresses.
        nowUser = spu.getLoginUser();

        //返回按钮
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        //分享按钮
        findViewById(R.id.layoutShare).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //分享图片
                String ShareImageUrl = "http://img.charity-portal.example/UploadFiles/Share/logo.png";
                // With no title image, whether the extra is missing or empty, the generic share
                // logo stays; otherwise the image file name is appended to the charity upload
                // folder.
                if (null != TitleImage && !TitleImage.equals("")) {
                    ShareImageUrl = "http://img.charity-portal.example/UploadFiles/Commonweal/" + TitleImage;
                }
                //跳转到Taker
                Intent intent = new Intent(instance, ShareTaker.class);
                intent.putExtra("ShareImageUrl", ShareImageUrl);
                intent.putExtra("ShareTitle", JobName);
                intent.putExtra("ShareDescription", "我参加了" + JobName + "，好高兴获得辣么多的V积分，兑换商品去啦！！！");
                // The shared page names the same user and work as the page loaded in loadWeb, but
                // its path lacks the ForMobile suffix.
                intent.putExtra("WebPageUrl", "http://m.charity-portal.example/Commonweal/CommonwealJobConfirmShare?userid=" + nowUser.getUserID() + "&workid=" + WorkID);
                startActivity(intent);
            }
        });

        //公益活动的网页
        wvCommonwealActivity = findViewById(R.id.wvCommonwealActivity);
        //屏蔽长按
        wvCommonwealActivity.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });
    }

    //加载网页
    private void loadWeb() {
        //公益活动的网址
        wvCommonwealActivity.loadUrl("http://m.charity-portal.example/Commonweal/CommonwealJobConfirmShareForMobile?userid=" + nowUser.getUserID() + "&workid=" + WorkID);
        wvCommonwealActivity.getSettings().setJavaScriptEnabled(true);
        wvCommonwealActivity.setWebViewClient(new InPlaceWebViewClient());
    }

    private class InPlaceWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            view.loadUrl(url);
            // The address has already been loaded in this same view, and returning true marks the
            // link as handled, so it stays in this screen instead of opening a browser.
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and closes the activity directly; it does not step back through the
            // WebView's page history.
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
