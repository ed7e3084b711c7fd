/*
 * Drives LoginActivity under Robolectric against the login endpoint, either directly or through
 * relay, a local HttpServer or HttpsServer that copies each request on to the endpoint and sends
 * its answer back. submit fills and sends the form, and outcome waits for the background task to
 * end. outcome returns null when the activity finished after a good login, or else the text of the
 * dialog it showed. Stopping a relay or pointing the form at a feed URL brings out the network and
 * server error messages. outcome and relay are public so the message form's tests reuse them.
 */
package com.cyvotia.app226086.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.TestSupport;
import com.cyvotia.app226086.UiExtra;
import com.cyvotia.app226086.activity.MainActivity;
import com.cyvotia.app226086.config.AppConfig;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** The login form against the stub server's POST /login and its users.json. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The URL extra names where the form posts.
	 */
	private static LoginActivity start(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(UiExtra.URL, url);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Fills the form, taps submit and returns the message of the dialog shown once the task ends (null: none). */
	private static String submit(LoginActivity activity, String username, String password) {
		((EditText) activity.findViewById(R.id.login_activity_username_field)).setText(username);
		((EditText) activity.findViewById(R.id.login_activity_password_field)).setText(password);
		activity.findViewById(R.id.login_activity_submission_button).performClick();
		return outcome(activity);
	}

	/** Waits for the task's end: the activity finishing (null) or the message of the dialog it shows. */
	public static String outcome(android.app.Activity activity) {
		// A ProgressDialog as the latest dialog means the task still runs; any other dialog, or
		// the activity finishing, ends the wait. The text is then read from the dialog's
		// android.R.id.message view.
		assertTrue(TestSupport.waitFor(() -> activity.isFinishing()
				|| !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
		return activity.isFinishing() ? null
				: ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void rightCredentialsOpenMainActivity() throws Exception {
		TestSupport.server();
		LoginActivity activity = start("http://127.0.0.1:8088/login");
		Button submit = (Button) activity.findViewById(R.id.login_activity_submission_button);
		// Both fields are empty at start, so submit is disabled.
		assertFalse(submit.isEnabled());
		((EditText) activity.findViewById(R.id.login_activity_username_field)).setText("reader");
		((EditText) activity.findViewById(R.id.login_activity_password_field)).setText("   ");
		// A password made only of spaces still counts as empty.
		assertFalse(submit.isEnabled());

		assertEquals(null, submit(activity, "reader", "news2024"));
		// A good login starts MainActivity and finishes the form, which is why submit returned
		// null.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The server logs each attempt as a user=outcome string.
		assertTrue(TestSupport.server().getLogins().contains("reader=true"));
	}

	@Test
	public void failuresShowTheirOwnErrors() throws Exception {
		TestSupport.server();
		// Port 0 gives the relay a free port. Because the relay forwards to the stub login,
		// stopping it later cuts the network without stopping the stub server.
		HttpServer relay = relay(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http://127.0.0.1:8088/login");
		LoginActivity activity = start("http://127.0.0.1:" + relay.getAddress().getPort() + "/login");
		assertEquals(activity.getString(R.string.login_activity_invalid_credentials_error_notification),
				submit(activity, "editor", "news2024"));
		// A refused login clears the password, which in turn disables submit again.
		assertEquals("", ((EditText) activity.findViewById(R.id.login_activity_password_field)).getText().toString());
		assertFalse(activity.findViewById(R.id.login_activity_submission_button).isEnabled());
		assertTrue(TestSupport.server().getLogins().contains("editor=false"));

		relay.stop(0);
		// With the relay stopped nothing listens on its port, so the connection fails and the
		// network error shows, not a server error.
		assertEquals(activity.getString(R.string.login_activity_network_error_notification), submit(activity, "editor", "deskpass"));

		// The stub server serves feeds by GET only and refuses a POST with an error status. The screen
		// turns while the task runs: the new screen tells the outcome.
		ActivityController<LoginActivity> turning = Robolectric.buildActivity(LoginActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(UiExtra.URL, "http://127.0.0.1:8088/feeds/home.xml")).setup();
		((EditText) turning.get().findViewById(R.id.login_activity_username_field)).setText("reader");
		((EditText) turning.get().findViewById(R.id.login_activity_password_field)).setText("news2024");
		turning.get().findViewById(R.id.login_activity_submission_button).performClick();
		// recreate destroys the activity while the task still runs and builds a new one; the
		// checks below show the task reports to the new instance.
		activity = turning.recreate().get();
		assertEquals(activity.getString(R.string.login_activity_server_error_notification), outcome(activity));
		assertEquals(activity, ShadowDialog.getLatestDialog().getOwnerActivity());
	}

	@Test
	public void untrustedSslFlagLetsTheTaskAcceptASelfSignedServer() throws Exception {
		TestSupport.server();
		char[] password = "untrusted".toCharArray();
		// Builds a TLS server from the test's key store. The key managers present its certificate,
		// and the null trust managers and random source take the JDK defaults.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = LoginActivityTest.class.getResourceAsStream("/untrusted-server.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context));
		// The HTTPS relay forwards to the plain HTTP stub login, so only the client's certificate
		// check differs from a normal login.
		relay(https, "http://127.0.0.1:8088/login");

		AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
		// The config comes from the shared SystemManager instance, so finally resets the flag even
		// when the assertion fails, keeping it out of other tests.
		config.setAllowUntrustedSslCertificates(true);
		try {
			assertEquals(null, submit(start("https://127.0.0.1:" + https.getAddress().getPort() + "/login"), "reader", "news2024"));
		} finally {
			config.setAllowUntrustedSslCertificates(false);
			https.stop(0);
		}
	}

	/** Starts the server handing each request on to the target URL and the answer back. */
	public static HttpServer relay(HttpServer server, String target) {
		// Each request opens a new connection to target, and the handler runs on the server's own
		// thread, not on the test's.
		server.createContext("/", ex -> {
			HttpURLConnection out = (HttpURLConnection) new URL(target).openConnection();
			out.setRequestMethod(ex.getRequestMethod());
			// The body is always copied, which suits requests that carry one, such as the POSTs
			// these tests send.
			out.setDoOutput(true);
			// Copying Content-Type keeps a multipart boundary or form encoding intact for the
			// target.
			out.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			out.getOutputStream().write(ex.getRequestBody().readAllBytes());
			int status = out.getResponseCode();
			// getInputStream throws for a 4xx or 5xx status, so the body of those answers is read
			// from the error stream.
			byte[] body = (status < 400 ? out.getInputStream() : out.getErrorStream()).readAllBytes();
			// The status passes back unchanged, so the app sees the target's own error codes. A
			// length of 0 makes HttpServer send the body chunked.
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}
}
