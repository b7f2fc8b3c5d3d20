/*
 * Builds spans, optionally under a parent context, and extracts or injects span contexts through a
 * carrier in a given format. It closes as a Closeable.
 */
package app.trace;

import java.io.Closeable;

import app.iter.Format;

public interface Tracer extends Closeable {
    public Tracer.Builder spanBuilder(
            String activityOperation);

    public SpanContext extract(Format format, Object carrier);

    public void inject(SpanContext spanContext,
                       Format format, Object carrier);

    @Override
    public void close();

    interface Builder{
        public Span start();

        public Builder withParent(SpanContext parent);
    }
}
