package com.cyvotia.app226086.error;

/**
 * Thrown when a database script cannot be read or one of its statements fails.
 */
public class DBException extends CyvoTiaException {

	private static final long serialVersionUID = 4471391264183532518L;

	public DBException(String detailMessage) {
		super(detailMessage);
	}

	public DBException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
