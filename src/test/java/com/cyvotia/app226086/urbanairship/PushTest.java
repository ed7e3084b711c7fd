package com.cyvotia.app226086.urbanairship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.config.AppConfig;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Urban Airship push, taken off by the application and its service, only with both keys. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void keyAndSecretTakeOffEnablePushAndStartTheService() {
		Application app = launch("app-key", "app-secret");
		assertEquals(app, UAirship.shared().getApplicationContext());
		assertEquals("app-key", UAirship.shared().getAirshipConfigOptions().productionAppKey);
		assertEquals("app-secret", UAirship.shared().getAirshipConfigOptions().productionAppSecret);
		assertTrue(PushManager.shared().getPreferences().isPushEnabled());
		assertTrue(Robolectric.buildService(SafePushService.class).create().startCommand(0, 1).get().isStarted());
	}

	@Test
	public void keyWithoutSecretLeavesPushOff() {
		Application app = launch("app-key", "");
		assertTrue(UAirship.shared() == null || UAirship.shared().getApplicationContext() != app);
		assertFalse(Robolectric.buildService(SafePushService.class).create().startCommand(0, 1).get().isStarted());
	}

	/** Drops the config with the keys set here, so that the next test's application loads its own. */
	@After
	public void resetSystems() {
		SystemManager.getInstance().onDestroy(RuntimeEnvironment.getApplication());
	}

	/** Sets the keys on the loaded config and runs the application's start again with them. */
	private static Application launch(String key, String secret) {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
		config.setUrbanAirshipKey(key);
		config.setUrbanAirshipSecret(secret);
		app.onCreate();
		return app;
	}
}
