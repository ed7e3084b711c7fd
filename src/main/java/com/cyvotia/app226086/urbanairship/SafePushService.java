package com.cyvotia.app226086.urbanairship;

import android.content.Intent;
import android.util.Log;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.config.AppConfig;
import com.cyvotia.app226086.util.StringUtils;
import com.urbanairship.push.PushService;

/**
 * Safe wrapper around the PushService that skips starting when no UrbanAirship config is available
 */
@Deprecated
public class SafePushService extends PushService {
	
	/**
	 * Starts the push service only when the config yields a non-empty key and secret. Failures are
	 * logged, not thrown.
	 */
	@Override
	public void onStart(Intent intent, int startId) {

		String key = null;
		String secret = null;
		try{
			// Loads the config with this service as the context before reading it.
			SystemManager.getInstance().getConfigSystem().onCreate(this);
			AppConfig c = SystemManager.getInstance().getConfigSystem().getAppConfig();
			key = c.getUrbanAirshipKey();
			secret = c.getUrbanAirshipSecret();
		}
		catch(Exception ex){
			Log.w("CyvoTia", "Failed to start UrbanAirship Service", ex);
		}
		
		// If loading the config threw, key is still null and the start is skipped.
		if(!StringUtils.isEmpty(key) && !StringUtils.isEmpty(secret)){
			try{
				super.onStart(intent, startId);
			}
			catch(Exception ex){
				Log.w("CyvoTia", "Failed to start UrbanAirship Service", ex);
			}
		}
		else
			Log.w("CyvoTia", "Skipping UrbanAirship Service start");
	}
	
	@Override
	public void onDestroy() {
		// Exceptions from the parent teardown are logged, not propagated.
		try{
			super.onDestroy();
		}
		catch(Exception ex){
			Log.w("CyvoTia", "Failed to destroy UrbanAirship Service", ex);
		}
	}
}
