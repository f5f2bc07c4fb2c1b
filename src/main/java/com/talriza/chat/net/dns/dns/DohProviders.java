/*
 * Builds a DNS-over-HTTPS resolver that sends its queries to Google's dns-query endpoint through
 * the given bootstrap OkHttpClient, whose own settings decide how that connection is made.
 */
package com.talriza.chat.net.dns.dns;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

/** DNS over HTTPS resolvers. The resolver host itself is looked up through the system DNS. */
public final class DohProviders {
    private DohProviders() {
    }

    public static Dns buildGoogle(OkHttpClient bootstrapClient) {
        return new DnsOverHttps.Builder()
                .client(bootstrapClient)
                .url(HttpUrl.get("https://dns.google/dns-query"))
                .build();
    }
}
