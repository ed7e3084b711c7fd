/*
 * Callback that receives a single text message.
 */
package com.cyvotia.app226086.event;

public interface IMessageCallback {
	public void onMessage(String msg);
}
