/*
 * Null-tolerant string helpers; isNotEmpty also records its last non-empty input for
 * getCurrentString.
 */
package com.dratenex.ygsj.utils;

/**字符串验证辅助
 *
 */
public class StringUtil {

	private static String currentString = "";

	public static String getCurrentString(){
		return currentString == null ? "" : currentString;
	}

	public static String getTrimedString(String string) {
		return getString(string).trim();
	}

	public static boolean isNotEmpty(String string, boolean trim) {

		if (string == null) {
			return false;
		} else {

			if (trim) {
				string = string.trim();
			}

			if (string.length() <= 0) {
				return false;
			} else {
				// Side effect: stores the trimmed (when trim is true) string, read later by
				// getCurrentString.
				currentString = string;
				return true;
			}
		}
	}

	public static String getString(String string) {
		return string == null ? "" : string;
	}

}
