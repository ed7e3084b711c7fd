// Stand-in for the Socialize SDK's ActionBarUtils, written from this app's callers: a plain
// stand-in that puts a simple bar (a TextView with the entity's name) over the page's layout in a
// vertical LinearLayout. The bar offers no sharing.
package com.socialize;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.socialize.entity.Entity;
import com.socialize.ui.actionbar.ActionBarOptions;

public class ActionBarUtils {

	/**
	 * @param listener bar events; the app passes null and the stand-in has no events.
	 * @return the bar over the inflated layout, for the caller to set as its content.
	 */
	public static View showActionBar(Activity parent, int layoutId, Entity entity, ActionBarOptions options,
			Object listener) {
		LinearLayout root = new LinearLayout(parent);
		root.setOrientation(LinearLayout.VERTICAL);

		TextView bar = new TextView(parent);
		bar.setText(entity.getDisplayName());
		bar.setTextColor(Color.WHITE);
		bar.setBackgroundColor(Color.DKGRAY);
		bar.setPadding(8, 8, 8, 8);
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		View page = LayoutInflater.from(parent).inflate(layoutId, root, false);
		if (options != null && options.isAddScrollView()) {
			ScrollView scroll = new ScrollView(parent);
			scroll.addView(page);
			page = scroll;
		}
		root.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		return root;
	}
}
