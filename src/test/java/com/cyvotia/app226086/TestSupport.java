package com.cyvotia.app226086;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server once for the tests and lets the main looper run while a test waits. */
public final class TestSupport {
	private static StubServer server;

	private TestSupport() {
	}

	public static synchronized StubServer server() throws IOException {
		if (server == null) {
			server = StubServer.start(8088, new File("stubs/data"), new File("target/stub-uploads"));
		}
		return server;
	}

	/**
	 * Called before a test's start: waits for the background tasks that earlier tests left (they
	 * run one after another), so that none of them acts inside the test.
	 */
	public static void afterEarlierTasks() {
		AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Runs the main looper until the condition holds; false after ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
