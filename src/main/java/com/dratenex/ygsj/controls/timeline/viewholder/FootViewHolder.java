/*
 * Holds the footer row of a RecyclerView list, finding a loading layout, a load-all layout and a
 * no-data label once when built so the adapter can switch them without looking them up again.
 */
package com.dratenex.ygsj.controls.timeline.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.ygsj.R;

/**
 * @description：朋友圈动态ViewHolder--底部布局
 */

public class FootViewHolder extends RecyclerView.ViewHolder {

    //data loading...
    public LinearLayout layoutFootLoading;
    //data loadAll...
    public RelativeLayout layoutFootLoadAll;
    public TextView tvFootNoData;

    public FootViewHolder(View view) {
        super(view);
        // Each cast must match the view type in the inflated layout, or this constructor throws
        // ClassCastException.
        layoutFootLoading = (LinearLayout) view.findViewById(R.id.ll_loading);
        layoutFootLoadAll = (RelativeLayout) view.findViewById(R.id.rl_loadall);
        tvFootNoData = (TextView) view.findViewById(R.id.tvNoData);
    }
}
