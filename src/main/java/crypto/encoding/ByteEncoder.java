/*
 * Static helper that renders byte arrays as hexadecimal text and cannot be instantiated.
 */
package crypto.encoding;

public final class ByteEncoder {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ByteEncoder() {}

    /** Lower-case hex, two digits per byte. */
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first; masking drops sign extension, so byte -1 gives "ff".
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
