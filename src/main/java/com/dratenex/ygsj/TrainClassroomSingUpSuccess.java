/*
 * Shows the confirmation screen that the detail screen opens after a successful sign-up. The back
 * button and the hardware back key both just finish it.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * 培训课堂报名成功
 *
 */
public class TrainClassroomSingUpSuccess extends Activity {

	/**
	 * 当前Activity实例
	 */
	public static TrainClassroomSingUpSuccess instance = null;
	/**
	 * 返回按钮
	 */
	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_classroom_signup_success);
		// instance is set before initControls because the click listener finishes the activity
		// through this static field.
		instance = this;
		initControls();
	}
	
	/**
	 * 初始化控件
	 */
	private void initControls() {
		//设置返回按钮，点击关闭当前Activity
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TrainClassroomSingUpSuccess.instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
