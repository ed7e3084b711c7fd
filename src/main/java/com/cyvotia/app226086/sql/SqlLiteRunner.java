package com.cyvotia.app226086.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotia.app226086.error.DBException;
import com.cyvotia.app226086.systems.LogSystem;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Runs the SQL of an asset script on a database, in the order written. A script is
 * &lt;sql&gt;&lt;statement&gt;...&lt;/statement&gt;...&lt;/sql&gt;, one SQL statement per
 * statement element.
 */
public class SqlLiteRunner {

	private SQLiteDatabase db;
	private String scriptName;

	public SqlLiteRunner(SQLiteDatabase db, String scriptName) {
		this.db = db;
		this.scriptName = scriptName;
	}

	/**
	 * Stops at the first statement that fails; the statements before it stay applied unless the
	 * caller's transaction is rolled back.
	 */
	public void execute(Context context) throws DBException {
		NodeList statements;
		InputStream in = null;
		try {
			in = context.getAssets().open(scriptName);
			Document script = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			statements = script.getElementsByTagName("statement");
		} catch (Exception e) {
			throw new DBException("Cannot read SQL script [" + scriptName + "]", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogSystem.getLogger().warn("Cannot close SQL script [" + scriptName + "]", e);
				}
			}
		}

		for (int i = 0; i < statements.getLength(); i++) {
			String sql = statements.item(i).getTextContent().trim();
			if (sql.length() == 0) {
				continue;
			}
			LogSystem.getLogger().debug("Running SQL [" + sql + "]");
			try {
				db.execSQL(sql);
			} catch (android.database.SQLException e) {
				throw new DBException("Statement " + (i + 1) + " of [" + scriptName + "] failed: " + sql, e);
			}
		}
		LogSystem.getLogger().info("Ran " + statements.getLength() + " statements of [" + scriptName + "]");
	}
}
