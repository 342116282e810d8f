/*
 * Adds nothing to ActivityInfoAdapter: the constructor forwards the context and the row list
 * unchanged, so rows bind exactly as there.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 首页热点活动列表：行与活动列表(ActivityInfoAdapter)相同，行内有 tvActivityID
 */
public class HomeCommonwealActivityAdapter extends ActivityInfoAdapter {

	public HomeCommonwealActivityAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}
}
