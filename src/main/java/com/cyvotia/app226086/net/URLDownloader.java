/*
 * Opens a URL with the platform URLConnection on a worker thread and returns its input stream in a
 * GetResult, bounded by the same 20-second wait and the settle and timedOut handshake used by the
 * HTTP client downloader. It never checks status or declared size, so totalBytes stays -1 and
 * AbstractDownloader's copy reports kilobytes and applies the size limit only while reading. init
 * and destroy hold no state.
 */
package com.cyvotia.app226086.net;

import android.content.Context;

import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.IMessageCallback;
import com.cyvotia.app226086.systems.LogSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.conn.ConnectTimeoutException;

public class URLDownloader extends AbstractDownloader {
	
	/**
	 * Both values are in milliseconds. 20000 matches the overall wait in get, so a connect that
	 * uses its full timeout already reaches that wait limit.
	 */
	private int connectionTimeout = 20000;
	private int readTimeout = 20000;

	public URLDownloader(Context context) {
		super(context);
	}

	@Override
	public void init(Context context) {
		// no init needed
	}
	
	@Override
	public void destroy(Context context) {
		// nothing to destroy
	}

	/**
	 * Opens the stream on a worker thread, with the connection and read timeouts, and waits at
	 * most 20 seconds. A timeout or interrupt gives RESULT_FAIL_TIMEOUT. On success the open stream
	 * is left in the result for the caller to close.
	 */
	@Override
	public GetResult get(final String url, final IMessageCallback messageCallback) {

		final GetResult result = new GetResult();
		final CountDownLatch latch = new CountDownLatch(1); 
		final AtomicBoolean settled = new AtomicBoolean();
		Thread t = new Thread() {

			@Override
			public void run() {
				try {

					LogSystem.getLogger().info("Opening URL [" + url + "]");
					 // The timeouts must be set before getInputStream, which does the connect. For
					 // HTTP URLs, HttpURLConnection reports a 404 as FileNotFoundException, which
					 // maps to RESULT_FAIL_NOT_FOUND.
					 URLConnection connection = new URL(url).openConnection();
					 connection.setConnectTimeout(connectionTimeout);
					 connection.setReadTimeout(readTimeout);
					 result.stream = connection.getInputStream();
					 result.result = Result.RESULT_SUCCESS;
				} catch (MalformedURLException e) {
					ErrorHandler.handleSimpleWarning("Invalid URL "+url, e);
					result.result = Result.RESULT_FAIL_INVALID_URL;
				} catch (ConnectTimeoutException e) {
					ErrorHandler.handleSimpleWarning("Connection timeout "+url, e);
					result.result = Result.RESULT_FAIL_TIMEOUT;
				} catch (FileNotFoundException e) {
					ErrorHandler.handleSimpleWarning("Resource not found "+url, e);
					result.result = Result.RESULT_FAIL_NOT_FOUND;
				} catch (IOException e) {
					ErrorHandler.handleSimpleWarning("Connection failure "+url, e);
					result.result = Result.RESULT_FAIL_IO_ERROR;
				} finally {
					settle(settled, result);
					latch.countDown();
				}
			}
		};
		t.start();
		try {
			if (!latch.await(20, TimeUnit.SECONDS)) {
				ErrorHandler.handleSimpleWarning("Timeout waiting for data from "+url, null);
				return timedOut(settled, result);
			}
		} catch (InterruptedException e) {
			ErrorHandler.handleSimpleWarning("Timeout waiting for data from "+url, e);
			return timedOut(settled, result);
		}
		// Reached only after the latch opens, so the worker's writes to result are visible here.
		return result;
	}

	/**
	 * The timeouts are read by each worker thread when it opens its connection, so changes apply
	 * to later calls to get.
	 */
	public final int getConnectionTimeout() {
		return connectionTimeout;
	}

	public final void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public final int getReadTimeout() {
		return readTimeout;
	}

	public final void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
}
