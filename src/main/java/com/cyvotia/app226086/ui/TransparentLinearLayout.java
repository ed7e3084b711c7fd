/*
 * A LinearLayout whose background is drawn at a stored alpha (0–255), read from the layout
 * attributes or set in code, and applied to the background on every draw pass.
 */
package com.cyvotia.app226086.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyvotia.app226086.R;

public class TransparentLinearLayout extends LinearLayout {
	private int alpha = 255;
	public TransparentLinearLayout(Context context) {
		super(context);
	}
	
	public TransparentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransparentLinearLayout);
		// Index 0 of the styleable array is used; without the attribute the background stays fully
		// opaque (255).
		alpha = a.getInteger(0, 255);
		a.recycle();
	}
	
	/**
	 * Getter for the background alpha
	 * @return Alpha
	 */
	@Override
	public final float getAlpha(){
		return alpha;
	}
	
	/**
	 * Setter for the background alpha
	 * @param alpha Alpha
	 */
	public final void setAlpha(int alpha){
		// This does not request a redraw; the new value takes effect on the next draw pass.
		this.alpha = alpha;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The alpha is reapplied before the children draw, so later changes to the background
		// drawable cannot keep a different alpha.
		getBackground().setAlpha(alpha);
		super.dispatchDraw(canvas);
	}
}
