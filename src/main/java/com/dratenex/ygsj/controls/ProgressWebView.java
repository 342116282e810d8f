/*
 * Adds a 3dp horizontal ProgressBar as a child of the WebView and drives it from the page-load
 * progress reported to its WebChromeClient. The bar shows while progress is below 100 and is
 * hidden at 100. onScrollChanged keeps moving the bar to the current scroll offset.
 */
package com.dratenex.ygsj.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带顶部细进度条的 WebView：进度由 WebChromeClient 驱动，加载完成后隐藏
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Three dp become pixels through the screen density, for example 9px at density 3.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // AbsoluteLayout params place the bar at an explicit x/y, starting at (0, 0), and
        // onScrollChanged later rewrites that x/y.
        addView(progressBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        // The bar is driven only by this client. If setWebChromeClient is called again later, this
        // one is replaced and the bar no longer changes.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // The bar's max is 100, so the reported percentage can be passed straight in.
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 进度条固定在可见区域顶部
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // Writing the scroll position into x and y cancels out the content scroll. For example,
        // when scrolled to t = 500 the bar is placed at y = 500.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
