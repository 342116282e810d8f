/*
 * A vertical LinearLayout whose first child is a header held above the top by a negative top
 * margin equal to its height. When no visible content can scroll up, a downward drag past the
 * touch slop is intercepted. Half the finger distance becomes the header's visible height, and the
 * state moves among NONE, PULL and RELEASE, with each change passed to the header. Releasing in
 * RELEASE calls startRefresh, which shows the whole header and notifies the listener. The caller
 * must call finishRefresh to hide the header again.
 */
package com.dratenex.ygsj.controls.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：内容已滚到顶部时向下拖动露出下拉头，超过下拉头高度松手即刷新（onRefresh），
 * finishRefresh() 收起下拉头。
 */
public class PullRefreshView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(PullRefreshView view);
    }

    /**
     * Shared with PullRefreshElasticImp, which chooses its text from these values.
     */
    static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private RefreshListener refreshListener;
    private PullRefreshElasticImp elastic;
    private View header;
    private int headerHeight;
    private int state = NONE;
    private final int touchSlop;
    private float downY, lastY;
    private boolean dragging;

    public PullRefreshView(Context context) {
        this(context, null);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /** 设置下拉头，作为第一个子控件并隐藏在顶部之外 */
    public void setPullDownElastic(PullRefreshElasticImp elasticImp) {
        // The old header is removed first so only one header sits at index 0.
        if (header != null) removeView(header);
        elastic = elasticImp;
        header = elasticImp.getElasticLayout();
        headerHeight = elasticImp.getElasticHeight();
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        setHeaderOffset(0);
        setState(NONE);
    }

    /** 显示下拉头并触发刷新（与下拉松手相同） */
    public void startRefresh() {
        if (state == REFRESHING) return;
        // If no header exists yet, the default one is created, so startRefresh also works on a
        // bare view.
        if (elastic == null) setPullDownElastic(new PullRefreshElasticImp(getContext()));
        setHeaderOffset(headerHeight);
        setState(REFRESHING);
        // The listener is called synchronously, after REFRESHING is already set.
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    public void finishRefresh() {
        if (header == null) return;
        setHeaderOffset(0);
        setState(NONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only for downward motion beyond the touch slop, not while
                // refreshing, and only when no content child can still scroll up.
                if (header != null && state != REFRESHING && ev.getY() - downY > touchSlop && !canContentScrollUp(this)) {
                    dragging = true;
                    // Resetting lastY at interception makes the header offset count from here, so
                    // the header does not jump by the slop distance.
                    lastY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing or without a header, touches fall back to LinearLayout's own handling.
        if (header == null || state == REFRESHING) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Returning true on DOWN keeps the rest of the gesture coming here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is half the drag, capped at twice the header height. With a 60px
                // header and a 150px drag: offset 75, header fully shown, state RELEASE.
                int offset = (int) Math.max(0, (ev.getY() - lastY) / 2);
                setHeaderOffset(Math.min(offset, headerHeight * 2));
                setState(offset >= headerHeight ? RELEASE : offset > 0 ? PULL : NONE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Anything short of RELEASE at lift-off hides the header again.
                if (state == RELEASE) {
                    startRefresh();
                } else {
                    finishRefresh();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** 内容中是否有可见的控件还能向上滚动（此时下拉交给内容处理） */
    private boolean canContentScrollUp(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The header is not content, and hidden children are skipped.
            if (child == header || child.getVisibility() != VISIBLE) continue;
            if (child.canScrollVertically(-1)) return true;
            // Recursion finds scrollable views nested inside plain containers, such as a list
            // inside a FrameLayout.
            if (child instanceof ViewGroup && canContentScrollUp((ViewGroup) child)) return true;
        }
        return false;
    }

    /** visible：下拉头露出的高度 */
    private void setHeaderOffset(int visible) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        // visible 0 gives topMargin −headerHeight, which hides the header. visible equal to
        // headerHeight gives 0, which shows it fully. Larger values leave space above it.
        lp.topMargin = visible - headerHeight;
        header.setLayoutParams(lp);
    }

    private void setState(int newState) {
        state = newState;
        if (elastic != null) elastic.changeElasticState(newState);
    }
}
