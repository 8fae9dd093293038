package com.syritia.meshapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Looks for the router again whenever the phone's connection changes.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DiscoveryService.getInstance().onConnectionOpened();
    }
}
