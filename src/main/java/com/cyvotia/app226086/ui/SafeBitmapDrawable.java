/*
 * A BitmapDrawable that keeps its own reference to the bitmap so it can skip drawing once that
 * bitmap has been recycled, and can report or trigger recycling itself.
 */
package com.cyvotia.app226086.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class SafeBitmapDrawable extends BitmapDrawable{
	private Bitmap bmp;
	public SafeBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
		bmp = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawing a recycled bitmap would throw, so the draw is skipped and nothing is painted.
		if(bmp != null && !bmp.isRecycled())
			super.draw(canvas);
	}

	public boolean isRecycled(){
		// A null bitmap counts as recycled.
		return bmp == null || bmp.isRecycled();
	}
	
	public void recycle(){
		if(bmp != null)
			bmp.recycle();
	}
}
