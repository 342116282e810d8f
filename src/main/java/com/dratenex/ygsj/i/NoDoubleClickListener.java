/*
 * Click listener base that passes a click to onNoDoubleClick only when more than 1000 ms have
 * passed since the last passed click on the same instance.
 */
package com.dratenex.ygsj.i;

import android.view.View;

import java.util.Calendar;

/**
 * 重复点击处理
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Ignored clicks don't move lastClickTime, so clicks at 5000, 5800 and 6001 ms pass the
        // first and last.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {    // 如果两次间隔大于短时间，设置时间为当前时间
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);    // 供自行调用
}
