package crypto.cmac;

import java.util.Arrays;

public abstract class CmacUtil {

    /**
     * Pads an input shorter than a block to a full block: 0x80 followed by zeros.
     */
    public static byte[] pad(final byte[] x) {
        if (x.length >= 16) {
            throw new IllegalArgumentException("x must be smaller than a block.");
        }
        // copyOf zero-fills the tail, so only the marker byte is set. An empty input gives 0x80
        // followed by 15 zeros.
        byte[] p = Arrays.copyOf(x, 16);
        p[x.length] = (byte) 0x80;
        return p;
    }

    /**
     * Shifts the block left by one bit and, if the top bit was set, reduces with 0x87.
     */
    public static byte[] doubleBlock(byte[] value) {
        if (value.length != 16) throw new IllegalArgumentException("value must be a block.");
        byte[] ret = new byte[16];
        for (int i = 0; i < 16; i++) {
            // The shifted byte takes its low bit from the top bit of the next byte.
            ret[i] = (byte) (value[i] << 1 & 0xFE);
            if (i < 15) {
                ret[i] |= (byte) (value[i + 1] >> 7 & 1);
            }
        }
        // Sign extension makes value[0] >> 7 either 0 or -1, so 0x87 is applied only when the top
        // bit was set.
        ret[15] ^= (byte) (value[0] >> 7 & 0x87);
        return ret;
    }
}
