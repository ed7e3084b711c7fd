/*
 * Starts the stub server on port 8088, launches MainActivity through its full setup and waits
 * until the home list holds entries. It then prints the header text, each configured section with
 * its type, each list entry's title and the status text. It checks that exactly four entries
 * loaded, one of them a known headline, and then tears the activity down.
 */
package com.cyvotia.app226086;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotia.app226086.activity.MainActivity;
import com.cyvotia.app226086.config.Section;
import com.cyvotia.app226086.feed.components.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: the stub server on the sample data, then the app as its launcher starts it,
 * printing what the screen shows once the home section has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsHomeFeedFromServer() throws Exception {
		TestSupport.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ListView feed = (ListView) activity.findViewById(R.id.feedview);
		// The feed loads in the background, so the test pumps the main looper until the adapter
		// exists with at least one row; waitFor gives false after ten seconds.
		assertTrue(TestSupport.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0));

		System.out.println("Header: " + ((TextView) activity.findViewById(R.id.titletext)).getText());
		for (Section section : SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().values()) {
			System.out.println("Section: " + section.getSectionName() + " (" + section.getSectionType() + ")");
		}
		ListAdapter adapter = feed.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((Entity) adapter.getItem(i)).getTitle());
			System.out.println("Entry: " + titles.get(i));
		}
		System.out.println("Status: " + ((TextView) activity.findViewById(R.id.slider_text)).getText());
		assertEquals(4, titles.size());
		assertTrue(titles.contains("City council opens the new river park"));
		// Pause, stop and destroy, in that order, release the activity the way a real exit does.
		controller.pause().stop().destroy();
	}
}
