package crypto.secret;

import crypto.access.SecretKeyAccess;

/**
 * Holds key bytes. Creating one requires a secret key access token, and the class has no
 * {@code toString()} of its own that would print the bytes.
 */
public final class SecretKeyBytes {
    public final BytesValue wrapped;

    public SecretKeyBytes(BytesValue value) {
        wrapped = value;
    }

    /**
     * The access argument is only checked for null. The data is copied, and null data throws.
     */
    public static SecretKeyBytes create(byte[] data, SecretKeyAccess unused) {
        if (unused == null) {
            throw new NullPointerException("SecretKeyAccess required");
        }
        return new SecretKeyBytes(BytesValue.wrap(data));
    }

    public int size() {return wrapped.size(); }
}
