/*
 * Turns pull-down and pull-up gestures into refresh and load-more messages for GoodsList's
 * handlerRefresh.
 */
package com.dratenex.ygsj;

import android.os.Message;

import com.dratenex.ygsj.controls.pulltorefresh.PullToRefreshLayout;

public class GoodsListPullListener implements PullToRefreshLayout.OnRefreshListener {
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		Message msg = new Message();
		msg.what = GoodsList.UPDATE_GRIDVIEW_REFESH;
		// Relies on GoodsList.instance, which is set in GoodsList.onCreate.
		GoodsList.instance.handlerRefresh.sendMessage(msg);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		Message msg = new Message();
		msg.what = GoodsList.UPDATE_GRIDVIEW_LOAD_MORE;
		GoodsList.instance.handlerRefresh.sendMessage(msg);
	}
}
