// Stand-in for an NTP time server (SNTP answers, RFC 4330) on loopback, for the app's TimeSyncService/NtpClient;
// the app reaches it through its setting lannetro.ntp=host:port.
package com.lannetro.status.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Answers each client request with its own clock plus a fixed offset (ms), so a sync can be checked. */
public final class NtpStandIn implements AutoCloseable {
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private final DatagramSocket socket;
    private final long offsetMs;
    private final AtomicInteger answered = new AtomicInteger();

    private NtpStandIn(long offsetMs) throws IOException {
        this.offsetMs = offsetMs;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread t = new Thread(this::serve, "ntp-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Starts on a free loopback UDP port. */
    public static NtpStandIn start(long offsetMs) throws IOException {
        return new NtpStandIn(offsetMs);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public int answered() {
        return answered.get();
    }

    private void serve() {
        byte[] buf = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                long received = System.currentTimeMillis() + offsetMs;
                if (in.getLength() < 48 || (buf[0] & 0x7) != 3) {
                    continue;   // not a client request
                }
                byte[] out = new byte[48];
                out[0] = (byte) ((buf[0] & 0x38) | 4);   // same version, mode 4 (server)
                // Claims stratum 1 but leaves the reference identifier, root delay and root
                // dispersion zero, where a real stratum-1 server names its reference source and
                // reports its error bounds.
                out[1] = 1;                             // stratum 1
                System.arraycopy(buf, 40, out, 24, 8);  // originate = the client's transmit time
                // Reference time is the receive time here; a real server gives when its clock was
                // last set.
                write(out, 16, received);               // reference
                write(out, 32, received);
                write(out, 40, System.currentTimeMillis() + offsetMs);
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                answered.incrementAndGet();
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private static void write(byte[] b, int at, long timeMs) {
        long seconds = timeMs / 1000L + OFFSET_1900_TO_1970;
        long fraction = (timeMs % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (seconds >> (24 - 8 * i));
            b[at + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
