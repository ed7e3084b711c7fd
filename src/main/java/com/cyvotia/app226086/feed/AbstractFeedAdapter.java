/*
 * Base list adapter that turns a list of feed entities into rows and loads each row's picture
 * through the shared image cache. getView creates a row through the subclass's createView,
 * initViewHolder and getImageView, or reuses one through its ViewHolder tag, then lets
 * updateViewHolder fill it. It then shows a cached thumbnail or image if one passes
 * getImageForList. Otherwise it starts cache requests that report to the callback, and it uses the
 * requests set so each URL is asked for once until reset clears it. The reload flags are
 * synchronized so different threads can read and set them.
 */
package com.cyvotia.app226086.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.image.cache.ImageCacheRef;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.ui.ViewHolder;
import com.cyvotia.app226086.util.StringUtils;
import com.cyvotia.app226086.util.Vector2D;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractFeedAdapter<C extends ICallback<ImageCacheRef>>  extends BaseAdapter {
	private boolean canReload = true;
	private boolean pendingReload = false;
	private List<Entity> entries;
	private LayoutInflater inflater;
	private C callback;
	/**
	 * URLs already asked of the image cache; getView adds to it, getImageForList removes from it
	 * and reset empties it.
	 */
	private Set<String> requests = null;
	private Feed feed;
	private String url;
	protected Context context;
	
	public AbstractFeedAdapter(Context context, C listener ) {
		inflater = LayoutInflater.from(context);
		this.callback = listener;
		requests = new TreeSet<String>();
		this.context = context;
	}
	
	public final List<Entity> getEntries() {
		return entries;
	}

	public final void setEntries(List<Entity> entries) {
		this.entries = entries;
	}

	@Override
	public int getCount() {
		// A null entry list counts as empty, so the list shows no rows before setEntries is
		// called.
		return entries==null?0:entries.size();
	}
	
	
	@Override
	public Object getItem(int i) {
		return entries==null?null:entries.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void reset(){
		LogSystem.getLogger().info("Adapter reset");
		if (requests != null){
			requests.clear();
		}
	}
	
	public abstract void initViewHolder(View view, ViewHolder holder);
	
	public abstract void updateViewHolder(View row, ViewHolder holder, Entity entry);

		
	public abstract ImageView getImageView(View row);
	
	public abstract View createView(LayoutInflater inflater);
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Assumes entries is set; the list only asks for positions below getCount, which is 0
		// while entries is null.
		Entity entry = entries.get(position);
		
		ViewHolder holder;
		
		if (convertView == null) {

			convertView = createView(inflater);
			
			holder = new ViewHolder();
			
			initViewHolder(convertView, holder);
			
			holder.imageView = getImageView(convertView);
			// A new row starts with its picture hidden until an image is found below.
			holder.imageView.setVisibility(View.GONE);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.entry = entry;
		// A failure while filling the row is reported and the row is still returned, so one bad
		// entry does not break the whole list.
		try {
			updateViewHolder(convertView, holder, entry);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		
		
		ImageCacheRef thumb = null;
		String thumbnail = entry.getThumbnailUrl();
		String image = entry.getImageUrl();

		if (!StringUtils.isNull(thumbnail)) {
			LogSystem.getLogger().debug("Feed entry has thumbnail [" +thumbnail + "]");
			thumb = getImageForList(thumbnail);
		} 
		// The full image is used only when there is no thumbnail URL or the cached thumbnail was
		// rejected.
		if (thumb == null && !StringUtils.isNull(image)){
			LogSystem.getLogger().debug("Feed entry has image ["+image+"]");
			thumb = getImageForList(image);
		}
		
		// Clearing first matters for reused rows, which would otherwise keep the previous entry's
		// picture.
		holder.imageView.setImageBitmap(null);
		holder.imageView.setVisibility(View.GONE);
		
		if (thumb!=null) {
			holder.imageView.setImageDrawable(thumb.getThumbnail());
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			//request image
			if (!StringUtils.isEmpty(thumbnail) && !requests.contains(thumbnail)){	
				LogSystem.getLogger().debug("No image for ["+thumbnail+"]. Requesting...");
				requests.add(thumbnail);
				SystemManager.getInstance().getCacheSystem().getImageCache().get(thumbnail, callback);
			} 
			if (!StringUtils.isEmpty(image) && !requests.contains(image)) {
				LogSystem.getLogger().debug("No image for ["+image+"]. Requesting...");
				requests.add(image);
				SystemManager.getInstance().getCacheSystem().getImageCache().get(image, callback);	
			}
		}
				
		return convertView;
	}

	
	
	protected ImageCacheRef getImageForList(String url) {
		ImageCacheRef thumb = SystemManager.getInstance().getCacheSystem().getImageCache().get(url);
		boolean okToDisplay = true;
		
		// A recycled thumbnail has its URL dropped from requests, so a later request for that URL
		// is no longer blocked, and it skips the size check below.
		if (thumb != null && thumb.getThumbnail() != null && thumb.getThumbnail().isRecycled()){
			//this object was created from a recycled bitmap and is no longer valid for use
			requests.remove(url);
			okToDisplay = false;
		}
		
		if (okToDisplay && thumb != null) {
			Vector2D vector = thumb.getOriginalDimensions();
			// The width and height are summed and must reach 100: 40 by 50 gives 90 and is
			// rejected, and 60 by 50 gives 110 and is shown.
			int area = vector.x + vector.y;		
			okToDisplay = area >= 100 ? true : false;
			if (!okToDisplay){
				LogSystem.getLogger().debug("image is too small ["+area+"], ");
				thumb = null;
			}
		} 
		return thumb;
	}
	
	public final synchronized boolean isCanReload() {
		return canReload;
	}

	protected final synchronized void setCanReload(boolean canReload) {
		this.canReload = canReload;
	}
	
	public synchronized void markReloadPending(){
		pendingReload = true;
	}
	
	
	public synchronized void clearReloadPending(){
		pendingReload = false;
	}

	
	public synchronized boolean isPendingReload() {
		return pendingReload;
	}
	
	public final Feed getFeed() {
		return feed;
	}

	public final void setFeed(Feed feed) {
		this.feed = feed;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}
}
