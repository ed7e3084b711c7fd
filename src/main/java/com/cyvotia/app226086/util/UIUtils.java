package com.cyvotia.app226086.util;

import android.view.View;

public final class UIUtils {

	/**
	 * The lowest positive id that no view under parentView (itself included) uses.
	 */
	public static final int getNextViewId(View parentView) {
		int id = 1;
		while (parentView.findViewById(id) != null) {
			id++;
		}
		return id;
	}
}
