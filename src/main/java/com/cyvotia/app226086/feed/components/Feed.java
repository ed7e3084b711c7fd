/*
 * Feed header stored by ORMLite in the "Feed" table, plus an in-memory list of its items and an
 * index of them by url. addItem appends to the list and indexes items that have a url, so
 * findByUrl can reach them; get reads by position. The list and index have no DatabaseField
 * annotation, so they are not stored with the row.
 */
package com.cyvotia.app226086.feed.components;

import com.cyvotia.app226086.orm.IEntity;
import com.cyvotia.app226086.util.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@DatabaseTable(tableName = "Feed")
public class Feed implements IEntity<String>{
	
	/**
	 * Generated by the database on insert and null before that; getIdentifier still returns url.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	
	@DatabaseField
	private String feedId;
	
	@DatabaseField
	private Date publicationDate;

	@DatabaseField
	private String title;

	@DatabaseField
	private String url;
	
	@DatabaseField
	private String baseUrl;
	
	@DatabaseField
	private Date lastUpdated;
	
	@DatabaseField(canBeNull = false)
	private int status = 0;
	
	/**
	 * Created lazily by addItem; setEntries replaces it without touching idMap.
	 */
	private List<Entity> entries;
	
	/**
	 * Sorted by url and filled only by addItem; for duplicate urls the item added last wins.
	 */
	private Map<String, Entity> idMap;

	@Override
	public String getIdentifier() {
		return this.url;
	}

	public final List<Entity> getEntries() {
		return entries;
	}

	public final void setEntries(List<Entity> entries) {
		this.entries = entries;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final Date getPublicationDate() {
		return publicationDate;
	}

	public final void setPublicationDate(Date publicationDate) {
		this.publicationDate = publicationDate;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String uri) {
		this.url = uri;
	}
	
	public final Integer getId() {
		return id;
	}

	public final void setId(Integer id) {
		this.id = id;
	}

	public final String getFeedId() {
		return feedId;
	}

	public final void setFeedId(String feedId) {
		this.feedId = feedId;
	}
	
	@Override
	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}
	
	public final String getBaseUrl() {
		return baseUrl;
	}

	public final void setBaseUrl(String link) {
		this.baseUrl = link;
	}

	public final Date getLastUpdated() {
		return lastUpdated;
	}

	public final void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	/**
	 * Returns null when there are no entries or offset is past the end; a negative offset reaches
	 * entries.get and throws.
	 */
	public final Entity get(int offset) {
		if (entries != null && entries.size() > offset) {
			return entries.get(offset);
		}
		
		return null;
	}

	public final Entity findByUrl(String id) {
		if (idMap != null) {
			return idMap.get(id);
		}
		
		return null;
	}

	/**
	 * Synchronized so concurrent adds share one lazily created list and map. Items without a url
	 * are listed but findByUrl cannot find them.
	 */
	public synchronized void addItem(Entity rssItem) {
		if (entries == null) {
			entries = new LinkedList<Entity>();
		}	
		
		entries.add(rssItem);

		if (!StringUtils.isEmpty(rssItem.getUrl())) {
			if (idMap == null) {
				idMap = new TreeMap<String, Entity>();
			}
			
			idMap.put(rssItem.getUrl(), rssItem);
		}
	}
}
