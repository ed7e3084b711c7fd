/*
 * Reports an operation's success, or its failure with an integer error code.
 */
package com.cyvotia.app226086;

public interface IOperationCallback {
	void onOperationSucceeded();
	void onOperationFailed( int error );
}
