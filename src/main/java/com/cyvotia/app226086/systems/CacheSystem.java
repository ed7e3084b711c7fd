/*
 * Builds the image pipeline: a downloader that falls back from the HttpClient downloader to the
 * URL one, an image provider over it, and an image cache fed by that provider. The cache is backed
 * by a store named image.cache. Destroying the system saves the cache through the store, while
 * tearing down the cache and provider is a separate destroy call. Pause and resume are passed on
 * to the cache.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;

import com.cyvotia.app226086.cache.store.AndroidCacheStore;
import com.cyvotia.app226086.config.SystemConfig;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.image.cache.ImageCache;
import com.cyvotia.app226086.image.cache.ImageCacheRef;
import com.cyvotia.app226086.image.cache.ImageCacheRefFactory;
import com.cyvotia.app226086.image.provider.ImageProvider;
import com.cyvotia.app226086.net.FallbackDownloader;
import com.cyvotia.app226086.net.HttpClientDownloader;
import com.cyvotia.app226086.net.IDownloader;
import com.cyvotia.app226086.net.URLDownloader;

public class CacheSystem extends BaseSystem
{

	private ImageCache imageCache;
	private AndroidCacheStore<String, ImageCacheRef, ImageCache> imageStore;
	private IDownloader imageDownloader;
	private ImageProvider imageProvider;

	@Override
	protected synchronized boolean doOnCreate(Context context) throws Exception
	{	
		HttpClientDownloader imageHttpDownloader = new HttpClientDownloader(context);
		URLDownloader imageUrlDownloader = new URLDownloader(context);

		// Both downloaders share one limit; the default 5242880 is 5 * 1024 * 1024 bytes, or 5
		// MiB.
		imageHttpDownloader.setMaxDataSizeBytes(SystemConfig.getInstance().getLongProperty("image.provider.maxDataSizeBytes", 5242880));
		imageUrlDownloader.setMaxDataSizeBytes(imageHttpDownloader.getMaxDataSizeBytes());
		
		imageDownloader = new FallbackDownloader(imageHttpDownloader, imageUrlDownloader);
		// The chain is initialised before the provider that uses it is built.
		imageDownloader.init(context);

		imageProvider = new ImageProvider(imageDownloader);
		
		imageCache = new ImageCache(context);
		imageCache.setImageProvider(imageProvider);
		imageCache.setObjectFactory(new ImageCacheRefFactory(imageCache));
		// Defaults to 5 attempts when the property is absent.
		imageCache.setMaxAttempts(SystemConfig.getInstance().getIntProperty("image.cache.maxAttempts", 5));
		imageCache.init(context);

		imageStore = new AndroidCacheStore<String, ImageCacheRef, ImageCache>(
				"image.cache");

		// Restore runs last, once the cache and its store both exist, filling the cache from what
		// was saved at destroy. A store that cannot be read is dropped by restore and reported here,
		// so the system still counts as created and saves the cache at destroy.
		try {
			restore(context);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}

		return true;
	}

	@Override
	protected void doOnDestroy(Context context) throws Exception
	{
		save(context);
	}

	@Override
	public void onPause(Context context) throws Exception
	{
		// Guarded because pause or resume can arrive before creation has built the cache.
		if (imageCache != null) {
			imageCache.pause();
		}
		super.onPause(context);
	}

	@Override
	public void onResume(Context context) throws Exception
	{
		if (imageCache != null) {
			imageCache.resume();
		}
		super.onResume(context);
	}

	public ImageCache getImageCache()
	{
		return this.imageCache;
	}

	public void save(Context context) throws Exception
	{
		// save and restore need creation to have run, since imageStore is assigned only there.
		this.imageStore.save(context, imageCache);
	}

	public void restore(Context context) throws Exception
	{
		this.imageStore.restore(context, imageCache);
	}
	
	/**
	 * Not called by doOnDestroy, which only saves; callers release the cache and provider through
	 * this method.
	 */
	public void destroy(Context context) throws Exception {
		if (imageCache != null) {
			imageCache.destroy(context);
		}
		if (imageProvider != null) {
			imageProvider.destroy(context);
		}
	}

}
