/*
 * Subclasses NewsInfoAdapter with no changes; the constructor hands the context and list straight
 * to it.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 首页推荐新闻列表：行与新闻列表(NewsInfoAdapter)相同，行内有 tvInfoID
 */
public class NewsAdapter extends NewsInfoAdapter {

	public NewsAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}
}
