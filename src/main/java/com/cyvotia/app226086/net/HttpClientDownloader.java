/*
 * Fetches a URL with the Apache HTTP client on a short-lived worker thread and returns a GetResult
 * whose stream is the response body; AbstractDownloader's copying get reads that stream and closes
 * it. init must run before get, because it builds the parameters and the static pooled connection
 * manager that each client made in get uses, and destroy shuts that manager down. Only a 200
 * response with a positive length up to the size limit is passed on as a stream; every other
 * outcome becomes a failure code with no stream. The worker and the waiting caller share one
 * AtomicBoolean, so whichever settles the fetch first decides what the caller gets.
 */
package com.cyvotia.app226086.net;

import android.content.Context;
import android.net.Proxy;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.config.SystemConfig;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.IMessageCallback;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientDownloader extends AbstractDownloader {
	/**
	 * Built in init and handed to the manager and to each client; it stays null until init runs.
	 */
	private HttpParams httpParameters;
	/**
	 * Static, so every instance shares it: a later init replaces it for all of them, and destroy
	 * on any instance shuts down the one currently set.
	 */
	private static ThreadSafeClientConnManager manager;

	public HttpClientDownloader(Context context) {
		super(context);
	}
	
	
	@Override
	public void init(Context context)
	{
		httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		
		// Both values are in milliseconds and default to 10000, which is 10 seconds. The first
		// limits connecting, the second the wait for data on the socket.
		final int connTimeout = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("net.connection.timeout", 10000);
		final int soTimeout = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("net.data.timeout", 10000);
		
		// Maps each scheme to a socket factory and a default port; URLs with the feed scheme go
		// over plain sockets on port 80, like http.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(
				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(
				new Scheme("feed", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(
				new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		manager = 
			new ThreadSafeClientConnManager(httpParameters, schemeRegistry);

		// The timeouts go onto the same params object after the manager is built. Clients in get
		// are created with that object, so they still see both values.
		HttpConnectionParams.setConnectionTimeout(httpParameters, connTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, soTimeout);
	}
	
	
	@Override
	public void destroy(Context context)
	{
		if (manager != null)
		{
			manager.shutdown();
		}
	}

	
	/**
	 * Fetches on a worker thread and waits at most 20 seconds. A timeout or interrupt gives
	 * RESULT_FAIL_TIMEOUT, the same code as a connect timeout. On success the response stream is
	 * left open in the result for the caller to close.
	 */
	@Override
	public GetResult get(final String url, final IMessageCallback messageCallback) {

		final GetResult result = new GetResult();
		// The worker releases the latch once, in its finally block. The flag is the handshake read
		// by settle and timedOut.
		final CountDownLatch latch = new CountDownLatch(1); 
		final AtomicBoolean settled = new AtomicBoolean();
		// The blocking network work runs here, so the caller's wait can be bounded by the latch.
		Thread t = new Thread() {

			@Override
			public void run() {
				try {

					// A new client per fetch, drawing connections from the shared pooled manager.
					HttpClient client = new DefaultHttpClient(manager, httpParameters);
					// Uses the platform's default proxy when a host is set. With no host set, the
					// client connects directly.
					if (!StringUtils.isEmpty(Proxy.getDefaultHost()))
					{
						final HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
						LogSystem.getLogger().info("Using http proxy [" + proxy.getHostName() + ":" + proxy.getPort() + "]");
						client.getParams().setParameter("http.route.default-proxy", proxy);
					}
					
					HttpGet method = new HttpGet(url);
					
					String userAgent = SystemConfig.getInstance().getProperty("http.user.agent");
					if (!StringUtils.isEmpty(userAgent))
					{
						method.setHeader("User-Agent", userAgent);
					}
					
					if(messageCallback != null) messageCallback.onMessage(context.getString(R.string.net_connecting));
					if(LogSystem.getLogger().isDebugEnabled()) LogSystem.getLogger().debug(getClass().getSimpleName() +" Executing http get ["+url+"]");

					// Asks for RSS, RDF or Atom feed content types.
					method.addHeader("Accept", "application/rss+xml,application/rdf+xml,application/atom+xml");
					HttpResponse response = client.execute(method);

					int status = response.getStatusLine().getStatusCode();
					LogSystem.getLogger().debug("Got http response ["+status+"]");
					if (status == 200) {
						HttpEntity resEntity = response.getEntity();
						// getContentLength gives -1 when the length is unknown, so such a response
						// becomes RESULT_FAIL_BAD_FEED. With the default limit of 5*1024*1024 =
						// 5,242,880, a declared length of 6,000,000 gives
						// RESULT_FAIL_DATA_TOO_LARGE before any body is read.
						long size = resEntity.getContentLength();
						if (size > getMaxDataSizeBytes()) {
							result.result = Result.RESULT_FAIL_DATA_TOO_LARGE; 
						} 
						else if (size <= 0)
						{
							result.result = Result.RESULT_FAIL_BAD_FEED;
						}
						else {
							result.result = Result.RESULT_SUCCESS;
							// A known total lets processStream report percentages instead of
							// kilobytes.
							result.totalBytes = size;
							InputStream instream = response.getEntity().getContent();
							result.stream = instream;
						}
					} else if (status == 404) {
						result.result = Result.RESULT_FAIL_NOT_FOUND;
					} else {
						result.result = Result.RESULT_FAIL_UNKNOWN;
					}
					// A response whose body is not handed on gives its pooled connection back.
					if (result.stream == null) {
						method.abort();
					}

				} catch (OutOfMemoryError e) {
					// OutOfMemoryError is an Error, so the Exception catch below would not take
					// it. FallbackDownloader does not retry this code.
					result.result = Result.RESULT_FAIL_OUT_OF_MEMORY;
					ErrorHandler.handleSimpleWarning("Out of memory loading image from "+url, e);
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
				} catch (Exception e) {
					ErrorHandler.handleSimpleWarning("Unknown failure "+url, e);
					result.result = Result.RESULT_FAIL_UNKNOWN;
				} finally {
					// Runs on every exit path, so the caller is always released. Settling before
					// the countdown means a caller whose wait ends in between still gets the
					// worker's result from timedOut.
					settle(settled, result);
					latch.countDown();
				}
			}
		};
		t.start();
		try {
			// The worker is not stopped when this wait ends. If it opens a stream later, settle
			// closes that stream.
			if (!latch.await(20, TimeUnit.SECONDS)) {
				ErrorHandler.handleSimpleWarning("Timeout waiting for data from "+url, null);
				return timedOut(settled, result);
			}
		} catch (InterruptedException e) {
			ErrorHandler.handleSimpleWarning("Timeout waiting for data from "+url, e);
			return timedOut(settled, result);
		}
		// Reached only after the latch opens, and CountDownLatch makes the worker's writes to
		// result visible here.
		return result;
	}
}
