package crypto.access;

/**
 * Token that code must hold to create or read secret key bytes. Only the single shared instance exists.
 */
public final class SecretKeyAccess {
    private static final SecretKeyAccess INSTANCE = new SecretKeyAccess();

    private SecretKeyAccess() {}

    /** Hands out the token; calling this marks the caller as allowed to see key material. */
    public static SecretKeyAccess insecureSecretAccess() {
        return INSTANCE;
    }
}
