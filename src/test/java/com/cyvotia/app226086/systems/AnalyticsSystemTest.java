/*
 * Starts MainActivity under Robolectric with the stub server and reads back what the app handed to
 * the Flurry and Crittercism classes, which here record calls and send nothing. Their records are
 * static, so each test resets them before the activity is built. The first test checks the order
 * of Flurry calls from setup to stop, and that Crittercism gets the same metadata as the Flurry
 * SESSION event. It also checks that ErrorHandler reaches Flurry only while the session is open.
 * The second test turns Flurry off by writing into SystemConfig's private properties through
 * reflection before the activity starts.
 */
package com.cyvotia.app226086.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.TestSupport;
import com.cyvotia.app226086.activity.MainActivity;
import com.cyvotia.app226086.config.AppConfig;
import com.cyvotia.app226086.config.SystemConfig;
import com.cyvotia.app226086.error.ErrorHandler;
import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/** Flurry sessions and errors, and Crittercism, as MainActivity starts and stops. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSystemTest {

	@Test
	public void flurrySessionRunsFromStartToStopAndReportsErrorsMeanwhile() throws Exception {
		TestSupport.server();
		TestSupport.afterEarlierTasks();
		FlurryAgent.reset();
		Crittercism.reset();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
		// Expected order: the continue-session time, then the session start with the Flurry key,
		// then the SESSION event; getCalls().get(3) below is the first call after these three.
		assertEquals(Arrays.asList("setContinueSessionMillis 10000", "onStartSession SAMPLE_FLURRY_ID", "logEvent SESSION"),
				FlurryAgent.getCalls());
		Map<String, String> details = FlurryAgent.getEventParameters().get(0);
		// A TreeMap sorts the keys, so the string form has a fixed order; Revision comes from the
		// loaded config's version.
		assertEquals("{APP_ID=226086, BUILD_ID=1001, Display name=CyvoTia News, Revision=" + config.getVersion()
				+ ", USER_ID=cyvotia}", new TreeMap<String, String>(details).toString());
		assertEquals("init SAMPLE_CRITTERCISM_ID SAMPLE_CRITTERCISM_KEY SAMPLE_CRITTERCISM_SECRET", Crittercism.getCalls().get(0));
		// The Crittercism metadata must hold the same entries, with the same count and each key
		// mapped to the same value.
		assertEquals(details.size(), Crittercism.getMetadata().length());
		for (String key : details.keySet()) {
			assertEquals(details.get(key), Crittercism.getMetadata().getString(key));
		}

		ErrorHandler.handleException(new IllegalStateException("feed broke"));
		// The fourth call is expected to be onError, with "feed broke" and the exception's simple
		// class name leading its arguments; the actual call is shown as the failure message.
		assertTrue(FlurryAgent.getCalls().get(3), FlurryAgent.getCalls().get(3).startsWith("onError feed broke IllegalStateException"));
		controller.pause().stop();
		// Pausing and stopping the activity ends the Flurry session as the fifth call.
		assertEquals("onEndSession", FlurryAgent.getCalls().get(4));
		ErrorHandler.handleException(new IllegalStateException("after stop"));
		// An error after stop adds no call, so the count stays at five.
		assertEquals(5, FlurryAgent.getCalls().size());
		controller.destroy();
	}

	@Test
	public void flurryDisabledRecordsNothing() throws Exception {
		TestSupport.server();
		FlurryAgent.reset();
		SystemConfig settings = SystemManager.getInstance().getConfigSystem().getSysConfig();
		// The private properties field of the loaded SystemConfig is set through reflection, so
		// that flurry.enabled is false before the activity is built.
		Field field = SystemConfig.class.getDeclaredField("properties");
		field.setAccessible(true);
		((Properties) field.get(settings)).setProperty("flurry.enabled", "false");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ErrorHandler.handleException(new IllegalStateException("feed broke"));
		controller.pause().stop().destroy();
		// With Flurry off, neither the session nor the error reaches the recorder.
		assertEquals(Arrays.asList(), FlurryAgent.getCalls());
	}
}
