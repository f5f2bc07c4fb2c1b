/*
 * Measures the server's time against this device with one SNTP exchange. requestTime sends a
 * 48-byte packet and times the round trip with the monotonic elapsedRealtime clock. It then stores
 * the server time, the tick it refers to and the round trip in fields that the getters return.
 * Those fields change only on a true return, so after a failure the getters still report the
 * previous success, or 0 if there was none. The fields are written without synchronization.
 */
package com.talriza.chat.service;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A simple SNTP client (RFC 4330): asks a server for the time over UDP port 123. The setting
 * lannetro.ntp (system property, "host:port") sends every request to that server instead.
 */
public class NtpClient {

    public static final String PROPERTY = "lannetro.ntp";

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /** Seconds between 1900 (NTP epoch) and 1970 (Unix epoch). */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private long ntpTime;
    private long ntpTimeReference;
    private long roundTripTime;

    /**
     * Sends one request; true when a valid answer came back within timeoutMs.
     */
    public boolean requestTime(String host, int timeoutMs) {
        // An empty or colonless setting gives lastIndexOf -1 and keeps the caller's host. colon >
        // 0 also requires a non-empty host before the last colon.
        int port = NTP_PORT;
        String setting = System.getProperty(PROPERTY, "").trim();
        int colon = setting.lastIndexOf(':');
        if (colon > 0) {
            host = setting.substring(0, colon);
            // This parse runs before the try block. A non-numeric port therefore throws
            // NumberFormatException to the caller instead of returning false.
            port = Integer.parseInt(setting.substring(colon + 1));
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMs);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, port);
            // Mode 3 fills the low three bits and version 3 sits in bits 3 to 5, giving 3 | 24 =
            // 27 for the first byte.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            // Wall time is only written into the request. The response time is derived from
            // elapsedRealtime ticks, so a wall-clock change during the exchange does not distort
            // the measurement.
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(request);

            // The answer is read into the same buffer, overwriting the request.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // readTimeStamp returns 0 only for an all-zero field, meaning the server supplied no
            // transmit time.
            if (transmitTime == 0) {
                return false;
            }
            // This is the elapsed time minus the time the server held the packet. For example, 100
            // ms elapsed with 2 ms at the server gives 98.
            roundTripTime = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            // The offset is the average of the two one-way differences. For example, with
            // originate 1000, receive 1600, transmit 1602 and response 1100, the offset is (600 +
            // 502) / 2 = 551, so ntpTime is 1651.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            ntpTimeReference = responseTicks;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The server time (ms since 1970) at getNtpTimeReference. */
    public long getNtpTime() {
        return ntpTime;
    }

    /** SystemClock.elapsedRealtime() when the answer arrived. */
    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    public long getRoundTripTime() {
        return roundTripTime;
    }

    private static long read32(byte[] buffer, int offset) {
        // Reads four bytes as a big-endian unsigned value. The & 0xFFL mask stops negative bytes
        // from sign-extending.
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // An all-zero timestamp means "not set". It maps to 0 and not to a large negative
        // 1970-based time.
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        // The fraction counts units of 1/2^32 of a second. For example, 0x80000000 is 2^31 / 2^32
        // of a second, which is 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) seconds;
        // The reverse of readTimeStamp: 500 ms becomes 0x80000000. Only the top three fraction
        // bytes come from this value.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) (Math.random() * 255.0);
    }
}
