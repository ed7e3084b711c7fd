/*
 * Coordinates feed loading for the UI and keeps stored feeds in step with remote data. A single
 * shared instance starts UI loads through the feed store with a FeedLoadCallBack. It updates feeds
 * in getAndMerge by fetching through the feed provider and merging the result into the database,
 * run either on the caller's thread or in an AsyncTask. The other methods query Feed and Entity
 * rows through DAOs from the ORM system's helper. currentCallback is the only mutable state;
 * loadFeed reads and replaces it without synchronization and also touches views.
 */
package com.cyvotia.app226086.feed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.feed.callback.FeedLoadCallBack;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.feed.components.FeedEntity;
import com.cyvotia.app226086.feed.provider.FeedProviderResult;
import com.cyvotia.app226086.message.Messages;
import com.cyvotia.app226086.orm.IEntity;
import com.cyvotia.app226086.provider.SimpleUrlProvidable;
import com.cyvotia.app226086.section.SectionAdapter;
import com.cyvotia.app226086.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FeedManager  
{	
	private static final FeedManager instance = new FeedManager();
	/**
	 * Holds the latest loadFeed request so that a new load can cancel it; loadAlbum never sets it.
	 */
	private FeedLoadCallBack currentCallback = null; 

	public static final FeedManager getInstance()
	{
		return instance;
	}
	
	public final FeedLoadCallBack loadFeed(BaseActivity host, String url, String title, boolean addToHistory)
	{
		LogSystem.getLogger().info("Loading feed [" + url + "]");
		TextView txt = (TextView) host.findViewById(R.id.slider_text);
        txt.setText("Loading...");    
        View imgRefresh = host.findViewById(R.id.slider_refresh);
        View imgProgress = host.findViewById(R.id.slider_progress);
        
        imgProgress.setVisibility(View.VISIBLE);
        imgRefresh.setVisibility(View.GONE);   
           
        // A newer load cancels the pending callback and the feed store's last request, so the
        // earlier request is abandoned before the new one starts.
        if (currentCallback != null) 
        {
        	currentCallback.cancel();
        	SystemManager.getInstance().getFeedSystem().getFeedStore().cancelLast();
		}
        
        
        SystemManager.getInstance().getViewSystem().showView(R.id.loaderview);
        
        currentCallback = new FeedLoadCallBack(host, url, title, R.id.feedview, R.id.slider, Messages.FEED_LOADED, Messages.FEED_ERROR, addToHistory);
        SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url, currentCallback);
        return currentCallback;  	
	}
	
	 /**
	  * Like loadFeed, but targets the album view with ALBUM_LOADED, leaves the progress icons
	  * alone and cancels nothing.
	  */
	 public final void loadAlbum(BaseActivity host, String url, String title, boolean addToHistory) 
	 {	
		LogSystem.getLogger().info("Loading album [" + url + "]");
		 
	 	TextView txt = (TextView) host.findViewById(R.id.slider_text);
        txt.setText("Loading...");    
        
        SystemManager.getInstance().getViewSystem().showView(R.id.loaderview);
        FeedLoadCallBack callback = new FeedLoadCallBack(host, url, title, R.id.albumview, R.id.slider, Messages.ALBUM_LOADED, Messages.FEED_ERROR, addToHistory);
        SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url, callback);       	      	
	 }
	 
	 
	 public final Feed loadFeedByUrl(String url) throws SQLException
	 {
		 Dao<Feed, String> feedDao = getFeedDao();
		 QueryBuilder<Feed, String> feedQB = feedDao.queryBuilder();
		 // queryForFirst returns null when no feed has this url; getAndMerge uses that null to
		 // decide whether to insert the downloaded feed.
		 feedQB.where().eq("url", url);
		 return feedDao.queryForFirst(feedQB.prepare());
	 }

	 public final Entity loadEntryByUrl(String entryUrl) throws SQLException
	 {
		 Dao<Entity, String> feedEntryDao = getFeedEntryDao();
		 QueryBuilder<Entity, String> entryQB = feedEntryDao.queryBuilder();
		 entryQB.where().eq("url", entryUrl);
		 return feedEntryDao.queryForFirst(entryQB.prepare());
	 }
	 
	 
	 public final Dao<Feed, String> getFeedDao() throws SQLException
	 {
		 OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
		 return (Dao<Feed, String>) helper.getDao(Feed.class);
	 }

	 public final Dao<Entity, String> getFeedEntryDao() throws SQLException
	 {
		 OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
		 return (Dao<Entity, String>) helper.getDao(Entity.class);
	 }
	 
	 public final List<Entity> loadByFeed(Feed feed) throws SQLException
	 {
		 OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
		 Dao<Entity, String> entryDao = helper.getDao(Entity.class);
		 Dao<FeedEntity, Integer> feDao = helper.getDao(FeedEntity.class);
		 
		 // The subquery selects the entity urls linked to this feed. The outer query drops
		 // soft-deleted entries and sorts by newest pubdate first, with ascending dateCreated
		 // breaking ties.
		 QueryBuilder<FeedEntity, Integer> feQB = feDao.queryBuilder();
		 feQB.selectColumns("entity_id");
		 feQB.where().eq("feed_id", feed.getId());
		 
		 QueryBuilder<Entity, String> eQB = entryDao.queryBuilder();
		 eQB.where().in("url", feQB).and().ne("status", IEntity.STATUS_DELETED);
		 eQB.orderBy("pubdate", false);
		 eQB.orderBy("dateCreated", true);
		 
		 return entryDao.query(eQB.prepare());
	 }
	 
	 public final Map<String, Entity> loadAsMap(Feed feed) throws SQLException
	 {
		 List<Entity> list = loadByFeed(feed);
		 Map<String, Entity> result = null;
		 
		 if (list != null)
		 {
			 // The TreeMap orders entries by url rather than by date, and a repeated url keeps the
			 // last entity.
			 result = new TreeMap<String, Entity>();
			 for (Entity item : list) 
			 {
				 result.put(item.getUrl(), item);
			 }
		 }
		 
		 return result;
	 }
	 
	 
	 /**
	  * Runs getAndMerge off the UI thread, so the callback's onMessage, onCompleteImmediate and
	  * onError fire on the background thread, and onCompleteUI fires afterwards on the UI thread.
	  */
	 public final void updateFeedAsync(Context context, String url, ICallback<Feed> callback)
	 {
		 FeedUpdateTask task = new FeedUpdateTask(context, callback);
		 task.execute(url);
	 }
	 
	 /**
	  * Synchronous variant: the whole fetch and merge runs on the caller's thread.
	  */
	 public final FeedProviderResult updateFeed(Context context, String url, ICallback<Feed> callback)
	 {
		 return getAndMerge(context, url, callback);
	 }
	 
	 public final void loadSections(BaseActivity host, AdapterView.OnItemClickListener onSectionClick)
	 {
		 ListView lv = (ListView)  host.findViewById(R.id.section_list);		 		
		 SectionAdapter adapter = new SectionAdapter(host);
		 lv.setAdapter(adapter);
		 lv.setOnItemClickListener(onSectionClick);
	 }
	 

	    
	 private final class FeedUpdateTask extends AsyncTask<String, Void, Feed>
	 {
		 private ICallback<Feed> callback;
		 private FeedProviderResult presult; 
		 private Context context;
		 
		 public FeedUpdateTask(Context context, ICallback<Feed> callback) 
		 {
			 this.callback = callback;
			 this.context = context;
		 }
		 		 
		@Override
		protected Feed doInBackground(String... url) 
		{
			presult = getAndMerge(context, url[0], callback);
			return presult.getData();
		}
		
		@Override
		protected void onPostExecute(Feed result) 
		{
			// presult is set by this point because getAndMerge never returns null.
			if (callback != null) callback.onCompleteUI(result, presult.getResult());
		}	 
	 }
	     
     private final FeedProviderResult getAndMerge(Context context, String url, ICallback<Feed> callback)
     {
    	 Feed feed = null;
    	 FeedProviderResult presult = null;
    	 
    	 try 
    	 {
				// The stored feed is read before downloading. If none exists and the download
				// succeeds, the remote Feed object itself is inserted and becomes the stored feed.
				feed = loadFeedByUrl(url); // from database
				
				
				SimpleUrlProvidable ref = new SimpleUrlProvidable(url);
				
				presult = SystemManager.getInstance().getFeedSystem().getProvider().getData(context, ref, callback);
				
				// Only the bits under Result.MASK decide success; the full result code is still
				// passed to the callback.
				if ((presult.getResult() & Result.MASK) == Result.SUCCESS) 
				{
		    		 if (callback != null) callback.onMessage("Saving...");
					
		    		 Feed remote = presult.getData();
		    		 if (remote != null)
					 {						
						 if (feed == null) 
						 {
							 feed = remote;

							 OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
							 Dao<Feed, String> feedDao = helper.getDao(Feed.class);
							 
	    					 feedDao.create(feed);
						 }
						 

						 List<Entity> entries = remote.getEntries();
						 // Remote entries are merged against the stored feed's rows; when the feed
						 // already existed, the remote Feed object is used only for its entry
						 // list.
						 FeedEntryMerger merger = new FeedEntryMerger(context, feed);
						 merger.merge(entries, callback);
	    				 
					 }
		    		 
					 if (feed != null)
					 {
						 // Entries are reloaded from the database so the returned feed reflects
						 // the merge without soft-deleted rows, and the stored lastUpdated is
						 // refreshed.
						 feed.setEntries(loadByFeed(feed));
						 feed.setLastUpdated(new Date());
						 getFeedDao().update(feed);
					 }
							
					 if (callback != null) callback.onCompleteImmediate(feed, presult.getResult());
				} else {
					if (callback != null) callback.onError(new Exception("Feed download failed with result [" + Result.decode(presult.getResult()) + "]"), presult.getResult());
				}
				
			} catch (SQLException e) {
				
				// A database error reports RESULT_FAIL_INTERNAL_ERROR to the callback, but the
				// returned presult keeps the provider's own result code if the download had
				// already finished.
				ErrorHandler.handleException(e);
				if (callback != null) callback.onError(e, Result.RESULT_FAIL_INTERNAL_ERROR);
				
			}	
    	 
    	 // The returned data is the feed read from or inserted into the database, or null, never a
    	 // separate provider object. If the provider was never reached, a RESULT_FAIL_NOT_FOUND
    	 // result is built instead.
    	 if (presult != null) 
    	 {
    		 presult.setData(feed);    		 
    	 } 
    	 else
    	 {
    		 presult = new FeedProviderResult();
    		 presult.setResult(Result.RESULT_FAIL_NOT_FOUND);
    	 }
    	 
		 return presult;
     }
}
