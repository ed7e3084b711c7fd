/*
 * Wires crash reporting and Flurry session analytics from the system config. Creation reads the
 * Flurry id and starts Crittercism, attaching app metadata when an app id exists. onStart opens a
 * Flurry session, logs a session event and marks the session valid. onStop ends the session only
 * if one was opened, and reportError sends errors only inside such a session. Each Flurry call is
 * skipped while flurry.enabled is false or the system config is not yet loaded.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.config.AppConfig;
import com.cyvotia.app226086.config.SystemConfig;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.util.ErrorUtils;
import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsSystem extends BaseSystem {

    /**
     * Eagerly created single instance returned by getInstance.
     */
    private static final AnalyticsSystem instance = new AnalyticsSystem();
    private String flurryId = null;
    /**
     * Set by onStart and cleared by onStop, so reportError and onStop act only between a started
     * and an ended session.
     */
    private boolean validSession = false;

    public static final AnalyticsSystem getInstance() {
        return instance;
    }

    @Override
    protected synchronized boolean doOnCreate(Context context) throws Exception {
        getFlurryId(); // Called for the side effect of initializing the flurry ID variable.
    	initCrittercism(context);

        return true;
    }
    
    protected void initCrittercism(Context context) {
        String id = SystemManager.getInstance().getConfigSystem().getSysConfig().getProperty("crittercism.id");
        String key = SystemManager.getInstance().getConfigSystem().getSysConfig().getProperty("crittercism.key");
        String secret = SystemManager.getInstance().getConfigSystem().getSysConfig().getProperty("crittercism.secret");
    	
        Crittercism.init(context.getApplicationContext(), id, key, secret, new boolean[0]);
        
        // Metadata failures go to the error handler, so creation still returns true; a failure in
        // Crittercism.init above is not caught here and ends creation.
        try {
            AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();
            int appid = appConfig.getAppID();
            // Metadata is sent only for a positive app id; zero or a negative id skips it.
            if (appid > 0) {
// Tell crittercism about this CyvoTia app...
                final JSONObject metadata = new JSONObject();
                metadata.put("APP_ID", String.valueOf(appid));
                metadata.put("BUILD_ID", appConfig.getBuildID());
                metadata.put("USER_ID", appConfig.getUser());
                metadata.put("Display name", appConfig.getAppName());
                metadata.put("Revision", appConfig.getVersion());
                Crittercism.setMetadata(metadata);
            }
        } catch (Exception e) {
        	ErrorHandler.handleException(e);
        }
    	
    }
    
    /**
     * Report the error with flurry's user errors.
     *
     * @param e - The error.
     */
    public final void reportError(Throwable e) {
    	if (!isEnabled()) {
    	    return;
    	}
    	
    	if (!validSession) {
    	    return;
    	}

        // The message becomes the Flurry error id; with a null message the simple class name is
        // used instead, for example NullPointerException.
        String errorId = e.getMessage();
        if (errorId == null) {
            errorId = e.getClass().getSimpleName();
        }

        // The stack trace text is built with 255 passed as its limit.
        FlurryAgent.onError(errorId, ErrorUtils.stackTraceToString(e, 255), e.getClass().getSimpleName());
    }
    
    public void recordAppSession() {
        final AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();
        int appid = appConfig.getAppID();
        // Logs the same five fields as the Crittercism metadata, as a SESSION event, only for a
        // positive app id.
        if (appid > 0) {
// Tell Flurry about this CyvoTia app...
            final Map<String, String> flurryInfo = new HashMap<String,String>();
            flurryInfo.put("APP_ID",String.valueOf(appid));
            flurryInfo.put("BUILD_ID",appConfig.getBuildID());
            flurryInfo.put("USER_ID",appConfig.getUser());
            flurryInfo.put("Display name",appConfig.getAppName());
            flurryInfo.put("Revision",appConfig.getVersion());
            FlurryAgent.logEvent("SESSION",flurryInfo);
        }
    }

    @Override
    public void onStart(Context context) throws Exception {
    	super.onStart(context);

    	if (!isEnabled()) {
    		return;
    	}
    	
        LogSystem.getLogger().info("Flurry start session");

        // A new session started within 10000 ms (10 seconds) of the last end continues the
        // previous one.
        FlurryAgent.setContinueSessionMillis(10000L);
        FlurryAgent.onStartSession(context, getFlurryId());
        
        recordAppSession();
        
        // Set last, so a failure in the Flurry calls above leaves reportError inactive.
        validSession = true;
    }

    @Override
    public void onStop(Context context) throws Exception {
    	super.onStop(context);

    	if (!isEnabled()) {
    		return;
    	}
    	
    	if (validSession) {
	        LogSystem.getLogger().info("Flurry end session");
	
	        FlurryAgent.onEndSession(context);
	        
	        validSession = false;
    	}
    }

    private final String getFlurryId() {
        // A missing property leaves flurryId null, so the config is read again on the next call.
        if (flurryId == null) {
            flurryId = SystemManager.getInstance().getConfigSystem().getSysConfig().getProperty("flurry.id");
        }

        return flurryId;
    }

    private final boolean isEnabled() {
        SystemConfig config = SystemManager.getInstance().getConfigSystem().getSysConfig();

        // An absent flurry.enabled defaults to true; before the system config loads, analytics
        // stay off.
        if (config != null) {
            return config.getBooleanProperty("flurry.enabled", true);
        }

        return false;
    }

}
