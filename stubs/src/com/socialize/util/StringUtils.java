// Stand-in for the Socialize SDK's StringUtils, written from this app's callers.
package com.socialize.util;

public class StringUtils {

	/** True for null and for the empty string. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
