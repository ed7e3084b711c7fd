package com.cyvotia.app226086.ui;

import android.view.View;

/**
 * Callback receiving a view together with its new and previous width and height.
 */
public abstract class OnSizeChangeListener {

    /**
     * On Size Changed
     * @param view View whose size changed
     * @param w New Width
     * @param h New Height
     * @param oldW Old Width
     * @param oldH Old Height
     */
	public abstract void onSizeChanged(View view, int w, int h, int oldW, int oldH);
}
