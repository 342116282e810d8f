/*
 * Shows a confirmation screen after a gift order is paid; the back button, the confirm button and
 * the hardware back key each just close it.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dratenex.ygsj.i.NoDoubleClickListener;

public class GiftOrderPaySuccess extends BaseActivity {
    /**
     * Set to the newest instance in onCreate, and used by the click and key handlers to finish the
     * page.
     */
    public static GiftOrderPaySuccess instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除TitleBar标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gift_order_pay_success);
        instance = this;

        // 控件事件初始化
        initControls();
    }

    private void initControls() {
        // 标题items
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        // 确定
        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是返回键,关闭当前页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true marks the back key as handled, so the default back handling does not
            // also run.
            instance.finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
