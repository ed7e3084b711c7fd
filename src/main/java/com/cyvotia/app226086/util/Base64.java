package com.cyvotia.app226086.util;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks), handed on to the platform's
 * android.util.Base64.
 */
public final class Base64 {

	private static final int FLAGS = android.util.Base64.NO_WRAP;

	private Base64() {
	}

	public static final String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, FLAGS);
	}

	public static final byte[] encodeBytesToBytes(byte[] source) {
		return android.util.Base64.encode(source, FLAGS);
	}

	/**
	 * @throws IllegalArgumentException when the text is not valid Base64
	 */
	public static final byte[] decode(String text) {
		return android.util.Base64.decode(text, FLAGS);
	}

	/**
	 * Decodes to bytes and turns them into a string in the default charset, the reverse of
	 * encodeBytes(s.getBytes()).
	 */
	public static final String decodeAsString(String text) {
		return new String(decode(text));
	}
}
