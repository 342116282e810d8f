/*
 * Holds the header row of a RecyclerView list, finding the background image, the avatar image and
 * the name label once from the inflated view so the adapter can fill them on bind.
 */
package com.dratenex.ygsj.controls.timeline.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.ygsj.R;

/**
 * 朋友圈动态ViewHolder--头部布局，包含用户头像
 */

public class HeadViewHolder extends RecyclerView.ViewHolder {

    public TextView tvShowName;//显示名称
    public ImageView imgUserHeadImage;//头像
    public ImageView imgTimelineBG;//头部背景

    public HeadViewHolder(View view) {
        super(view);
        imgTimelineBG = (ImageView) view.findViewById(R.id.imgTimelineBG);
        imgUserHeadImage = (ImageView) view.findViewById(R.id.imgUserHeadImage);
        tvShowName = (TextView) view.findViewById(R.id.tvShowName);

    }
}
