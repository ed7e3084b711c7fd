/*
 * Receives a typed result or an exception, each tagged with a request id, and plain messages
 * through IMessageCallback.
 */
package com.cyvotia.app226086.event;

public interface ICallback<T> extends IMessageCallback {

	public abstract void onCompleteImmediate(T result, Integer requestId);

	public abstract void onCompleteUI(T result, Integer requestId);

	public abstract void onError(Exception e, Integer requestId);

}
