// Stand-in for the Socialize SDK's Entity, written from this app's callers: a shared thing named
// by a key (the entry URL), with a display name and free meta data (the feed URL).
package com.socialize.entity;

public class Entity {

	private String key;
	private String displayName;
	private String metaData;

	public static Entity newInstance(String key, String displayName) {
		Entity entity = new Entity();
		entity.key = key;
		entity.displayName = displayName;
		return entity;
	}

	public String getKey() {
		return key;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}
}
