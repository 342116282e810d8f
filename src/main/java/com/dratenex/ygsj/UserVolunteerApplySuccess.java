/*
 * Shows a fixed layout whose back button, confirm button and the device back key all close the
 * screen without returning a result.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dratenex.ygsj.i.NoDoubleClickListener;

public class UserVolunteerApplySuccess extends BaseActivity {

    /**
     * Static reference to the latest instance, used by the listeners and the key handler to finish
     * the screen.
     */
    public static UserVolunteerApplySuccess instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_volunteer_apply_success);
        instance = this;
        initControls();
    }

    private void initControls() {
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        View btnSure = findViewById(R.id.btnSure);
        btnSure.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key here, so super.onKeyDown never receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
