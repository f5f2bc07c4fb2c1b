/*
 * Pairs a host's failure flag with the DNS type used.
 */
package com.talriza.chat.net.dns.bean

import com.talriza.chat.net.dns.internal.IpManager

data class DomainStatus(
    var isFailed: Boolean,
    var dnsType: IpManager.DnsType
)
