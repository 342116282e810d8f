/*
 * Closes the given activity after five minutes without a call to onActivity. It does this with a
 * delayed finish task on the main looper, which each call reschedules and shutdown removes.
 */
package com.dratenex.ygsj.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

//扫描页闲置 5 分钟无操作后自动关闭
public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    //有操作（如识别成功）时重新计时
    public void onActivity() {
        handler.removeCallbacks(finisher);
        // Removing first keeps at most one finish pending, so each call restarts the full delay.
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
