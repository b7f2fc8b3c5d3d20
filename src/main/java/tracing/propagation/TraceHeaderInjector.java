/*
 * Writes trace context as plain headers: Trace-ID, Span-ID and Parent_ID as decimal strings, plus
 * one "Baggage-" header for each baggage item. The decimal ids match the base-10 parsing in
 * BaggageExtractor.
 */
package tracing.propagation;

import span.InjectableContext;

import app.iter.StringSink;

import java.util.Map;

public class TraceHeaderInjector implements Propagation.Injector
{
    public void inject(InjectableContext injectableContext, StringSink sink) {
        sink.put("Trace-ID", injectableContext.getTraceId().toString());
        sink.put("Span-ID", injectableContext.getSpanId().toString());
        sink.put("Parent_ID", injectableContext.getParentId().toString());
        for (Map.Entry entry : (Iterable<Map.Entry>) injectableContext.baggageItems()) {
            sink.put("Baggage-" + ((String) entry.getKey()), Propagation.toStringValue((String) entry.getValue()));
        }
    }
}
