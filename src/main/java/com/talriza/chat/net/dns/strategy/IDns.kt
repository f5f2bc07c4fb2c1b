/*
 * Shared base for OkHttp Dns resolvers: it records a host's DNS type in the IpManager singleton,
 * reports resolution events through EventReporter, and turns dotted IPv4 strings into InetAddress
 * lists. Both buildAddress overloads register each input string with BackendSetting first, then
 * return its addresses for the host if it has any, and only otherwise parse the strings.
 */
package com.talriza.chat.net.dns.strategy

import com.talriza.chat.data.EventReporter
import com.talriza.chat.net.BackendSetting
import com.talriza.chat.net.dns.internal.IpManager
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

abstract class IDns : Dns {

    val DEBUG = false

    /**
     * Writes the type for this host into the shared IpManager instance.
     */
    fun markDnsType(host: String, dnsType: IpManager.DnsType) {
        IpManager.Companion.getInstance().updateDomainDnsType(host, dnsType)
        if (DEBUG) {
            com.google.android.exoplayer2.util.Log.d("Dns", "parse dns,hostName : $host,dnsType : $dnsType")
        }
    }

    /**
     * The event id is sent as text, e.g. 42L becomes "42"; subclasses may override.
     */
    open fun logReport(msg: String, host: String, EventId: Long) {
        val event = EventReporter.getInstance().createEvent(200013)
        event.item_type = msg
        event.extra = EventId.toString()
        event.extra_1 = host

        EventReporter.getInstance().onEventStubFlag(event, false)
    }

    companion object {
        @Throws(UnknownHostException::class)
        fun buildAddress(list: List<String>?, hostname: String): List<InetAddress> {
            // Registration comes before the backend check, so strings are recorded even when not
            // returned; a null list registers nothing.
            list?.forEach { BackendSetting.addFixedAddress(it) }
            // with the backend setting the fixed addresses are never handed out
            BackendSetting.backendAddresses(hostname)?.let { return it }
            val res = ArrayList<InetAddress>()
            if (list != null) {
                for (ipStr in list) {
                    val pp = ipStr.split("\\.".toRegex()).toTypedArray()
                    val ip = ByteArray(4)
                    ip[0] = (pp[0].toInt() and 0xFF).toByte()
                    ip[1] = (pp[1].toInt() and 0xFF).toByte()
                    ip[2] = (pp[2].toInt() and 0xFF).toByte()
                    ip[3] = (pp[3].toInt() and 0xFF).toByte()
                    // No lookup happens; the given hostname is attached to the raw bytes.
                    val address: InetAddress = InetAddress.getByAddress(hostname, ip)
                    res.add(address)
                }
            }
            // A null list without backend addresses yields an empty list.
            return res
        }

        /**
         * Same flow as the list overload, for a non-null array.
         */
        fun buildAddress(list: Array<String>, hostname: String): List<InetAddress> {
            list.forEach { BackendSetting.addFixedAddress(it) }
            BackendSetting.backendAddresses(hostname)?.let { return it }
            val res = ArrayList<InetAddress>()
            for (ipStr in list) {
                val pp = ipStr.split("\\.".toRegex()).toTypedArray()
                val ip = ByteArray(4)
                ip[0] = (pp[0].toInt() and 0xFF).toByte()
                ip[1] = (pp[1].toInt() and 0xFF).toByte()
                ip[2] = (pp[2].toInt() and 0xFF).toByte()
                ip[3] = (pp[3].toInt() and 0xFF).toByte()
                val address: InetAddress = InetAddress.getByAddress(hostname, ip)
                res.add(address)
            }
            return res
        }
    }
}
