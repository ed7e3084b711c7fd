/*
 * Checks that opening the store's helper on the same database file with a higher version number
 * drops the rows written under the lower one and then accepts new rows again.
 */
package com.cyvotia.app226086.feed;

import static org.junit.Assert.assertEquals;

import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.orm.CyvoTiaOrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's SQL scripts: db_create.xml makes the tables, db_update.xml remakes them when db.version rises. */
@RunWith(RobolectricTestRunner.class)
public class FeedStoreUpgradeTest {

	@Test
	public void versionRiseRemakesTablesFromUpdateScript() throws Exception {
		Entity entry = new Entity();
		entry.setUrl("urn:kept-before");
		CyvoTiaOrmLiteSqliteOpenHelper v1 = new CyvoTiaOrmLiteSqliteOpenHelper(RuntimeEnvironment.getApplication(), "rise.db", null, 1);
		v1.getDao(Entity.class).create(entry);
		// The helper is closed before reopening, so the second helper opens the file afresh and
		// finds version 1 stored in it.
		v1.close();

		CyvoTiaOrmLiteSqliteOpenHelper v2 = new CyvoTiaOrmLiteSqliteOpenHelper(RuntimeEnvironment.getApplication(), "rise.db", null, 2);
		Dao<Entity, String> dao = v2.getDao(Entity.class);
		// Zero rows: the entry created under version 1 is gone.
		assertEquals(0, dao.countOf());
		assertEquals(1, dao.create(entry));
		v2.close();
	}
}
