/*
 * Shows the no-connection state: it puts one fixed text on both the slider and error labels, swaps
 * the progress indicator for the refresh control and switches to the error view. The "view" and
 * "section" values come from the bundle that FeedLoadCallBack sends.
 */
package com.cyvotia.app226086.feed.handler;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.message.IMessageHandler;

public class FeedConnectionErrorMessageHandler implements IMessageHandler {

	@Override
	public void handleMessage(BaseActivity activity, Message message) {
		// All four views are looked up on the activity without null checks, so its layout must
		// contain them.
		TextView txt = (TextView)activity.findViewById(R.id.slider_text);
		TextView error = (TextView)activity.findViewById(R.id.error_text);
		
		int viewId = message.getData().getInt("view");
		String section = message.getData().getString("section");
		
			String msg = "No Internet Connection";
			
			error.setText(msg);
			txt.setText(msg);
			
			View imgRefresh = activity.findViewById(R.id.slider_refresh);
			View loadingIcon = activity.findViewById(R.id.slider_progress);
			
			loadingIcon.setVisibility(View.GONE);
			imgRefresh.setVisibility(View.VISIBLE);
			
			SystemManager.getInstance().getViewSystem().showView(R.id.errorview, viewId, section);
	}

}
