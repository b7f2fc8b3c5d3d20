/*
 * Supplies DatagramSocket instances, letting callers swap how sockets are created.
 */
package socket;

import java.net.DatagramSocket;
import java.net.SocketException;

public interface SocketFactory{
    DatagramSocket createSocket() throws SocketException;
}
