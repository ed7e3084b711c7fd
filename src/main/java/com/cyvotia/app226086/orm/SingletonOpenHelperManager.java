/*
 * Holds one shared OrmLite open helper for the whole process. getHelper creates it on first use
 * from the configured factory, falling back to ClassNameProvidedOpenHelperFactory when none is
 * set. It returns the same instance until release closes it and clears the field, and the next
 * getHelper then builds a new one. Because getHelper is synchronized, concurrent first calls
 * create only one helper.
 */
package com.cyvotia.app226086.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.ClassNameProvidedOpenHelperFactory;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public class SingletonOpenHelperManager {
	
	private static final SingletonOpenHelperManager instance = new SingletonOpenHelperManager();
	
	private OrmLiteSqliteOpenHelper helper = null;
	private OpenHelperManager.SqliteOpenHelperFactory factory;
	
	private SingletonOpenHelperManager() {	
	}
	
	public static final SingletonOpenHelperManager getInstance() {
		return instance;
	}
	
	public final OpenHelperManager.SqliteOpenHelperFactory getFactory() {
		return factory;
	}

	/**
	 * A new factory only affects the next helper creation; a helper already built is kept.
	 */
	public final void setFactory(OpenHelperManager.SqliteOpenHelperFactory factory) {
		this.factory = factory;
	}
	
	public synchronized OrmLiteSqliteOpenHelper getHelper(Context context) {
		if (helper == null) {
			synchronized (this) {
				if (helper == null) {
					if (factory == null) {
						setFactory(new ClassNameProvidedOpenHelperFactory());
					}
					helper = factory.getHelper(context);
				}
			}
		}
		return helper;

	}
	
	public void release() {
        synchronized (this) {
            if (helper != null) {
                try {
                    helper.close();
                }
                catch (NullPointerException npe) {
                }
                helper = null;
            }
        }
	}
}
