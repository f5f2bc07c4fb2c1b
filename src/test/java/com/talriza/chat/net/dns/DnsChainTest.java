package com.talriza.chat.net.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.net.dns.dns.DnsImpl;
import com.talriza.chat.net.dns.internal.IpManager;
import com.talriza.chat.net.dns.strategy.LocalDns;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.List;

/** Job 2: the DNS chain answers backend hosts with the backend's address, the fixed tables included. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DnsChainTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void backendHostsAndFixedTablesResolveToTheBackend() throws Exception {
        // The first address must carry the asked name and be loopback, since the backend is
        // reached through the loopback address.
        List<InetAddress> api = DnsImpl.getInstance().lookup("api.chat.example");
        assertFalse(api.isEmpty());
        assertEquals("api.chat.example", api.get(0).getHostName());
        assertTrue(api.get(0).isLoopbackAddress());

        // the fixed CDN table: its addresses are never handed out
        List<InetAddress> cdn = new LocalDns().lookup("a.static-files.example");
        assertTrue(cdn.get(0).isLoopbackAddress());
        // The DNS type is asked after the LocalDns lookup, and must be LOCAL for a host from the
        // fixed table.
        assertEquals(IpManager.DnsType.LOCAL, IpManager.Companion.getInstance().getDomainDnsType("a.static-files.example"));
    }
}
