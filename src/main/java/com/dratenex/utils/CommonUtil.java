/*
 * Static pass-throughs that give old callers the loading dialog, toast and order-state text of
 * com.dratenex.ygsj.utils.CommonUtil; each method only forwards its arguments and returns what the
 * delegate returns.
 */
package com.dratenex.utils;

import android.content.Context;

/**
 * 旧版公共方法：与 com.dratenex.ygsj.utils.CommonUtil 是同一套，直接转调
 */
public class CommonUtil {

	public static void showLoadingDialog(Context context, String msg) {
		com.dratenex.ygsj.utils.CommonUtil.showLoadingDialog(context, msg);
	}

	public static void hideLoadingDialog() {
		com.dratenex.ygsj.utils.CommonUtil.hideLoadingDialog();
	}

	public static void showToast(Context context, String msg) {
		com.dratenex.ygsj.utils.CommonUtil.showToast(context, msg);
	}

	public static String getOrderState(Context context, int state) {
		return com.dratenex.ygsj.utils.CommonUtil.getOrderState(context, state);
	}
}
