/*
 * Extends ComViewHolder for image entries, adding one NineGridView that is looked up after the
 * parent constructor has run.
 */
package com.dratenex.ygsj.controls.timeline.viewholder;

import android.view.View;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.controls.timeline.NineGridView;

/**
 * 图片动态
 */

public class ImgViewHolder extends ComViewHolder {
    public NineGridView nineGridView;

    public ImgViewHolder(View view) {
        super(view);
        nineGridView = (NineGridView) view.findViewById(R.id.dongtai_layout_nine);
    }
}
