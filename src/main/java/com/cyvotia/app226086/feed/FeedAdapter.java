/*
 * Concrete feed adapter that inflates feed_entry rows and fills them from an Entity, colored from
 * the app Theme. A row shows a title, summary, author, publish date and audio, video and location
 * icons. initViewHolder stores the row's views in the ViewHolder once for each created row, and
 * updateViewHolder runs on every bind. Any view lookup may find nothing, so every use is guarded
 * by a null check and the layout can leave out any of these views.
 */
package com.cyvotia.app226086.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.config.AppConfig;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.image.callback.ThumbnailLoadCallBack;
import com.cyvotia.app226086.ui.ViewHolder;
import com.cyvotia.app226086.util.DateUtils;
import com.cyvotia.app226086.util.StringUtils;

public class FeedAdapter extends AbstractFeedAdapter<ThumbnailLoadCallBack> {
	
	
	
	public FeedAdapter(Context context, ThumbnailLoadCallBack callback){
		super(context, callback);
	}

	@Override
	public View createView(LayoutInflater inflater) {
		// Inflated with no parent, so layout parameters on the root of feed_entry are not applied.
		return inflater.inflate(R.layout.feed_entry, null);
	}
	
	public void initViewHolder(View view, ViewHolder holder) {
		holder.row = (ViewGroup)view.findViewById(R.id.list_row);
		holder.title = (TextView)view.findViewById(R.id.entryTitle);
		holder.summary = (TextView)view.findViewById(R.id.entryDescription);
		holder.authorName = (TextView) view.findViewById(R.id.authorName);
		holder.pubDate = (TextView) view.findViewById(R.id.pubDate);
		holder.audioIcon = (ImageView) view.findViewById(R.id.entryAudioIcon);
		holder.geoIcon = (ImageView) view.findViewById(R.id.entryGeoIcon);
		holder.movieIcon = (ImageView) view.findViewById(R.id.entryMovieIcon); 
		
		// The theme colors set here are set again on every bind by updateViewHolder; pubDate gets
		// its light gray only here.
		if (holder.summary != null){
			holder.summary.setTextColor(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionColor());
		}
		if (holder.title != null){
			holder.title.setTextColor(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColor());
		}
		if (holder.pubDate != null){
			holder.pubDate.setTextColor(context.getResources().getColor(R.color.lightgray));
		}		
	}
	
	public void updateViewHolder(View row, ViewHolder holder, Entity entry) {
		String audioUrl = entry.getPlayableAudioUrl();
		String movieUrl = entry.getPlayableVideoUrl();
		String geoPoint = entry.getGeoPointLat();
		
		AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();
		
		// Each icon is switched both on and off because rows are reused: a row last bound to an
		// entry with a video would otherwise keep showing the video icon.
		if (holder.movieIcon!=null){
			if (!StringUtils.isNull(movieUrl)) {
				holder.movieIcon.setVisibility(View.VISIBLE);
			} else {
				holder.movieIcon.setVisibility(View.GONE);
			}
		}

		if (holder.audioIcon!=null){
			if (!StringUtils.isNull(audioUrl)) {
				holder.audioIcon.setVisibility(View.VISIBLE);
			} else {
				holder.audioIcon.setVisibility(View.GONE);
			}
		}

		if (holder.geoIcon != null) {
			// Only the latitude is checked to decide whether the location icon shows.
			if (!StringUtils.isNull(geoPoint)) {
				holder.geoIcon.setVisibility(View.VISIBLE);
			} else {
				holder.geoIcon.setVisibility(View.GONE);
			}
		}
		
		if (holder.title!=null){
			holder.title.setText(entry.getTitle());
			// Reading the Theme on each bind lets color changes reach rows that already exist.
			holder.title.setTextColor(appConfig.getTheme().getDescriptionTitleColor());
		}

		if (holder.summary != null) {
			// apply summary
			holder.summary.setText(entry.getSummary());
			holder.summary.setTextColor(appConfig.getTheme().getDescriptionColor());
		}

		if (holder.authorName!=null){
			if (!StringUtils.isNull(entry.getAuthorName())) {
				holder.authorName.setVisibility(View.VISIBLE);
				holder.authorName.setTextColor(appConfig.getTheme().getDescriptionTitleColor());
	
				holder.authorName.setText(entry.getAuthorName());
			} else{
				holder.authorName.setVisibility(View.GONE);
			}
		}

		if (holder.pubDate!=null){
			// A missing date hides the field, so a reused row does not keep an old date.
			if (entry.getPubdate() != null) {
				holder.pubDate.setVisibility(View.VISIBLE);
				holder.pubDate.setText(DateUtils.FEED_ENTRY_FORMATTER.format(entry
						.getPubdate()));
			} else {
				holder.pubDate.setVisibility(View.GONE);
			}
		}		
	}
	
	/**
	 * Gives the base class the row's picture view, whose image and visibility the base class sets
	 * on every bind.
	 */
	public ImageView getImageView(View row){
		return (ImageView)row.findViewById(R.id.entryIcon);
	}
	
}
