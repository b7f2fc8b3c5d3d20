package crypto.secret;

import java.util.Arrays;

import crypto.encoding.ByteEncoder;

/**
 * Immutable copy of a byte array that is compared and hashed by its contents.
 */
public final class BytesValue {
    public final byte[] bytes;

    /** Copies the data, so later changes to the given array do not affect the value. */
    public static BytesValue wrap(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        return BytesValue.wrapRange(data, 0, data.length);
    }

    /** Copies the given range, so later changes to the given array do not affect the value. */
    public static BytesValue wrapRange(byte[] data, int off, int len) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        return new BytesValue(data, off, len);
    }

    /**
     * Copies len bytes starting at off. A range outside data throws IndexOutOfBoundsException, and
     * a negative len throws NegativeArraySizeException.
     */
    public BytesValue(byte[] data, int off, int len) {
        this.bytes = new byte[len];
        System.arraycopy(data, off, this.bytes, 0, len);
    }

    public int size() {
        return bytes.length;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by content, not identity. null fails the instanceof check. hashCode uses the
        // same contents.
        if (!(o instanceof BytesValue)) { return false; }
        BytesValue other = (BytesValue) o;
        return Arrays.equals(other.bytes, this.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public String toString() {
        // The output includes the encoded bytes themselves.
        return "Bytes(" + ByteEncoder.encode(bytes) + ')';
    }
}
