// Stand-in for the Socialize SDK's SocializeConfig, written from this app's callers: a property
// map; credentials and the Facebook app id go under the names the app writes to
// socialize.properties.
package com.socialize.config;

import java.util.Properties;

public class SocializeConfig {

	private final Properties properties = new Properties();

	public synchronized void setProperty(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}

	public synchronized String getProperty(String key) {
		return properties.getProperty(key);
	}

	public void setSocializeCredentials(String consumerKey, String consumerSecret) {
		setProperty("socialize.consumer.key", consumerKey);
		setProperty("socialize.consumer.secret", consumerSecret);
	}

	public void setFacebookAppId(String facebookAppId) {
		setProperty("facebook.app.id", facebookAppId);
	}
}
