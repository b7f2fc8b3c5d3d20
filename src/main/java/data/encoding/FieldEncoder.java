/*
 * Fluent interface for writing named fields: each method encodes one value under a FieldDescriptor
 * and returns an encoder so calls can be chained; any call may throw IOException.
 */
package data.encoding;

import java.io.IOException;

public interface FieldEncoder {
    FieldEncoder encodeObject(FieldDescriptor fieldDescriptor, Object obj) throws IOException;

    FieldEncoder encodeDouble(FieldDescriptor fieldDescriptor, double value) throws IOException;

    FieldEncoder encodeLong(FieldDescriptor fieldDescriptor, long value) throws IOException;

    FieldEncoder encodeInt(FieldDescriptor fieldDescriptor, int value) throws IOException;

    FieldEncoder encodeBoolean(FieldDescriptor fieldDescriptor, boolean value) throws IOException;
}
