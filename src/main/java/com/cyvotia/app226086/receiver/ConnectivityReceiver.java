/*
 * On each connectivity broadcast, recomputes the shared connection state held by ConnectionSystem
 * from the device settings. Airplane mode wins first; otherwise the state is disconnected when no
 * network is available and connected when one is. Each broadcast sets exactly one of these three
 * states.
 */
package com.cyvotia.app226086.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.systems.ConnectionSystem;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.ConnectionUtils;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionSystem sys = SystemManager.getInstance().getConnectionSystem();
        boolean airplaneMode = ConnectionUtils.isAirplaneModeOn(context);

        // Airplane mode comes first; otherwise the state follows whether a network is available.
        if (airplaneMode) {
            LogSystem.getLogger().info("Airplane mode on");

            sys.setConnectionState(ConnectionSystem.State.AIRPLANE_MODE);
        }
        else if (!ConnectionUtils.isNetworkAvailable(context)) {
            sys.setConnectionState(ConnectionSystem.State.DISCONNECTED);
        }
        else {
            sys.setConnectionState(ConnectionSystem.State.CONNECTED);
        }
    }
}
