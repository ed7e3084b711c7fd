package com.cyvotia.app226086.net;

import android.content.Context;

import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.IMessageCallback;
import com.cyvotia.app226086.systems.LogSystem;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Tries primary first, then secondary when primary reports a failure code (bit 0x10000000 set).
 * The secondary's result is returned as is.
 */
public class FallbackDownloader implements IDownloader
{
	private IDownloader primary, secondary;
	
	public FallbackDownloader(IDownloader primary, IDownloader secondary)
	{
		this.primary = primary;
		this.secondary = secondary;
	}

	@Override
	public int get(String url, OutputStream stream, IMessageCallback messageCallback)
	{
		// Starts as a failure code, so a throwing primary still leads to the secondary.
		int rtnValue = 268435712;
		try
		{
			rtnValue = primary.get(url, stream, messageCallback);
		} catch (Exception e)
		{
			ErrorHandler.handleException(e);
		}
		if ((rtnValue & 0x11000000) == 268435456)
		{
			// oversized data and out of memory are not retried
			if (rtnValue != 268439568 &&
					rtnValue != 268435472)
			{
				LogSystem.getLogger().warn("Primary downloader [" + primary.getClass().getSimpleName() + "] failed, falling back to [" + secondary.getClass().getSimpleName() + "]");
				// The primary may have written part of the body before failing; the secondary
				// writes the whole body again.
				if (stream instanceof ByteArrayOutputStream) ((ByteArrayOutputStream) stream).reset();
				rtnValue = secondary.get(url, stream, messageCallback);
			}
		}
		return rtnValue;
	}

	@Override
	public GetResult get(String url, IMessageCallback messageCallback)
	{
		// If the primary throws, this failure result stays in place and triggers the fallback.
		GetResult rtnValue = new GetResult();
		rtnValue.result = 268435712;
		try
		{
			rtnValue = primary.get(url, messageCallback);
		} catch (Exception e)
		{
			ErrorHandler.handleException(e);
		}
		if ((rtnValue.result & 0x11000000) == 268435456)
		{
			// oversized data and out of memory are not retried
			if (rtnValue.result != 268439568 &&
					rtnValue.result != 268435472)
			{
				LogSystem.getLogger().warn("Primary downloader [" + primary.getClass().getSimpleName() + "] failed, falling back to [" + secondary.getClass().getSimpleName() + "]");
				rtnValue = secondary.get(url, messageCallback);
			}
		}
		return rtnValue;
	}

	@Override
	public void init(Context context)
	{
		// Both are set up and torn down, primary first.
		primary.init(context);
		secondary.init(context);
	}
	
	@Override
	public void destroy(Context context)
	{
		primary.destroy(context);
		secondary.destroy(context);
	}
	
	
}
