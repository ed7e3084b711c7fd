package com.cyvotia.app226086;

import android.app.Application;
import android.util.Log;

import com.cyvotia.app226086.config.AppConfig;
import com.cyvotia.app226086.util.StringUtils;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

/**
 * The config system must be created before its values are read, because the push key and secret
 * come from it.
 */
public class CyvoTiaApplication extends Application {
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		try{
			// Load the app configuration
			SystemManager.getInstance().getConfigSystem().onCreate(this);
			
			final AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();
			final String key = appConfig.getUrbanAirshipKey();
			final String secret = appConfig.getUrbanAirshipSecret();
			
			// Push setup runs only when both key and secret are present; otherwise the app starts
			// without push.
			if(StringUtils.isEmpty(key) || StringUtils.isEmpty(secret)){
				Log.w("CyvoTia", "No key or secret found to Urban Airship config");
			}else{
		
				// Create air-ship configuration options.
				AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
				options.transport = "helium";
		
				// Populate the options with the production credentials.
				options.productionAppKey = key;
				options.productionAppSecret = secret;
		
				// Set the in-app purchasing option
				options.iapEnabled = false;
		
				// Set production to true to enable the production credentials and allow push
				options.inProduction = true;
		
				// Take off
				UAirship.takeOff(this, options);
		
				// Enable push notifications
				PushManager.enablePush();
				PushPreferences prefs = PushManager.shared().getPreferences();
				Log.i("CyvoTia", "UA App ID: " + prefs.getPushId());
			}

		
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
