/*
 * Reuses RegionSelectAdapter unchanged; the constructor only forwards the context and the list of
 * row maps to it.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 首页省份选择列表：行与区域选择列表(RegionSelectAdapter)相同，行内有 tvRegionID、tvRegionName
 */
public class HomeRegionProvinceAdapter extends RegionSelectAdapter {

	public HomeRegionProvinceAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}
}
