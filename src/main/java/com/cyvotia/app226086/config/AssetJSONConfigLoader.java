/*
 * Reads config.json from the app's assets into an AppConfig. loadConfig opens the asset, hands the
 * parsed JSON object to parse and closes the stream even when parsing fails. parse copies the
 * top-level keys through the setters, builds a Theme only when a theme object is present, and
 * turns the sections array into Section objects while it picks the home section.
 */
package com.cyvotia.app226086.config;

import android.content.Context;
import android.graphics.Color;

import com.cyvotia.app226086.util.JSONUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app config bundled in assets (config.json). parse holds the one reading of the JSON
 * format, which LiveJSONConfigLoader shares.
 */
public class AssetJSONConfigLoader {

	protected final String fileName;

	public AssetJSONConfigLoader(String fileName) {
		this.fileName = fileName;
	}

	public AppConfig loadConfig(Context context) throws Exception {
		// A missing asset throws to the caller; nothing is caught here.
		InputStream in = context.getAssets().open(fileName);
		try {
			return parse(JSONUtils.read(in));
		} finally {
			in.close();
		}
	}

	protected static AppConfig parse(JSONObject json) throws JSONException {
		AppConfig config = new AppConfig();
		// optInt gives 0 for a missing or non-numeric appId, while the string and boolean keys go
		// through the JSONUtils helpers.
		config.setAppID(json.optInt("appId"));
		config.setBuildID(JSONUtils.getStringValue(json, "buildId"));
		config.setUser(JSONUtils.getStringValue(json, "user"));
		config.setAppName(JSONUtils.getStringValue(json, "appName"));
		config.setVersion(JSONUtils.getStringValue(json, "version"));
		config.setCyvotiaHost(JSONUtils.getStringValue(json, "host"));
		config.setDeviceID(JSONUtils.getStringValue(json, "deviceId"));
		config.setAdType(JSONUtils.getStringValue(json, "adType"));
		config.setAdTag(JSONUtils.getStringValue(json, "adTag"));
		config.setAdUponDisplayType(JSONUtils.getStringValue(json, "adUponDisplayType"));
		config.setAllowUntrustedSslCertificates(JSONUtils.getBooleanValue(json, "allowUntrustedSslCertificates"));
		config.setSocializeEnabled(JSONUtils.getBooleanValue(json, "socializeEnabled"));
		config.setSocializeConsumerKey(JSONUtils.getStringValue(json, "socializeConsumerKey"));
		config.setSocializeConsumerSecret(JSONUtils.getStringValue(json, "socializeConsumerSecret"));
		config.setFacebookAppId(JSONUtils.getStringValue(json, "facebookAppId"));
		config.setUrbanAirshipKey(JSONUtils.getStringValue(json, "urbanAirshipKey"));
		config.setUrbanAirshipSecret(JSONUtils.getStringValue(json, "urbanAirshipSecret"));

		JSONObject theme = json.optJSONObject("theme");
		if (theme != null) {
			config.setTheme(parseTheme(theme));
		}

		JSONArray sections = json.optJSONArray("sections");
		// homeName and icon are used below without null checks, so getStringValue has to return a
		// non-null string, empty for a missing key as the icon test expects.
		String homeName = JSONUtils.getStringValue(json, "homeSection");
		Section home = null;
		boolean named = false;
		for (int i = 0; sections != null && i < sections.length(); i++) {
			JSONObject s = sections.getJSONObject(i);
			String icon = JSONUtils.getStringValue(s, "icon");
			// An empty icon is stored as null, so a section without one has no icon path.
			Section section = new Section(JSONUtils.getStringValue(s, "name"), JSONUtils.getStringValue(s, "type"),
					JSONUtils.getStringValue(s, "url"), icon.length() == 0 ? null : icon);
			config.addSection(section);
			// The home section is named in the config; the first section stands in when none matches.
			if (!named && (home == null || homeName.equals(section.getSectionName()))) {
				home = section;
				named = homeName.equals(section.getSectionName());
			}
		}
		config.setHomeSection(home);
		return config;
	}

	/**
	 * Colours are given as #RRGGBB; descriptionTitleColor also sets the HTML colour, keeping the two
	 * in step.
	 */
	private static Theme parseTheme(JSONObject json) throws JSONException {
		Theme theme = new Theme();
		// Color.parseColor throws IllegalArgumentException for an unreadable colour, and nothing
		// catches it, so the whole parse fails.
		if (json.has("headerBGColor")) theme.setHeaderBGColor(Color.parseColor(json.getString("headerBGColor")));
		if (json.has("sectionHeaderBGColor")) theme.setSectionHeaderBGColor(Color.parseColor(json.getString("sectionHeaderBGColor")));
		if (json.has("headerTitleColor")) theme.setHeaderTitleColor(Color.parseColor(json.getString("headerTitleColor")));
		if (json.has("descriptionColor")) theme.setDescriptionColor(Color.parseColor(json.getString("descriptionColor")));
		if (json.has("descriptionTitleColor")) {
			theme.setDescriptionTitleColor(Color.parseColor(json.getString("descriptionTitleColor")));
			theme.setDescriptionTitleColorHTMLRGB(json.getString("descriptionTitleColor"));
		}
		theme.setHasHeader(JSONUtils.getBooleanValue(json, "hasHeader"));
		theme.setHeaderImageUrl(JSONUtils.getStringValue(json, "headerImageUrl"));
		return theme;
	}
}
