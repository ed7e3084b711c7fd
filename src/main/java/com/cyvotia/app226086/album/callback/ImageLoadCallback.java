package com.cyvotia.app226086.album.callback;

import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.image.cache.ImageCacheRef;
import com.cyvotia.app226086.message.Messages;

public class ImageLoadCallback implements ICallback<ImageCacheRef>
{
	private BaseActivity source;
	
	public ImageLoadCallback(BaseActivity source)
	{
		this.source = source;
	}
	
	@Override
	public void onCompleteImmediate(ImageCacheRef object, Integer result)
	{
		// This may run on the background load thread, so it only posts IMAGE_LOADED to the
		// activity's handler; source must not be null.
		source.getMessageHandler().sendEmptyMessage(Messages.IMAGE_LOADED);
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
