/*
 * Shared placeholder span context with an empty trace id, used by the no-op tracer and span;
 * toString reports the interface name.
 */
package app.tracing;

public final class EmptyContext implements TracingContext {

    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public String getTraceId() {
        return "";
    }

    @Override
    public String toString() {
        return TracingContext.class.getSimpleName();
    }
}
