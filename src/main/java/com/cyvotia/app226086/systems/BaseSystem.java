/*
 * Base for app systems that guards creation with a flag. doOnCreate runs until it returns true,
 * and doOnDestroy runs only for a created system; the other hooks default to no-ops.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;

public abstract class BaseSystem implements IAppSystem
{

	boolean created = false;

	public final void onCreate(Context context) throws Exception
	{
		if (!this.created)
		{
			this.created = doOnCreate(context);
		}
	}

	protected abstract boolean doOnCreate(Context context) throws Exception;

	public final void onDestroy(Context context) throws Exception
	{
		if (this.created)
		{
			// Cleared before doOnDestroy, so a throwing destroy still lets the next onCreate
			// recreate the system.
			this.created = false;

			doOnDestroy(context);
		}
	}

	protected void doOnDestroy(Context context) throws Exception
	{
	}

	public void onStart(Context context) throws Exception
	{
	}

	public void onStop(Context context) throws Exception
	{
	}

	public void onPause(Context context) throws Exception
	{
	}

	public void onResume(Context context) throws Exception
	{
	}
	
	public boolean isAutoInit() {
		return true;
	}

}
