package com.cyvotia.app226086.orm;

import com.cyvotia.app226086.event.IMessageCallback;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public abstract class EntityMerger<E extends IEntity<I>, I> {

	public abstract int create(Collection<E> toBeCreated);

	public abstract int update(Collection<E> toBeUpdated);

	/**
	 * Both identifier collections are changed in place by merge, so implementations must return
	 * mutable collections the caller can own.
	 */
	public abstract Collection<I> getMatchingIdentifiers(Collection<E> external);

	public abstract Collection<I> getAllIdentifiers();

	public abstract boolean delete(I id);
	
	public abstract int delete(Collection<I> idList);

	public MergeResult merge(Collection<E> external,
			IMessageCallback messageCallback) {
		MergeResult result = new MergeResult();
		// matching is the list of numbers that match the new list and that are
		// to be updated
		Collection<I> matching = getMatchingIdentifiers(external);
		// all is the list of all numbers in the old list.
		Collection<I> all = getAllIdentifiers();
		// What is left in all after this step are identifiers missing from external, and they get
		// deleted.
		if (all != null && matching != null) {
			// all -> to be deleted.
			all.removeAll(matching);
		}

		int totalItems = all.size() + external.size();

		List<E> toBeCreated = new LinkedList<E>();
		List<E> toBeUpdated = new LinkedList<E>();
		List<I> toBeDeleted = new LinkedList<I>();
		// In this loop, matching gets stripped out. what we are left with is
		// the stuff to be really inserted.
		if (matching != null && matching.size() > 0) {
			for (E newEntity : external) {
				I id = newEntity.getIdentifier();
				// Each matched id is removed once it is seen. A later entity with the same id is
				// therefore treated as new and created.
				if (!matching.contains(id)) {
					toBeCreated.add(newEntity);
				} else {
					toBeUpdated.add(newEntity);
				}
				matching.remove(id);
				result.processed++;
				updateStatusMessage(result, messageCallback, totalItems);
			}
			matching.clear();
		} else
			for (E newEntity : external) {
				toBeCreated.add(newEntity);
				result.processed++;
				updateStatusMessage(result, messageCallback, totalItems);
			}
		// the following statement is safe because 'matching' was subtracted
		// from 'all'
		if (all.size() > 0) {
			for (I id : all) {
				toBeDeleted.add(id);
				result.processed++;
				updateStatusMessage(result, messageCallback, totalItems);
			}
		}
		// Each abstract operation runs only for a non-empty group, so its count stays 0 otherwise.
		if (toBeCreated.size() > 0) {
			result.created = create(toBeCreated);
		}
		if (toBeUpdated.size() > 0) {
			result.updated = update(toBeUpdated);
		}
		if (toBeDeleted.size() > 0) {
			result.deleted = delete(toBeDeleted);
		}

		return result;
	}

	private void updateStatusMessage(MergeResult result,
			IMessageCallback messageCallback, int totalItems) {
		if (messageCallback != null) {
			// For example, 3 processed of 8 gives 37.5, which rounds to "Updating...38%". It is
			// never called when both inputs are empty, so the divisor is not zero.
			messageCallback.onMessage("Updating..."
					+ String.valueOf(Math.round(100
							* ((float) result.processed / (float) totalItems)))
					+ "%");
		}
	}
}
