// Replacement for the kcode library's connectivity receiver (not served by any registry): tells
// its listeners when the network comes back or goes away.
package com.kcode.lib.net.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetConnetcedReceiver extends BroadcastReceiver {
    private static final List<NetWorkRetry> listeners = new ArrayList<>();

    public static void addNetWorkRetryListener(NetWorkRetry listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeNetWorkRetryListener(NetWorkRetry listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        for (NetWorkRetry listener : new ArrayList<>(listeners)) {
            if (info != null && info.isConnected()) {
                listener.onNetReConnect();
            } else {
                listener.onNetWorkDisconnect();
            }
        }
    }

    public interface NetWorkRetry {
        void onNetReConnect();

        void onNetWorkDisconnect();
    }
}
