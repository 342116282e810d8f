/*
 * Measures the ListView with a practically unlimited AT_MOST height, so it reports the full height
 * of every row instead of being cut short under an UNSPECIFIED height.
 */
package com.dratenex.ygsj.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可嵌套在 ScrollView 中的 ListView：高度展开以显示全部行
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift by 2 keeps the size out of the two high bits that hold the spec's mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
