/*
 * Subclasses NewsInfoAdapter without overriding anything, so rows bind exactly as the news list
 * binds them.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 首页新闻资讯列表：行与新闻列表(NewsInfoAdapter)相同，行内有 tvInfoID
 */
public class HomeCommonwealNewsAdapter extends NewsInfoAdapter {

	public HomeCommonwealNewsAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}
}
