/*
 * Builds ImageCacheRef entries for a URL, giving each a thumbnail size from SystemConfig (100 by
 * 100 by default) and binding it to the given ImageCache so provider loads can reach it.
 */
package com.cyvotia.app226086.image.cache;

import com.cyvotia.app226086.cache.ICacheableFactory;
import com.cyvotia.app226086.config.SystemConfig;

public class ImageCacheRefFactory implements ICacheableFactory<String, ImageCacheRef> {
	private ImageCache imageCache;
	
	public ImageCacheRefFactory(ImageCache ic) {
		imageCache = ic;
	}

	public ImageCacheRef create(String url) {
		final ImageCacheRef ref = new ImageCacheRef();
		ref.setUrl(url);
		ref.setThumbnailWidth(SystemConfig.getInstance().getIntProperty("image.thumbnail.width", 100));
		ref.setThumbnailHeight(SystemConfig.getInstance().getIntProperty("image.thumbnail.height", 100));
		ref.setCache(imageCache);
		return ref;
	}
}
