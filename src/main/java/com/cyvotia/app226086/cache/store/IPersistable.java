/*
 * State as a string map: serialize writes it, deserialize rebuilds from it after init.
 */
package com.cyvotia.app226086.cache.store;

import android.content.Context;

import java.util.Map;

public interface IPersistable {
	void init(Context context);
	void deserialize(Context context, Map<String, String> hash);
	Map<String, String> serialize(Context context);
}
