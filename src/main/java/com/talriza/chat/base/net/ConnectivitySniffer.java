/*
 * Watches network connectivity and reports it to a single NetworkResultListener as true or false.
 * On API 23 and below it registers a broadcast receiver for the connectivity action, which
 * re-reads the network type on every broadcast. On newer APIs it registers a ConnectivityManager
 * network callback for internet-capable cellular or Wi-Fi networks, which reports only changes of
 * its own connected flag. The registered flag is shared by both paths so a second registration is
 * ignored, and unregister follows the same API split to undo it. Callback events also clear or
 * flush LogManager and post NetworkChangeEvent on EventBus.
 */
package com.talriza.chat.base.net;

import com.talriza.chat.base.util.NetworkUtils;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.talriza.chat.base.beans.NetworkChangeEvent;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.util.DeviceUtils;

public class ConnectivitySniffer {
    // Whether a receiver or network callback is currently registered
    private volatile boolean registered = false;
    /**
     * The one listener shared by the receiver and the callback. Each successful registration
     * replaces it, but unregister clears it only on API 23 and below.
     */
    private NetworkResultListener listener;
    /**
     * Used only on API 23 and below. Every broadcast recomputes the state, so the same value can
     * be reported several times in a row.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                String networkType = NetworkUtils.getNetworkType(context);
                // Any network type other than "none" counts as enabled.
                boolean isNetEnable = !TextUtils.equals(networkType, "none");
                Log.e("ConnectivitySniffer", "isNetEnable:" + isNetEnable);
                listener.onResult(isNetEnable);
            }
        }
    };

    /**
     * Passes checkIfWifiConnected as true, so on newer APIs nothing is registered while Wi-Fi is
     * already connected.
     */
    public void register(Context context,NetworkResultListener listener,Lifecycle lifeCycleOwner) {
        registerListener(context,true, listener,lifeCycleOwner);
    }

    /**
     * A null lifecycle counts as not destroyed, so registration without a lifecycle goes ahead.
     */
    public boolean isDestroyed(Lifecycle lifeCycleOwner) {
        if(lifeCycleOwner == null){
            return false;
        }
        Lifecycle.State currentState = lifeCycleOwner.getCurrentState();
        return (currentState == Lifecycle.State.DESTROYED);
    }


    public void registerListener(Context context,boolean checkIfWifiConnected, NetworkResultListener listener,Lifecycle lifeCycleOwner) {

        // The old-API path skips the context, lifecycle, permission and Wi-Fi checks. registered
        // is set before the attempt and stays true even when registerReceiver throws, because the
        // exception is swallowed.
        if (Build.VERSION.SDK_INT <= 23) {
            // prevent from register more than once
            if (!registered) {
                registered = true;
                this.listener = listener;
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                try {
                    context.registerReceiver(connectionReceiver, filter);
                } catch (Exception e) {
                }
            }
            return;
        }
        // From here on the API is above 23. The checks run in order: context and lifecycle,
        // permission, already registered, then Wi-Fi.
        if (context == null || isDestroyed(lifeCycleOwner)) {
            LannetroLog.logErrorWithPrefix("ConnectivitySniffer", "just return, for context is null ? = " + (context == null) + ", is not Resumed = " + (!DeviceUtils.isLifecycleResumed(lifeCycleOwner)));
            return;
        }

        if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.CHANGE_NETWORK_STATE")
                != PackageManager.PERMISSION_GRANTED) {
            LannetroLog.logErrorWithPrefix("ConnectivitySniffer", "have not grant permission android.permission.CHANGE_NETWORK_STATE");
            return;
        }

        // While registered, a new call keeps the earlier listener and does not store the new one.
        if (registered) {
            LannetroLog.logErrorWithPrefix("ConnectivitySniffer", "just return, for mIsRegisterNetworkStatus=" + registered);
            return;
        }

        // Returns before storing the listener, leaving registered false, so a later call can still
        // register.
        if (checkIfWifiConnected && com.talriza.chat.base.util.NetworkUtils.isWifiConnected(context)) {
            return;
        }

        this.listener = listener;
        // The callback is created once and reused.
        if (networkCallback == null && Build.VERSION.SDK_INT >= 21) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                // Starts from Wi-Fi state at creation time. Because the callback is reused, the
                // flag carries over across unregister and register. Example: if Wi-Fi is up when
                // the callback is created, the first onAvailable posts the event but does not call
                // onResult(true).
                private volatile boolean connected = com.talriza.chat.base.util.NetworkUtils.isWifiConnected(context);

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    LogManager.INSTANCE.clear();
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    LogManager.INSTANCE.clear();
                    // Reports true only on a change from disconnected, so onAvailable and a
                    // validated-capability change together give one true per reconnect.
                    if (!connected && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        connected = true;
                        if(ConnectivitySniffer.this.listener != null) {
                            ConnectivitySniffer.this.listener.onResult(true);
                        }
                    }
                }

                @Override
                public void onBlockedStatusChanged(Network network, boolean blocked) {
                    super.onBlockedStatusChanged(network, blocked);
                    LogManager.INSTANCE.clear();
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    LogManager.INSTANCE.clear();
                    LogManager.INSTANCE.flush();
                }

                @Override
                public void onAvailable(Network network) {
                    LogManager.INSTANCE.clear();
                    // The event is posted on every availability, even when connected was already
                    // true.
                    de.greenrobot.event.EventBus.getDefault().post(new NetworkChangeEvent());
                    if (!connected) {
                        connected = true;
                        if (ConnectivitySniffer.this.listener != null) {
                            ConnectivitySniffer.this.listener.onResult(true);
                        }
                    }
                }

                @Override
                public void onUnavailable() {
                    LogManager.INSTANCE.clear();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    LogManager.INSTANCE.clear();
                    LogManager.INSTANCE.flush();
                    de.greenrobot.event.EventBus.getDefault().post(new NetworkChangeEvent());
                    // Reports false once per change from connected; a later onLost while already
                    // disconnected stays silent.
                    if (connected) {
                        connected = false;
                        if (ConnectivitySniffer.this.listener != null) {
                            ConnectivitySniffer.this.listener.onResult(false);
                        }
                    }
                }
            };
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service leaves registered false even though the listener has already been
        // stored.
        if (cm == null) {
            return;
        }
        // The request matches networks that have internet capability and either a cellular or a
        // Wi-Fi transport.
        cm.registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), networkCallback);
        // Set only once registerNetworkCallback has returned.
        registered = true;
    }
    public void unregister(Context context) {
        // same version split as registerListener, which uses the receiver up to API 23
        if (Build.VERSION.SDK_INT <= 23) {
            // Listener and flag are reset before the unregister attempt, so they are cleared even
            // if unregisterReceiver throws.
            this.listener = null;
            this.registered = false;
            try {
                context.unregisterReceiver(connectionReceiver);
            } catch (Exception e) {
            }
            return;
        }

        // A null callback means the newer-API path has never registered on this instance.
        if (context == null || networkCallback == null) {
            return;
        }

        if (!registered) {
            LannetroLog.logErrorWithPrefix("ConnectivitySniffer", "just return, for mIsRegisterNetworkStatus=" + registered);
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            cm.unregisterNetworkCallback(networkCallback);
        }
        // The listener stays stored here; it is replaced by the next successful registerListener.
        registered = false;
    }

    /**
     * Created lazily by registerListener and kept after unregister, so the same instance is
     * unregistered and later reused.
     */
    @TargetApi(21)
    private ConnectivityManager.NetworkCallback networkCallback = null;
}
