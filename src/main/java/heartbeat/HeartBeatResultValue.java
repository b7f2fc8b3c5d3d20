/*
 * Implementation of HeartBeatResult with final fields. It rejects null values and compares and
 * hashes by the user agent and the dates list.
 */
package heartbeat;

import java.util.List;

public final class HeartBeatResultValue extends HeartBeatResult {
    public final String userAgent;
    public final List usedDates;

    /**
     * userAgent is checked first, so if both arguments are null the exception names userAgent.
     */
    public HeartBeatResultValue(String userAgent, List usedDates) {
        if (userAgent == null) {
            throw new NullPointerException("Null userAgent");
        } else {
            this.userAgent = userAgent;
            if (usedDates == null) {
                throw new NullPointerException("Null usedDates");
            } else {
                this.usedDates = usedDates;
            }
        }
    }

    @Override
    public List getUsedDates() {
        return this.usedDates;
    }

    @Override
    public String getUserAgent() {
        return this.userAgent;
    }

    /**
     * Accepts any HeartBeatResult, not only this class, and compares through its getters.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof HeartBeatResult) {
            HeartBeatResult that = (HeartBeatResult)o;
            return this.userAgent.equals(that.getUserAgent()) && this.usedDates.equals(that.getUsedDates());
        } else {
            return false;
        }
    }

    /**
     * Multiplies by 1000003 and XORs in each field's hash, with int overflow wrapping. For
     * example, with a userAgent hash of 0 and a list hash of 1: 1000003, then 1000003 * 1000003
     * wraps to -721379959, and XOR 1 gives -721379960.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.userAgent.hashCode();
        h *= 1000003;
        h ^= this.usedDates.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
    }
}
