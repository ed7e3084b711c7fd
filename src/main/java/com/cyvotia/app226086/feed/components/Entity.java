/*
 * Persistent record for one feed item, mapped by ORMLite to the "Entity" table with each annotated
 * field as a column. The item's url is both the primary key and the identifier returned through
 * IEntity, so Feed.findByUrl and the foreign link in FeedEntity both rest on it. The other fields
 * hold text, media links, location and bookkeeping dates as plain values with no checks, so any of
 * them except status may be null.
 */
package com.cyvotia.app226086.feed.components;

import com.cyvotia.app226086.orm.IEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Entity")
public class Entity implements IEntity<String> {

	/**
	 * Primary key column: saving two items with the same url targets one row, and the url must be
	 * set before the item can be created or looked up.
	 */
	@DatabaseField(id=true)
	private String url = null;
	
	@DatabaseField
	private String link = null;
	
	@DatabaseField
	private String title = null;

	@DatabaseField
	private String content = null;
	
	@DatabaseField
	private String summary = null;

	@DatabaseField
	private String thumbnailUrl = null;

	@DatabaseField
	private String imageUrl = null;
	
	@DatabaseField
	private String category = null;

	@DatabaseField
	private Date pubdate = null;

	/**
	 * Audio, video and media type are stored independently; nothing here keeps them consistent
	 * with each other.
	 */
	@DatabaseField
	private String playableAudioUrl = null;
	
	@DatabaseField
	private String playableVideoUrl = null;
	
	@DatabaseField
	private String playableMediaType = null;
	
	/**
	 * Latitude and longitude are kept as strings, so callers must parse them before numeric use
	 * and cope with null or malformed values.
	 */
	@DatabaseField
	private String geoPointLat = null;
	
	@DatabaseField
	private String geoPointLong = null;
	
	@DatabaseField
	private String authorName;
	
	/**
	 * Not nullable in the table; the primitive starts at 0, so a new item is saved with status 0
	 * unless set.
	 */
	@DatabaseField(canBeNull = false)
	private int status = 0;
	
	/**
	 * Neither date is filled in by this class; callers set them.
	 */
	@DatabaseField
	private Date dateModified;
	
	@DatabaseField
	private Date dateCreated;

	/**
	 * Returns url rather than a generated key, so an item without a url has a null identifier.
	 */
	@Override
	public String getIdentifier() {
		return this.url;
	}
	
	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getContent() {
		return content;
	}

	/**
	 * The parameter name differs, but the value is stored in content, not summary.
	 */
	public final void setContent(String description) {
		this.content = description;
	}

	public final String getSummary() {
		return summary;
	}

	public final void setSummary(String summary) {
		this.summary = summary;
	}

	public final String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public final void setThumbnailUrl(String thumbnail) {
		this.thumbnailUrl = thumbnail;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setImageUrl(String image) {
		this.imageUrl = image;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getCategory() {
		return category;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	public final Date getPubdate() {
		return pubdate;
	}

	public final void setPubdate(Date pubdate) {
		this.pubdate = pubdate;
	}

	public final String getPlayableAudioUrl() {
		return playableAudioUrl;
	}

	public final void setPlayableAudioUrl(String playableMediaUrl) {
		this.playableAudioUrl = playableMediaUrl;
	}

	public final String getPlayableVideoUrl() {
		return playableVideoUrl;
	}

	public final void setPlayableVideoUrl(String playableVideoUrl) {
		this.playableVideoUrl = playableVideoUrl;
	}

	public final String getPlayableMediaType() {
		return playableMediaType;
	}

	public final void setPlayableMediaType(String playableMediaType) {
		this.playableMediaType = playableMediaType;
	}

	public final String getGeoPointLat() {
		return geoPointLat;
	}

	public final void setGeoPointLat(String geoPointLat) {
		this.geoPointLat = geoPointLat;
	}

	public final String getGeoPointLong() {
		return geoPointLong;
	}

	public final void setGeoPointLong(String geoPointLong) {
		this.geoPointLong = geoPointLong;
	}

	public final String getAuthorName() {
		return authorName;
	}

	public final void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public final String getLink() {
		return link;
	}

	public final void setLink(String link) {
		this.link = link;
	}
	
	@Override
	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final Date getDateModified() {
		return dateModified;
	}

	public final void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	public final Date getDateCreated() {
		return dateCreated;
	}

	public final void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
}
