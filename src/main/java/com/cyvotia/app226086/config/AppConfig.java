/*
 * Holds the app's settings as plain fields that the JSON config loaders fill through the setters
 * and the rest of the app reads through the getters. Sections live in a map keyed by section URL,
 * ordered as they were added. The home section is kept separately as one of those same section
 * objects. The theme starts as a default Theme, so getTheme is not null unless setTheme is given
 * null.
 */
package com.cyvotia.app226086.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's configuration as held in config.json (see JSONConfigParser). Sections are keyed by URL
 * and keep the order of the file.
 */
public class AppConfig {

	/**
	 * Filled from the appId key; the loader's optInt leaves 0 when that key is missing or not a
	 * number.
	 */
	private int appID;
	private String buildID;
	private String user;
	private String appName;
	private String version;
	private String cyvotiaHost;
	private String deviceID;
	private String adType;
	private String adTag;
	private String adUponDisplayType;
	private boolean allowUntrustedSslCertificates;
	private boolean socializeEnabled;
	private String socializeConsumerKey;
	private String socializeConsumerSecret;
	private String facebookAppId;
	private String urbanAirshipKey;
	private String urbanAirshipSecret;
	/**
	 * Defaults to a new Theme; the loader replaces it only when the config has a theme object.
	 */
	private Theme theme = new Theme();
	/**
	 * Final and returned directly by getSections, so a caller that changes the returned map
	 * changes this config.
	 */
	private final Map<String, Section> sections = new LinkedHashMap<String, Section>();
	/**
	 * Not a copy: the loader sets it to one of the Section objects in sections, or to null when
	 * the config lists none.
	 */
	private Section homeSection;

	public final int getAppID() {
		return appID;
	}

	public final void setAppID(int appID) {
		this.appID = appID;
	}

	public final String getBuildID() {
		return buildID;
	}

	public final void setBuildID(String buildID) {
		this.buildID = buildID;
	}

	public final String getUser() {
		return user;
	}

	public final void setUser(String user) {
		this.user = user;
	}

	public final String getAppName() {
		return appName;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final String getVersion() {
		return version;
	}

	public final void setVersion(String version) {
		this.version = version;
	}

	public final String getCyvotiaHost() {
		return cyvotiaHost;
	}

	public final void setCyvotiaHost(String cyvotiaHost) {
		this.cyvotiaHost = cyvotiaHost;
	}

	public final String getDeviceID() {
		return deviceID;
	}

	public final void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public final String getAdType() {
		return adType;
	}

	public final void setAdType(String adType) {
		this.adType = adType;
	}

	public final String getAdTag() {
		return adTag;
	}

	public final void setAdTag(String adTag) {
		this.adTag = adTag;
	}

	public final String getAdUponDisplayType() {
		return adUponDisplayType;
	}

	public final void setAdUponDisplayType(String adUponDisplayType) {
		this.adUponDisplayType = adUponDisplayType;
	}

	public final boolean getAllowUntrustedSslCertificates() {
		return allowUntrustedSslCertificates;
	}

	public final void setAllowUntrustedSslCertificates(boolean allowUntrustedSslCertificates) {
		this.allowUntrustedSslCertificates = allowUntrustedSslCertificates;
	}

	public final boolean isSocializeEnabled() {
		return socializeEnabled;
	}

	public final void setSocializeEnabled(boolean socializeEnabled) {
		this.socializeEnabled = socializeEnabled;
	}

	public final String getSocializeConsumerKey() {
		return socializeConsumerKey;
	}

	public final void setSocializeConsumerKey(String socializeConsumerKey) {
		this.socializeConsumerKey = socializeConsumerKey;
	}

	public final String getSocializeConsumerSecret() {
		return socializeConsumerSecret;
	}

	public final void setSocializeConsumerSecret(String socializeConsumerSecret) {
		this.socializeConsumerSecret = socializeConsumerSecret;
	}

	public final String getFacebookAppId() {
		return facebookAppId;
	}

	public final void setFacebookAppId(String facebookAppId) {
		this.facebookAppId = facebookAppId;
	}

	public final String getUrbanAirshipKey() {
		return urbanAirshipKey;
	}

	public final void setUrbanAirshipKey(String urbanAirshipKey) {
		this.urbanAirshipKey = urbanAirshipKey;
	}

	public final String getUrbanAirshipSecret() {
		return urbanAirshipSecret;
	}

	public final void setUrbanAirshipSecret(String urbanAirshipSecret) {
		this.urbanAirshipSecret = urbanAirshipSecret;
	}

	public final Theme getTheme() {
		return theme;
	}

	public final void setTheme(Theme theme) {
		this.theme = theme;
	}

	/**
	 * Section URL to section, in config order.
	 */
	public final Map<String, Section> getSections() {
		return sections;
	}

	public final void addSection(Section section) {
		// A section whose URL is already present replaces the earlier value but keeps the earlier
		// position, as LinkedHashMap does on a re-put; a null section throws NullPointerException.
		sections.put(section.getUrl(), section);
	}

	public final Section getHomeSection() {
		return homeSection;
	}

	public final void setHomeSection(Section homeSection) {
		this.homeSection = homeSection;
	}
}
