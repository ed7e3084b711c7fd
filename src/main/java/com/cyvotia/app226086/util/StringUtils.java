package com.cyvotia.app226086.util;

public final class StringUtils {

	public static final boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True for null, blank and the text "null" (as values coming through JSON or feeds may read).
	 */
	public static final boolean isNull(String s) {
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}
}
