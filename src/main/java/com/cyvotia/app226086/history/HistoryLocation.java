package com.cyvotia.app226086.history;

/**
 * One visited place: its URL, section name and view id. Two locations are equal when their URLs
 * are.
 */
public class HistoryLocation {
	public String url;
	public String section;
	public int view;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof HistoryLocation)) return false;
		String other = ((HistoryLocation) o).url;
		return url == null ? other == null : url.equals(other);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}
}
