/*
 * Entry point that always hands out the one shared no-op tracer.
 */
package app.tracing;

public abstract class Tracing {

    public static SilentTracer getTracer() {
        return NoOpTracer.INSTANCE;
    }
}
