package com.cyvotia.app226086.ads.millennial;

import java.util.Hashtable;

public class MillennialExtras {
	private String appId;
	private String adType;
	private Hashtable<String, String> metaData;
	private int refreshInterval = -1;
	private boolean testMode = false;

	/**
	 * @return the appId
	 */
	public final String getAppId() {
		return appId;
	}

	/**
	 * @param appId
	 *            the appId to set
	 */
	public final void setAppId(final String appId) {
		this.appId = appId;
	}

	/**
	 * @return the adType
	 */
	public final String getAdType() {
		return adType;
	}

	/**
	 * @param adType
	 *            the adType to set
	 */
	public final void setAdType(final String adType) {
		this.adType = adType;
	}

	/**
	 * @return the refreshInterval
	 */
	public final int getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * @param refreshInterval
	 *            the refreshInterval to set
	 */
	public final void setRefreshInterval(final int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	/**
	 * @return the metaData
	 */
	public final Hashtable<String, String> getMetaData() {
		return metaData;
	}

	/**
	 * @param metaData
	 *            the metaData to set
	 */
	public final void setMetaData(final Hashtable<String, String> metaData) {
		this.metaData = metaData;
	}

	/**
	 * @return the testMode
	 */
	public final boolean isTestMode() {
		return testMode;
	}

	/**
	 * @param testMode
	 *            the testMode to set
	 */
	public final void setTestMode(final boolean testMode) {
		this.testMode = testMode;
	}
}
