/*
 * Measures the GridView with a practically unlimited AT_MOST height, so it reports the height of
 * all its rows even when the parent passes an UNSPECIFIED height.
 */
package com.dratenex.ygsj.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可嵌套在 ScrollView 中的 GridView：高度展开以显示全部格子
 */
public class GridViewForScrollView extends GridView {

    public GridViewForScrollView(Context context) {
        super(context);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE is shifted right by 2 because the top two bits of a measure spec hold the
        // mode, and a larger size would overwrite them.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
