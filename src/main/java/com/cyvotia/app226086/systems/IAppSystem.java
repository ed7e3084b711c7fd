/*
 * Lifecycle contract for app systems: create and destroy, start and stop, and pause and resume
 * hooks taking a Context, plus an isAutoInit flag.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;

public interface IAppSystem
{

	void onCreate(Context context) throws Exception;

	void onDestroy(Context context) throws Exception;

	void onStart(Context context) throws Exception;

	void onStop(Context context) throws Exception;

	void onPause(Context context) throws Exception;

	void onResume(Context context) throws Exception;
	
	boolean isAutoInit();

}
