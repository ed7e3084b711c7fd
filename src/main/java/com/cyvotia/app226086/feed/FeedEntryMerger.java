/*
 * Keeps the stored Entity rows of one feed in step with incoming entries by implementing the
 * EntityMerger hooks on top of ORMLite DAOs. The feed, DAOs and transaction manager are fixed at
 * construction and shared by every method. The two lookup methods report which entity urls already
 * exist, as sorted sets. The write methods stamp dates, insert entities together with their
 * FeedEntity links, update rows, or mark them deleted without removing them. FeedEntryPurger later
 * removes the rows marked as deleted.
 */
package com.cyvotia.app226086.feed;

import android.content.Context;

import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.feed.components.FeedEntity;
import com.cyvotia.app226086.orm.EntityMerger;
import com.cyvotia.app226086.orm.IEntity;
import com.cyvotia.app226086.orm.SingletonOpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class FeedEntryMerger extends EntityMerger<Entity, String>
{

	private Dao<Entity, String> entityDao;
	private Dao<FeedEntity, String> feedEntityDao;
	/**
	 * One transaction manager over the helper's connection source; update, create and the batch
	 * delete each run their whole loop inside a single transaction.
	 */
	private TransactionManager tx;
	private Feed feed;
	private OrmLiteSqliteOpenHelper helper;
	
	/**
	 * Binds the merger to one feed; DAO lookup failures surface to the caller as SQLException.
	 */
	public FeedEntryMerger(Context context, Feed feed) throws SQLException
	{
		this.helper = SingletonOpenHelperManager.getInstance().getHelper(context);
		this.entityDao = helper.getDao(Entity.class);
		this.feedEntityDao = helper.getDao(FeedEntity.class);
		this.feed = feed;
		this.tx = new TransactionManager(helper.getConnectionSource());
	}
	
	@Override
	public Collection<String> getAllIdentifiers()
	{
		// Joins through FeedEntity so that only urls linked to this feed are returned, collected
		// into a sorted, duplicate-free TreeSet.
		String query = 
			"SELECT E.url FROM Entity E " +
			"INNER JOIN FeedEntity FE ON FE.entity_id = E.url " +
			"INNER JOIN Feed F ON F.id = FE.feed_id " +
			"WHERE F.id=?";
		
		GenericRawResults<String[]> rawResults =  null;
		Set<String> list = null;
		try {
			rawResults = entityDao.queryRaw(query, String.valueOf(feed.getId()));
			list = new TreeSet<String>();
			List<String[]> results = rawResults.getResults();
			for (String[] res : results)
			{
				list.add(res[0]);
			}
		} catch (SQLException e) {
			// On failure the result is null if queryRaw threw, or the urls gathered so far if
			// reading the results threw.
			ErrorHandler.handleException(e);
		} finally {
			if (rawResults != null) 
			{
				try {
					rawResults.close();
				} catch (SQLException e) {
					ErrorHandler.handleException(e);
				}
			}
		}
		return list;
	}

	
	@Override
	public Collection<String> getMatchingIdentifiers(Collection<Entity> entries) 
	{
		Set<String> list = null;

		// Null or empty input skips the query and returns null. The lookup covers every Entity
		// row, not only this feed's, so a url stored under another feed also counts as matching.
		if (entries != null && entries.size() > 0)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT E.url FROM Entity E WHERE E.url IN (");
			
			// One placeholder per url, bound as query arguments
			String[] args = new String[entries.size()];
			int i = 0;
			for (Entity item : entries)
			{
				if (i > 0) sb.append(",");
				sb.append("?");
				args[i] = item.getUrl();
				i++;
			}
			// With three entries the text ends in IN (?,?,?), and args holds the three urls in
			// iteration order.
			sb.append(")");
			
			
			GenericRawResults<String[]> rawResults =  null;

			 
			 try 
			 {
				 rawResults = entityDao.queryRaw(sb.toString(), args);
				 list = new TreeSet<String>();
				 
				 List<String[]> results = rawResults.getResults();
				 for (String[] res : results)
				 {
					 list.add(res[0]);
				 }
			 } catch (SQLException e) {
				 ErrorHandler.handleException(e);
			 } finally {
				 if (rawResults != null) 
				 {
					 try {
						 rawResults.close();
					 } catch (SQLException e) {
						 ErrorHandler.handleException(e);
					 }
				 }
			 }
		}
		return list;
	}

	
	@Override
	public int update(final Collection<Entity> entities)
	{
		int result = 0;
		
		if (entities != null)
		{
		 try {
			 result = tx.callInTransaction(new Callable<Integer>() {

				@Override
				public Integer call() throws Exception 
				{
					int count = 0;
					// Each entity's dateModified is one second later than the previous one,
					// starting one second after now.
					Calendar cal = Calendar.getInstance();
					for (Entity entry : entities)
					{
						cal.add(Calendar.SECOND, 1);
						entry.setDateModified(cal.getTime());
						boolean res = entityDao.update(entry) == 1;
						if (res) count++;
					}
					return count;
				}
			});
		 } catch (SQLException e) {
			 // If any DAO call throws, the transaction rolls back and the method returns 0,
			 // whatever count the loop had reached.
			 ErrorHandler.handleException(e);
		 }
		}
		return result;
	}

	@Override
	public int create(final Collection<Entity> entities)
	{
		int result = 0;
		
		if (entities != null)
		{
		 try {
			 result = tx.callInTransaction(new Callable<Integer>() {

				@Override
				public Integer call() throws Exception 
				{
					int count = 0;
					// Three new entities are stamped now+1s, now+2s and now+3s, so the batch keeps
					// its iteration order when FeedManager.loadByFeed breaks pubdate ties by
					// ascending dateCreated.
					Calendar cal = Calendar.getInstance();
					for (Entity entry : entities)
					{
						cal.add(Calendar.SECOND, 1);
						entry.setDateCreated(cal.getTime());
						boolean added = entityDao.create(entry) == 1;
						FeedEntity fe = new FeedEntity();
						fe.setFeed(feed);
						fe.setEntity(entry);
						
						// An entry counts only if both the Entity row and its FeedEntity link were
						// inserted; the link insert is attempted even when the entity insert did
						// not report one row.
						added &= feedEntityDao.create(fe) == 1;
						if (added) count++;
					}
					return count;
				}
			});
		 } catch (SQLException e) {
			 ErrorHandler.handleException(e);
		 }
		}
		return result;
	}

	@Override
	public int delete(final Collection<String> identifiers) 
	{
		int result = 0;
		if (identifiers != null)
		{
			try {
				result = tx.callInTransaction(new Callable<Integer>() {

					@Override
					public Integer call() throws Exception
					{
						int count = 0;						
						for (String entry : identifiers)
						{
							boolean added = false;
							// Soft delete: the row stays, with STATUS_DELETED and a fresh
							// dateModified, and FeedManager.loadByFeed hides it. Unknown urls are
							// skipped and not counted.
							Entity ent = entityDao.queryForId(entry);
							if (ent != null)
							{
								ent.setStatus(IEntity.STATUS_DELETED);
								ent.setDateModified(new Date());
								added = entityDao.update(ent) == 1;								
							}
							
							if (added) count++;
						}
						return count;
					}
					
				});
			} catch (SQLException e) {
				ErrorHandler.handleException(e);
			}
		}
		return result;
	}

	@Override
	public boolean delete(String identifier) 
	{
		boolean result = false;
		// Same soft delete as the batch form, but without a transaction. Returns false for an
		// unknown url, a failed update or an SQLException.
		try 
		{
			Entity ent = entityDao.queryForId(identifier);
			if (ent != null)
			{
				ent.setStatus(IEntity.STATUS_DELETED);
				ent.setDateModified(new Date());
				result = entityDao.update(ent) == 1;
			}
		} catch (SQLException e) {
			ErrorHandler.handleException(e);
		}
		return result;
	}	
}
