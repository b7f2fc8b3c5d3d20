/*
 * Holds UDP client state and opens a socket from the factory, applying the configured timeout. Set
 * timeout and factory before calling open, since later changes do not reach an already opened
 * socket.
 */
package socket;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.Charset;

public abstract class UdpSocketBase {
    public static final SocketFactory DEFAULT_FACTORY = new DefaultSocketFactory();

    public Charset charset = Charset.defaultCharset();
    public DatagramSocket socket = null;
    /**
     * A value of 0 passed to setSoTimeout makes receives wait without limit.
     */
    public int timeout = 0;
    public boolean connected = false;
    public SocketFactory factory = DEFAULT_FACTORY;

    public boolean isConnected() {
        return this.connected;
    }

    public void open() throws SocketException {
        this.socket = this.factory.createSocket();
        this.socket.setSoTimeout(this.timeout);
        // A SocketException from either earlier step skips this line, so the flag is not set by a
        // failed open.
        this.connected = true;
    }
}
