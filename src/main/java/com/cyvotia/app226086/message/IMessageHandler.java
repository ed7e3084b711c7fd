/*
 * Contract for code that handles an Android Message on behalf of a BaseActivity.
 */
package com.cyvotia.app226086.message;

import android.os.Message;

import com.cyvotia.app226086.activity.BaseActivity;

public interface IMessageHandler
{
	void handleMessage(BaseActivity activity, Message msg);
}
