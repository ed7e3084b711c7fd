/*
 * Keeps a bounded back-navigation trail: the current location sits in lastLocation and earlier
 * ones sit on a stack. add pushes the old current and replaces it, previous pops the top and makes
 * it current, and size() counts both.
 */
package com.cyvotia.app226086.history;

import java.util.Stack;

public class History {
	private Stack<HistoryLocation> history;
	private int maxHistory = 10;
	private HistoryLocation lastLocation;
	private final HistoryLocation holder = new HistoryLocation();
	
	public History() {
		history = new Stack<HistoryLocation>();
	}
	
	public HistoryLocation add(String url, String section, int view) {		
		// Trimming happens before the push: with maxHistory 10, 9 stacked plus a current drops the
		// oldest to 8, then the push and new current restore 10.
		while (size() >= maxHistory && !history.isEmpty()) {
			history.remove(history.firstElement());
		}
		
		final HistoryLocation loc = new HistoryLocation();
		loc.url = url;
		loc.view = view;
		loc.section = section;
		
		if (lastLocation != null)
			history.add(lastLocation);
		
		lastLocation = loc;
		
		return loc;
	}
	
	public HistoryLocation previous() {
		HistoryLocation location = null;
		
		if (history.size() == 0) {
			location = null;
		} else {
			location = history.pop();
			// The popped entry becomes current and the replaced current is discarded.
			lastLocation = location;
		}
		return location;
	}
	
	public HistoryLocation peekPrevious() {
		if (history.size() == 0) return null;
		return history.peek();
	}
	
	public final int size() {
		return history.size() + (lastLocation == null ? 0 : 1);
	}
	
	public final synchronized boolean contains(String url) {
		holder.url = url;
		return contains(holder);
	}
	
	public final boolean contains(HistoryLocation loc) {
		return history.contains(loc) ? true : lastLocation == null ? false : lastLocation.url.equals(loc.url);
	}

	public final int getMaxHistory() {
		return maxHistory;
	}

	public final void setMaxHistory(int maxHistory) {
		this.maxHistory = maxHistory;
	}
}
