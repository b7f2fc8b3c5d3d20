/*
 * Abstract value holding a token string with creation and expiration timestamps. builder() hands
 * out a new TokenResultImpl.Builder whose chained setters fill these before build().
 */
package installations.state;

public abstract class TokenResult {

    public static abstract class Builder {
        public abstract TokenResult build();

        public abstract Builder setToken(String str);

        public abstract Builder setTokenCreationTimestamp(long timestamp);

        public abstract Builder setTokenExpirationTimestamp(long timestamp);
    }

    public abstract String getToken();

    public abstract long getTokenCreationTimestamp();

    public abstract long getTokenExpirationTimestamp();

    public static Builder builder() {
        return new TokenResultImpl.Builder();
    }
}
