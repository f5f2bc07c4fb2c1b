/*
 * Registers a connectivity broadcast receiver on the application context as soon as the object is
 * built. On each broadcast it reads the active network and reports connected plus the network type
 * to the listener, or -1 when there is no active network. The listener can be set or replaced at
 * any time. unregister drops the listener and removes the receiver only once, so later broadcasts
 * and repeated calls do nothing.
 */
package com.talriza.chat.util2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity from construction until unregister(); the listener hears each change
 * (state = connected, reason = the network type, -1 when none).
 */
public class NetworkMonitor {

    public interface ConnectionListener {
        void onStateChanged(boolean state, int reason);
    }

    private final Context context;
    private ConnectionListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // An active network can exist without being connected, so a real type can arrive
            // together with state false.
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            boolean connected = info != null && info.isConnected();
            if (listener != null) {
                listener.onStateChanged(connected, info != null ? info.getType() : -1);
            }
        }
    };
    private boolean registered;

    public NetworkMonitor(Context context) {
        // The receiver is registered on the application context, not on the component passed in.
        // unregister uses this same context, as Android requires.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        // The listener is cleared first, so a broadcast that arrives before the receiver is
        // removed no longer reaches it.
        listener = null;
        if (registered) {
            registered = false;
            try {
                // This exception is thrown when the receiver is not registered with this context;
                // it is ignored.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
        }
    }
}
