/*
 * Settings menu screen: each row opens another screen with a plain intent, and the back button or
 * back key finishes this one.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dratenex.ygsj.i.NoDoubleClickListener;

public class Setting extends BaseActivity{
	/**
	 * Set in onCreate and used as the Context for the intents built in the click listeners.
	 */
	public static Setting instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		instance=this;
		initControls();
	}
    private void initControls()
    {
		// Each row starts its screen without extras and does not finish this one, so returning
		// from it lands back here.
		findViewById(R.id.layoutAddress).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intentUserAddress = new Intent(instance, UserAddress.class);
				startActivity(intentUserAddress);
			}
		});

        findViewById(R.id.layoutPartner).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intentPartner = new Intent(instance, Partner.class);
                startActivity(intentPartner);
            }
        });

		findViewById(R.id.layoutContactUs).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent contactUsIntent = new Intent(instance, ContactUs.class);
				startActivity(contactUsIntent);
			}
		});

		findViewById(R.id.layoutAboutUs).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent aboutUsIntent = new Intent(instance, AboutUs.class);
				startActivity(aboutUsIntent);
			}
		});

        View btnBack=findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
        }
		return super.onKeyDown(keyCode, event);
	}
}
