/*
 * Shows a plain confirmation screen after an order is ended; the back button and the back key both
 * finish it.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class UserGoodsOrderEndSuccess extends Activity
{

	// Set in onCreate; both back handlers finish through it.
	public static UserGoodsOrderEndSuccess instance = null;

	private Button btnBack;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_goods_order_end_success);

		instance = this;
		initControls();
	}

	private void initControls()
	{
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserGoodsOrderEndSuccess.instance.finish();
			}
		});
	}

	/*
	 * 返回键按下
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// 返回键
			case KeyEvent.KEYCODE_BACK:
			{
				// Finishes and returns true, so the default back handling does not run as well.
				instance.finish();

				return true;
			}

			default:
			{
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
