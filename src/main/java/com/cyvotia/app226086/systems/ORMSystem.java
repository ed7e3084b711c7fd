/*
 * Opens the app's OrmLite SQLite database and owns the helper the rest of the app uses. doOnCreate
 * reads the database name and version from the system config, installs a factory on the singleton
 * helper manager, and takes a helper from it. Outside test mode it also starts a feed purge task.
 * doOnDestroy cancels that task, releases the helper and clears OrmLite's DAO cache. setTestMode
 * has to be called before doOnCreate, because the name is chosen there.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.feed.FeedEntityPurgerTask;
import com.cyvotia.app226086.orm.CyvoTiaOrmLiteSqliteOpenHelper;
import com.cyvotia.app226086.orm.SingletonOpenHelperManager;
import com.cyvotia.app226086.util.Base64;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;

public class ORMSystem extends BaseSystem
{

    private OrmLiteSqliteOpenHelper helper;
    private int                     dbVersion;
    private String                  dbName;
    private FeedEntityPurgerTask    purger = null;
    private boolean                 testMode = false;

    /**
     * Returns false, so this system has to be created explicitly. That also gives callers the
     * chance to set test mode first.
     */
    @Override
    public boolean isAutoInit()
    {
        return false;
    }

    @Override
    protected boolean doOnCreate(Context context) throws Exception
    {
        // Defaults are version 1 and the name "cyvotia.db" when the config does not set db.version
        // or db.name.
        dbVersion = SystemManager.getInstance().getConfigSystem()
                .getSysConfig().getIntProperty("db.version", 1);
        if(testMode)
        {
            // Test mode uses a random Base64 name, so each creation gets its own fresh database
            // file.
            dbName = Base64.encodeBytes(String.valueOf(Math.random()).getBytes());
        }
        else{
            dbName = SystemManager.getInstance().getConfigSystem()
                .getSysConfig().getStringProperty("db.name", "cyvotia.db");
        }

        // The factory reads the dbName and dbVersion fields when getHelper runs, so it picks up
        // the values set just above.
        OpenHelperManager.SqliteOpenHelperFactory fact = new OpenHelperManager.SqliteOpenHelperFactory()
        {

            @Override
            public OrmLiteSqliteOpenHelper getHelper(Context ctx)
            {
                return new CyvoTiaOrmLiteSqliteOpenHelper(ctx, dbName, null,
                        dbVersion);
            }
        };

        SingletonOpenHelperManager.getInstance().setFactory(fact);
        helper = SingletonOpenHelperManager.getInstance().getHelper(context);

        if (null != helper && ! testMode)
        {
            // Cancels a purge left running by an earlier creation, so this system keeps only its
            // latest one.
            if (null != purger)
            {
                purger.cancel(true);
            }
            purger = new FeedEntityPurgerTask();
            purger.execute(context);
        }
        
        // Creation counts as successful only if a helper was obtained.
        return helper == null ? false : true;
    }

    @Override
    protected void doOnDestroy(Context context) throws Exception
    {
        try
        {
            if (null != purger)
            {
                purger.cancel(true);
                purger = null;
            }
            // If this throws, the error goes to ErrorHandler, and the DAO cache is still cleared
            // in finally.
            SingletonOpenHelperManager.getInstance().release();
        }
        catch (Exception e)
        {
            ErrorHandler.handleException(e);
        }
        finally
        {
            DaoManager.clearCache();
        }

        super.doOnDestroy(context);
    }

    public final String getDbName()
    {
        return dbName;
    }

    public final int getDbVersion()
    {
        return dbVersion;
    }

    public final OrmLiteSqliteOpenHelper getHelper()
    {
        return helper;
    }
    
    public final boolean isTestMode()
    {
        return testMode;
    }

    public final void setTestMode(boolean testMode)
    {
        this.testMode = testMode;
    }
}
