/*
 * Draws an optional filled circle and, over it, a bitmap rotated by mRotation about the centre of
 * the bounds. CustomSwipeRefreshLayout sets the bounds before each draw, sets the rotation while
 * dragging, and calls start and stop. start posts mFrame on that layout. While mRunning is true,
 * mFrame adds ten degrees, invalidates both the drawable and the layout, and reposts itself about
 * every 16 milliseconds.
 */
package com.dratenex.ygsj.controls.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * 下拉刷新的进度图：把 setBitmap 的图片画在圆形背景上并旋转。下拉时随拖动距离转动，刷新时持续旋转。
 */
public class CustomProgressDrawable extends Drawable implements Animatable {
    private static final long FRAME_DELAY = 16;
    /**
     * At 16 ms per frame, 36 frames make a full turn, roughly 0.6 seconds if the reposts run on
     * time.
     */
    private static final float DEGREES_PER_FRAME = 10f;

    private final CustomSwipeRefreshLayout mParent;
    private final int mSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private float mRotation;
    private boolean mRunning;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mRotation = (mRotation + DEGREES_PER_FRAME) % 360;
            invalidateSelf();
            // The parent is invalidated as well, because the layout draws this drawable in its own
            // dispatchDraw.
            mParent.invalidate();
            if (mRunning) {
                mParent.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public CustomProgressDrawable(Context context, CustomSwipeRefreshLayout parent) {
        mParent = parent;
        // Intrinsic size is 40 dp; at density 3.0 that is 120 pixels.
        mSize = (int) (40 * context.getResources().getDisplayMetrics().density);
        mBgPaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidateSelf();
    }

    void setBackgroundColor(int color) {
        mBgPaint.setColor(color);
        invalidateSelf();
    }

    void setProgressRotation(float degrees) {
        // Keeps the angle strictly between -360 and 360. The drag passes twice the pull distance,
        // so the image turns as the finger moves.
        mRotation = degrees % 360;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A fully transparent background colour skips the circle, so a colour of 0 shows only the
        // bitmap.
        if (Color.alpha(mBgPaint.getColor()) != 0) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, mBgPaint);
        }
        if (mBitmap != null) {
            int save = canvas.save();
            canvas.rotate(mRotation, bounds.exactCenterX(), bounds.exactCenterY());
            // A null source rect scales the whole bitmap into the bounds.
            canvas.drawBitmap(mBitmap, null, bounds, mPaint);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    /**
     * Alpha and the colour filter affect only the bitmap paint, not the circle.
     */
    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The guard keeps repeated start calls from posting a second frame loop, which would
        // double the speed.
        if (!mRunning) {
            mRunning = true;
            mParent.post(mFrame);
        }
    }

    @Override
    public void stop() {
        mRunning = false;
        // Removing the pending frame stops the loop at once instead of after one more rotation.
        mParent.removeCallbacks(mFrame);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }
}
