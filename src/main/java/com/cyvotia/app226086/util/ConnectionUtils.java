/*
 * Answers connectivity questions for the app and builds an Apache HTTP client. isNetworkAvailable
 * reads the active network from the connectivity service, and isAirplaneModeOn reads the
 * airplane-mode setting from the global or the system table depending on API level; both take a
 * Context and keep no state. createHttpClientThatAcceptsAnySslCertificate registers a plain socket
 * factory for http on port 80 and the nested socket factory for https on 443, under a thread-safe
 * connection manager. That nested factory builds its SSL socket factory once, on first use, and
 * reuses it for every socket it makes.
 */
package com.cyvotia.app226086.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.cyvotia.app226086.error.ErrorHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ConnectionUtils {

	public static final boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both end as null, so the method reports
		// false rather than throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static final boolean isAirplaneModeOn(Context context) {
		// Settings.Global exists from API 17; earlier releases keep the airplane flag in
		// Settings.System. A missing value defaults to 0, which reads as off.
		if (Build.VERSION.SDK_INT >= 17) {
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * True for any 2xx status.
	 */
	public static final boolean verifyRawResponseSuccess(int statusCode) {
		// Example: 204 gives true, while 199 and 300 give false, so redirects do not count as
		// success.
		return statusCode >= 200 && statusCode < 300;
	}

	/**
	 * A client whose https connections accept any certificate and host name, for configs that
	 * allow untrusted SSL certificates.
	 */
	public static final HttpClient createHttpClientThatAcceptsAnySslCertificate() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", new TrustAllSSLSocketFactory(), 443));
		// Connections are pooled by the thread-safe manager, so one returned client can serve
		// requests from several threads.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(registry));
	}

	/**
	 * https socket factory over an SSL context whose trust manager accepts every certificate.
	 */
	private static final class TrustAllSSLSocketFactory implements LayeredSocketFactory {
		/**
		 * Built lazily by getFactory and then kept for the life of this instance; guarded by
		 * getFactory's monitor.
		 */
		private SSLSocketFactory factory;

		/**
		 * Synchronized so that two threads asking for their first socket at once cannot both build
		 * a context. A failure is reported to the error handler and rethrown as IOException, the
		 * only checked exception these socket methods may throw, and factory stays null so the
		 * next call tries again.
		 */
		private synchronized SSLSocketFactory getFactory() throws IOException {
			if (factory == null) {
				try {
					SSLContext context = SSLContext.getInstance("TLS");
					context.init(null, new TrustManager[] { new X509TrustManager() {
						public void checkClientTrusted(X509Certificate[] chain, String authType) {
						}

						public void checkServerTrusted(X509Certificate[] chain, String authType) {
						}

						public X509Certificate[] getAcceptedIssuers() {
							return new X509Certificate[0];
						}
					} }, null);
					factory = context.getSocketFactory();
				} catch (Exception e) {
					ErrorHandler.handleException(e);
					throw new IOException("No SSL context: " + e.getMessage());
				}
			}
			return factory;
		}

		public Socket createSocket() throws IOException {
			return getFactory().createSocket();
		}

		/**
		 * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		 * socket also closes the one underneath.
		 */
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			return getFactory().createSocket(socket, host, port, autoClose);
		}

		public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
				HttpParams params) throws IOException {
			// A socket handed in by the connection manager is reused; otherwise a fresh,
			// unconnected SSL socket is made.
			Socket socket = sock != null ? sock : createSocket();
			// Binds only when a local address or port was asked for; a negative port becomes 0,
			// which lets the system pick one.
			if (localAddress != null || localPort > 0) {
				socket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
			}
			// Both timeouts come from the HTTP params, and a value of 0 there means wait without
			// limit.
			socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
			socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			return socket;
		}

		/**
		 * Reports every socket as secure, whatever socket is passed in.
		 */
		public boolean isSecure(Socket socket) {
			return true;
		}
	}
}
