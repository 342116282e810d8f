/*
 * Static pass-throughs to com.dratenex.ygsj.utils.FastJsonUtil for parsing JSON into a bean, a
 * bean list, a map or a list of maps. Results, including those for bad input, are whatever the
 * delegate returns.
 */
package com.dratenex.utils;

import java.util.List;
import java.util.Map;

/**
 * 旧版JSON工具：与 com.dratenex.ygsj.utils.FastJsonUtil 相同，直接转调
 */
public class FastJsonUtil {

	public static <T> T getJsonBean(String jsonStr, Class<T> c) {
		return com.dratenex.ygsj.utils.FastJsonUtil.getJsonBean(jsonStr, c);
	}

	public static <T> List<T> getJsonToListBean(String jsonStr, Class<T> c) {
		return com.dratenex.ygsj.utils.FastJsonUtil.getJsonToListBean(jsonStr, c);
	}

	public static Map<String, Object> getJsonToMap(String jsonStr) {
		return com.dratenex.ygsj.utils.FastJsonUtil.getJsonToMap(jsonStr);
	}

	public static List<Map<String, Object>> getJsonToListMap(String jsonStr) {
		return com.dratenex.ygsj.utils.FastJsonUtil.getJsonToListMap(jsonStr);
	}
}
