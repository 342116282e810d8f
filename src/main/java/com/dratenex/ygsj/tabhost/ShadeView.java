/*
 * Draws a tab icon twice into the same centred rectangle: first as it is, then as a SHADE_COLOR
 * silhouette whose opacity follows iconAlpha. Moving iconAlpha from 0 to 1 therefore fades the
 * icon into the selected colour. The bitmap comes from android:src or setIconBitmap and sets the
 * measured size, and onDraw scales it down to fit the padded area.
 */
package com.dratenex.ygsj.tabhost;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 底部标签图标：绘制图标位图，再按 iconAlpha（0~1）叠加一层选中色，随 ViewPager 滑动渐变
 */
public class ShadeView extends View {

    private static final int SHADE_COLOR = 0xFF1E88E5;

    private Bitmap iconBitmap;
    private float iconAlpha = 0f;
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect iconRect = new Rect();

    public ShadeView(Context context) {
        this(context, null);
    }

    public ShadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SRC_IN keeps the bitmap's alpha but replaces its colours with SHADE_COLOR, which turns
        // the second drawing into a solid silhouette.
        shadePaint.setColorFilter(new PorterDuffColorFilter(SHADE_COLOR, PorterDuff.Mode.SRC_IN));
        // 布局中 android:src 给出初始图标
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src });
        // Without attrs or android:src, the ID is 0 and the view draws nothing until setIconBitmap
        // is called.
        int src = a.getResourceId(0, 0);
        a.recycle();
        if (src != 0) {
            iconBitmap = BitmapFactory.decodeResource(context.getResources(), src);
        }
    }

    public void setIconBitmap(Context context, int resId) {
        iconBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // requestLayout is needed because the measured size comes from the bitmap's dimensions.
        requestLayout();
        invalidate();
    }

    public void setIconAlpha(float alpha) {
        // Clamps the value to 0..1, so 1.3 becomes 1 and -0.2 becomes 0.
        iconAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = iconBitmap == null ? 0 : iconBitmap.getWidth();
        int h = iconBitmap == null ? 0 : iconBitmap.getHeight();
        // resolveSize takes the bitmap plus padding as the wanted size, then gives way to an exact
        // or at-most limit from the parent.
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (iconBitmap == null) return;
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        // 等比缩放到可用区域内并居中
        float scale = Math.min(1f, Math.min(availW / (float) iconBitmap.getWidth(), availH / (float) iconBitmap.getHeight()));
        int w = (int) (iconBitmap.getWidth() * scale), h = (int) (iconBitmap.getHeight() * scale);
        int left = getPaddingLeft() + (availW - w) / 2, top = getPaddingTop() + (availH - h) / 2;
        iconRect.set(left, top, left + w, top + h);
        canvas.drawBitmap(iconBitmap, null, iconRect, iconPaint);
        // For example, an iconAlpha of 0.5 gives an alpha of 127.
        shadePaint.setAlpha((int) (255 * iconAlpha));
        canvas.drawBitmap(iconBitmap, null, iconRect, shadePaint);
    }
}
