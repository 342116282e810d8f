/*
 * Reports to a pull-to-refresh container, through the Pullable contract, whether this grid is at
 * its top or bottom edge. It decides from the adapter count, the first and last visible positions,
 * and the on-screen edges of the first and last child views.
 */
package com.dratenex.ygsj.controls.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉、上拉的 GridView：位于顶部时可下拉，最后一格完全露出时可上拉
 */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // An empty adapter, or no laid-out children, counts as being at both ends, so pulling is
        // allowed in either direction.
        if (getCount() == 0 || getChildCount() == 0) return true;
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0 || getChildCount() == 0) return true;
        // The last item must be visible with its bottom no lower than the inner bottom edge, so a
        // partly cut-off last row blocks pulling up.
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }
}
