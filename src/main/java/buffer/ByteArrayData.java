/*
 * Wraps a non-null byte array as a Glide Resource. Its size is the array length, recycle does
 * nothing, and get returns the same array that was passed in.
 */
package buffer;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayData implements Resource {

    public final byte[] bytes;

    public ByteArrayData(byte[] data) {
        this.bytes = (byte[]) Preconditions.checkNotNull(data);
    }

    public void recycle() {
    }

    public int getSize() {
        return this.bytes.length;
    }

    public Class getResourceClass() {
        return byte[].class;
    }

    public byte[] get() {
        return this.bytes;
    }
}
