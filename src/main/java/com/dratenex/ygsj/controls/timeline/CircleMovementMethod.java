/*
 * Tracks one touch gesture on a TextView's Spannable. ACTION_DOWN finds the ClickableSpan under
 * the finger with getPressedSpan, highlights it with a temporary BackgroundColorSpan and posts a
 * long-press runnable. MOVE and UP compare the span now under the finger with the pressed one.
 * reset clears the highlight, the pending runnable and any whole-view tint. The fields carry this
 * state between events, so one instance follows one gesture at a time.
 */
package com.dratenex.ygsj.controls.timeline;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Like LinkMovementMethod, for comment and praise text: the pressed ClickableSpan gets the
 * span background colour, a tap fires ClickableSpan.onClick, and a long press fires
 * ClickableSpanLong.onLongClick (and then no click). Pressing outside any span tints the whole
 * TextView with the second colour until the finger lifts.
 */
public class CircleMovementMethod extends BaseMovementMethod {
    /**
     * Colour of the temporary background put on the pressed span.
     */
    private final int clickableSpanBgColor;
    /**
     * Background colour set on the whole TextView while a press outside every span lasts.
     */
    private final int textViewBgColor;

    private ClickableSpan mPressedSpan;
    private BackgroundColorSpan mBgSpan;
    private boolean mLongPressed;
    private Runnable mLongPressRunnable;
    private boolean mViewPressed;
    /**
     * The background saved before tinting the view, which reset puts back.
     */
    private Drawable mOldBackground;

    public CircleMovementMethod(int clickableSpanBgColor, int textViewBgColor) {
        this.clickableSpanBgColor = clickableSpanBgColor;
        this.textViewBgColor = textViewBgColor;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // Clears any selection so no selected range shows when this method is attached.
        Selection.removeSelection(text);
    }

    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLongPressed = false;
                mPressedSpan = getPressedSpan(widget, buffer, event);
                if (mPressedSpan != null) {
                    mBgSpan = new BackgroundColorSpan(clickableSpanBgColor);
                    // The highlight covers exactly the pressed span's range.
                    buffer.setSpan(mBgSpan, buffer.getSpanStart(mPressedSpan), buffer.getSpanEnd(mPressedSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Captured so the runnable can check later that the same span is still
                    // pressed; reset sets mPressedSpan to null, which makes a stale runnable do
                    // nothing.
                    final ClickableSpan span = mPressedSpan;
                    mLongPressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (span == mPressedSpan && span instanceof ClickableSpanLong) {
                                mLongPressed = true;
                                // Drops the highlight before the long-click handler runs;
                                // mLongPressed then stops UP from also firing onClick.
                                clearSpanBg(buffer);
                                ((ClickableSpanLong) span).onLongClick(widget);
                            }
                        }
                    };
                    widget.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                    return true;
                }
                mViewPressed = true;
                mOldBackground = widget.getBackground();
                widget.setBackgroundColor(textViewBgColor);
                // Returning false reports the down as not handled here, even though the tint has
                // been applied.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed span cancels both the click and the long press.
                if (mPressedSpan != null && getPressedSpan(widget, buffer, event) != mPressedSpan) {
                    // Resetting also nulls mPressedSpan, so the following UP sees no span and
                    // fires nothing.
                    reset(widget, buffer);
                }
                // Move events are claimed only while a span is still pressed.
                return mPressedSpan != null;
            case MotionEvent.ACTION_UP:
                ClickableSpan span = mPressedSpan;
                // A tap counts only if a span was pressed, no long press fired, and the finger
                // lifts over that same span.
                boolean click = span != null && !mLongPressed && getPressedSpan(widget, buffer, event) == span;
                // Reset runs before onClick, so the highlight and the pending long press are gone
                // by the time the handler runs.
                reset(widget, buffer);
                if (click) {
                    span.onClick(widget);
                    return true;
                }
                // Returns true when a span was pressed even though no click fired, as after a long
                // press.
                return span != null;
            case MotionEvent.ACTION_CANCEL:
                reset(widget, buffer);
                return false;
        }
        return false;
    }

    private void reset(TextView widget, Spannable buffer) {
        if (mLongPressRunnable != null) {
            widget.removeCallbacks(mLongPressRunnable);
            mLongPressRunnable = null;
        }
        clearSpanBg(buffer);
        mPressedSpan = null;
        // mViewPressed marks that the tint was applied, so the saved background is restored only
        // after a press outside the spans.
        if (mViewPressed) {
            mViewPressed = false;
            widget.setBackground(mOldBackground);
            mOldBackground = null;
        }
    }

    private void clearSpanBg(Spannable buffer) {
        if (mBgSpan != null) {
            buffer.removeSpan(mBgSpan);
            mBgSpan = null;
        }
    }

    private ClickableSpan getPressedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Converts the touch point into layout coordinates by removing the padding and adding the
        // scroll.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // Touches left or right of a line's text return null, so blank space after a short line
        // does not hit the line's last span.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
        // Where spans overlap, the first one returned by getSpans wins.
        return spans.length > 0 ? spans[0] : null;
    }
}
