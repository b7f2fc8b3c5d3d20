/*
 * Contract for an NTP packet: header and transmit-time setters, the three timestamp getters, and
 * conversion to a UDP datagram.
 */
package app.ntp;

import java.net.DatagramPacket;

import org.apache.commons.net.ntp.TimeStamp;

public interface NtpPacket {
    void setVersion(int version);
    void setMode(int mode);
    void setTransmitTime(TimeStamp timeStamp);
    TimeStamp getReceiveTimeStamp();
    TimeStamp getTransmitTimeStamp();
    TimeStamp getOriginateTimeStamp();
    DatagramPacket toDatagramPacket();
}
