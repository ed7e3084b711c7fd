/*
 * Background task that trims stored feed entries. It builds a FeedEntryPurger from the first
 * Context argument and purges down to the max.entries setting, or 100 when that is unset. Any
 * SQLException is reported through ErrorHandler.
 */
package com.cyvotia.app226086.feed;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.error.ErrorHandler;

import java.sql.SQLException;

public class FeedEntityPurgerTask extends AsyncTask<Context,Void,Void> {

	@Override
	protected Void doInBackground(Context... args) {
		FeedEntryPurger purger;
		try {
			purger = new FeedEntryPurger(args[0]);
			
	        int max = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("max.entries", 100);
	        purger.purge(max);
			
		} catch (SQLException e) {
			ErrorHandler.handleException(e);
		}

		return null;
	}
}
