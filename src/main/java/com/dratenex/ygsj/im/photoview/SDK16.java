package com.dratenex.ygsj.im.photoview;

import android.view.View;

/**
 * object holding access to SDK 16-specific APIs
 */
public class SDK16
{
    /**
     * View.postOnAnimation exists only from API 16, so callers must check the SDK level first.
     */
    public static void postOnAnimation(View view, Runnable runnable)
    {
        view.postOnAnimation(runnable);
    }
}
