/*
 * Keeps a single offset, mOffset, which both the drag handling and a ValueAnimator write through
 * setOffset. That offset translates the first child down and sizes the clipped gap where
 * dispatchDraw paints the progress drawable. ensureTarget binds the child lazily from measure,
 * layout or interception, and for a RecyclerView it adds a scroll listener that triggers loading.
 * onInterceptTouchEvent decides when a drag begins, and onTouchEvent maps finger distance to the
 * offset. On release the layout either calls startRefresh or animates back, and mRefreshing and
 * mLoading are checked before each gesture and each start call.
 */
package com.dratenex.ygsj.controls.timeline;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 下拉刷新、上拉加载的容器，唯一的子控件是 RecyclerView。
 * 列表在顶部时下拉：子控件随手指下移，露出旋转的 CustomProgressDrawable，松手超过触发距离即刷新
 * (OnRefreshListener)。列表到底后继续上拉，或滚动到底：触发加载更多(OnLoadListener)。
 * 刷新或加载进行中不再响应手势，直到 setRefreshing(false) / setLoading(false, ...)。
 * startRefresh / startLoad 做的事与这两个手势相同。
 */
public class CustomSwipeRefreshLayout extends ViewGroup {
    /**
     * The offset grows at half the finger's travel past the touch slop.
     */
    private static final float DRAG_RATE = .5f;

    private View mTarget;
    private CustomProgressDrawable mProgress;
    private int mProgressBgColor = 0xFFFFFFFF;
    private final int mTouchSlop;
    /**
     * Offset at which a release starts a refresh, and where the spinner rests while refreshing; 64
     * dp is 192 pixels at density 3.0.
     */
    private final int mTriggerDistance;
    /**
     * Cap on the drag offset, twice the trigger distance.
     */
    private final int mMaxOffset;
    /**
     * Current downward shift of the child in pixels; 0 means fully closed.
     */
    private int mOffset;
    private float mInitialDownY;
    private boolean mIsBeingDragged;
    private boolean mRefreshing;
    private boolean mLoading;
    private ValueAnimator mAnimator;
    private OnRefreshListener mRefreshListener;
    private OnLoadListener mLoadListener;

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (64 * density);
        mMaxOffset = (int) (128 * density);
    }

    public void setProgressView(CustomProgressDrawable progress) {
        mProgress = progress;
        // The stored colour is applied here so that a colour set before the drawable still takes
        // effect.
        mProgress.setBackgroundColor(mProgressBgColor);
        invalidate();
    }

    /**
     * 进度图后面圆形背景的颜色，0 为透明
     */
    public void setProgressBackgroundColorSchemeColor(int color) {
        mProgressBgColor = color;
        if (mProgress != null) {
            mProgress.setBackgroundColor(color);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    /**
     * Shows (true) or hides (false) the refresh spinner without calling OnRefreshListener.
     */
    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    /**
     * When refreshing is true, the child animates to the trigger distance and the spinner starts;
     * notify decides whether OnRefreshListener is called. When false, the spinner stops and the
     * offset animates back to 0.
     */
    private void setRefreshing(boolean refreshing, boolean notify) {
        mRefreshing = refreshing;
        if (refreshing) {
            animateOffsetTo(mTriggerDistance);
            if (mProgress != null) {
                mProgress.start();
            }
            if (notify && mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else {
            if (mProgress != null) {
                mProgress.stop();
            }
            animateOffsetTo(0);
        }
    }

    /**
     * Sets the load-more state. notify: when loading starts, also call OnLoadListener (the pull-up
     * gesture passes true); when it stops, nothing more happens. The callers stop it with
     * setLoading(false, true) once the page has arrived, which lets the next pull-up load again.
     */
    public void setLoading(boolean loading, boolean notify) {
        // mLoading is set even when notify is false, so loading true with notify false still
        // blocks gestures until the state is cleared.
        mLoading = loading;
        if (loading && notify && mLoadListener != null) {
            mLoadListener.onLoad();
        }
    }

    /**
     * 与下拉手势相同：显示进度并调用 OnRefreshListener
     */
    public void startRefresh() {
        // Both flags are checked so that refresh and load never run together through these entry
        // points.
        if (!mRefreshing && !mLoading) {
            setRefreshing(true, true);
        }
    }

    /**
     * 与上拉手势相同：进入加载状态并调用 OnLoadListener
     */
    public void startLoad() {
        // Without an OnLoadListener the loading state is not entered, so gestures stay enabled.
        if (!mRefreshing && !mLoading && mLoadListener != null) {
            setLoading(true, true);
        }
    }

    private void ensureTarget() {
        // Binds the first child only once; later children are ignored, and the scroll listener is
        // added only on this first binding.
        if (mTarget == null && getChildCount() > 0) {
            mTarget = getChildAt(0);
            if (mTarget instanceof RecyclerView) {
                ((RecyclerView) mTarget).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // Only a scroll toward the end counts, so a callback with dy 0 while already
                    // at the bottom does not trigger loading.
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // 滚动到底
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            startLoad();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (mTarget != null) {
            // The child is forced to exactly the padded size, whatever its own layout params say.
            mTarget.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        if (mTarget != null) {
            // The layout position never includes the drag offset, which setOffset applies as a
            // translation, so dragging does not cause a relayout.
            mTarget.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mTarget.getMeasuredWidth(), getPaddingTop() + mTarget.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mProgress != null && mOffset > 0) {
            // 进度图画在子控件下移后露出的区域里，随下拉从上方滑入
            int size = mProgress.getIntrinsicWidth();
            int left = (getWidth() - size) / 2;
            // Centres the drawable in the revealed gap: with an offset of 64 and a size of 40, top
            // is paddingTop + 12. For smaller offsets it starts above the gap, and the clip shows
            // only its lower part.
            int top = getPaddingTop() + (mOffset - size) / 2;
            int save = canvas.save();
            // Clipping to the gap keeps the drawable from painting over the child or above the top
            // padding.
            canvas.clipRect(0, getPaddingTop(), getWidth(), getPaddingTop() + mOffset);
            mProgress.setBounds(left, top, left + size, top + size);
            mProgress.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // While refreshing or loading nothing is intercepted, so the child scrolls normally.
        if (!isEnabled() || mTarget == null || mRefreshing || mLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialDownY;
                // The distance is measured from this gesture's ACTION_DOWN and must pass the touch
                // slop. A pull-up may call startLoad on several moves, but once mLoading is set
                // the guard above returns early.
                if (dy > mTouchSlop && !mTarget.canScrollVertically(-1)) {
                    // 在顶部下拉
                    mIsBeingDragged = true;
                } else if (dy < -mTouchSlop && !mTarget.canScrollVertically(1)) {
                    // 在底部上拉
                    startLoad();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true once dragging starts routes the rest of the gesture to onTouchEvent and
        // sends the child a cancel.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mTarget == null || mRefreshing || mLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child handled the down, so the start point is recorded here as
                // well.
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialDownY;
                if (!mIsBeingDragged && dy > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    // Example: with a slop of 24 and a finger moved 200 pixels, (200 - 24) * 0.5 =
                    // 88 pixels of offset and 176 degrees of rotation. The offset is capped at
                    // mMaxOffset, but the rotation is not.
                    float pull = Math.max(0, (dy - mTouchSlop) * DRAG_RATE);
                    setOffset((int) Math.min(pull, mMaxOffset));
                    if (mProgress != null) {
                        mProgress.setProgressRotation(pull * 2);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A release at or beyond mTriggerDistance refreshes through startRefresh,
                    // which calls OnRefreshListener; shorter pulls spring back.
                    if (mOffset >= mTriggerDistance) {
                        startRefresh();
                    } else {
                        animateOffsetTo(0);
                    }
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                animateOffsetTo(0);
                return false;
        }
        // Returning true keeps the later events of the gesture coming here.
        return true;
    }

    private void setOffset(int offset) {
        mOffset = offset;
        if (mTarget != null) {
            mTarget.setTranslationY(offset);
        }
        invalidate();
    }

    /**
     * Cancelling the previous animator keeps two animations from fighting over mOffset; each run
     * starts from the current offset and lasts 200 ms.
     */
    private void animateOffsetTo(int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, to);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
