/*
 * Click handler for the error page's button that takes the user back to a previous or chosen
 * screen.
 */
package com.cyvotia.app226086.error;

import android.view.View;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.BaseActivity;

public class ErrorPageButtonClickListener implements View.OnClickListener{
	
	private BaseActivity context;
	
	
	public ErrorPageButtonClickListener(BaseActivity context){
		 this.context = context;
	}

	public void onClick(View v) {
		// Steps back as Back does; the fallback runs only when there is no previous location.
		if (!SystemManager.getInstance().getHistorySystem().goToPrevious(context)){
			
			int targetView = R.id.feedview;
			
			View errorPage = SystemManager.getInstance().getViewSystem().getView(R.id.errorview);

			// When set, the error view's tag is an Object array. Element 0 is the Integer id of
			// the view to show in place of the feed view. An optional element 1 is a String put
			// into slider_text. Example: with no tag the feed view is shown, and with an array of
			// an id and "Retry" that view is shown with that text.
			if (errorPage != null && errorPage.getTag() != null){
				Object [] data = (Object[])errorPage.getTag();
				targetView = (Integer)data[0];
				
				//also set the text if needed
				if (data.length > 1 ){
					String text = (String)data[1];
					
					TextView txt = (TextView)context.findViewById(R.id.slider_text);
					txt.setText(text);
				}
			}
			
			SystemManager.getInstance().getViewSystem().showView(targetView);
		}
	}

}
