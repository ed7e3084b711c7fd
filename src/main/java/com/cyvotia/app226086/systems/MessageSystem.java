/*
 * Routes Android messages to handlers chosen by the message's what code. doOnCreate builds the
 * code-to-handler map once, and handleMessage looks the code up and calls that handler with the
 * calling activity. The feed and album views each get a load handler and a refresh handler built
 * on the same adapter instance, so a reload message acts on the adapter that the matching load
 * handler was given. Error codes go to separate error handlers that take no adapter.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;
import android.os.Message;

import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.album.AlbumAdapter;
import com.cyvotia.app226086.album.callback.AlbumLoadCallBack;
import com.cyvotia.app226086.feed.FeedAdapter;
import com.cyvotia.app226086.feed.handler.FeedConnectionErrorMessageHandler;
import com.cyvotia.app226086.feed.handler.FeedErrorMessageHandler;
import com.cyvotia.app226086.feed.handler.FeedListRefreshHandler;
import com.cyvotia.app226086.feed.handler.FeedLoadMessageHandler;
import com.cyvotia.app226086.feed.handler.FeedReloadErrorMessageHandler;
import com.cyvotia.app226086.image.callback.ThumbnailLoadCallBack;
import com.cyvotia.app226086.message.IMessageHandler;
import com.cyvotia.app226086.message.Messages;

import java.util.Map;
import java.util.TreeMap;

public class MessageSystem extends BaseSystem
{

    /**
     * Null until doOnCreate runs. Keys are Messages codes, and putting a code twice keeps only the
     * later handler.
     */
    private Map<Integer, IMessageHandler> handlers;

    /* (non-Javadoc)
     * @see com.cyvotia.app226086.systems.BaseSystem#doOnCreate(android.content.Context)
     */
    @Override
    protected boolean doOnCreate(Context context) throws Exception
    {
        handlers = new TreeMap<Integer, IMessageHandler>();

        // Each adapter gets its own load callback, and each adapter is shared by two handlers
        // below.
        ThumbnailLoadCallBack feedCallback = new ThumbnailLoadCallBack(context);
        AlbumLoadCallBack albumLoadCallBack = new AlbumLoadCallBack(context);
        
        FeedAdapter feedAdapter = new FeedAdapter(context,
                feedCallback);
        AlbumAdapter albumAdapter = new AlbumAdapter(context,
                albumLoadCallBack);

        // There is no handler for IMAGE_LOADED, so handleMessage reports such messages as unhandled.
        handlers.put(Messages.FEED_LOADED, new FeedLoadMessageHandler(context, feedAdapter,
                ViewSystem.FEED));

        // The album load reuses the feed loader class, pointed at the album adapter and the ALBUM
        // view id instead of FEED.
        handlers.put(Messages.ALBUM_LOADED, new FeedLoadMessageHandler(context, albumAdapter,
                ViewSystem.ALBUM));
        
        handlers.put(Messages.LIST_ADAPTER_RELOAD, new FeedListRefreshHandler(feedAdapter));

        handlers.put(Messages.ALBUM_ADAPTER_RELOAD, new FeedListRefreshHandler(albumAdapter));
        
        handlers.put(Messages.FEED_ERROR, new FeedErrorMessageHandler());

        handlers.put(Messages.RELOAD_ERROR, new FeedReloadErrorMessageHandler());

        handlers.put(Messages.CONNECTION_ERROR,
                new FeedConnectionErrorMessageHandler());
        return true;
    }

    /**
     * Returns true only when a handler was found and called. It returns false before doOnCreate,
     * while handlers is still null, and for any code with no entry.
     */
    public final boolean handleMessage(BaseActivity context, Message message)
    {
        boolean result = false;
        if (null != handlers)
        {
            IMessageHandler h = handlers.get(message.what);
            if (null != h)
            {
                h.handleMessage(context, message);
                result = true;
            }
        }
        return result;
    }
}
