/*
 * Checked exception offering the four usual Exception constructors, each passing its arguments
 * straight to the superclass.
 */
package com.cyvotia.app226086.error;

public class CyvoTiaException extends Exception {

	private static final long serialVersionUID = 8306828300831427693L;

	public CyvoTiaException() {
		super();
	}

	public CyvoTiaException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CyvoTiaException(String detailMessage) {
		super(detailMessage);
	}

	public CyvoTiaException(Throwable throwable) {
		super(throwable);
	}

}
