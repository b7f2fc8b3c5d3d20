package crypto.access;

/**
 * Token that code must hold to create or read secret key bytes.
 */
public final class SecretKeyAccess {
    private SecretKeyAccess() {}
}
