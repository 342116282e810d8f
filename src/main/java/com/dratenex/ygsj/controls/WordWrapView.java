/*
 * Places children left to right and starts a new row when the next child would run past the right
 * padding edge. An 8dp gap separates items in a row and separates rows. onMeasure and onLayout
 * repeat the same wrapping walk and must stay in step: measure adds up row heights to size the
 * view, and layout puts each child at its measured size. GONE children take no space.
 */
package com.dratenex.ygsj.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局：子控件从左到右排列，一行放不下时换到下一行
 */
public class WordWrapView extends ViewGroup {

    private final int spacing;

    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no edge to wrap against, so measuring keeps
        // everything on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxRight = widthSize - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // The x > left-padding test stops the first child of a row from wrapping, so a child
            // wider than the row gets a row to itself instead of leaving an empty row above it.
            if (!unbounded && x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += cw + spacing;
            // x runs one gap past the last child, so the gap is subtracted to get the true right
            // edge. With no padding, children of 50 and 40 and spacing 8, x ends at 106 and
            // usedWidth is 98.
            usedWidth = Math.max(usedWidth, x - spacing);
            lineHeight = Math.max(lineHeight, ch);
        }
        // EXACTLY keeps the given width, UNSPECIFIED takes the widest row plus padding, and
        // AT_MOST shrinks to that but never past the limit.
        int width = unbounded ? usedWidth + getPaddingRight() : widthSize;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            width = Math.min(widthSize, usedWidth + getPaddingRight());
        }
        // The last row's height is added here. Two rows of 30 with spacing 8 and no padding give y
        // = 38 and a height of 68.
        int height = y + lineHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // Unlike measuring, this always wraps against the width the layout actually received.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
