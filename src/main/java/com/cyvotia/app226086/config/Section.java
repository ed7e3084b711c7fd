package com.cyvotia.app226086.config;

/**
 * One section of the app as listed in config.json. The type picks the view (see ViewSystem) and
 * the icon path is relative to assets/tabbar_images.
 */
public class Section {

	private final String sectionName;
	private final String sectionType;
	private final String url;
	private final String iconPath;

	public Section(String sectionName, String sectionType, String url, String iconPath) {
		this.sectionName = sectionName;
		this.sectionType = sectionType;
		this.url = url;
		this.iconPath = iconPath;
	}

	public final String getSectionName() {
		return sectionName;
	}

	public final String getSectionType() {
		return sectionType;
	}

	public final String getUrl() {
		return url;
	}

	public final String getIconPath() {
		return iconPath;
	}
}
