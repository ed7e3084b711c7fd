package com.cyvotia.app226086.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvotia.app226086.SystemManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Util class for manipulating bitmaps.
 * <p>
 * Example:
 * 		Bitmap resized = ImageUtils.resize(bitmap, 100, 200);
 */
public final class ImageUtils {

	/**
	 * Scales the box by density, then shrinks one side to keep the bitmap's aspect ratio.
	 */
	public static final Bitmap getAsThumbnail(Bitmap bmp, int width, int height){
		
		float scale = 1;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Without display metrics, density 1 and the raw bitmap size are used.
		if(SystemManager.getInstance().getDeviceSystem().getDisplayMetrics() != null){
			scale = SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().density;
			w = bmp.getScaledWidth(SystemManager.getInstance().getDeviceSystem().getDisplayMetrics());
			h = bmp.getScaledHeight(SystemManager.getInstance().getDeviceSystem().getDisplayMetrics());
		}
		
		height = (int)Math.ceil(height * scale);
		width = (int)Math.ceil(width * scale);
		
		// For a 200x100 bitmap and a 100x100 box at density 1, the aspect is 2, so the height
		// becomes 50 and the result is 100x50.
		float aspect = (float)w / (float)h;
		if(w > h)
			height = (int)(height / aspect);
		else if(h > w)
			width = (int)(width * aspect);
		
		return resize(bmp, width, height);
	}
	
	/**
	 * Resize a bitmap honoring the density scale.
	 * 	This should generally be used for display purposes.
	 * @param w width in unscaled points
	 * @param h height in unscaled points
	 */
	public static final Bitmap resizeDIP(Bitmap bmp, int w, int h){
		float scale = SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().density;
		// Rounds up, so 33 at density 1.5 gives 50 pixels.
		return resize(bmp, (int)Math.ceil(w * scale), (int)Math.ceil(h * scale));
	}
	
	/**
	 * Resize a bitmap to the given size without density scaling.
	 * @param w width in pixels
	 * @param h height in pixels
	 */
	public static final Bitmap resize(Bitmap bmp, int w, int h){
		// The filter flag smooths the scaled pixels.
		return Bitmap.createScaledBitmap(bmp, w, h, true);
	}
	
	/**
	 * Load a bitmap from disk
	 * @param file File
	 * @return A loaded bitmap, or null if the file does not exist
	 * @throws IOException Indicates the file could not be read
	 */
	public static final Bitmap load(File file) throws IOException{
		InputStream in = null;
		Bitmap b = null;
		try{
			// A missing file returns null without opening a stream.
			if(file.exists()){
				in = new FileInputStream(file);
				b = load(in);
			}
		}
		finally{
			// The stream is closed even when decoding throws.
			if(in != null)
				in.close();
		}
		return b;
	}
	
	/**
	 * Load a bitmap from a stream
	 * @param in Input stream
	 * @return A loaded bitmap
	 */
	public static final Bitmap load(InputStream in){
		// Returns null when the stream cannot be decoded.
		return BitmapFactory.decodeStream(in);
	}
}
