/*
 * Confirms a completed sign-up, setting the title from the "ActivityType" extra and closing on the
 * back button, the confirm button or the Back key.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;

public class ActivitySignUpSuccess extends BaseActivity{

	public static ActivitySignUpSuccess instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signup_success);
		instance = this;
		initControls();
	}

	private void initControls() {
		// Without the extra the type is 0, and the layout's own title text is left in place, as it
		// is for any type other than 1 or 2.
		int activityType = this.getIntent().getIntExtra("ActivityType", 0);
		TextView tvActivityTitle = (TextView)findViewById(R.id.tvActivityTitle);
		if(activityType == 1) {
			tvActivityTitle.setText(getResources().getString(R.string.activity1));
		} else if(activityType == 2) {
			tvActivityTitle.setText(getResources().getString(R.string.activity2));
		}
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				instance.finish();
			}
		});
		findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				instance.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The static instance is cleared only if it still refers to this screen, so a newer
		// instance created meanwhile keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

}
