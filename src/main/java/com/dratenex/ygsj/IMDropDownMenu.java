/*
 * Shows a drop-down menu screen whose single item opens the friend search screen and closes the
 * menu. Any touch that no view in the menu consumes reaches onTouchEvent and dismisses the screen,
 * as does the back key.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dratenex.ygsj.i.NoDoubleClickListener;

/**
 * @desc 聊天页面_下拉菜单
 */
public class IMDropDownMenu extends Activity {
    public static IMDropDownMenu instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_drop_down_menu);
        instance = this;

        initControls();
    }

    private void initControls() {
        findViewById(R.id.layoutAddFriend).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                startActivity(new Intent(instance, IMFriendSearch.class));
                // Finishing right after starting the search screen means the menu does not
                // reappear when the user comes back.
                IMDropDownMenu.instance.finish();
            }
        });
    }

    /**
     * 处理页面点击事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        this.finish();
        return super.onTouchEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IMDropDownMenu.instance.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
