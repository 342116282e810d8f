/*
 * Adds a pull-down refresh header and a load-more footer to ListView, both inflated from the same
 * tip layout. Touch handling measures the drag from the top of the list and moves the header
 * through NONE, PULL, RELEASE and REFRESHING by changing its top padding; letting go past the
 * header height calls refresh. Reaching the last row at rest, or tapping the footer, calls
 * loadMore while loadEnable allows it. Callers close each cycle: onRefreshComplete after a
 * refresh, and setResultSize then onLoadComplete after a load, or loading stays true and blocks
 * every later load.
 */
package com.dratenex.ygsj.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratenex.ygsj.R;

/**
 * 下拉刷新、滑到底部自动加载更多的 ListView。
 * 每页 10 条：setResultSize(n) 小于页大小时底部显示“没有更多了”（0 条为“暂无数据”），否则可继续加载。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Threshold used by setResultSize: 10 results mean another page may follow, 9 or fewer mark
     * the end.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Header states in drag order: hidden, pulled but not far enough, pulled far enough to refresh
     * on release, and refreshing.
     */
    private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private final View header, footer;
    private final TextView tvHeaderTip, tvFooterTip;
    private final ProgressBar pbHeader, pbFooter;
    /**
     * headerHeight is the measured height used to hide the header with negative top padding;
     * headerTop is the layout's own top padding, kept so offsets are added to it rather than
     * replacing it.
     */
    private int headerHeight, headerTop;
    private int state = NONE;
    /**
     * loading blocks overlapping loadMore calls until onLoadComplete; loadEnable starts false, so
     * nothing loads until setResultSize reports a full page.
     */
    private boolean loading = false;
    private boolean loadEnable = false;
    /**
     * isRecord marks that the current gesture began at, or reached, the top of the list; startY is
     * the touch Y from which the pull distance is measured.
     */
    private boolean isRecord = false;
    private float startY;

    public AutoListView(Context context) {
        this(context, null);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.auto_list_view_tip, this, false);
        tvHeaderTip = (TextView) header.findViewById(R.id.tvTip);
        pbHeader = (ProgressBar) header.findViewById(R.id.pbTip);
        footer = inflater.inflate(R.layout.auto_list_view_tip, this, false);
        tvFooterTip = (TextView) footer.findViewById(R.id.tvTip);
        pbFooter = (ProgressBar) footer.findViewById(R.id.pbTip);
        // Tapping the footer goes through the same guards as scrolling to the bottom, so it does
        // nothing while loading, refreshing or past the last page.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        // Measured with UNSPECIFIED specs before layout so its natural height is known and the
        // header can start fully hidden.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        headerTop = header.getPaddingTop();
        setHeaderPadding(-headerHeight);
        // Both are added in the constructor, before any adapter can be set, which older ListView
        // versions require; isSelectable false keeps them out of item selection.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    /** 显示刷新头并触发刷新（与下拉松手相同） */
    public void refresh() {
        // Prevents a second refresh while one runs; being public, it lets callers start a refresh
        // without a gesture, with the same header display.
        if (state == REFRESHING) return;
        setState(REFRESHING);
        if (onRefreshListener != null) onRefreshListener.onRefresh();
    }

    /** 加载下一页（滑到底部或点击底部时调用） */
    public void loadMore() {
        // All four conditions must hold: no load in progress, more pages known to exist, no
        // refresh running, and a listener set.
        if (loading || !loadEnable || state == REFRESHING || onLoadListener == null) return;
        loading = true;
        tvFooterTip.setText(R.string.controls_loading);
        pbFooter.setVisibility(VISIBLE);
        onLoadListener.onLoad();
    }

    public void onRefreshComplete() {
        // Going back to NONE hides the header again and resets its text; until this is called the
        // header stays visible and new pulls are ignored.
        setState(NONE);
    }

    public void onLoadComplete() {
        loading = false;
        pbFooter.setVisibility(GONE);
        // Uses loadEnable as setResultSize last left it, so calling setResultSize first makes this
        // text reflect the page just loaded.
        tvFooterTip.setText(loadEnable ? R.string.controls_load_more : R.string.controls_no_more);
    }

    /** 本次返回的条数：不足一页说明已经没有更多数据 */
    public void setResultSize(int resultSize) {
        // A result of 10 sets loadEnable true, while 3 or 0 sets it false; the pull-up load then
        // stays off until a later full page.
        loadEnable = resultSize >= PAGE_SIZE;
        pbFooter.setVisibility(GONE);
        // getCount includes header and footer, so subtracting both gives the adapter's rows: a
        // getCount of 2 with one header and one footer means an empty list, so 0 results show
        // no-data instead of no-more.
        if (resultSize == 0 && getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0) {
            tvFooterTip.setText(R.string.controls_no_data);
        } else {
            tvFooterTip.setText(loadEnable ? R.string.controls_load_more : R.string.controls_no_more);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount counts the footer, so the last visible position equals getCount() - 1 only when
        // the footer is on screen; checked only once scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag is only tracked if position 0, the refresh header, is visible when the
                // finger goes down.
                isRecord = getFirstVisiblePosition() == 0;
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Starts tracking partway through a gesture once the list scrolls back to the top,
                // resetting startY so the pull is measured from that point.
                if (!isRecord && getFirstVisiblePosition() == 0) {
                    isRecord = true;
                    startY = ev.getY();
                }
                if (isRecord && state != REFRESHING) {
                    // Halving the finger distance moves the header at half speed: with
                    // headerHeight 120, a 300 px drag gives space 150 > 120 and RELEASE, while 200
                    // px gives 100, PULL, with 20 px still hidden.
                    int space = (int) ((ev.getY() - startY) / 2);
                    if (space > 0) {
                        setHeaderPadding(space - headerHeight);
                        setState(space > headerHeight ? RELEASE : PULL);
                    } else if (state != NONE) {
                        setState(NONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isRecord = false;
                // Release in RELEASE starts a refresh and release in PULL snaps back; REFRESHING
                // is left alone so the header stays shown until onRefreshComplete.
                if (state == RELEASE) {
                    refresh();
                } else if (state == PULL) {
                    setState(NONE);
                }
                break;
        }
        // Always forwards the event so normal ListView scrolling and item clicks keep working
        // alongside the pull handling.
        return super.onTouchEvent(ev);
    }

    /**
     * PULL and RELEASE only change the tip text because onTouchEvent already sets the padding
     * during the drag; NONE and REFRESHING set it themselves.
     */
    private void setState(int newState) {
        state = newState;
        switch (newState) {
            case NONE:
                setHeaderPadding(-headerHeight);
                pbHeader.setVisibility(GONE);
                tvHeaderTip.setText(R.string.controls_pull_to_refresh);
                break;
            case PULL:
                tvHeaderTip.setText(R.string.controls_pull_to_refresh);
                break;
            case RELEASE:
                tvHeaderTip.setText(R.string.controls_release_to_refresh);
                break;
            case REFRESHING:
                setHeaderPadding(0);
                pbHeader.setVisibility(VISIBLE);
                tvHeaderTip.setText(R.string.controls_refreshing);
                break;
        }
    }

    /** offset：刷新头露出的高度减去其完整高度（-headerHeight 为完全隐藏，0 为完全显示） */
    private void setHeaderPadding(int offset) {
        // headerTop + offset keeps the layout's own padding: with headerTop 10 and headerHeight
        // 120, hidden gives top padding -110 and fully shown gives 10.
        header.setPadding(header.getPaddingLeft(), headerTop + offset, header.getPaddingRight(), header.getPaddingBottom());
    }
}
