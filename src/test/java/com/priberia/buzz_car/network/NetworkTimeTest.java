package com.priberia.buzz_car.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.entities.DriverSetting;

import app.ntp.NtpClient;
import app.ntp.NtpResponse;

/** The rental clock's time lookup (DriverSetting.getTimeSinceStart -> DateUtil.getNetworkTime -> app.ntp.NtpClient over socket.UdpSocketBase). */
@RunWith(RobolectricTestRunner.class)
public class NetworkTimeTest {
    static final long SERVER_TIME = 1_700_000_000_000L;

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void ntpClientAsksAsAClientAndReadsTheServersAnswer() throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        NtpV3Packet[] request = new NtpV3Packet[1];
        try (DatagramSocket ntpServer = new DatagramSocket(0, local)) {
            ntpServer.setSoTimeout(10000);
            Thread answer = new Thread(() -> {
                try {
                    NtpV3Impl in = new NtpV3Impl();
                    DatagramPacket p = in.getDatagramPacket();
                    ntpServer.receive(p);
                    request[0] = in;
                    NtpV3Impl out = new NtpV3Impl();
                    out.setMode(NtpV3Packet.MODE_SERVER);
                    out.setOriginateTimeStamp(in.getTransmitTimeStamp());
                    out.setTransmitTime(TimeStamp.getNtpTime(SERVER_TIME));
                    DatagramPacket reply = out.getDatagramPacket();
                    reply.setSocketAddress(p.getSocketAddress());
                    ntpServer.send(reply);
                } catch (Exception ignored) {
                }
            });
            answer.start();
            NtpClient client = new NtpClient();
            client.timeout = 10000;
            long before = System.currentTimeMillis();
            NtpResponse response = client.getTimeFromPort(local, ntpServer.getLocalPort());
            answer.join();

            assertEquals(NtpV3Packet.MODE_CLIENT, request[0].getMode());
            assertEquals(3, request[0].getVersion());
            assertTrue(request[0].getTransmitTimeStamp().getTime() >= before - 1000);
            assertEquals(NtpV3Packet.MODE_SERVER, response.getMessage().getMode());
            assertEquals(SERVER_TIME, response.getMessage().getTransmitTimeStamp().getTime());
            assertEquals(request[0].getTransmitTimeStamp(), response.getMessage().getOriginateTimeStamp());
            assertTrue(response.getReturnTime() >= before && response.getReturnTime() <= System.currentTimeMillis());
        }
    }

    @Test
    public void rentalClockFallsBackToTheDeviceTimeWhenNoTimeServerAnswers() {
        // DateUtil asks the placeholder host "url", which no resolver knows
        DriverSetting setting = new DriverSetting();
        setting.setStartTime(System.currentTimeMillis() / 1000 - 600);
        assertEquals(600_000, setting.getTimeSinceStart(), 2000);
    }
}
