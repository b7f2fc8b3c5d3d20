/*
 * Sends one NTP client request over UDP and wraps the reply with its local arrival time.
 * getTimeFromPort opens the inherited socket if needed, sends a freshly stamped request and waits
 * for the answer.
 */
package app.ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

import org.apache.commons.net.ntp.TimeStamp;

import socket.UdpSocketBase;

public final class NtpClient extends UdpSocketBase {
    public int version = 3;

    public NtpResponse getTime(InetAddress inetAddress) throws IOException {
        // Port 123 is the standard NTP port.
        return getTimeFromPort(inetAddress, 123);
    }


    public NtpResponse getTimeFromPort(InetAddress inetAddress, int port) throws IOException {
        if (!isConnected()) {
            open();
        }

        NtpPacket ntpPacket = new NtpPacketImpl();
        // Mode 3 marks the packet as a client request.
        ntpPacket.setMode(3);
        ntpPacket.setVersion(version);

        DatagramPacket datagramPacket = ntpPacket.toDatagramPacket();
        datagramPacket.setAddress(inetAddress);
        datagramPacket.setPort(port);

        NtpPacket ntpPacket2 = new NtpPacketImpl();
        DatagramPacket datagramPacket2 = ntpPacket2.toDatagramPacket();
        ntpPacket.setTransmitTime(TimeStamp.getCurrentTime());

        socket.send(datagramPacket);
        socket.receive(datagramPacket2);

        // Read after receive returns, so it is the local arrival time of the reply.
        long currentTime = System.currentTimeMillis();

        return new NtpResponse(ntpPacket2, currentTime, false);
    }


}
