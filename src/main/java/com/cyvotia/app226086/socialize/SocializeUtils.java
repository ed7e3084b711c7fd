package com.cyvotia.app226086.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.config.AppConfig;
import com.cyvotia.app226086.util.StringUtils;
import com.socialize.ActionBarUtils;
import com.socialize.ConfigUtils;
import com.socialize.Socialize;
import com.socialize.config.SocializeConfig;
import com.socialize.entity.Entity;
import com.socialize.ui.actionbar.ActionBarOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/** (Re-)Initialize the socialize API. */
public class SocializeUtils {

    static boolean initialized = false;

    public static void init(Activity context) {
        if(!initialized) {
            AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();

            // A missing config skips setup with no error.
            if(config != null) {
                // Only store if the socialize is enabled.
                if(config.isSocializeEnabled()) {
                    // The properties file is written once. The pre-init config below lives in
                    // memory, so it is set in each process.
                    File props = context.getFileStreamPath("socialize.properties");
                    if(!props.exists()) {
                        Properties pps = new Properties();

                        pps.put("socialize.consumer.key", config.getSocializeConsumerKey());
                        pps.put("socialize.consumer.secret", config.getSocializeConsumerSecret());

                        // Properties does not accept null values, so the Facebook ID is added only
                        // when present.
                        if(!StringUtils.isEmpty(config.getFacebookAppId())) {
                            pps.put("facebook.app.id", config.getFacebookAppId());
                        }

                        FileOutputStream fos = null;

                        try{
                            fos = context.openFileOutput("socialize.properties", Context.MODE_PRIVATE);
                            pps.store(fos, null);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            if(fos!=null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    String consumerKey = config.getSocializeConsumerKey();
                    String consumerSecret = config.getSocializeConsumerSecret();
                    String facebookAppId = config.getFacebookAppId();

                    // This config has to be in place before Socialize handles lifecycle
                    // events, which is why each wrapper below calls init first.
                    SocializeConfig socializeConfig = ConfigUtils.getPreInitConfig();
                    // Registers the loader that lets Socialize open shared entities back
                    // inside this app.
                    socializeConfig.setProperty("socialize.entity.loader", CyvoTiaEntityLoader.class.getName());
                    socializeConfig.setSocializeCredentials(consumerKey, consumerSecret);
                    socializeConfig.setFacebookAppId(facebookAppId);
                }
            }
        }
    }

	public static void onCreate(Activity context, Bundle savedInstanceState) {
        // init runs before the Socialize call so credentials are set first.
        init(context);
		Socialize.onCreate(context, savedInstanceState);
	}

	public static void onPause(Activity context) {
        init(context);
		Socialize.onPause(context);
	}

	public static void onResume(Activity context) {
        init(context);
		Socialize.onResume(context);
	}

	public static void onDestroy(Activity context) {
        init(context);
		Socialize.onDestroy(context);
	}

	/**
     * Given the calling Activity, a layout resource and the entry being shown, show the actionbar.
     * Falls back to inflating the plain layout if socialize is disabled or fails.
     *
     * @param parent The calling activity.
     * @param viewId The layout resource to show.
     * @param feedUrl The url of the feed the entry belongs to, stored as the entity meta data.
     * @param entryUrl The url of the object to be shared (such as an entry in a rss feed).
     * @param itemTitle The title of the object to be shared (such as the title of a web page, or entry in a rss feed).
     */
	public View insertActionBar(Activity parent, int viewId, String feedUrl, String entryUrl, String itemTitle) {
        // Any failure here, including a null config, falls through to the plain layout below.
        try {
        	AppConfig  config = SystemManager.getInstance().getConfigSystem().getAppConfig();
        	boolean    isSocializeEnabled = config.isSocializeEnabled();
        	
        	if (isSocializeEnabled) {
        		Entity entity = Entity.newInstance(entryUrl, itemTitle);
        		// CyvoTiaEntityLoader later uses the feed URL in meta data to find the entry
        		// again.
        		entity.setMetaData(feedUrl);
        		ActionBarOptions options = new ActionBarOptions();
        		options.setAddScrollView(false);
		        return ActionBarUtils.showActionBar(parent, viewId, entity, options, null);
        	}
        }
        catch (Exception ex) {
            // Don't die, print the error and continue with no action bar.
            ex.printStackTrace();
        }

        LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent view, so the caller has to attach the returned view.
        return inflater.inflate(viewId, null);
    }

}
