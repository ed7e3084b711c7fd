/*
 * When its message arrives, looks up the cached image for the url it was built with, shows it and
 * the caption, and flips to the image child. If no live bitmap exists, it flips to the error child
 * instead. dispose recycles the last image held.
 */
package com.cyvotia.app226086.album.handler;

import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.image.cache.ImageCacheRef;
import com.cyvotia.app226086.message.IMessageHandler;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.ui.SafeBitmapDrawable;

public class AlbumLoadMessageHandler implements IMessageHandler
{
	/**
	 * Child indexes in the flipper: 1 holds the image, 2 the error view.
	 */
	private static final int VIEW_IMAGE = 1;
	private static final int VIEW_ERROR = 2;
	
	/**
	 * Static, so one slot shared by every handler instance: it holds the image most recently
	 * handled by any of them, and dispose recycles that one.
	 */
	private static SafeBitmapDrawable image = null;
	
	
	private String url = null;
	private ViewFlipper flipper;
	private ImageView imageView;
	private TextView captionView;
	private String caption;
	
	public AlbumLoadMessageHandler
	(
		ViewFlipper flipper,
		ImageView imageView,
		TextView captionView,
		String imageUrl,
		String caption
	)
	{
		this.flipper = flipper;
		this.imageView = imageView;
		this.captionView = captionView;
		
		this.url = imageUrl;
		this.caption = caption;
	}
	
	
	@Override
	public void handleMessage(BaseActivity activity, Message msg)
	{
		LogSystem.getLogger().info("Image [" + url + "] loaded");		
		ImageCacheRef ref = SystemManager.getInstance().getCacheSystem().getImageCache().get(url);
		// Without a cache entry for this url, the image left by another url is not shown.
		image = ref != null ? ref.getImage(activity) : null;
		
		int destination = VIEW_IMAGE;		
		// A recycled bitmap cannot be drawn, so it is treated like a missing one and sends the
		// flipper to VIEW_ERROR.
		if (image != null && !image.isRecycled())
		{
			imageView.setImageDrawable(image);
			if (captionView != null)
			{
				captionView.setText(caption);
			}
		}
		else
		{
			LogSystem.getLogger().error("No valid reference for image [" + url + "]");
			destination = VIEW_ERROR;
		}
		
		flipper.setDisplayedChild(destination);
	}


	public void dispose()
	{
		if (image != null)
		{
			image.getBitmap().recycle();
			System.gc();
		}
	}
	
}
