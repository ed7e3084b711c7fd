/*
 * Image cache built on the asynchronous TTL cache, with every limit read from SystemConfig. The
 * constructor sets entry capacities and init sets the TTL, byte budget and reap cycle. Both put
 * overloads tie the ref to this cache so that provider loads can reach getImageProvider.
 */
package com.cyvotia.app226086.image.cache;

import android.content.Context;
import android.text.format.DateUtils;

import com.cyvotia.app226086.cache.async.AsyncTTLCache;
import com.cyvotia.app226086.config.SystemConfig;
import com.cyvotia.app226086.image.provider.ImageProvider;
import com.cyvotia.app226086.util.StorageUtils;

public class ImageCache extends AsyncTTLCache<String, ImageCacheRef> {	
	private ImageProvider imageProvider;
	
	public ImageCache(Context context) {
		// Defaults are an initial capacity of 1 and at most 200 entries.
		super(context, SystemConfig.getInstance().getIntProperty("image.cache.initialCapacity", 1), SystemConfig.getInstance().getIntProperty("image.cache.maxCapacity", 200));
	}
	
	@Override
	public final void init(Context context) {
		super.init(context);
		// The default TTL is ten minutes.
		setDefaultTTL(SystemConfig.getInstance().getLongProperty("image.cache.defaultTTL", DateUtils.MINUTE_IN_MILLIS * 10));
		
		// A separate key applies when external storage is present; both default to 5 * 1024 * 1024
		// = 5242880 bytes.
		if (StorageUtils.isExternalStorageAvailable())
			setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("image.cache.maxSDCapacityBytes", 5 * 1024 * 1024));
		else
			setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("image.cache.maxCapacityBytes", 5 * 1024 * 1024));
		
		// Expired entries are reaped every minute by default.
		setReapCycle(SystemConfig.getInstance().getLongProperty("image.cache.reapCycle", DateUtils.MINUTE_IN_MILLIS));
	}
	
	public final ImageProvider getImageProvider() {
		return imageProvider;
	}
	
	public final void setImageProvider(ImageProvider imageProvider) {
		this.imageProvider = imageProvider;
	}

	@Override
	public boolean put(String strKey, ImageCacheRef object) {
		object.setCache(this);
		return super.put(strKey, object);
	}

	@Override
	public boolean put(String strKey, ImageCacheRef object,	long ttl) {
		object.setCache(this);
		return super.put(strKey, object, ttl);
	}	
}
