/*
 * Default factory that returns a new DatagramSocket bound to a free local port on the wildcard
 * address.
 */
package socket;

import java.net.DatagramSocket;
import java.net.SocketException;

public class DefaultSocketFactory implements SocketFactory {
    @Override
    public DatagramSocket createSocket() throws SocketException {
        return new DatagramSocket();
    }
}
