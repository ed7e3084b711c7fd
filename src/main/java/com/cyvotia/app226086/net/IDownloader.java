/*
 * Contract shared by the downloaders: copy a URL's body into a stream, or open it for the caller,
 * with init and destroy.
 */
package com.cyvotia.app226086.net;

import android.content.Context;

import com.cyvotia.app226086.event.IMessageCallback;

import java.io.OutputStream;

public interface IDownloader
{
	public int get(String url, OutputStream stream, IMessageCallback messageCallback);
	public GetResult get(String url, IMessageCallback messageCallback);
	public void init(Context context);
	public void destroy(Context context);
}
