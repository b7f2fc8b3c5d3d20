package time;

/**
 * Source of the current time, so callers can be given a fixed clock in tests.
 */
public interface Clock {
    /** Milliseconds since boot, including deep sleep. */
    long elapsedRealtime();

    /** Wall-clock milliseconds since the epoch. */
    long currentTimeMillis();
}
