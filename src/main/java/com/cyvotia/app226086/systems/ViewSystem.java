/*
 * Tracks the main ViewFlipper of the activity it was created with. It switches the displayed child
 * by view id, optionally tagging the view with data first. getViewForType maps section names to
 * view ids, and any unknown or null name falls back to FEED. Creation succeeds only when the
 * context is an Activity whose layout contains the flipper.
 */
package com.cyvotia.app226086.systems;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.cyvotia.app226086.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * A core system for the application to track and manipulate the view layer
 */
public class ViewSystem extends BaseSystem {
	/**
	 * These two are negative constants, not layout resource ids, and are used as section types in
	 * sectionMap.
	 */
	public static final int MESSAGE_POSTAGE = -101;
	public static final int PHONEGAP = -100;
	public static final int LOADING = R.id.loaderview;
	public static final int FEED_ERROR = R.id.errorview;
	public static final int FEED = R.id.feedview;

	public static final int ALBUM = R.id.albumview;

	private static final Map<String, Integer> sectionMap = new TreeMap<String, Integer>();

	static {
		sectionMap.put("album", ALBUM);
		sectionMap.put("rss", FEED);
		sectionMap.put("message",MESSAGE_POSTAGE);
		sectionMap.put("html",PHONEGAP);
	}

	private ViewFlipper flipper;

	private Activity context;

	@Override
	protected boolean doOnCreate(Context context) throws Exception {
		boolean result = false;

		if (context instanceof Activity) {
			this.context = (Activity) context;
			this.flipper = (ViewFlipper) this.context
					.findViewById(R.id.main_content_flipper);
			// A non-Activity context leaves result false and both fields null.
			result = null != this.flipper ? true : false;

			if (null != flipper) {
				flipper.setInAnimation(context, android.R.anim.fade_in);
				flipper.setOutAnimation(context, android.R.anim.fade_out);
			}
		}
		return result;
	}

	public final View showView(int viewId) {
		return showView(viewId, (Object[]) null);
	}

	/**
	 * The data array becomes the view's tag, replacing any earlier tag. A null array, as passed by
	 * the one-argument overload, leaves the tag as it is.
	 */
	public final View showView(int viewId, Object... data) {
		assertFlipper();
		View v = getView(viewId);
		if (null != data) {
			v.setTag(data);
		} 
		// The displayed child is chosen by the view's position among the flipper's children, not
		// by its id.
		int childIndex = flipper.indexOfChild(v);
		LogSystem.getLogger().info("Showing view " + viewId + " at index " + childIndex);
		flipper.setDisplayedChild(childIndex);
		return v;
	}
	
	public final View getView(int viewId)
	{
		assertFlipper();
		return flipper.findViewById(viewId);
	}

	/**
	 * Example: "album" gives ALBUM, while "video" or null gives FEED.
	 */
	public final int getViewForType(String type) {
		if (null != type && sectionMap.containsKey(type)) {
			return sectionMap.get(type);
		} else {
			return FEED;
		}
	}

	public final ViewFlipper getFlipper() {
		return flipper;
	}
	
	/**
	 * Looks the flipper up again when creation had an Activity but the flipper was not yet in its
	 * layout. Without an Activity it stays null.
	 */
	private final void assertFlipper()
	{
		if(null == flipper && null != context)
	    {
	    	this.flipper = (ViewFlipper) context.findViewById(R.id.main_content_flipper);
	    }
	}
}
