/*
 * Shows album entries as fixed-size thumbnails. The constructor works out the pixel size once,
 * createView builds each bare ImageView at that size, and getImageView hands the same view back as
 * its image.
 */
package com.cyvotia.app226086.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.album.callback.AlbumLoadCallBack;
import com.cyvotia.app226086.feed.AbstractFeedAdapter;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.ui.ViewHolder;

/**
 * Adapter for the Feed Thumbnails
 * 
 * 
 */
public class AlbumAdapter extends AbstractFeedAdapter<AlbumLoadCallBack>
{
	int thumbWidth = 64;
	int thumbHeight = 64;
	
	public AlbumAdapter(Context context, AlbumLoadCallBack callback)
	{
		super(context, callback);
		// Config values default to 64 and are multiplied by the display density below to get
		// pixels, e.g. 64 at density 1.5 gives 96, and the int cast truncates (64 × 1.33 = 85.12
		// gives 85).
		thumbWidth =  SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("image.thumbnail.width", 64);
		thumbHeight = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("image.thumbnail.height", 64);
		float density = SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().density;
		this.thumbWidth = (int)(this.thumbWidth * density);
		this.thumbHeight = (int)(this.thumbHeight * density);
	}
	
	public View createView(LayoutInflater inflater) {
		ImageView iv = new ImageView(context);
		// AbsListView.LayoutParams because the view goes straight into a list or grid; the 5-pixel
		// padding below is not scaled by density.
		iv.setLayoutParams(new AbsListView.LayoutParams(thumbWidth, thumbHeight));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setPadding(5, 5, 5, 5);
		return iv;
	}

	@Override
	public void initViewHolder(View view, ViewHolder holder) {}

	@Override
	public void updateViewHolder(View view, ViewHolder holder, Entity entry) {}

	@Override
	public ImageView getImageView(View container)
	{
		// The cast holds only because createView returns the ImageView itself as the item view.
		return (ImageView)container;
	}



	
}
