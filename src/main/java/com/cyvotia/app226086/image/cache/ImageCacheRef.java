/*
 * A cached image entry that keeps only a thumbnail in memory while the full image is stored as a
 * PNG file from getFile. Loading first tries the local files, building and saving the thumbnail
 * from the full image when no thumbnail file exists. Otherwise it asks the owning cache's
 * provider, writes both files and derives the thumbnail. Full bitmaps are recycled right after
 * use, so isDataLoaded reflects only the thumbnail.
 */
package com.cyvotia.app226086.image.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.cache.remote.RemoteCachePersistable;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.image.provider.ImageProviderResult;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.ui.SafeBitmapDrawable;
import com.cyvotia.app226086.util.ImageUtils;
import com.cyvotia.app226086.util.Vector2D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageCacheRef extends RemoteCachePersistable {
	private Bitmap thumbnail;
	private SafeBitmapDrawable thumbnailDrawable;
	/**
	 * The owning cache whose provider loadFromProvider uses; it is set by the factory and again by
	 * ImageCache.put.
	 */
	private ImageCache cache;
	/**
	 * Thumbnail bounds for ImageUtils.getAsThumbnail, which the factory overrides from config.
	 */
	private int thumbnailWidth = 100;
	private int thumbnailHeight = 100;
	private Vector2D originalDimensions;
	
	/**
	 * Decodes the full image from disk on every call, returning null when the file is missing or
	 * fails to decode.
	 */
	public final SafeBitmapDrawable getImage(Context context) {
		final Bitmap image = loadImage(context);
		SafeBitmapDrawable imageDrawable = null;
		if (image != null) {
			imageDrawable = new SafeBitmapDrawable(SystemManager.getInstance().getDeviceSystem().getResources(), image);
		}
		return imageDrawable;
	}
	
	/**
	 * The thumbnail is wrapped lazily, once; onRemove clears both the drawable and the bitmap.
	 */
	public final SafeBitmapDrawable getThumbnail() {
		if (thumbnailDrawable == null && thumbnail != null)
			thumbnailDrawable = new SafeBitmapDrawable(SystemManager.getInstance().getDeviceSystem().getResources(), thumbnail);
		
		return thumbnailDrawable;
	}
	
	/**
	 * IO errors and out-of-memory are handled and yield null, while a successful load records the
	 * original width and height.
	 */
	private final Bitmap loadImage(Context context) {
		Bitmap image = null;
		File imageFile = getFile(context);
		if (imageFile.exists()) {
			try {
				LogSystem.getLogger().info("Loading image from disk");
				image = ImageUtils.load(imageFile);
				setOriginalDimensions(image);
			} catch (IOException e) {
				ErrorHandler.handleException(e);
			} catch (OutOfMemoryError e) {
				ErrorHandler.handleException(e);
			}
		}
		
		return image;
	}
	
	@Override
	public synchronized boolean save(Context context) throws Exception {
		return saveThumbnail(context);
	}

	public File getThumbnailFile(Context context) {
		// The thumbnail sits beside the image file with a _thumb suffix, so a path ending in img
		// becomes img_thumb.
		return new File(getFile(context).getAbsolutePath() + "_thumb");
	}
	
	/**
	 * Returns false without a thumbnail; an existing thumbnail file is left alone and counts as
	 * success.
	 */
	private boolean saveThumbnail(Context context) throws IOException {
		boolean rc = true;
		if (thumbnail != null) {
			final File thumbfile = getThumbnailFile(context);
			if(!thumbfile.exists()) {
				OutputStream out = null;
				try {
					if(thumbnail != null) { // why can be null??
						out = new FileOutputStream(thumbfile);
						thumbnail.compress(Bitmap.CompressFormat.PNG, 90, out);
					}
					else {
						LogSystem.getLogger().error("Thumbnail is null, but CANNOT BE!");
						rc = false;
					}
				}
				finally {
					if(out != null) {
						out.close();
					}
				}
			}
		}
		else {
			rc = false;
		}
		return rc;
	}
	
	/**
	 * Writes a PNG only when the file is absent: an existing file counts as success and a null
	 * image as failure.
	 */
	private boolean saveImage(Context context, Bitmap image) throws IOException {
		final File file = getFile(context);
		if (!file.exists()) {
			if (image != null) {
				OutputStream out = null;
				try {
					out = new FileOutputStream(file);
					image.compress(Bitmap.CompressFormat.PNG, 90, out);
					return true;
				} finally {
					if (out != null) {
						out.close();
					}		
				}
			} else {
				return false;
			}
		} else {
			return true;
		}			
	}

	@Override
	public boolean isDataLoaded(Context context) {
		return thumbnail != null && !thumbnail.isRecycled(); 
	}	
	
	@Override
	public synchronized boolean onRemove(Context context, boolean destroy) {
		if (thumbnail != null) {
			thumbnail.recycle();
			thumbnail = null;
		}
		
		thumbnailDrawable = null;
		
		if (destroy) {
			final File thumb = getThumbnailFile(context);
			if (thumb.exists())
				thumb.delete();			
		}
		return super.onRemove(context, destroy);
	}

	@Override
	protected <T> int loadFromLocalStore(Context context, ICallback<T> callback) {
		// loading result codes
		int result = Result.RESULT_SUCCESS_FILE;
		final File thumbFile = getThumbnailFile(context);
		
		try {
			// The full image is decoded first so that its dimensions are recorded, and the finally
			// block recycles it whichever branch runs.
			final Bitmap image = loadImage(context);
			
			try {
				if (thumbFile.exists()) {
					thumbnail = ImageUtils.load(thumbFile);
				} else {
					// The result is not-found only when there is neither a thumbnail file nor a
					// decodable image.
					if (image == null) {
						result = Result.RESULT_FAIL_NOT_FOUND;
					} else {												
						thumbnail = ImageUtils.getAsThumbnail(image, getThumbnailWidth(), getThumbnailHeight());
						saveThumbnail(context);					
					}
				}
			} finally {
				if (image != null) {
					image.recycle();
				}
			}
		} catch (IOException e) {
			result = Result.RESULT_FAIL_IO_ERROR;
			ErrorHandler.handleException(e);
		} catch (OutOfMemoryError e) {
			result = Result.RESULT_FAIL_OUT_OF_MEMORY;
			ErrorHandler.handleException(e);
		}
		
		return result;
	}

	@Override
	protected <T> int loadFromProvider(Context context, ICallback<T> callback) {	
		int retVal;
		if (cache.getImageProvider() != null) {
			LogSystem.getLogger().info("Loading image from provider");
			
			final ImageProviderResult result = cache.getImageProvider().getData(context, this, callback);
			retVal = result.getResult();
			
			if (result.getData() != null) {				
				Bitmap image = null;
				try {
					image = result.getData();
					if (image != null) {
						setOriginalDimensions(image);
						try {
							// The image file is written before the thumbnail is derived, and the
							// bitmap is recycled afterwards so only the thumbnail stays in memory.
							saveImage(context, image);
							thumbnail = ImageUtils.getAsThumbnail(image, getThumbnailWidth(), getThumbnailHeight());
							saveThumbnail(context);
						} catch (IOException e) {
							retVal = Result.RESULT_FAIL_IO_ERROR;
							ErrorHandler.handleException(e);
						}
					}
				} finally {
					if (image != null) {
						image.recycle();
					}
				}
			}
		} else {
			retVal = Result.RESULT_FAIL_NO_PROVIDER;
		}
		
		return retVal;
	}	
	
	public final ImageCache getCache() {
		return cache;
	}
	
	protected final void setCache(ImageCache cache) {
		this.cache = cache;
	}

	public int getThumbnailWidth() {
		return thumbnailWidth;
	}

	public void setThumbnailWidth(int thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
	}

	public int getThumbnailHeight() {
		return thumbnailHeight;
	}

	public void setThumbnailHeight(int thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}

	public final Vector2D getOriginalDimensions() {
		// Creates the vector on demand so callers never get null.
		if (originalDimensions == null) {
			originalDimensions = new Vector2D();
		}
		return originalDimensions;
	}
	
	private final void setOriginalDimensions(Bitmap image) {
		if (image != null) {
			if (originalDimensions == null) {
				originalDimensions = new Vector2D();
			}
			originalDimensions.x = image.getWidth();
			originalDimensions.y = image.getHeight();
		}
	}
}
