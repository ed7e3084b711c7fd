package com.cyvotia.app226086.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Util class for converting errors to strings.
 * <p>
 * Example:
 * 		ErrorUtils.stackTraceToString(ex)
 */
public final class ErrorUtils {

	/**
	 * Cuts the full trace to at most maxLength characters.
	 */
	public static final String stackTraceToString(Throwable e, int maxLength){
		String s = stackTraceToString(e);
		if(s != null && s.length() > maxLength)
			return s.substring(0, maxLength);
		return s;
	}
	
	public static final String stackTraceToString(Throwable e){
		String s;
		// The message is overwritten below by the printed trace, which starts with the exception's
		// toString.
		s = e.getMessage();
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result, true);
		// The auto-flushing PrintWriter collects the whole trace, including causes, into the
		// StringWriter.
		e.printStackTrace(printWriter);
		try {
			printWriter.flush();
			result.flush();
			s = result.toString();
		} 
		catch (IOException ex) {
		}
		
		return s;
	}
}
