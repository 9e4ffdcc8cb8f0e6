/*
 * Keeps the launcher's clock and weather current through one broadcast receiver that is created on
 * first use. register listens for time ticks, time changes, wifi state changes and connectivity
 * changes. unregister removes the receiver and clears the field, so the next register builds a new
 * one. Every event is ignored while there is no launcher or workspace, while the launcher is in
 * the background, or while the workspace's shouldRefresh flag is off.
 */
package com.free.launcher3d.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.free.launcher3d.Launcher;

public class ConnectivityReceiver {

    BroadcastReceiver receiver = null;

    public void register(Context context) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The receiver is built once and reused by later register calls until unregister clears
        // it.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (Launcher.getInstance() == null || Launcher.getInstance().getWorkspace() == null) {
                        return;
                    }

                    if (Launcher.getInstance().inBackground || !Launcher.getInstance().getWorkspace().shouldRefresh) {
                        return;
                    }

                    if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                        Launcher.getInstance().updateClockListeners();

                    } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                        Launcher.getInstance().updateClockListeners();

                    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (networkInfo == null) {
                            return;
                        }

                        // Weather updates start only for a network that is connected, available
                        // and of wifi or mobile type; a disconnected or other-type network returns
                        // early.
                        if (NetworkInfo.State.CONNECTED != networkInfo.getState()) {
                            return;
                        }

                        if (!networkInfo.isAvailable()) {
                            return;
                        }

                        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                            return;
                        }
                        if (Launcher.getInstance() != null) {
                            Launcher.getInstance().startWeatherUpdates();
                        }
                    }
                }
            };

        }
        context.registerReceiver(receiver, filter);
    }

    /**
     * Does nothing when no receiver is held.
     */
    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
