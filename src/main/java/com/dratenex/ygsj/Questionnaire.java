/*
 * Shows a web questionnaire for the logged-in user inside a ProgressWebView. initControls must run
 * before loadQuestionnaire, because the page address includes the user ID of the login user read
 * from shared preferences. Links followed inside the page load in the same view.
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
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

//调查问卷Activity
public class Questionnaire extends BaseActivity {
    private ProgressWebView mWebView;
    private UserInfoModel nowUser;

    public static Questionnaire instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.questionnaire);
        instance = this;
        initControls();
        loadQuestionnaire();
    }

    private void initControls() {
        mWebView = findViewById(R.id.mWebView);
        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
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
        // The result is used without a null check, so a logged-in user must be stored before this
        // screen opens.
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();
    }

    //加载调查问卷
    private void loadQuestionnaire() {
        mWebView.loadUrl("http://m.volunteer-app.example/Questionnaire/Questionnaire?userid=" + nowUser.getUserID());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new InPlaceWebViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole screen instead of stepping back through the page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Web视图
    private class InPlaceWebViewClient extends WebViewClient {
        /**
         * Loads every requested URL into this same view and returns true, so links do not open
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
