/*
 * Clips the image to a rectangle the size of the view whose four corners can each be rounded
 * separately. Each setter turns dp into pixels using the screen density, stores the value in the
 * eight-value radii array that Path.addRoundRect reads, and asks for a redraw. Corners that were
 * never set stay square.
 */
package com.dratenex.ygsj.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：四个角的半径（dp）可分别设置，绘制时按圆角路径裁剪
 */
public class NiceImageView extends ImageView {

    private final float density;
    /**
     * Holds x/y radius pairs clockwise from top-left: 0–1 top-left, 2–3 top-right, 4–5
     * bottom-right, 6–7 bottom-left.
     */
    private final float[] radii = new float[8];
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setCornerTopLeftRadius(int dp) {
        setCorner(0, dp);
    }

    public void setCornerTopRightRadius(int dp) {
        setCorner(2, dp);
    }

    public void setCornerBottomRightRadius(int dp) {
        setCorner(4, dp);
    }

    public void setCornerBottomLeftRadius(int dp) {
        setCorner(6, dp);
    }

    private void setCorner(int index, int dp) {
        // Both values of the pair get the same radius, so the corner is a circular arc. At density
        // 3, 10dp becomes 30px.
        radii[index] = radii[index + 1] = dp * density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
