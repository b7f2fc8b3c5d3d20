package perf;

/**
 * Holds fixed values for the performance SDK; abstract, so it is never instantiated directly.
 */
public abstract class PerfConstants {
    public static final Boolean debugEnabled = Boolean.FALSE;

    /**
     * Performance SDK service name.
     */
    public static final String serviceName = "FIREPERF";

    /**
     * Performance SDK release version.
     */
    public static final String version = "21.0.4";
}
