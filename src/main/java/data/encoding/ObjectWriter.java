/*
 * Writes an object against an untyped context, possibly throwing IOException.
 */
package data.encoding;

import java.io.IOException;

public interface ObjectWriter {
    void encode(Object obj, Object objectWriterContext) throws IOException;
}
