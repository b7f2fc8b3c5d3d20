package app.ntp;

import java.net.DatagramPacket;

import org.apache.commons.net.ntp.NtpV3Impl;

/**
 * commons-net's NTP v3 packet, seen through the NtpPacket interface NtpClient works with.
 */
public class NtpPacketImpl extends NtpV3Impl implements NtpPacket {
    @Override
    public DatagramPacket toDatagramPacket() {
        return getDatagramPacket();
    }
}
