/*
 * Starts the background audio service when the system is created and keeps the creating context,
 * so the same intent can stop the service later.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;
import android.content.Intent;

import com.cyvotia.app226086.media.audio.AudioService;

public class AudioSystem extends BaseSystem
{
	private Intent audioServiceIntent = null;
	private Context context;

	@Override
	protected boolean doOnCreate(Context context) throws Exception
	{
		audioServiceIntent = new Intent(context, AudioService.class);
		context.startService(audioServiceIntent);
		this.context = context;
		
		return true;
	}
	
	public final void stopAudioService()
	{
		// Before creation the context is null, so stopping does nothing.
		if (context != null)
		{
			context.stopService(audioServiceIntent);
		}
	}

}
