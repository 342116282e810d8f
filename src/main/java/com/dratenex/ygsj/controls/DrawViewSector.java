/*
 * Fills the view with a solid red shape that has a straight top edge and a bottom that curves
 * downward. The path is rebuilt from the current width and height on every draw.
 */
package com.dratenex.ygsj.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 红包结果页顶部的扇形背景：红色区域，底边为向下的弧
 */
public class DrawViewSector extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DrawViewSector(Context context) {
        this(context, null);
    }

    public DrawViewSector(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFD94B3B);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The suggested minimum size is used unless the specs give an exact size or a cap. With no
        // minimum size or background, a wrap_content dimension comes out as zero.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h / 2f);
        // 控制点在底边之下，使弧线最低点正好落在底边
        path.quadTo(w / 2f, h * 1.5f, 0, h / 2f);
        path.close();
        canvas.drawPath(path, paint);
    }
}
