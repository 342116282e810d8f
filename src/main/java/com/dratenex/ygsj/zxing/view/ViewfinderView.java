/*
 * Draws a scanner overlay: a centred square frame sized from the view, a mask around it, corner
 * marks, and a line that steps down the frame and wraps to the top. onDraw calls getFramingRect on
 * every draw, so the frame follows the current view size. Each draw reschedules another over the
 * frame area 20 ms later, which drives the animation. drawViewfinder sends the line back to the
 * top.
 */
package com.dratenex.ygsj.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

//扫描框：中间透明方框，四周半透明遮罩，四角标记和上下移动的扫描线
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY_MS = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF00C060;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    /**
     * -1 lies above any frame, so the next draw restarts the line at the frame top.
     */
    private int laserY = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //重绘扫描框（开始新一轮扫描时调用）
    public void drawViewfinder() {
        laserY = -1;
        invalidate();
    }

    //取景框：视图中部的正方形，边长为较短边的 3/5
    public Rect getFramingRect() {
        // For a 1080x1920 view the side is 648, left 216 and top 636, so the frame spans 216..864
        // by 636..1284. The same Rect is reused and returned on every call.
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        frame.set(left, top, left + side, top + side);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect f = getFramingRect();
        // Before layout the view size is zero and the frame is empty, so nothing is drawn or
        // rescheduled.
        if (f.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;

        // 遮罩
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, f.top, paint);
        canvas.drawRect(0, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, width, f.bottom, paint);
        canvas.drawRect(0, f.bottom, width, height, paint);

        // 边框与四角
        paint.setColor(0x80FFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawRect(f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(FRAME_COLOR);
        int len = (int) (20 * density), w = (int) (4 * density);
        canvas.drawRect(f.left, f.top, f.left + len, f.top + w, paint);
        canvas.drawRect(f.left, f.top, f.left + w, f.top + len, paint);
        canvas.drawRect(f.right - len, f.top, f.right, f.top + w, paint);
        canvas.drawRect(f.right - w, f.top, f.right, f.top + len, paint);
        canvas.drawRect(f.left, f.bottom - w, f.left + len, f.bottom, paint);
        canvas.drawRect(f.left, f.bottom - len, f.left + w, f.bottom, paint);
        canvas.drawRect(f.right - len, f.bottom - w, f.right, f.bottom, paint);
        canvas.drawRect(f.right - w, f.bottom - len, f.right, f.bottom, paint);

        // 扫描线
        if (laserY < f.top || laserY > f.bottom - w) {
            laserY = f.top;
        }
        canvas.drawRect(f.left + w, laserY, f.right - w, laserY + density * 2, paint);
        // At density 2 the line moves 7 px per frame. The +1 keeps it moving when density is below
        // one third, where the cast gives 0.
        laserY += (int) (3 * density) + 1;

        postInvalidateDelayed(ANIMATION_DELAY_MS, f.left, f.top, f.right, f.bottom);
    }
}
