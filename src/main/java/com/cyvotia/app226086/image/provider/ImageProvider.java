/*
 * Decodes a downloaded or cached stream into a Bitmap and records the outcome in an
 * ImageProviderResult that createResult supplies, with the base UrlDataProvider driving the calls.
 * Downloads are written straight to the cache reference's own file, and that file is not marked
 * for removal afterwards.
 */
package com.cyvotia.app226086.image.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.image.cache.ImageCacheRef;
import com.cyvotia.app226086.io.PatchInputStream;
import com.cyvotia.app226086.net.IDownloader;
import com.cyvotia.app226086.provider.UrlDataProvider;

import java.io.File;
import java.io.InputStream;

/**
 * This is a UrlDataProvider that downloads or reads from cache an image.
 */
public class ImageProvider extends UrlDataProvider<Bitmap, ImageCacheRef, ImageProviderResult> {
	public ImageProvider(IDownloader _downloader) {
		super(_downloader);
	}
	
	@Override
	public ImageProviderResult createResult() {
		return new ImageProviderResult();
	}

	@Override
	public void loadFromStream(Context context, ImageProviderResult result, ImageCacheRef in, InputStream is) throws Exception {
		Bitmap bmp = null;
		try {
			// JPG streams are wrapped in a PatchInputStream before decoding
			if (in.getUrl().toLowerCase().endsWith("jpg")) {  
				bmp = BitmapFactory.decodeStream(new PatchInputStream(is));  
			} else {
				bmp = BitmapFactory.decodeStream(is);
			}
			if (bmp != null) {
				result.setData(bmp);
				result.setResult(Result.RESULT_SUCCESS);
			}
			else {
				// the stream could not be decoded as an image
				result.setResult(Result.RESULT_FAIL_NOT_FOUND);
			}
		} catch (OutOfMemoryError oe) {
			ErrorHandler.handleException(oe);
			result.setResult(Result.RESULT_FAIL_OUT_OF_MEMORY);
		}
		
	}

	
	@Override
	public File getLocalTempFileForDownload(Context context, ImageCacheRef out) {
		return out.getFile(context);
	}

	@Override
	public boolean isRemoveTempFileAfterDownload() {
		return false;
	}
}
