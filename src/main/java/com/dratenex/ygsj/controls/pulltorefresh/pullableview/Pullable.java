package com.dratenex.ygsj.controls.pulltorefresh.pullableview;

/**
 * PullToRefreshLayout 的内容控件：告诉布局当前能否下拉刷新 / 上拉加载
 */
public interface Pullable {
    /** 已滚动到顶部，可以下拉 */
    boolean canPullDown();

    /** 已滚动到底部，可以上拉 */
    boolean canPullUp();
}
