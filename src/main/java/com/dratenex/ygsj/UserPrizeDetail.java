/*
 * Shows one reward entry as a web page inside a ProgressWebView. The PrizeID extra sent by
 * UserPrize is appended as the prizeid query parameter of a fixed page address. JavaScript is
 * turned on, and InPlaceWebViewClient keeps followed links in the same view. Both the Back button
 * and the device back key close the screen.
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

/*****************************************************************************************
 * 
 * 我的奖罚明细
 *
 *****************************************************************************************/
public class UserPrizeDetail extends BaseActivity{

	public static UserPrizeDetail instance = null;
	
	private ProgressWebView wvPrizeDetail;
	
	// 奖罚ID
	private String PrizeID;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
     // 设置无标题
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
  		// 设置屏幕显示
  		setContentView(R.layout.user_prize_detail);
  		
  		// 初始化控件
  		instance = this;
        initControls();
        
        loadWebGodosDetail();
    }
    
    private void initControls() {
        Intent lastIntent = getIntent();
        PrizeID = lastIntent.getStringExtra("PrizeID");
        
        wvPrizeDetail = (ProgressWebView)findViewById(R.id.wvPrizeDetail);
        // Returning true consumes long presses, so the WebView's own long-press handling, such as
        // text selection, does not start.
        wvPrizeDetail.setOnLongClickListener(new View.OnLongClickListener() {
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
    
    private void loadWebGodosDetail() {
    	// PrizeID is appended directly; if the extra was missing, Java string concatenation writes
    	// "null" into the query.
    	String url = "http://m.prize-portal.example/User/UserPrizeDetail?prizeid=" + PrizeID;
    	wvPrizeDetail.loadUrl(url);
    	wvPrizeDetail.getSettings().setJavaScriptEnabled(true);
    	
        wvPrizeDetail.setWebViewClient(new InPlaceWebViewClient());
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly, so pages opened through links are not stepped back
		// through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {   
			instance.finish();
	        return true;
	    }  
		
		return super.onKeyDown(keyCode, event);
	}

    /*******************************************************************************************
    *
    * 链接在当前WebView中打开，不跳转到外部浏览器
    *
    ********************************************************************************************/
	private class InPlaceWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing the URL to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
