/*
 * Draws a vertical strip of index letters and turns touches on it into letter selections. The
 * constructor finds a default listener by unwrapping the context chain, and
 * setOnTouchingLetterChangedListener can replace it. dispatchTouchEvent maps the touch's Y to a
 * row in LETTERS, stores it in choose, notifies the listener and redraws. onDraw reads choose to
 * highlight that row. Lifting or cancelling clears the choice and the press background.
 */
package com.dratenex.ygsj.controls.stickylist;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：竖排 A-Z 和 #，触摸或滑动到某个字母时通知监听器。
 * 未设置监听器时，使用实现了 OnTouchingLetterChangedListener 的宿主 Activity。
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    /**
     * Index into LETTERS of the highlighted letter; -1 means none.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        Context c = context;
        // Walks base contexts until one implements the listener or the chain ends, so a hosting
        // Activity wrapped in a ContextWrapper is still found.
        while (c instanceof ContextWrapper && !(c instanceof OnTouchingLetterChangedListener)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof OnTouchingLetterChangedListener) listener = (OnTouchingLetterChangedListener) c;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slice of the view's height; in a 540-pixel-high bar each of
        // the 27 rows is 20 pixels.
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xFF1E88E5 : 0xFF666666);
            paint.setFakeBoldText(i == choose);
            // Subtracting half of ascent plus descent centres the glyphs vertically on the row's
            // midpoint.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            setBackgroundColor(0x00000000);
            invalidate();
            return true;
        }
        // Example: in a 540-pixel bar a touch at y = 100 gives 100 / 540 * 27 = 5, the letter F.
        // Touches past the bottom edge give 27 or more, which the range check below skips.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_DOWN) setBackgroundColor(0x22000000);
        // The listener fires only when the row changes, so dragging within one letter does not
        // repeat the callback.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) listener.onTouchingLetterChanged(LETTERS[index]);
            invalidate();
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }
}
