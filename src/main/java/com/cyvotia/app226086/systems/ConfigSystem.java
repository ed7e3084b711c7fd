/*
 * Loads the system config, then the app config from the bundled config.json asset. When
 * config.live.enabled is true or absent, a live loader replaces the app config, using the asset
 * config's host and build id. Destroy clears both configs, so the getters return null until the
 * next creation reloads them.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;

import com.cyvotia.app226086.config.AppConfig;
import com.cyvotia.app226086.config.AssetJSONConfigLoader;
import com.cyvotia.app226086.config.LiveJSONConfigLoader;
import com.cyvotia.app226086.config.SystemConfig;
import com.cyvotia.app226086.net.FallbackDownloader;
import com.cyvotia.app226086.net.HttpClientDownloader;
import com.cyvotia.app226086.net.URLDownloader;

public class ConfigSystem extends BaseSystem
{
	
	private AppConfig appConfig;
	private SystemConfig sysConfig;
	private FallbackDownloader downloader;

	@Override
	protected synchronized boolean doOnCreate(Context context) throws Exception
	{
		// Loads only when a config is missing; after doOnDestroy nulls both, the next creation
		// reloads them.
		if (appConfig == null || sysConfig == null)
		{
			sysConfig = SystemConfig.getInstance();
			sysConfig.init(context);
			
            final AssetJSONConfigLoader localLoader = new AssetJSONConfigLoader("config.json");
            appConfig = localLoader.loadConfig(context);
        
            if (sysConfig.getBooleanProperty("config.live.enabled", true)) {
                // Host and build id come from the asset config, so it must load first.
                String host = appConfig.getCyvotiaHost();
                String buildId = appConfig.getBuildID();

                LiveJSONConfigLoader loader = new LiveJSONConfigLoader("config.json", host, buildId);
                loader.init(context);
                
                downloader = new FallbackDownloader(new HttpClientDownloader(context), new URLDownloader(context));
                downloader.init(context);
                loader.setDownloader(downloader);
                // Defaults to -1 when config.max.life is absent.
                loader.setMaxLifeMinutes(sysConfig.getLongProperty("config.max.life", -1));
                // The live result replaces the asset config loaded above.
                appConfig = loader.loadConfig(context);
            }
		}

		return true;
	}

	@Override
	protected void doOnDestroy(Context context) throws Exception
	{
		sysConfig = null;
		appConfig = null;

		if (downloader != null) {
			downloader.destroy(context);
		}
	}
	
	public final AppConfig getAppConfig()
    {
	    return appConfig;
    }

	public final SystemConfig getSysConfig()
    {
	    return sysConfig;
    }
	
}
