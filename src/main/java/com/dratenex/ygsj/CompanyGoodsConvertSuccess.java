/*
 * Shows the exchange success screen. The back button and the hardware back key both finish it,
 * which returns to whatever activity lies beneath, since the confirm screen finished itself when
 * it opened this one.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class CompanyGoodsConvertSuccess extends Activity{
	
	public static CompanyGoodsConvertSuccess instance = null;
	
	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_goods_convert_success);
		instance = this;
		initControls();
	}
	
	private void initControls() {
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed after finishing; other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
