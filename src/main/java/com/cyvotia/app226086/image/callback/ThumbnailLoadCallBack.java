/*
 * A thumbnail load callback that asks the source activity to reload its list when a load completes
 * and passes errors to ErrorHandler. Its UI completion and message hooks do nothing.
 */
package com.cyvotia.app226086.image.callback;

import android.content.Context;

import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.image.cache.ImageCacheRef;
import com.cyvotia.app226086.message.Messages;

public class ThumbnailLoadCallBack implements ICallback<ImageCacheRef> {
	private Context source;
	
	public ThumbnailLoadCallBack(Context source) {
		this.source = source;
	}
	
	public void onCompleteUI(ImageCacheRef cacheRef, Integer result) {
	}

	public final void onMessage(String msg) {
	}

	public void onError(Exception ex, Integer result) {
		onMessage("Error");
		ErrorHandler.handleException(ex);
	}

	/**
	 * Posts LIST_ADAPTER_RELOAD through the activity's message handler instead of touching the
	 * list directly; a context that is not a BaseActivity gets no refresh.
	 */
	public void onCompleteImmediate(ImageCacheRef cacheRef, Integer result) {
		// notify the activity that a thumbnail finished loading
		if (source instanceof BaseActivity) {
			((BaseActivity) source).getMessageHandler().sendEmptyMessage(Messages.LIST_ADAPTER_RELOAD);
		}
	}	
}
