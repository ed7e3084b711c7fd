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

        // Only airplane mode is singled out. Every other broadcast sets CONNECTED, whether or not
        // a network is actually available.
        if (airplaneMode) {
            LogSystem.getLogger().info("Airplane mode on");

            sys.setConnectionState(ConnectionSystem.State.AIRPLANE_MODE);
        }
        else {
            sys.setConnectionState(ConnectionSystem.State.CONNECTED);
        }
    }
}
