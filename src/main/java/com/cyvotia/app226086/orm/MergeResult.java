/*
 * Mutable counters that EntityMerger.merge fills: items processed and rows created, updated and
 * deleted.
 */
package com.cyvotia.app226086.orm;

public final class MergeResult {
	public int created;
	public int deleted;
	public int processed;
	public int updated;
}
