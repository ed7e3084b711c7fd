/*
 * Shows one album image full screen, under an action bar that SocializeUtils builds from the
 * intent's "url", "feed_url" and "caption" extras. onCreate passes the flipper, image and caption
 * views to an AlbumLoadMessageHandler, then asks the image cache for the url with an
 * ImageLoadCallback bound to this activity. Messages that arrive through BaseActivity's Handler
 * reach handleThreadMessage, which forwards IMAGE_LOADED to that load handler. onDestroy disposes
 * the handler before the base teardown runs.
 */
package com.cyvotia.app226086.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.album.callback.ImageLoadCallback;
import com.cyvotia.app226086.album.handler.AlbumLoadMessageHandler;
import com.cyvotia.app226086.message.Messages;
import com.cyvotia.app226086.socialize.SocializeUtils;
import com.cyvotia.app226086.systems.LogSystem;

public class AlbumImageActivity extends BaseActivity {
	
	private AlbumLoadMessageHandler handler;
	
	private ImageLoadCallback callback;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 								
		
	    // The launching intent must carry extras, because getExtras() returns null when there are
	    // none and each of these reads would then fail.
	    final String url = getIntent().getExtras().getString("url");
	    final String feedUrl = getIntent().getExtras().getString("feed_url");
	    final String caption = getIntent().getExtras().getString("caption");
		
		SocializeUtils SU = new SocializeUtils();
		
		setContentView(SU.insertActionBar(this, R.layout.album_image_view, feedUrl, url, caption));
		
		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.album_content_flipper);
		ImageView imageView = (ImageView)findViewById(R.id.album_image);
		TextView textView = (TextView)findViewById(R.id.album_caption);
		
		flipper.setDisplayedChild(0);
		
		if ( null != handler ) {
			LogSystem.getLogger().info("Disposing image");
			handler.dispose();
		}
		
		// The handler must be in place before the cache request, since handleThreadMessage
		// dereferences it as soon as an IMAGE_LOADED message is forwarded.
		handler = new AlbumLoadMessageHandler(flipper, imageView, textView, url, caption);
		
		callback = new ImageLoadCallback(this);
        
        SystemManager.getInstance().getCacheSystem().getImageCache().get(url, callback);
	}
	
	/**
	 * Only message IMAGE_LOADED is passed on; any other message reaching this activity is dropped.
	 */
	protected void handleThreadMessage(Message msg) {
		// Image loaded from the cache
		if ( msg.what == Messages.IMAGE_LOADED ) {
			handler.handleMessage(this, msg);
		}
	}	
	
	@Override
	protected void onDestroy() {
		if ( null != handler ) {
			LogSystem.getLogger().info("Disposing image");
			handler.dispose();
		}		
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
    	// When this activity is the task root, for example when it was launched on its own, Back
    	// opens MainActivity, finishes this activity and consumes the key. Any other key, or Back
    	// with activities beneath, gets the default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && isTaskRoot()) {
	        //call up the main activity
	        Intent main = new Intent(this, MainActivity.class);
	        startActivity(main);
	        finish();
	        result = true;
    	}
    	else {
    		result =  super.onKeyDown(keyCode, event);
    	}
    	
    	return result;
	}
}
