/*
 * Gets the current time from an NTP server in one UDP request and answer. requestTime sends a
 * client packet stamped with the local clock, reads the server's receive and transmit timestamps,
 * and stores the local arrival time corrected by the computed clock offset, which getNtpTime then
 * returns (0 before any success). The static helpers convert between epoch milliseconds and the
 * 64-bit NTP timestamp: 32 bits of seconds since 1900, then 32 bits of binary fraction.
 */
package com.renrerio.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP client (RFC 4330): asks an NTP server for the time in one UDP exchange on port 123.
 */
public class SntpClient {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    // seconds from 1900-01-01 (NTP era 0) to 1970-01-01, 17 leap days between them
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private long ntpTime;

    /**
     * Returns false when no valid answer arrives within timeout ms; it never throws.
     */
    public boolean requestTime(String host, int timeout) {
        // try-with-resources closes the socket on every path, including the early false returns
        // and any exception.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // Mode goes in bits 0-2 and version in bits 3-5, so the byte is 3 | (3 << 3) = 0x1B,
            // with the leap indicator left at 0.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            // The server echoes this transmit stamp in its originate field, which is read back
            // below as originateTime.
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, System.currentTimeMillis());
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // Blocks for at most timeout ms (0 waits without limit); a timeout throws and ends up
            // in the catch as false.
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            // a server answer with a stratum (0 is a "kiss-o'-death")
            if ((buffer[0] & 0x7) != NTP_MODE_SERVER || (buffer[1] & 0xff) == 0) {
                return false;
            }
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // Offset is ((T2 - T1) + (T3 - T4)) / 2, which cancels a symmetric network delay; e.g.
            // sent at 1000, server receives at 1600 and replies at 1700, answer arrives at 1300:
            // offset = (600 + 400) / 2 = 500.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Epoch milliseconds at the last successful response.
     */
    public long getNtpTime() {
        return ntpTime;
    }

    private static long read32(byte[] buffer, int offset) {
        // Big-endian unsigned 32-bit read; masking each byte with 0xffL stops bytes above 0x7F
        // from sign-extending.
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16) | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The fraction counts 1/2^32 of a second and is truncated to whole ms, e.g. 0x80000000
        // adds 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000L + fraction * 1000L / 0x100000000L;
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        // Inverse of the read: 250 ms becomes 250 * 2^32 / 1000 = 0x40000000.
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            // Byte i takes bits 31-24 down to 7-0; the byte cast keeps only the low 8 bits of each
            // shift.
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
