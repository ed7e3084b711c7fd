/*
 * Holds the Bitmap decoded by ImageProvider; getData returns null until setData is called.
 */
package com.cyvotia.app226086.image.provider;

import android.graphics.Bitmap;

import com.cyvotia.app226086.provider.ProviderResult;

public final class ImageProviderResult extends ProviderResult<Bitmap> {

	private Bitmap image;

	@Override
	public Bitmap getData() {
		return image;
	}
	public void setData(Bitmap _image) {
		image = _image;
	}
}
