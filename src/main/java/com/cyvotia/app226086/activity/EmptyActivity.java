package com.cyvotia.app226086.activity;

import android.os.Bundle;

import com.cyvotia.app226086.R;

/**
 * Minimal BaseActivity that only shows a fixed layout.
 */
public class EmptyActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fortestsonly);
	}
	
	// This activity is here just for tests purpose.
}
