/*
 * Gives IPersistable a no-op init, leaving serialization to subclasses.
 */
package com.cyvotia.app226086.cache.store;

import android.content.Context;

public abstract class AbstractPersistable implements IPersistable {

	@Override
	public void init(Context context) {}
}
