/*
 * Shows a general feed failure: the error label gets the description of the bundle's "result" code
 * and the slider label a fixed headline. The progress indicator is hidden, refresh is shown, and
 * the error view opens for the bundle's view and section.
 */
package com.cyvotia.app226086.feed.handler;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.message.IMessageHandler;

public class FeedErrorMessageHandler implements IMessageHandler {

	@Override
	public void handleMessage(BaseActivity activity, Message message) {
		TextView txt = (TextView)activity.findViewById(R.id.slider_text);
		TextView error = (TextView)activity.findViewById(R.id.error_text);
		
		int result = message.getData().getInt("result");
		int viewId = message.getData().getInt("view");
		String section = message.getData().getString("section");
		
		// getInt returns 0 when "result" is absent, so the description for code 0 is shown in that
		// case.
		String msg = Result.getResultDescription(activity, result);
			
			error.setText(msg);
			txt.setText("Aw Snap!");
			
			View imgRefresh = activity.findViewById(R.id.slider_refresh);
			View loadingIcon = activity.findViewById(R.id.slider_progress);
			
			loadingIcon.setVisibility(View.GONE);
			imgRefresh.setVisibility(View.VISIBLE);
			
			SystemManager.getInstance().getViewSystem().showView(R.id.errorview, viewId, section);
	}

}
