package com.cyvotia.app226086.orm;

public interface IEntity<I> {
	/**
	 * Interface fields are implicitly public static final, so these values are constants.
	 */
	public static int STATUS_NEW = 0;
	public static int STATUS_DELETED = 1;
	public int getStatus();
	public I getIdentifier();
}
