/*
 * Lets a holder learn which part of the image shows on screen: after each layout pass onLayout
 * fills one reused Rect with the view's global visible rect and hands it to the listener, if one
 * is set.
 */
package com.cyvotia.app226086.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that reports its global visible rect to a listener after each layout.
 */
public class CustomImageView extends ImageView {

	public interface OnLayoutListener {
		void onLayout(Rect rect);
	}

	private OnLayoutListener onLayoutListener;
	/**
	 * The same instance is passed on every layout, so a listener that keeps it sees its bounds
	 * change on the next pass.
	 */
	private final Rect rect = new Rect();

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setOnLayoutListener(OnLayoutListener onLayoutListener) {
		this.onLayoutListener = onLayoutListener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (onLayoutListener != null) {
			getGlobalVisibleRect(rect);
			onLayoutListener.onLayout(rect);
		}
	}
}
