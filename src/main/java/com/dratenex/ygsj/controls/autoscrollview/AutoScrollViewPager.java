/*
 * Advances a ViewPager one page at a time from a main-thread Handler. startAutoScroll posts a
 * delayed message, and each handled message turns one page and posts the next, so only one message
 * is pending at a time. Pressing the pager pauses this loop, and lifting the finger resumes it
 * only if the press is what stopped it. During drags beyond the first or last page,
 * slideBorderMode decides whether to jump to the other end or hand the drag to the parent.
 */
package com.dratenex.ygsj.controls.autoscrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 自动轮播的 ViewPager：每隔 interval 毫秒翻到下一页；手指按下时暂停，抬起后继续。
 * slideBorderMode：0 边界不处理，1 在首/尾页继续拖动时循环到另一端，2 在首/尾页把拖动交给父控件。
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;
    private static final int SCROLL_WHAT = 0;

    /**
     * Delay in milliseconds between page turns. A new value applies from the next message posted.
     */
    private long interval = 1500;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean isCycle = true;
    private boolean isBorderAnimation = true;
    /**
     * Checked inside the handler, so a message that arrives after stopAutoScroll does nothing.
     */
    private boolean isAutoScroll = false;
    /**
     * Marks a pause caused by ACTION_DOWN, so UP or CANCEL restarts only scrolling that the touch
     * itself stopped.
     */
    private boolean isStopByTouch = false;
    /**
     * X at the last down event, or at the last border jump in cycle mode, used to tell which way
     * the finger is dragging.
     */
    private float downX;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler posts its own next message, forming a loop that lasts until
            // stopAutoScroll or detaching removes the pending message.
            if (msg.what == SCROLL_WHAT && isAutoScroll) {
                scrollOnce();
                sendScrollMessage(interval);
            }
            return true;
        }
    });

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void setBorderAnimation(boolean isBorderAnimation) {
        this.isBorderAnimation = isBorderAnimation;
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    private void sendScrollMessage(long delay) {
        // Clearing first means repeated start calls cannot stack several timers that would turn
        // pages faster than interval.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delay);
    }

    /** 翻到下一页；到最后一页时按 cycle 回到第一页 */
    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) return;
        int next = getCurrentItem() + 1;
        // On the last page, isCycle jumps back to page 0, animated only if isBorderAnimation is
        // set. Without cycling the page stays put, but the handler keeps rescheduling.
        if (next >= count) {
            if (isCycle) setCurrentItem(0, isBorderAnimation);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            if (isAutoScroll) {
                isStopByTouch = true;
                stopAutoScroll();
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
            isStopByTouch = false;
            startAutoScroll();
        }
        // Border handling looks only at MOVE events. dx is measured from downX, so a positive
        // value means the finger is moving right, toward earlier pages.
        if (slideBorderMode != SLIDE_BORDER_MODE_NONE && action == MotionEvent.ACTION_MOVE && getAdapter() != null) {
            int count = getAdapter().getCount(), current = getCurrentItem();
            float dx = ev.getX() - downX;
            boolean pastFirst = current == 0 && dx > 0, pastLast = current == count - 1 && dx < 0;
            if (count > 1 && (pastFirst || pastLast)) {
                if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                    // Letting the parent intercept again hands a drag past the edge to an
                    // enclosing scrolling view.
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // With 5 pages, dragging right on page 0 jumps to page 4. Resetting downX
                    // makes the drag distance count again from this point.
                    setCurrentItem(pastFirst ? count - 1 : 0, isBorderAnimation);
                    downX = ev.getX();
                }
            }
        }
        // The event always reaches ViewPager as well, which may scroll with the same drag.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending message is removed; isAutoScroll keeps its value.
        handler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }
}
