/*
 * Encodes an object against an untyped context, possibly throwing IOException.
 */
package data.encoding;

import java.io.IOException;

public interface ObjectEncoder {
    void encode(Object obj, Object objectEncoderContext) throws IOException;
}
