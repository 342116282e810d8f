/*
 * A RelativeLayout that adds a header and a footer, both from the same tip layout, around one
 * content child. onLayout shifts all three together by pullDownY + pullUpY. dispatchTouchEvent
 * turns vertical drags into these offsets at half the finger speed when the content allows pulling
 * that way, and cancels the child's touch once pulling starts. Releasing past the header or footer
 * height enters REFRESHING or LOADING and calls the listener. The caller must then call
 * refreshFinish or loadmoreFinish, which show a result text and hide everything 500 ms later
 * through hideRunnable.
 */
package com.dratenex.ygsj.controls.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.controls.pulltorefresh.pullableview.Pullable;

/**
 * 下拉刷新、上拉加载更多的布局。内容为其中的子控件（实现 Pullable 时由它判断能否拉动）。
 * refreshFinish / loadmoreFinish 的结果：0 成功，1 失败，2 成功且没有更多数据（之后上拉不再加载）。
 */
public class PullToRefreshLayout extends RelativeLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    public static final int NO_MORE = 2;
    /**
     * DONE covers the 500 ms while a result is shown, and drags are ignored during it.
     */
    private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, RELEASE_TO_LOAD = 3, LOADING = 4, DONE = 5;
    /**
     * Finger movement is divided by this, so the content moves half as far as the finger.
     */
    private static final float RATIO = 2f;

    private OnRefreshListener listener;
    private final View header, footer;
    private final TextView tvHeader, tvFooter;
    private final ProgressBar pbHeader, pbFooter;
    private int state = INIT;
    /**
     * Set by a NO_MORE result. While set, pulling up never reaches RELEASE_TO_LOAD and the footer
     * shows the no-more text.
     */
    private boolean noMore = false;
    /**
     * pullDownY (≥ 0) is how far the content is moved down and pullUpY (≤ 0) how far up; lastY is
     * the previous event's y. At most one offset is nonzero.
     */
    private float pullDownY, pullUpY, lastY;
    /**
     * True once this layout has taken over the gesture, so the rest of the gesture is consumed
     * here instead of reaching the content.
     */
    private boolean pulling;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Zeroing both offsets and calling requestLayout lets onLayout put the content back at
            // its resting position.
            pullDownY = pullUpY = 0;
            changeState(INIT);
            requestLayout();
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false, inflate returns the tip view itself, which addView then
        // attaches.
        header = inflater.inflate(R.layout.auto_list_view_tip, this, false);
        footer = inflater.inflate(R.layout.auto_list_view_tip, this, false);
        tvHeader = (TextView) header.findViewById(R.id.tvTip);
        pbHeader = (ProgressBar) header.findViewById(R.id.pbTip);
        tvFooter = (TextView) footer.findViewById(R.id.tvTip);
        pbFooter = (ProgressBar) footer.findViewById(R.id.pbTip);
        addView(header);
        addView(footer);
        // Sets the starting texts and hides both spinners.
        changeState(INIT);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshFinish(int refreshResult) {
        // Every refresh result overwrites noMore, so a new refresh turns loading back on unless it
        // again reports NO_MORE.
        noMore = refreshResult == NO_MORE;
        if (state != REFRESHING) {
            // With no refresh running, only the texts are refreshed, which lets a changed noMore
            // show in the footer.
            changeState(state);
            return;
        }
        pbHeader.setVisibility(GONE);
        tvHeader.setText(refreshResult == FAIL ? R.string.controls_refresh_fail : R.string.controls_refresh_succeed);
        finish();
    }

    public void loadmoreFinish(int loadResult) {
        // A failed load leaves noMore as it was.
        if (loadResult != FAIL) noMore = loadResult == NO_MORE;
        if (state != LOADING) {
            changeState(state);
            return;
        }
        pbFooter.setVisibility(GONE);
        tvFooter.setText(loadResult == FAIL ? R.string.controls_load_fail
                : noMore ? R.string.controls_no_more : R.string.controls_load_more);
        finish();
    }

    private void finish() {
        state = DONE;
        // Removing first keeps only one hide pending; finishing again restarts the 500 ms delay.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 500);
    }

    /** 内容控件：第一个不是刷新头/加载尾的子控件 */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    private boolean canPullDown(View content) {
        // Without Pullable, pulling down needs content that cannot scroll further up, meaning it
        // is already at its top.
        return content instanceof Pullable ? ((Pullable) content).canPullDown() : !content.canScrollVertically(-1);
    }

    private boolean canPullUp(View content) {
        return content instanceof Pullable ? ((Pullable) content).canPullUp() : !content.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is the change since the previous event, halved. A 30px downward finger move
                // adds 15 to pullDownY.
                float dy = (ev.getY() - lastY) / RATIO;
                lastY = ev.getY();
                // While refreshing, loading or showing a result, moves go straight to the
                // children.
                if (content == null || state == REFRESHING || state == LOADING || state == DONE) break;
                // A pull already in progress takes priority, so dragging back up shrinks pullDownY
                // to 0 instead of starting an upward pull at once.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && canPullDown(content))) {
                    pullDownY = Math.max(0, Math.min(getHeight(), pullDownY + dy));
                    // With a 60px header, a pullDownY of 59 shows the pull text and 60 shows the
                    // release text.
                    changeState(pullDownY >= header.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                } else if (pullUpY < 0 || (dy < 0 && pullDownY == 0 && canPullUp(content))) {
                    pullUpY = Math.min(0, Math.max(-getHeight(), pullUpY + dy));
                    // Once noMore is set, even a pull past the footer height stays INIT.
                    changeState(!noMore && -pullUpY >= footer.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                } else {
                    // If this gesture was pulled earlier and is now back at zero, the event is
                    // swallowed so the already-cancelled child does not get a stray move.
                    if (pulling) return true;
                    break;
                }
                requestLayout();
                if (!pulling) {
                    // 开始拉动：取消子控件已收到的触摸（避免误触点击）
                    pulling = true;
                    // A copy is changed to CANCEL and recycled after dispatch, leaving the
                    // caller's event untouched.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE_TO_REFRESH) {
                    // Snapping the offset to exactly the header height keeps the header fully
                    // visible during the refresh.
                    pullDownY = header.getMeasuredHeight();
                    changeState(REFRESHING);
                    if (listener != null) listener.onRefresh(this);
                } else if (state == RELEASE_TO_LOAD) {
                    pullUpY = -footer.getMeasuredHeight();
                    changeState(LOADING);
                    if (listener != null) listener.onLoadMore(this);
                } else if (state == INIT) {
                    pullDownY = pullUpY = 0;
                }
                requestLayout();
                // Consumes the up or cancel of a pulled gesture so the cancelled children do not
                // see a click.
                if (pulling) {
                    pulling = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout places children by its rules first, and the three views are then laid out
        // again over those positions.
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        // Since only one offset is nonzero, this is the pull with its sign. A pullDownY of 60
        // moves the content 60px down and the header into 0..60.
        int offset = (int) (pullDownY + pullUpY);
        View content = getContent();
        // The content keeps its measured height. With no content, the footer sits at the layout's
        // height plus the offset.
        int contentBottom = offset + (content == null ? b - t : content.getMeasuredHeight());
        if (content != null) content.layout(0, offset, width, contentBottom);
        header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        footer.layout(0, contentBottom, width, contentBottom + footer.getMeasuredHeight());
    }

    private void changeState(int newState) {
        state = newState;
        pbHeader.setVisibility(newState == REFRESHING ? VISIBLE : GONE);
        pbFooter.setVisibility(newState == LOADING ? VISIBLE : GONE);
        tvHeader.setText(newState == REFRESHING ? R.string.controls_refreshing
                : newState == RELEASE_TO_REFRESH ? R.string.controls_release_to_refresh : R.string.controls_pull_to_refresh);
        // The footer shows the no-more text whenever noMore is set and no load is running or
        // armed.
        tvFooter.setText(newState == LOADING ? R.string.controls_loading
                : newState == RELEASE_TO_LOAD ? R.string.controls_release_to_load
                : noMore ? R.string.controls_no_more : R.string.controls_pull_to_load);
    }
}
