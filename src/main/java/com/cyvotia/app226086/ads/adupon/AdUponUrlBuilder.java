/*
 * Assembles the AdUpon ad request URL as a chain of slash-separated path segments read from system
 * config, app config, device settings and the current location. The segment order is fixed:
 * prefix, display-type letter, network id, site id, a literal 0, a fixed 320x50 size, device id,
 * device name, a random number, app id, URL-encoded app name, optional latitude and longitude, and
 * a closing slash.
 */
package com.cyvotia.app226086.ads.adupon;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.config.AppConfig;
import com.cyvotia.app226086.config.SystemConfig;
import com.cyvotia.app226086.systems.LocationSystem;
import com.socialize.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdUponUrlBuilder {
        
    /**
     * For example, with JS display type, app id 7, app name "My App" and no location, the result
     * is the prefix followed by j/<network>/<site>/0/w.320/h.50/d.<android
     * id>/mmn.<device>/rn.<random>/aid.7/app.My+App/.
     */
    public String buildUrl(Context context) {
        SystemConfig sysConfig = SystemManager.getInstance().getConfigSystem().getSysConfig();
        AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();
        
        StringBuilder builder = new StringBuilder();
        
        // Prefix
        builder.append(sysConfig.getProperty("ads.adupon.url", "http://adproxy.mobi/mproxy/"));
        
        String adUponDisplayType = appConfig.getAdUponDisplayType();
        
        // Null, empty or any-case "JS" gives "j/"; every other value gives "f/".
        // AdUponAdViewFactory applies the same test to choose how it loads the URL, so the two
        // stay consistent.
        if(StringUtils.isEmpty(adUponDisplayType) || adUponDisplayType.equalsIgnoreCase("JS")){
        	builder.append("j/");
        }
        else {
        	builder.append("f/");
        }
        
        // Network id
        builder.append(sysConfig.getProperty("ads.adupon.network.id"));
        builder.append("/");
        
        // Site id
        builder.append(sysConfig.getProperty("ads.adupon.site.id"));
        builder.append("/");
        
        builder.append("0");
        builder.append("/");
        
        // Width always = 320
        builder.append("w.320");
        builder.append("/");
        
        // Height always = 50
        builder.append("h.50");
        builder.append("/");
        
        // Device id
        builder.append("d.");
        builder.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        builder.append("/");

        // Device name
        builder.append("mmn.");
        builder.append(android.os.Build.DEVICE);
        builder.append("/");
        
        // Random number
        builder.append("rn");
        builder.append(".");
        // Math.random yields a fresh value in [0,1) on every call, e.g. rn.0.734..., so
        // consecutive request URLs differ.
        builder.append(String.valueOf(Math.random()));
        
        // App id
        int appID = appConfig.getAppID();
        builder.append("/");
        builder.append("aid");
        builder.append(".");
        builder.append(String.valueOf(appID));
        
        // App name
        String appName = null;
        
        try {
        	// Encoding keeps spaces and slashes in the name from breaking the path, e.g. "My App"
        	// becomes "My+App". If UTF-8 were unsupported, the raw name is used instead.
        	appName = URLEncoder.encode(appConfig.getAppName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			appName = appConfig.getAppName();
		}
        
        builder.append("/");
        builder.append("app");
        builder.append(".");
        builder.append(appName);
        
        LocationSystem locationSystem = SystemManager.getInstance().getLocationSystem();
        
        // Latitude and longitude segments are added only when both a location system and a
        // location fix exist; otherwise the URL ends after the app name.
        if (locationSystem != null) {
        	Location location = locationSystem.getLocation();

            if (location != null) {
            	builder.append("/");
            	builder.append("lt");
            	builder.append(".");
            	builder.append(location.getLatitude());
            	
            	builder.append("/");
            	builder.append("lg");
            	builder.append(".");
            	builder.append(location.getLongitude());
            }
		}
        
        // Postfix
        builder.append("/");

        // The closing slash is appended in both cases, so the returned URL always ends with "/".
        return builder.toString();
    }
}
