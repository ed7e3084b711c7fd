/*
 * Opens a web view for a tapped feed row: the click handler takes the feed and its source URL from
 * the list's FeedAdapter and passes them as intent extras to WebViewActivity.
 */
package com.cyvotia.app226086.feed.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvotia.app226086.activity.WebViewActivity;
import com.cyvotia.app226086.feed.FeedAdapter;
import com.cyvotia.app226086.feed.components.Entity;

public class FeedEntryOnClickListener implements AdapterView.OnItemClickListener {

    private Context context;

    public FeedEntryOnClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        FeedAdapter fa = (FeedAdapter) parent.getAdapter();

        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra("url", fa.getUrl());

        Entity e = fa.getFeed().get(position);

        // A null entry at the tapped position still launches the activity, just without the entry
        // URL and caption extras.
        if (e != null) {
            i.putExtra("entry_url", e.getUrl());
            i.putExtra("caption", e.getTitle());
        }

        context.startActivity(i);

    }

}
