/*
 * Shown after a goods order is paid. The sure button and the back key both call
 * BaseApplication.finishExeptMain and then open UserOrder with OrderType "1", while btnBack only
 * closes this screen.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dratenex.ygsj.i.NoDoubleClickListener;

/**
 * 
 * 商品订单支付成功界面
 * 
 */
public class GoodsOrderPaySuccess extends BaseActivity {
	public static GoodsOrderPaySuccess instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_order_pay_success);
		instance = this;
		initControls();
	}

	private void initControls() {
		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});
		findViewById(R.id.btnSure).setOnClickListener(
				new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						BaseApplication.finishExeptMain();
						Intent i = new Intent(instance, UserOrder.class);
						// The order type is passed as the string "1", the same value the back-key
						// path sends.
						i.putExtra("OrderType", "1");
						startActivity(i);
						instance.finish();
					}
				});
	}

	/**
	 * Back is consumed by returning true, so the default finish does not run in place of the
	 * redirect to UserOrder.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			BaseApplication.finishExeptMain();
			Intent i = new Intent(instance, UserOrder.class);
			i.putExtra("OrderType", "1");
			startActivity(i);
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};
}
