/*
 * Starts MainActivity under Robolectric against the shared stub server and checks which analytics
 * paths reach it. start() counts the session calls already recorded and, when a host is given,
 * points the loaded app config at it. It then builds the activity, waits until the session queue
 * is empty, ends the activity and returns only the new calls' paths. A session that fails to send
 * is expected to stay in the app's files dir as a file whose name begins with session_open, which
 * openFiles() counts. The next start on the reachable host sends that stored session along with
 * its own.
 */
package com.cyvotia.app226086.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.TestSupport;
import com.cyvotia.app226086.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Usage sessions sent to the stub server's /analytics/ URLs as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class SessionSystemTest {
	/**
	 * The paths the stub records; start() compares its results against these after cutting the
	 * query off each recorded call.
	 */
	private static final String DOWNLOAD = "/analytics/log_application_new_user";
	private static final String OPEN = "/analytics/log_application_session";

	@Test
	public void downloadIsSentOnceAndAnOpenSessionEachStart() throws Exception {
		StubServer server = TestSupport.server();
		// On fresh app data the first start sends the new-user call before the session call; a
		// second start sends only the session call.
		assertEquals(Arrays.asList(DOWNLOAD, OPEN), start(server, null));
		assertEquals(Arrays.asList(OPEN), start(server, null));
	}

	@Test
	public void sessionNotSentWhileServerIsDownIsSentAfterNextStart() throws Exception {
		StubServer server = TestSupport.server();
		start(server, null);
		// With the host on a closed port nothing reaches the stub, and the unsent session is left
		// behind as one session_open file.
		assertEquals(Arrays.asList(), start(server, deadHost()));
		assertEquals(1, openFiles());

		// Back on the stub's host, this start sends the stored session and then its own, so there
		// are two OPEN calls and no file remains.
		assertEquals(Arrays.asList(OPEN, OPEN), start(server, null));
		assertEquals(0, openFiles());
	}

	@Test
	public void downloadNotSentWhileServerIsDownIsSentOnceAtNextStart() throws Exception {
		StubServer server = TestSupport.server();
		// The new-user call lost on this start is sent at the next one, together with the saved
		// session and that start's own session, and the third start shows it is sent only once.
		assertEquals(Arrays.asList(), start(server, deadHost()));
		assertEquals(Arrays.asList(DOWNLOAD, OPEN, OPEN), start(server, null));
		assertEquals(Arrays.asList(OPEN), start(server, null));
	}

	/** A host on a port of this machine where nothing listens. */
	private static String deadHost() throws Exception {
		// Port 0 asks the system for a free port; closing the socket at once leaves that port with
		// no listener, so connections to it fail.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		// getLocalPort still gives the port the socket was bound to after it is closed.
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	/** Starts and ends MainActivity (with the host given, if any); the session URLs called meanwhile. */
	private List<String> start(StubServer server, String host) throws Exception {
		// Calls from earlier starts in the same test are skipped by slicing the list from this
		// count.
		int before = server.getSessionCalls().size();
		if (host != null) {
			// The config is loaded here so that the host can be set on it before MainActivity is
			// built.
			SystemManager.getInstance().getConfigSystem().onCreate(RuntimeEnvironment.getApplication());
			SystemManager.getInstance().getConfigSystem().getAppConfig().setCyvotiaHost(host);
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Sent once the queue is empty and no open session waits on disk (a failed one stays).
		assertTrue(TestSupport.waitFor(() -> SystemManager.getInstance().getSessionSystem().getSessionQueueSize() == 0
				&& (host != null || openFiles() == 0)));
		controller.pause().stop().destroy();
		List<String> paths = new ArrayList<String>();
		for (String call : server.getSessionCalls().subList(before, server.getSessionCalls().size())) {
			// Keeps only the path, so a recorded
			// "/analytics/log_application_session?udid=..&app=.." becomes OPEN; the stub records
			// only calls that carry both query fields, so each call has a '?'.
			paths.add(call.substring(0, call.indexOf('?')));
		}
		return paths;
	}

	private static int openFiles() {
		int count = 0;
		// Counts the files in the app's files dir whose names begin with session_open, which are
		// the sessions still waiting to be sent.
		for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles()) {
			count += file.getName().startsWith("session_open") ? 1 : 0;
		}
		return count;
	}
}
