/*
 * Physically removes soft-deleted entities beyond a retention limit, together with their feed
 * links. purge reads the urls of all rows marked STATUS_DELETED through a raw cursor and selects
 * those past the first maxRetain. It closes the cursor and then deletes the selected rows in one
 * ORMLite transaction.
 */
package com.cyvotia.app226086.feed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.feed.components.FeedEntity;
import com.cyvotia.app226086.orm.IEntity;
import com.cyvotia.app226086.orm.SingletonOpenHelperManager;
import com.cyvotia.app226086.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public final class FeedEntryPurger 
{
    private Dao<Entity, String> entityDao;
    private Dao<FeedEntity, String> feedEntityDao;
    private OrmLiteSqliteOpenHelper helper;

    private TransactionManager tx;
	
	public FeedEntryPurger(Context context) throws SQLException
	{
		this.helper = SingletonOpenHelperManager.getInstance().getHelper(context);
		this.entityDao = helper.getDao(Entity.class);
		this.feedEntityDao = helper.getDao(FeedEntity.class);
		this.tx = new TransactionManager(helper.getConnectionSource());
	}
	
	public final int purge(final int maxRetain) throws SQLException
	{
		int rowsDeleted = 0;
		Cursor cursor = null;
		try
		{
    		final String query = 
    			"SELECT E.url FROM Entity E where E.status=?";
    		
    		SQLiteDatabase db = helper.getReadableDatabase();      		
    		cursor = db.rawQuery(query, new String[]{String.valueOf(IEntity.STATUS_DELETED)});
    		
    		Set<String> urlsToDelete = null;
    		// Take maxRetain 2 and five deleted rows: the loop moves three times, leaving the
    		// cursor on the third row, and the do-while collects rows three to five, so two are
    		// kept. With exactly maxRetain rows the cursor ends after the last row and nothing is
    		// collected. With maxRetain 0, every row is collected.
    		if (cursor.getCount() >= maxRetain) 
    		{       			
    			for (int i = 0; i <= maxRetain; i++)
    			{
    				if (!cursor.moveToNext()) break;
    			}
    			
    			if (!cursor.isAfterLast()) 
    			{
    				urlsToDelete = new HashSet<String>();
    		    	do {
    		    		String url = cursor.getString(0);
    		    		urlsToDelete.add(url);    		    		
        			} while (cursor.moveToNext());    				    			
    			}
    		}
    		
    		// The cursor is released before the write transaction starts; the finally block only
    		// matters when an exception leaves it open.
    		cursor.close();  		
    		cursor = null;
    		
    		if (urlsToDelete != null && urlsToDelete.size() > 0) 
    		{
    			final Set<String> fentries = urlsToDelete;
    			rowsDeleted = tx.callInTransaction(new Callable<Integer>() {
    				
    				@Override
    				public Integer call() throws Exception
    				{
    					int rowsDeleted = 0;
    					
    					for (String url : fentries)
    					{    						
    						LogSystem.getLogger().info("FeedEntryPurger purging entry " + url);
    						// Link rows go before the entity they point to. Only deleted Entity
    						// rows are added to the count, and any exception rolls back the batch
    						// and propagates to the caller.
    						DeleteBuilder<FeedEntity, String> db = feedEntityDao.deleteBuilder(); 
    						db.where().eq("entity_id", url);				    					
    						
    						feedEntityDao.delete(db.prepare());
    						
    						DeleteBuilder<Entity, String> eb = entityDao.deleteBuilder();					    						
    						eb.where().eq("url", url); 

    						rowsDeleted += entityDao.delete(eb.prepare());
    					}
    					
    					return rowsDeleted;
    				}
    			});
    		}
		} finally {
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
		
		return rowsDeleted;
	}
}
