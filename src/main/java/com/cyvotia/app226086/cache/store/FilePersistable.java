/*
 * Persists an object's serialize map as text lines, each a Base64 key, a colon and a Base64 value,
 * and rebuilds the map for deserialize on restore. Subclasses supply the streams, so the same
 * format serves any backing store. Entries whose value is null are skipped when saving and so come
 * back absent.
 */
package com.cyvotia.app226086.cache.store;

import android.content.Context;

import com.cyvotia.app226086.util.Base64;
import com.cyvotia.app226086.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class FilePersistable extends AbstractPersistable {

	protected static final String SPLITTER = "\\s*\\:\\s*";
	protected static final String DELIMITER = ":";

	public boolean restore(Context context) throws Exception {
		boolean result = true;
		InputStream in = null;
		try {
			in = this.getIn(context);
			// A subclass returning a null stream makes restore report false without deserializing.
			if(in == null) {
				return false;
			}
			
			Map<String, String> data = new HashMap<String, String>();
			String[] fileData = IOUtils.readLines(in);
			for(String line : fileData) {
				String[] lineData = line.split(DELIMITER);
				// Base64 output holds no colon, so splitting on it yields exactly the key part and
				// the value part.
				data.put(Base64.decodeAsString(lineData[0]), Base64.decodeAsString(lineData[1]));
			}
			
			this.deserialize(context, data);
		} finally {
			if(in != null)
				in.close();
		}
		return result;
	}
	
	public boolean save(Context context) throws Exception {
		OutputStream out = null;
		boolean result = false;
		try {
			out = this.getOut(context);
			Map<String, String> data = this.serialize(context);
			Set<String> keys = data.keySet();
			for(String key : keys) {
				String value = data.get(key);
				if(value != null) {
					out.write(Base64.encodeBytesToBytes(key.getBytes()));
					out.write(DELIMITER.getBytes());
					out.write(Base64.encodeBytesToBytes(value.getBytes()));
					out.write("\n".getBytes());
				}
			}
			out.flush();
			// True is returned only after every entry is written and flushed; an IOException
			// propagates instead.
			result = true;
		} finally {
			if(out != null) {
				out.close();
			}
		}
		return result;
	}

	public abstract boolean destroy(Context context) throws Exception;
	
	/**
	 * Returns whether this <code>FilePersistable</code> is persisted.
	 * 
	 * @param context
	 * @return - Whether, or not, this <code>FilePersistable</code> is persisted.
	 */
	public abstract boolean exists(Context context);
	
	protected abstract OutputStream getOut(Context context) throws IOException;
	protected abstract InputStream getIn(Context context) throws IOException;
	
}
