package com.cyvotia.app226086.net;

import android.content.Context;

import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.IMessageCallback;
import com.cyvotia.app226086.systems.LogSystem;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Tries primary first, then secondary when primary reports a failure code (the RESULT_FAIL bit set).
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
		int rtnValue = Result.RESULT_FAIL_UNKNOWN;
		try
		{
			rtnValue = primary.get(url, stream, messageCallback);
		} catch (Exception e)
		{
			ErrorHandler.handleException(e);
		}
		if ((rtnValue & Result.MASK) == Result.RESULT_FAIL)
		{
			// oversized data and out of memory are not retried
			if (rtnValue != Result.RESULT_FAIL_DATA_TOO_LARGE &&
					rtnValue != Result.RESULT_FAIL_OUT_OF_MEMORY)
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
		rtnValue.result = Result.RESULT_FAIL_UNKNOWN;
		try
		{
			rtnValue = primary.get(url, messageCallback);
		} catch (Exception e)
		{
			ErrorHandler.handleException(e);
		}
		if ((rtnValue.result & Result.MASK) == Result.RESULT_FAIL)
		{
			// oversized data and out of memory are not retried
			if (rtnValue.result != Result.RESULT_FAIL_DATA_TOO_LARGE &&
					rtnValue.result != Result.RESULT_FAIL_OUT_OF_MEMORY)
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
