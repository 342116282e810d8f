/*
 * Lets ImageView measure normally, then replaces the height with the measured width, so the view
 * is always square.
 */
package com.dratenex.ygsj.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形图片（相册封面）：高度等于宽度
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Any height from the spec is dropped. A view measured 300 wide under an exact 100 height
        // still reports 300×300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
