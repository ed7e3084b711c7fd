package com.cyvotia.app226086.net;

import android.content.Context;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.IMessageCallback;
import com.cyvotia.app226086.systems.LogSystem;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for downloaders. Subclasses supply the fetch in get(url, callback), and this class copies
 * the body to an output stream, reports progress and enforces the size limit.
 */
public abstract class AbstractDownloader implements IDownloader
{
	/**
	 * 5 MB is 5,242,880 bytes. Zero or a negative value turns the limit off.
	 */
	private long maxDataSizeBytes = 5*1024*1024;
	private int bufferSize = 4096;
	private final NumberFormat numberFormat = new DecimalFormat("##0");
	private final NumberFormat bytesFormat = new DecimalFormat("##,##0KB");
	
	protected Context context; 

	public AbstractDownloader(Context context)
	{
		this.context = context;
	}

	@Override
	public abstract GetResult get(String url, IMessageCallback callback);


	@Override
	public final int get(String url, OutputStream stream, IMessageCallback messageCallback)
	{
		int rtnValue;
		InputStream dataStream = null;
		try
		{
			final GetResult getResult = get(url, messageCallback);
			// the masked bits tell a data response apart from a failure
			if ( (getResult.result & Result.MASK) == Result.SUCCESS)
			{
				dataStream = getResult.stream;
				if (messageCallback != null){ messageCallback.onMessage(context.getString(R.string.net_downloading)); }
				rtnValue = processStream(dataStream, stream, getResult, messageCallback);
			}
			else {
				if (messageCallback != null){ messageCallback.onMessage(context.getString(R.string.net_error)); }
				// A non-data code is passed back unchanged, so callers see the fetch's own failure
				// code.
				rtnValue = getResult.result; 
			}
		}
		catch (IOException e)
		{
			// An IOException while copying maps to the same code the HTTP fetch uses for a
			// connection failure.
			rtnValue = Result.RESULT_FAIL_IO_ERROR;
			ErrorHandler.handleException(e);
		}
		finally
		{
			// The source stream is closed here on every path, including a stop for oversized data.
			if (dataStream != null)
			{
				try
				{
					dataStream.close();
				} 
				catch (IOException e)
				{
					ErrorHandler.handleException(e);
				}
			}
		}
		return rtnValue;
	}


	/**
	 * Copies until read returns -1. Returns RESULT_SUCCESS on a full copy, or
	 * RESULT_FAIL_DATA_TOO_LARGE once more than maxDataSizeBytes have been read. The chunk that crosses the limit is not written, but
	 * earlier chunks already are.
	 */
	private int processStream(InputStream dataStream, OutputStream dataOutStream, GetResult getResult, IMessageCallback messageCallback) throws IOException
	{
		int rtnValue = Result.RESULT_SUCCESS;
		dataStream = new BufferedInputStream(dataStream, bufferSize);

		final byte data[] = new byte[bufferSize];
		int byteCount;
		
		long totalBytes = 0;
		final long allBytes = getResult.totalBytes;
		do 
		{
			byteCount = dataStream.read(data,0,data.length);
			if (byteCount > 0)
			{
				LogSystem.getLogger().debug("Read [" + byteCount + "] bytes");
				totalBytes += byteCount;
				
				if (messageCallback != null)
				{
					// A percentage needs a known length: 4096 of 8192 bytes gives "50%". Otherwise
					// the running size is shown, so 2048 bytes shows as "2KB".
					if (allBytes > 0)
					{
						messageCallback.onMessage(getProgressMessage(allBytes,totalBytes));
					} 
					else
					{
						messageCallback.onMessage(getBytesMessage(totalBytes));
					}
				}
				
				if (maxDataSizeBytes > 0 && totalBytes > maxDataSizeBytes)
				{
					rtnValue = Result.RESULT_FAIL_DATA_TOO_LARGE;
					break;
				} 
				else 
				{
					LogSystem.getLogger().debug("Writing [" + byteCount + "] bytes");
					dataOutStream.write(data, 0, byteCount);
				}
			}
		} while (byteCount >= 0);

		// This flush also runs after a stop for oversized data.
		dataOutStream.flush();

		return rtnValue;
	}

	private final String getProgressMessage(long totalBytes, long currentBytes)
	{
		return context.getString(R.string.net_downloading) +
				numberFormat.format(((float)currentBytes/(float)totalBytes) * 100.0F) + "%"; 
	}
	
	private final String getBytesMessage(long currentBytes)
	{
		return context.getString(R.string.net_downloading) +
				bytesFormat.format((float)currentBytes/1024.0F);
	}


	/**
	 * Called by a fetch's worker thread as it ends. The first of the worker and the waiting caller
	 * to settle the fetch decides its result, so a stream opened after the caller stopped waiting
	 * is closed here, as no one else would.
	 */
	protected static void settle(AtomicBoolean settled, GetResult result)
	{
		if (!settled.compareAndSet(false, true) && result.stream != null)
		{
			try
			{
				result.stream.close();
			}
			catch (IOException e)
			{
				ErrorHandler.handleException(e);
			}
		}
	}

	/**
	 * Called by a caller that stopped waiting: a timeout result of its own, which the worker
	 * no longer writes to, unless the worker settled the fetch first.
	 */
	protected static GetResult timedOut(AtomicBoolean settled, GetResult result)
	{
		if (!settled.compareAndSet(false, true))
		{
			return result;
		}
		GetResult timeout = new GetResult();
		timeout.result = Result.RESULT_FAIL_TIMEOUT;
		return timeout;
	}


	public final long getMaxDataSizeBytes()
	{
		return maxDataSizeBytes;
	}


	public final void setMaxDataSizeBytes(long maxDataSizeBytes)
	{
		this.maxDataSizeBytes = maxDataSizeBytes;
	}


	public final int getBufferSize()
	{
		return bufferSize;
	}


	public final void setBufferSize(int bufferSize)
	{
		this.bufferSize = bufferSize;
	}

}
