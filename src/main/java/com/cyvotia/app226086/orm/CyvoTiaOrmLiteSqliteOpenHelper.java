/*
 * Sets up and upgrades the SQLite schema by running SQL scripts through SqlLiteRunner. OrmLite
 * calls onCreate for a new database, which runs the create script and then passes control to
 * onUpgrade. onUpgrade runs the update script only when the new version number is above the old
 * one. A DBException from either script goes to ErrorHandler instead of propagating, so opening
 * the database continues even after a script fails.
 */
package com.cyvotia.app226086.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotia.app226086.error.DBException;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.sql.SqlLiteRunner;
import com.cyvotia.app226086.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public class CyvoTiaOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper {
		
	private Context context;
	private String databaseName;
	/**
	 * Script names passed to SqlLiteRunner, which reads them through the Context given to execute.
	 */
	private static final String SCRIPT_CREATE_NAME = "db_create.xml";
	private static final String SCRIPT_UPDATE_NAME = "db_update.xml";
	
	public CyvoTiaOrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		this.context = context;
		this.databaseName = databaseName;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		LogSystem.getLogger().info("CyvoTiaOrmLiteSqliteOpenHelper creating DB " + databaseName);
        // create the DB
        SqlLiteRunner runner = new SqlLiteRunner(db, SCRIPT_CREATE_NAME);
        try {
            runner.execute(context);
        } catch (DBException e) {
            ErrorHandler.handleException(e);
        }
        
        // newVersion is not greater than oldVersion here, so the update script is skipped
        onUpgrade(db, connectionSource, 1, 0);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource conn,
			int oldVersion, int newVersion) {
		LogSystem.getLogger().info("CyvoTiaOrmLiteSqliteOpenHelper onUpgrade");
        if (newVersion > oldVersion) {
            // update the DB
            SqlLiteRunner runner = new SqlLiteRunner(db, SCRIPT_UPDATE_NAME);
            try {
                runner.execute(context);
            } catch (DBException e) {
                ErrorHandler.handleException(e);
            }
        }
	}
}
