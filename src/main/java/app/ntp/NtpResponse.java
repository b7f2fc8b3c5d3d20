package app.ntp;

import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * Server reply plus the local time it arrived; commons-net's TimeInfo computes offset and delay from them.
 */
public class NtpResponse extends TimeInfo {
    /**
     * The packet is an NtpPacketImpl, which is also commons-net's NtpV3Packet.
     */
    public NtpResponse(NtpPacket message, long returnTime, boolean computeDetails) {
        super((NtpV3Packet) message, returnTime, computeDetails);
    }
}
