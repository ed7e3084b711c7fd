/*
 * Tracks a connection state: creation sets either airplane mode or connected, and any other
 * change, DISCONNECTED included, comes only through setConnectionState.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;

import com.cyvotia.app226086.util.ConnectionUtils;

public class ConnectionSystem extends BaseSystem
{

	public enum State
	{
        CONNECTED,
		AIRPLANE_MODE,
		DISCONNECTED,
	}

	/**
	 * Reports CONNECTED until creation or a setter call changes it.
	 */
	private State connectionState = State.CONNECTED;

	@Override
	protected synchronized boolean doOnCreate(Context context) throws Exception
	{
		if (ConnectionUtils.isAirplaneModeOn(context))
		{
			connectionState = State.AIRPLANE_MODE;
		}
		else
		{
			connectionState = State.CONNECTED;
		}

		return true;
	}

	public final State getConnectionState()
    {
    	return this.connectionState;
    }

	public final void setConnectionState(State state)
    {
    	this.connectionState = state;
    }

	
}
