package com.cyvotia.app226086.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class IOUtils {

	private IOUtils() {
	}

	/**
	 * Reads the whole stream as text in the given charset. The stream is left open.
	 */
	public static final String read(InputStream in, String charset) throws IOException {
		Reader reader = new InputStreamReader(in, charset);
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		int count;
		while ((count = reader.read(buffer)) != -1) {
			sb.append(buffer, 0, count);
		}
		return sb.toString();
	}

	/**
	 * Reads the stream line by line in the default charset, without the line ends. The stream is
	 * left open.
	 */
	public static final String[] readLines(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			lines.add(line);
		}
		return lines.toArray(new String[lines.size()]);
	}
}
