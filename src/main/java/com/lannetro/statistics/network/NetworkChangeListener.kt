/*
 * Watches for internet-capable cellular or Wi-Fi networks and reports the current network type to
 * StatisticsSdk only when it differs from the last one reported. Each connectivity callback only
 * reschedules one delayed message on a private HandlerThread. Any pending message is removed
 * first, so a burst of events collapses into a single check one second after the last event.
 * Callbacks have no effect until register has run. unregister quits the thread and clears the
 * context, so no further checks happen.
 */
package com.lannetro.statistics.network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import androidx.core.content.ContextCompat
import com.lannetro.statistics.open.StatisticsSdk
import com.lannetro.statistics.upload.InetUtil

/**
 * 使用ConnectivityManager.NetworkCallback 监听网络改变.回调容易被短时间多次触发,所以延迟1秒后再检查网络类型
 */
class NetworkChangeListener {

    private var context: Context? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Last type sent to StatisticsSdk. It starts as null, so the first check after registering
     * always reports.
     */
    private var networkType: String? = null
    private var handler: Handler? = null

    fun register(context: Context) {
        // Without CHANGE_NETWORK_STATE the method returns before storing anything, so no thread or
        // callback exists and scheduleNetworkCheck finds no handler.
        val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_NETWORK_STATE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return
        }
        this.context = context.applicationContext

        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
        // Read before createHandler sets handler. A second register while already registered
        // therefore reuses the thread and does not register the same callback twice.
        val alreadyRegistered = handler != null
        createHandler()
        if (!alreadyRegistered) {
            connectivityManager?.registerNetworkCallback(request, networkCallback)
        }
    }


    fun unregister() {
        releaseHandler()
        connectivityManager?.unregisterNetworkCallback(networkCallback)
        context = null
    }


    /**
     * Debounce: events at 0 ms, 300 ms and 800 ms leave a single message, due at 1800 ms.
     */
    private fun scheduleNetworkCheck() {
        val handler = handler ?: return
        handler.removeMessages(HANDLER_MSG_NETWORK_CHANGED)
        handler.sendEmptyMessageDelayed(HANDLER_MSG_NETWORK_CHANGED, 1_000L)
    }

    private fun updateNetworkType(msg: Message) {
        if (msg.what == HANDLER_MSG_NETWORK_CHANGED) {
            // unregister clears the context, so a message handled after it stops here.
            val context = context ?: return
            val netType: String = InetUtil.getNetworkType(context)
            if (netType != networkType) {
                networkType = netType
                StatisticsSdk.INSTANCE.updateNetwork(netType)
            }
        }
    }

    /**
     * Lazy, so register and unregister always pass the same callback instance.
     */
    private val networkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                scheduleNetworkCheck()
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                scheduleNetworkCheck()
            }

            override fun onLost(network: Network) {
                scheduleNetworkCheck()
            }

            override fun onUnavailable() {
                scheduleNetworkCheck()
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                scheduleNetworkCheck()
            }

            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                scheduleNetworkCheck()
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                scheduleNetworkCheck()
            }
        }
    }

    private fun createHandler() {
        if (handler == null) {
            // Messages run on this thread, so networkType is only read and written there.
            val handlerThread = HandlerThread("Log-Net")
            handlerThread.start()
            handler = object : Handler(handlerThread.looper) {
                override fun handleMessage(msg: Message) {
                    updateNetworkType(msg)
                }
            }
        }
    }

    private fun releaseHandler() {
        handler?.let {
            it.removeMessages(HANDLER_MSG_NETWORK_CHANGED)
            // A null token clears every remaining message and posted runnable, not only the
            // network-check code.
            it.removeCallbacksAndMessages(null)
            // Quitting the looper ends the thread. Because handler is nulled below, a later
            // register builds a fresh one.
            it.looper.quit()
        }
        handler = null
    }

    companion object {
        private const val HANDLER_MSG_NETWORK_CHANGED = 10
    }
}
