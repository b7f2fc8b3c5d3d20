/*
 * Tracer type implemented by the no-op tracer and returned by Tracing.
 */
package app.tracing;

public interface SilentTracer extends app.trace.Tracer {}
