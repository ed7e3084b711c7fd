/*
 * Lets Socialize open entities that point at a stored feed entry. canLoad accepts an entity only
 * when its meta data names a known feed and its key is an entry of that feed. loadEntity shows
 * that entity in WebViewActivity.
 */
package com.cyvotia.app226086.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.WebViewActivity;
import com.cyvotia.app226086.feed.IFeedStore;
import com.cyvotia.app226086.feed.components.Feed;
import com.socialize.entity.Entity;
import com.socialize.ui.SocializeEntityLoader;
import com.socialize.util.StringUtils;

public class CyvoTiaEntityLoader implements SocializeEntityLoader {

	@Override
	public boolean canLoad(Context context, Entity entity) {
		
		boolean result = false;
		
		// Empty meta data means there is no feed link, so the result stays false.
		if(!StringUtils.isEmpty(entity.getMetaData())) {
		

			IFeedStore feedStore = SystemManager.getInstance().getFeedSystem().getFeedStore();
			Feed feed = feedStore.getFeedShallow(entity.getMetaData());

			if(feed != null) {
				if(feedStore.getFeedEntry(feed.getUrl(), entity.getKey()) != null) {
					result = true;
				}
			}
		}
		 
		return result;
	}

	@Override
	public void loadEntity(Activity context, Entity entity) {
		Intent intent = new Intent(context, WebViewActivity.class);
        // The feed URL goes in as "url" and the entity key as "entry_url".
        intent.putExtra("url", entity.getMetaData());
        intent.putExtra("entry_url", entity.getKey());
        intent.putExtra("caption", entity.getDisplayName());
        context.startActivity(intent);
	}

}
