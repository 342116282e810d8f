/*
 * Shows a confirmation screen that has no data of its own, where the back button, the confirm
 * button and the hardware back key each just finish it.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dratenex.ygsj.i.NoDoubleClickListener;

public class UserOrderEndSuccess extends BaseActivity {
	public static UserOrderEndSuccess instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.user_order_end_success);
		instance = this;

		initControls();
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {
		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});

		// The confirm button does the same as back and only closes the screen, passing no result
		// to the caller.
		findViewById(R.id.btnSure).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});
	}

	/**
	 * 监听返回键--关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and finishes through the static instance, and other keys fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
