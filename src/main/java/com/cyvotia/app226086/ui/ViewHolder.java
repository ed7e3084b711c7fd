/*
 * Holds the views of one feed list row together with the entry and URL it currently shows, so a
 * row can be reused without looking its views up again.
 */
package com.cyvotia.app226086.ui;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app226086.feed.components.Entity;

public final class ViewHolder{
        public ViewGroup row;
        public TextView title;
        public TextView summary;
        public TextView pubDate;
        public TextView authorName;
        public ImageView audioIcon;
        public ImageView geoIcon;
        public ImageView movieIcon;
        public ImageView imageView;
        
        /**
         * Starts as an empty string rather than null.
         */
        public String url = "";
        
        public Entity entry;
}
