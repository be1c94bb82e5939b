package com.cynevia.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynevia.im.util.NTP_UTC_Time;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * NTP_UTC_Time against a one-shot SNTP responder on 127.0.0.1. The class speaks only to port 123
 * (the tests run as root, so the responder may bind it).
 */
public class NtpTest {
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
    private static final long SERVER_TIME = 1500000000000L; // 2017-07-14, far from the local clock

    /** Answers one request; flags is the first byte of the answer, or -1 for no answer at all. */
    private static Thread responder(int flags) throws Exception {
        DatagramSocket socket = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                byte[] b = new byte[48];
                DatagramPacket request = new DatagramPacket(b, b.length);
                socket.receive(request);
                if (flags < 0) return;
                System.arraycopy(b, 40, b, 24, 8); // originate = the client's transmit time
                b[0] = (byte) flags;
                b[1] = 2; // stratum
                stamp(b, 32, SERVER_TIME);
                stamp(b, 40, SERVER_TIME);
                socket.send(new DatagramPacket(b, b.length, request.getSocketAddress()));
            } catch (Exception ignored) {
            } finally {
                socket.close();
            }
        });
        t.start();
        return t;
    }

    private static void stamp(byte[] b, int offset, long ms) {
        long seconds = ms / 1000 + OFFSET_1900_TO_1970;
        for (int i = 0; i < 4; i++) b[offset + i] = (byte) (seconds >> (24 - 8 * i));
        for (int i = 4; i < 8; i++) b[offset + i] = 0;
    }

    @Test
    public void givesTheServersTime() throws Exception {
        Thread server = responder(0x24); // leap 0, version 4, mode 4 (server)
        NTP_UTC_Time client = new NTP_UTC_Time();
        assertTrue(client.requestTime("127.0.0.1", 2000));
        assertTrue(Math.abs(client.getNtpTime() - SERVER_TIME) < 1000);
        server.join();
    }

    @Test
    public void noAnswerOrAnUnsynchronisedServerGivesFalse() throws Exception {
        Thread server = responder(-1);
        assertFalse(new NTP_UTC_Time().requestTime("127.0.0.1", 500));
        server.join();
        server = responder(0xE4); // leap 3: clock not synchronised
        assertFalse(new NTP_UTC_Time().requestTime("127.0.0.1", 2000));
        server.join();
    }
}
