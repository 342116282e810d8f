/*
 * Lays out up to nine image views in a three-column grid, or one image at a configured dp size,
 * and reports taps with the image's index. setAdapter creates or reuses one child per image.
 * onMeasure derives the shared cell size from the available width and measures every child.
 * onLayout then places children by index using that cell size, so it relies on the latest measure
 * pass.
 */
package com.dratenex.ygsj.controls.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 九宫格图片：最多9张，3列排列；只有一张时按 setSingleImageSize 的尺寸(dp)显示。
 */
public class NineGridView extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    private float mDensity;
    private int mSpacing;
    private int mSingleWidth;
    private int mSingleHeight;
    private int mCellSize;
    private OnImageClickListener mListener;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        mSpacing = (int) (4 * mDensity);
    }

    /**
     * 单张图片的宽高(dp)
     */
    public void setSingleImageSize(int width, int height) {
        mSingleWidth = (int) (width * mDensity);
        mSingleHeight = (int) (height * mDensity);
        requestLayout();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mListener = listener;
    }

    /**
     * Builds one child per image (at most 9), reusing the children already there.
     */
    public void setAdapter(NineImageAdapter adapter) {
        // A null adapter gives a count of 0, which removes every child below; beyond that, only
        // the first nine images are shown.
        int count = adapter == null ? 0 : Math.min(adapter.getCount(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = adapter.getView(i, old);
            // Children are matched by index: a new view from the adapter replaces the old one at
            // the same position, while a returned old view stays in place.
            if (child != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(child, i, generateDefaultLayoutParams());
            }
            // The index is copied to a final local so each listener reports its own position;
            // mListener is read at click time, so it may be set after setAdapter.
            final int index = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(index, v);
                    }
                }
            });
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Without a usable width the grid falls back to three 80dp cells plus two gaps; at density
        // 2 that is 480 + 2 * 8 = 496px.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || available <= 0) {
            available = (int) (COLUMNS * 80 * mDensity) + (COLUMNS - 1) * mSpacing;
        }
        // In that example, (496 - 16) / 3 = 160px per cell, and integer division drops any
        // remainder.
        mCellSize = (available - (COLUMNS - 1) * mSpacing) / COLUMNS;

        int count = getChildCount();
        int contentWidth = 0;
        int contentHeight = 0;
        // This needs both single-image dimensions set above zero; otherwise a lone image is
        // measured as an ordinary grid cell.
        if (count == 1 && mSingleWidth > 0 && mSingleHeight > 0) {
            // 单张图片，宽度超出时按比例缩小
            int w = Math.min(mSingleWidth, available);
            // Height keeps the configured aspect ratio: a 200x100dp image at density 2 is
            // 400x200px, and with 300px available it becomes 300x150.
            int h = mSingleHeight * w / mSingleWidth;
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            contentWidth = w;
            contentHeight = h;
        } else if (count > 0) {
            int cellSpec = MeasureSpec.makeMeasureSpec(mCellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
            // Rows round up and columns cap at three, so four images give two rows and three
            // columns of width, with the fourth image alone on the second row.
            int rows = (count + COLUMNS - 1) / COLUMNS;
            int columns = Math.min(count, COLUMNS);
            contentWidth = columns * mCellSize + (columns - 1) * mSpacing;
            contentHeight = rows * mCellSize + (rows - 1) * mSpacing;
        }
        // An exact width from the parent is kept as is, otherwise content plus padding is used;
        // height always wraps the content and ignores the height spec.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : contentWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, contentHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % COLUMNS) * (mCellSize + mSpacing);
            int top = getPaddingTop() + (i / COLUMNS) * (mCellSize + mSpacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int index, View view);
    }
}
