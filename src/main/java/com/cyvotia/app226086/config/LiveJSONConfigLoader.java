package com.cyvotia.app226086.config;

import android.content.Context;

import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.net.GetResult;
import com.cyvotia.app226086.net.IDownloader;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.JSONUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Loads this build's config from the host (<host>/config/<buildId>/<fileName>) and keeps the last
 * good copy in the app's files. The kept copy is used while it is younger than the max life; a
 * max life of zero or below turns the age check off, as for feed.max.life. When the fetch fails,
 * the kept copy is used whatever its age, else the bundled config.
 */
public class LiveJSONConfigLoader extends AssetJSONConfigLoader {

	private final String host;
	private final String buildId;
	private IDownloader downloader;
	private long maxLifeMinutes = -1;
	private File localFile;

	public LiveJSONConfigLoader(String fileName, String host, String buildId) {
		super(fileName);
		this.host = host;
		this.buildId = buildId;
	}

	public void init(Context context) {
		localFile = new File(context.getFilesDir(), "live_" + buildId + "_" + fileName);
	}

	public void setDownloader(IDownloader downloader) {
		this.downloader = downloader;
	}

	public void setMaxLifeMinutes(long maxLifeMinutes) {
		this.maxLifeMinutes = maxLifeMinutes;
	}

	@Override
	public AppConfig loadConfig(Context context) throws Exception {
		AppConfig config = null;
		if (localFile.exists() && (maxLifeMinutes <= 0
				|| System.currentTimeMillis() - localFile.lastModified() <= maxLifeMinutes * 60000L)) {
			config = loadLocal();
		}
		if (config == null) {
			config = fetch(host + "/config/" + buildId + "/" + fileName);
		}
		if (config == null && localFile.exists()) {
			LogSystem.getLogger().warn("Live config not fetched, using the kept copy");
			config = loadLocal();
		}
		if (config == null) {
			LogSystem.getLogger().warn("Live config not available, using the bundled one");
			config = super.loadConfig(context);
		}
		return config;
	}

	private AppConfig loadLocal() {
		InputStream in = null;
		try {
			in = new FileInputStream(localFile);
			return parse(JSONUtils.read(in));
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Returns null when the download or its parse fails; a good download replaces the kept copy.
	 */
	private AppConfig fetch(String url) {
		LogSystem.getLogger().info("Fetching live config [" + url + "]");
		GetResult result = downloader.get(url, null);
		if ((result.result & Result.MASK) != Result.SUCCESS) {
			close(result.stream);
			LogSystem.getLogger().warn("Live config fetch failed with [" + result.result + "]");
			return null;
		}
		JSONObject json;
		AppConfig config;
		try {
			json = JSONUtils.read(result.stream);
			config = parse(json);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			return null;
		} finally {
			close(result.stream);
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(localFile);
			JSONUtils.write(json, out);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		} finally {
			close(out);
		}
		return config;
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
	}
}
