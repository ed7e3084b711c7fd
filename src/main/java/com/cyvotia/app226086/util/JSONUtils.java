package com.cyvotia.app226086.util;

import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes whole JSON objects over streams and reads fields with defaults for absent or
 * null keys.
 */
public final class JSONUtils{
	
	public static final JSONObject read(InputStream is) throws Exception{
		JSONObject json = null;
		// The whole stream is read as UTF-8 text before parsing.
		String jsonStr = IOUtils.read(is, "UTF-8");
		json = new JSONObject(jsonStr);
		return json;
	}
	
	public static final void write(JSONObject obj, OutputStream out) throws Exception{
		String o = obj.toString();
		// Uses the platform default charset, and the stream is flushed but left open.
		out.write(o.getBytes());
		out.flush();
	}
	
	public static String getStringValue(JSONObject obj, String key) throws JSONException{
		// A missing key and an explicit JSON null both give "".
		if(!obj.has(key) || obj.isNull(key))
			return "";
		return obj.getString(key);
	}
	
	public static boolean getBooleanValue(JSONObject obj, String key) throws JSONException{
		if(!obj.has(key) || obj.isNull(key))
			return false;
		return obj.getBoolean(key);
	}
	
	public static Object getValue(JSONObject obj, String key) throws JSONException{
		if(!obj.has(key) || obj.isNull(key))
			return null;
		return obj.get(key);
	}
}
