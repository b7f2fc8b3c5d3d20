package app.trace;

import java.io.Closeable;

import app.propagation.CarrierFormat;

/**
 * Closeable, so usable in try-with-resources; close() declares no checked exception.
 */
public interface Tracer extends Closeable {
    public Tracer.Builder spanBuilder(
            String activityOperation);

    public SpanContext extract(CarrierFormat format, Object carrier);

    public void inject(SpanContext spanContext,
                       CarrierFormat format, Object carrier);

    @Override
    public void close();

    interface Builder{
        public Span start();

        public Builder withParent(SpanContext parent);
    }
}
