package com.cyvotia.app226086.album.callback;

import android.content.Context;

import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.image.cache.ImageCacheRef;
import com.cyvotia.app226086.message.Messages;

public class AlbumLoadCallBack implements ICallback<ImageCacheRef>
{
	private Context source;
	
	public AlbumLoadCallBack(Context source)
	{
		this.source = source;
	}
	
	
	@Override
	public void onCompleteImmediate(ImageCacheRef object, Integer result)
	{
		// Only a BaseActivity has a message handler, so other contexts get no notice; posting
		// ALBUM_ADAPTER_RELOAD keeps view work off the loading thread.
		if (source instanceof BaseActivity)
		{
			((BaseActivity)source).getMessageHandler().sendEmptyMessage(Messages.ALBUM_ADAPTER_RELOAD);
		}
	}
	
	@Override
	public void onCompleteUI(ImageCacheRef object, Integer result){}
	
	@Override
	public final void onMessage(String message){}
	
	/** Error callback **/
	@Override
	public void onError(Exception error, Integer result)
	{
		onMessage("Error");
		ErrorHandler.handleException(error);
	}
}
