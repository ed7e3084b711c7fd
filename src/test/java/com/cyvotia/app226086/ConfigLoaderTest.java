package com.cyvotia.app226086;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvotia.app226086.config.LiveJSONConfigLoader;
import com.cyvotia.app226086.net.URLDownloader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live config's rules: the kept copy is reused while young, else the host's copy is fetched
 * and kept; a failed fetch falls back to the kept copy whatever its age, else to the bundled one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void resetSystems() {
		SystemManager.getInstance().onDestroy(app);
	}

	@Test
	public void liveConfigKeptFetchedOrBundled() throws Exception {
		TestSupport.server();
		File kept = keep("1001");
		assertEquals("kept", load("1001", 60));

		kept.setLastModified(System.currentTimeMillis() - 2 * 3600000L);
		assertEquals("kept", load("1001", 0));
		assertEquals("1.0-live", load("1001", 60));
		assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("1.0-live"));

		// the host has no config for this build
		keep("404").setLastModified(System.currentTimeMillis() - 2 * 3600000L);
		assertEquals("kept", load("404", 60));
		new File(app.getFilesDir(), "live_404_config.json").delete();
		assertEquals("1.0", load("404", 60));
	}

	/** A kept copy for the build: the bundled config with version "kept". */
	private File keep(String buildId) throws Exception {
		String config = new String(Files.readAllBytes(new File("assets/config.json").toPath()), StandardCharsets.UTF_8);
		File file = new File(app.getFilesDir(), "live_" + buildId + "_config.json");
		Files.write(file.toPath(), config.replace("\"1.0\"", "\"kept\"").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private String load(String buildId, long maxLifeMinutes) throws Exception {
		LiveJSONConfigLoader loader = new LiveJSONConfigLoader("config.json", "http://127.0.0.1:8088", buildId);
		loader.init(app);
		loader.setDownloader(new URLDownloader(app));
		loader.setMaxLifeMinutes(maxLifeMinutes);
		return loader.loadConfig(app).getVersion();
	}
}
