/*
 * Opens AlbumImageActivity for a tapped thumbnail, passing the entry's feed url, image url and
 * title as the extras feed_url, url and caption.
 */
package com.cyvotia.app226086.album.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvotia.app226086.activity.AlbumImageActivity;
import com.cyvotia.app226086.album.AlbumAdapter;
import com.cyvotia.app226086.feed.components.Entity;

public class AlbumThumbnailOnClickListener implements AdapterView.OnItemClickListener
{
	private Context context;
	
	public AlbumThumbnailOnClickListener(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// The list must be backed by an AlbumAdapter or this cast throws; position indexes its
		// entries list directly.
		AlbumAdapter adapter = (AlbumAdapter) parent.getAdapter();
		Entity feedEntry = adapter.getEntries().get(position);

		Intent intent = new Intent(context, AlbumImageActivity.class);
		intent.putExtra("feed_url", feedEntry.getUrl() );
		intent.putExtra("url", feedEntry.getImageUrl() );
		intent.putExtra("caption", feedEntry.getTitle() );
		context.startActivity(intent);
	}
}
