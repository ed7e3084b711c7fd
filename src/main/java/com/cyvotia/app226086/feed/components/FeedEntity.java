/*
 * Join row linking one Feed to one Entity through the foreign columns feed_id and entity_id, with
 * its own generated id. ORMLite stores only the referenced ids and builds rows through the
 * no-argument constructor.
 */
package com.cyvotia.app226086.feed.components;

import com.j256.ormlite.field.DatabaseField;

public class FeedEntity {
	
	@DatabaseField(generatedId=true)
    private Integer id;
	
	@DatabaseField(foreign = true, columnName="feed_id")
	private Feed feed;
	
	@DatabaseField(foreign = true, columnName="entity_id")
	private Entity entity;
	
	public FeedEntity() {
	}
	
	public FeedEntity(Feed feed, Entity entity) {
		this.feed = feed;
		this.entity = entity;
	}

	public final Feed getFeed() {
		return feed;
	}

	public final void setFeed(Feed feed) {
		this.feed = feed;
	}

	public final Entity getEntity() {
		return entity;
	}

	public final void setEntity(Entity entity) {
		this.entity = entity;
	}

	public final Integer getId() {
		return id;
	}

	public final void setId(Integer id) {
		this.id = id;
	}
}
