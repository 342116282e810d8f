/*
 * Shows a report page for a target user inside a WebView, putting the logged-in user's ID and the
 * TargetUserName extra into the query string. Links stay in the same WebView and a progress bar
 * tracks loading. Page file inputs are served by the system picker: onShowFileChooser stores the
 * WebView's callback, and onActivityResult answers it with the picked image Uris, or null when
 * nothing is picked.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

/**
 *  举报
 *
 */
public class TipOff extends BaseActivity {
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private boolean loadError;

    public static TipOff instance;
    private UserInfoModel nowUser;

    public static final int REQUEST_SELECT_FILE = 1;
    /**
     * The page's pending file callback; it is set when the page asks for a file and cleared once
     * answered, so non-null means a picker is open.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private String mTargetUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tipoff);

        instance = this;

        initControls();

        loadTipOff();
    }

    private void initControls() {
        mTargetUserName = getIntent().getStringExtra("TargetUserName");

        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);

        mWebView = (WebView) findViewById(R.id.mWebView);
        // Consuming the long press suppresses the WebView's default text selection and context
        // menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears when the next load reports lower progress.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (title.contains("义工时间")) {
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView this screen will answer the callback itself.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        nowUser = new SharedPreferencesUtil(instance).getLoginUser();
    }

    private void loadTipOff() {
        // The target name goes through Uri.encode so spaces or symbols can't break the query; the
        // user ID is appended as is.
        mWebView.loadUrl("http://m.app.example/TipOff/TipOffType"
                + "?userid=" + nowUser.getUserID() + "&imusername=" + Uri.encode(mTargetUserName));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new InPlaceWebViewClient());
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Only openable image content is offered, so the picked Uri can be read as a stream.
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_SELECT_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for other requests, and results that arrive when no callback is pending.
        if (requestCode != REQUEST_SELECT_FILE) return;

        if (uploadMessageAboveL == null) return;

        if (data != null && resultCode == RESULT_OK) {
            data.getData();
        }
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        }

    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SELECT_FILE || uploadMessageAboveL == null) {
            return;
        }

        // results stays null on cancel or when no data comes back; passing null tells the WebView
        // nothing was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When both are present, the single data Uri replaces the ClipData list.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared so a later result cannot answer the same callback again.
        uploadMessageAboveL = null;
    }

    private class InPlaceWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen at once rather than stepping back through the WebView's
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
