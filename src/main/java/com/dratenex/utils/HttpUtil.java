/*
 * Adapts old NameValuePair lists to com.dratenex.ygsj.utils.HttpUtil.getJSONArrayByPost. The
 * clienttype pair is taken out as the action name, and every other pair is passed, in its original
 * order, as the form map.
 */
package com.dratenex.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 旧版接口请求：参数列表中已带 clienttype，同样以表单POST提交到 SERVER_ACTION(不认证)，失败时返回""
 */
public class HttpUtil {

	public static String getJSONArrayByPost(List<NameValuePair> params) {
		String action = "";
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (NameValuePair pair : params) {
			// Without a clienttype pair the action stays ""; if there are several, the last one
			// wins.
			if ("clienttype".equals(pair.getName())) {
				action = pair.getValue();
			} else {
				map.put(pair.getName(), pair.getValue());
			}
		}
		return com.dratenex.ygsj.utils.HttpUtil.getJSONArrayByPost(action, map, 0);
	}

	/**
	 * 提交操作类请求，回复为 ErrorMessage 格式的JSON
	 */
	public static String sendPostMessage(List<NameValuePair> params) {
		return getJSONArrayByPost(params);
	}
}
