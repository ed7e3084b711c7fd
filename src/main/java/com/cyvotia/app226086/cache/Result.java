/*
 * Defines the integer status codes that cache loads return and turns them into text. decode gives
 * a code's constant name. getResultDescription gives a localized message for failure codes that
 * have a string resource and falls back to the name otherwise.
 */
package com.cyvotia.app226086.cache;

import android.content.Context;

import com.cyvotia.app226086.R;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Cache request result codes
 * 
 *   FLAGS:
 * 
 * 0x0100000X - SUCCESS
 * 0x0000001X - FETCHED FROM THE CACHE, NEW/DIFFERENT, or READY
 * 0x10000000 - FAIL 
 * 
 */
public final class Result {
	/**
	 * Callers test success with (code & MASK) == SUCCESS, as AsyncTTLCache does.
	 * RESULT_SUCCESS_CACHE 0x1000010 & 0x11000000 = 0x1000000 passes, while RESULT_FAIL_NOT_FOUND
	 * 0x10000001 masks to 0x10000000 and fails.
	 */
	public static final int MASK = 0x11000000;
	public static final int SUCCESS = 0x1000000;
	public static final int RESULT_SUCCESS = SUCCESS + 1;
	public static final int RESULT_SUCCESS_FILE = SUCCESS + 0x11;
	public static final int RESULT_SUCCESS_CACHE = SUCCESS + 0x10;
	public static final int RESULT_SUCCESS_EXPIRED = 0x100;
	public static final int RESULT_NEW = 0x1111111;

	/**
	 * Every failure code below adds a small offset to this bit, e.g. RESULT_FAIL_TIMEOUT =
	 * 0x10000000 + 0x1000 = 0x10001000. All codes stay below 2^31, so they are positive ints.
	 */
	public static final int RESULT_FAIL = 0x10000000;
	public static final int RESULT_FAIL_NOT_FOUND = RESULT_FAIL + 1;
	public static final int RESULT_FAIL_OUT_OF_MEMORY = RESULT_FAIL + 0x10;
	public static final int RESULT_FAIL_IO_ERROR = RESULT_FAIL + 0x11;
	public static final int RESULT_FAIL_UNKNOWN = RESULT_FAIL + 0x100;
	public static final int RESULT_FAIL_NO_PROVIDER = RESULT_FAIL + 0x101;
	public static final int RESULT_FAIL_TIMEOUT = RESULT_FAIL + 0x1000;
	public static final int RESULT_FAIL_INVALID_URL = RESULT_FAIL + 0x1001;
	public static final int RESULT_FAIL_DATA_TOO_LARGE = RESULT_FAIL + 0x1010;
	public static final int RESULT_FAIL_INTERNAL_ERROR = RESULT_FAIL + 0x1011;

	public static final int RESULT_FAIL_BAD_FEED = RESULT_FAIL + 0x111;
	public static final int RESULT_FAIL_NO_CONNECTION = RESULT_FAIL + 0x1110;
	

	/**
	 * Only failure codes get a message resource here; the TreeMap keeps keys sorted by numeric
	 * value.
	 */
	private static final Map<Integer, Integer> resultDescriptions = new TreeMap<Integer, Integer>();
	static {
		resultDescriptions.put(RESULT_FAIL_NOT_FOUND, R.string.RESULT_FAIL_NOT_FOUND);
		resultDescriptions.put(RESULT_FAIL_OUT_OF_MEMORY, R.string.RESULT_FAIL_OUT_OF_MEMORY);
		resultDescriptions.put(RESULT_FAIL_IO_ERROR, R.string.RESULT_FAIL_IO_ERROR);
		resultDescriptions.put(RESULT_FAIL_UNKNOWN, R.string.RESULT_FAIL_UNKNOWN);
		resultDescriptions.put(RESULT_FAIL_TIMEOUT, R.string.RESULT_FAIL_TIMEOUT);
		resultDescriptions.put(RESULT_FAIL_INVALID_URL, R.string.RESULT_FAIL_INVALID_URL);
		resultDescriptions.put(RESULT_FAIL_NO_PROVIDER, R.string.RESULT_FAIL_NO_PROVIDER);
		resultDescriptions.put(RESULT_FAIL_DATA_TOO_LARGE, R.string.RESULT_FAIL_DATA_TOO_LARGE);
		resultDescriptions.put(RESULT_FAIL_INTERNAL_ERROR, R.string.RESULT_FAIL_INTERNAL_ERROR);
		resultDescriptions.put(RESULT_FAIL_BAD_FEED, R.string.RESULT_FAIL_BAD_FEED);
		resultDescriptions.put(RESULT_FAIL_NO_CONNECTION, R.string.RESULT_FAIL_NO_CONNECTION);
	}
	
	
	/**
	 * Lookup table for decode; a code with no entry here, such as RESULT_SUCCESS_EXPIRED, decodes
	 * to null.
	 */
	private static Map<Integer, String> decoded = new TreeMap<Integer, String>();
	static 
	{
		decoded.put(Result.SUCCESS, "SUCCESS");
		decoded.put(Result.RESULT_NEW, "RESULT_NEW");
		decoded.put(Result.RESULT_SUCCESS, "RESULT_SUCCESS");
		decoded.put(Result.RESULT_SUCCESS_CACHE, "RESULT_SUCCESS_CACHE");
		decoded.put(Result.RESULT_SUCCESS_FILE, "RESULT_SUCCESS_FILE");
		decoded.put(Result.RESULT_FAIL_NOT_FOUND, "RESULT_FAIL_NOT_FOUND");
		decoded.put(Result.RESULT_FAIL_OUT_OF_MEMORY, "RESULT_FAIL_OUT_OF_MEMORY");
		decoded.put(Result.RESULT_FAIL_IO_ERROR, "RESULT_FAIL_IO_ERROR");
		decoded.put(Result.RESULT_FAIL_NO_PROVIDER, "RESULT_FAIL_NO_PROVIDER");
		decoded.put(Result.RESULT_FAIL_DATA_TOO_LARGE, "RESULT_FAIL_DATA_TOO_LARGE");
		decoded.put(Result.RESULT_FAIL_UNKNOWN, "RESULT_FAIL_UNKNOWN");
		decoded.put(Result.RESULT_FAIL_TIMEOUT, "RESULT_FAIL_TIMEOUT");
		decoded.put(Result.RESULT_FAIL_INVALID_URL, "RESULT_FAIL_INVALID_URL");
		decoded.put(Result.RESULT_FAIL_INTERNAL_ERROR, "RESULT_FAIL_INTERNAL_ERROR");
		decoded.put(Result.RESULT_FAIL_BAD_FEED, "RESULT_FAIL_BAD_FEED");
		decoded.put(Result.RESULT_FAIL_NO_CONNECTION, "RESULT_FAIL_NO_CONNECTION");
		decoded.put(Result.RESULT_FAIL, "FAIL");
	}
	
	public static final String decode(int value)
	{
		return decoded.get(value);
	}
	
	public static final void debugPrint()
	{
		// Keys come out in ascending numeric order, so SUCCESS, the success codes and RESULT_NEW
		// (0x1111111) print before FAIL (0x10000000) and the failure codes.
		Set<Integer> keys = decoded.keySet();
		for (Integer key : keys)
		{
			System.out.println(decoded.get(key) + "\t\t" + key);
		}
	}

	public static final String getResultDescription(Context context, int result)
	{
		Integer descriptionId = resultDescriptions.get(result);
		// Codes missing from both maps return null, so callers that display the text must allow
		// for it.
		return descriptionId != null ? context.getString(resultDescriptions.get(result)) : decode(result);
	}
}
