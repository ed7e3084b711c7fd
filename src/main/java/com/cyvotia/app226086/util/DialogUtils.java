package com.cyvotia.app226086.util;

import android.app.Activity;
import android.app.AlertDialog;

public final class DialogUtils {

	/**
	 * Shows text in an alert with a single OK button that dismisses it.
	 */
	public static final AlertDialog errorDialog(Activity activity, String text) {
		return new AlertDialog.Builder(activity)
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
