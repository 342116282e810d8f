/*
 * Wraps an internal ListView in a FrameLayout and floats a header view above it. Each scroll
 * callback and each setter runs updateHeader. It finds the adapter position of the first visible
 * row and asks StickyListAdapter for that row's header id, requesting a new header view only when
 * the id changes. It then shifts the header up so the next group's first row pushes it out.
 * Positions passed to the adapter are list positions minus the ListView's own header views.
 */
package com.dratenex.ygsj.controls.stickylist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 带悬停分组标题的列表：内部一个 ListView，顶部浮着当前第一可见行所在组的标题，
 * 下一组的行顶上来时把标题向上推出。
 */
public class StickyListHeadersListView extends FrameLayout implements AbsListView.OnScrollListener {

    private final ListView mList;
    private StickyListAdapter mAdapter;
    private View mHeader;
    /**
     * The group id the current floating header was built for; -1 forces a rebuild after a new
     * adapter is set.
     */
    private long mHeaderId = -1;
    private boolean mAreHeadersSticky = true;
    private boolean mDrawingListUnderStickyHeader = true;
    /**
     * Pixels from the top at which the floating header rests when nothing pushes it.
     */
    private int mStickyHeaderTopOffset = 0;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        mList.setOnScrollListener(this);
        addView(mList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        mList.addHeaderView(v, data, isSelectable);
    }

    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
        updateHeader();
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        mAreHeadersSticky = areHeadersSticky;
        updateHeader();
    }

    public void setStickyHeaderTopOffset(int stickyHeaderTopOffset) {
        mStickyHeaderTopOffset = stickyHeaderTopOffset;
        updateHeader();
    }

    public void setAdapter(StickyListAdapter adapter) {
        mAdapter = adapter;
        mHeaderId = -1;
        mList.setAdapter(adapter);
        updateHeader();
    }

    /** position 为适配器中的位置（不含列表头部） */
    public void setSelection(int position) {
        // Adds the ListView header count so callers can pass adapter positions, such as one
        // returned by getSectionForLetter.
        mList.setSelection(position + mList.getHeaderViewsCount());
    }

    public ListView getListView() {
        return mList;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
    }

    private void updateHeader() {
        int headerCount = mList.getHeaderViewsCount();
        int first = mList.getFirstVisiblePosition();
        int position = first - headerCount;
        // The floating header is hidden, and any list padding reserved for it is removed, in four
        // cases: stickiness is off, there is no adapter, the first visible row is a ListView
        // header, or that row is past the data.
        if (!mAreHeadersSticky || mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            if (mHeader != null) mHeader.setVisibility(GONE);
            if (!mDrawingListUnderStickyHeader) setListTop(0);
            return;
        }
        long id = mAdapter.getHeaderId(position);
        if (mHeader == null || id != mHeaderId) {
            // The current header is passed as convertView so the adapter can rebind it; if the
            // adapter returns a different view, that view replaces the old one in the layout.
            View header = mAdapter.getHeaderView(position, mHeader, this);
            if (header != mHeader) {
                if (mHeader != null) removeView(mHeader);
                mHeader = header;
                addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mHeaderId = id;
        }
        mHeader.setVisibility(VISIBLE);
        int headerHeight = mHeader.getHeight();
        // When the list must not draw under the header, top padding reserves room for it;
        // headerHeight is 0 until the header has been laid out.
        if (!mDrawingListUnderStickyHeader) setListTop(mStickyHeaderTopOffset + headerHeight);
        // 下一组的第一行顶到标题下边时，把标题向上推
        int offset = mStickyHeaderTopOffset;
        // Scans the visible children for the first row of a later group and stops there.
        for (int i = 0; i < mList.getChildCount(); i++) {
            int p = first + i - headerCount;
            if (p > position && p < mAdapter.getCount() && mAdapter.getHeaderId(p) != id) {
                int top = mList.getChildAt(i).getTop();
                // Example: with a resting offset of 0 and a header 40 pixels tall, a next-group
                // row whose top is at 25 gives min(0, 25 - 40) = -15, sliding the header 15 pixels
                // up. At a top of 60 the header stays at 0.
                offset = Math.min(offset, top - headerHeight);
                break;
            }
        }
        mHeader.setTranslationY(offset);
    }

    private void setListTop(int top) {
        // Padding is changed only when it differs, so repeated scroll callbacks do not reset it
        // each time.
        if (mList.getPaddingTop() != top) {
            mList.setPadding(mList.getPaddingLeft(), top, mList.getPaddingRight(), mList.getPaddingBottom());
        }
    }
}
