/*
 * Shows a fixed sign-up confirmation screen; both the back button and the back key finish it.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class CommonwealJobSingUpSuccess extends Activity {
	/**
	 * Set in onCreate so the click listener can finish this screen through it.
	 */
	public static CommonwealJobSingUpSuccess instance = null;
	
	// 控件
	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_signup_success);
		instance = this;
		
		initControls();
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initControls() {
		// 返回按钮
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				instance.finish();
			}
		});
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        //  重写此方法   
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	// The back key is consumed after finishing, so the superclass handler is skipped.
        	instance.finish();
            return true;  
        } else {  
            return super.onKeyDown(keyCode, event);  
        }  
    }
}
