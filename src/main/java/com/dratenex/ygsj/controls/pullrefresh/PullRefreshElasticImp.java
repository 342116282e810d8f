/*
 * Builds the pull-down header for PullRefreshView. It inflates the tip layout, finds the text and
 * spinner, and measures the layout once with unspecified sizes so its natural height is known
 * before attaching. changeElasticState maps the view's state constants to spinner visibility and
 * tip text.
 */
package com.dratenex.ygsj.controls.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratenex.ygsj.R;

/**
 * PullRefreshView 的下拉头：提示文字 + 刷新中的进度圈
 */
public class PullRefreshElasticImp {

    private final View layout;
    private final TextView tvTip;
    private final ProgressBar pbTip;

    public PullRefreshElasticImp(Context context) {
        layout = LayoutInflater.from(context).inflate(R.layout.auto_list_view_tip, null);
        tvTip = (TextView) layout.findViewById(R.id.tvTip);
        pbTip = (ProgressBar) layout.findViewById(R.id.pbTip);
        tvTip.setText(R.string.controls_pull_to_refresh);
        // This measurement is what getElasticHeight returns. PullRefreshView uses that height as
        // the header's fixed height and as the pull threshold.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    View getElasticLayout() {
        return layout;
    }

    int getElasticHeight() {
        return layout.getMeasuredHeight();
    }

    /** 按 PullRefreshView 的状态更新提示 */
    void changeElasticState(int state) {
        // Only REFRESHING shows the spinner. RELEASE shows the release text, and NONE and PULL
        // both show the pull text.
        pbTip.setVisibility(state == PullRefreshView.REFRESHING ? View.VISIBLE : View.GONE);
        tvTip.setText(state == PullRefreshView.REFRESHING ? R.string.controls_refreshing
                : state == PullRefreshView.RELEASE ? R.string.controls_release_to_refresh : R.string.controls_pull_to_refresh);
    }
}
