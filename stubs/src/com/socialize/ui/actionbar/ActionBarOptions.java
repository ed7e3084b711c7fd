// Stand-in for the Socialize SDK's ActionBarOptions, written from this app's callers: whether the
// page is wrapped in a ScrollView under the bar.
package com.socialize.ui.actionbar;

public class ActionBarOptions {

	private boolean addScrollView = true;

	public boolean isAddScrollView() {
		return addScrollView;
	}

	public void setAddScrollView(boolean addScrollView) {
		this.addScrollView = addScrollView;
	}
}
