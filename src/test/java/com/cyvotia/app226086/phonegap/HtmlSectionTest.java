/*
 * Opens the html section from MainActivity's section list and in PhoneGapTabActivity under
 * Robolectric. The tests check the page URL loaded in the WebView, the tab's title, content intent
 * and ad, and the result code the tab returns when another section is tapped. Each test calls
 * start, which starts the stub server and a MainActivity, and destroys that activity at the end.
 */
package com.cyvotia.app226086.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.TestSupport;
import com.cyvotia.app226086.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The "html" section (About): its page from assets/www, alone or in PhoneGapTabActivity's tab. */
@RunWith(RobolectricTestRunner.class)
public class HtmlSectionTest {
	private static final String ABOUT_PAGE = "www/8f7f4c1ce7a4f933663d10543562b096/index.html";

	@Test
	public void aboutSectionOpensItsPage() throws Exception {
		ActivityController<MainActivity> main = start();
		ListView sections = (ListView) main.get().findViewById(R.id.section_list);
		// The shadow needs its rows built before it can click one; position 3 is the section that
		// opens the page.
		shadowOf(sections).populateItems();
		shadowOf(sections).performItemClick(3);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PhoneGapActivity.class.getName(), intent.getComponent().getClassName());
		PhoneGapActivity page = Robolectric.buildActivity(PhoneGapActivity.class, intent).setup().get();
		// The page activity puts its WebView as the first child of the content view.
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/" + ABOUT_PAGE, shadowOf(view).getLastLoadedUrl());
		// Opening the asset throws IOException if the page is not in assets, so this proves the
		// URL checked above points at a real file.
		RuntimeEnvironment.getApplication().getAssets().open(ABOUT_PAGE).close();
		main.pause().stop().destroy();
	}

	@Test
	public void tabShowsTheSectionWithDrawerAndAdAndReturnsTheTappedSection() throws Exception {
		ActivityController<MainActivity> main = start();
		Intent start = new Intent(main.get(), PhoneGapTabActivity.class).putExtra("section", "About");
		PhoneGapTabActivity tab = Robolectric.buildActivity(PhoneGapTabActivity.class, start).setup().get();
		assertEquals("About", ((TextView) tab.findViewById(R.id.slider_text)).getText().toString());
		// The tab's content is an intent for PhoneGapActivityGroup carrying the same section name.
		Intent content = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(PhoneGapActivityGroup.class.getName(), content.getComponent().getClassName());
		assertEquals("About", content.getStringExtra("section"));
		assertTrue(((ViewGroup) tab.findViewById(R.id.ad_marker)).getChildAt(0) instanceof ImageView);

		ListView sections = (ListView) tab.findViewById(R.id.section_list);
		shadowOf(sections).populateItems();
		shadowOf(sections).performItemClick(1);
		// Tapping position 1 in the tab's drawer finishes the tab with result code 1.
		assertTrue(tab.isFinishing());
		assertEquals(1, shadowOf(tab).getResultCode());
		main.pause().stop().destroy();
	}

	@Test
	public void tabClosesBeforeItsAdHasLoaded() throws Exception {
		ActivityController<MainActivity> main = start();
		// The ad type is set on the shared config before the tab starts, so the tab builds the
		// custom ad when it is created.
		SystemManager.getInstance().getConfigSystem().getAppConfig().setAdType("custom");
		Intent start = new Intent(main.get(), PhoneGapTabActivity.class).putExtra("section", "About");
		// The custom ad's page never loads here, so its view was not added to the ad holder.
		assertTrue(Robolectric.buildActivity(PhoneGapTabActivity.class, start).setup().pause().stop().destroy().get()
				.isDestroyed());
		main.pause().stop().destroy();
	}

	private static ActivityController<MainActivity> start() throws Exception {
		TestSupport.server();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}
}
