/*
 * Reuses CommonwealJobAdapter with no overrides; its only difference is that the constructor fixes
 * the third superclass argument to 1.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 首页慈善资讯(工作)列表：行与工作列表(CommonwealJobAdapter，业务类型1)相同，行内有 tvJobID
 */
public class HomeCommonwealJobAdapter extends CommonwealJobAdapter {

	public HomeCommonwealJobAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, 1);
	}
}
