/*
 * Base for the app's activities: each instance owns a Handler that passes every message to
 * handleThreadMessage, which does nothing here and is meant to be overridden. It also forwards
 * create, pause, resume and destroy to SocializeUtils.
 */
package com.cyvotia.app226086.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.cyvotia.app226086.socialize.SocializeUtils;

public class BaseActivity extends Activity {

	protected final Handler m_Handler = new Handler() {
	    @Override
		public void handleMessage(final Message msg) {
	    	handleThreadMessage(msg);
	    }
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        		    	
    	// Window features must be requested before any setContentView, so subclasses call
    	// super.onCreate first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);  
        
        SocializeUtils.onCreate(this, savedInstanceState);

	}	

	protected void handleThreadMessage(Message msg) {}
	
	protected void onPause() {
		super.onPause();		
        SocializeUtils.onPause(this);
	}

	protected void onResume() {
		super.onResume();		
        SocializeUtils.onResume(this);
	}

	protected void onDestroy() {
		SocializeUtils.onDestroy(this);
		
		super.onDestroy();
	}

	public final Handler getMessageHandler() {
		return m_Handler;
	}
}
