/*
 * Reads and writes trace context as separate B3 headers (X-B3-TraceId, X-B3-SpanId and
 * X-B3-Sampled), with ids in hex. The extractor also copies any header named in its configured
 * field map under the mapped name. It returns a TraceContext when the trace id is nonzero, an
 * ExtraFieldsContext when only mapped headers were found, and null otherwise. Any RuntimeException
 * during parsing also yields null. The injector writes the ids in hex and adds X-B3-Sampled only
 * when a sampling priority is set.
 */
package tracing.propagation;

import app.iter.EntryIterable;
import app.iter.StringSink;
import app.trace.SpanContext;
import span.InjectableContext;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public abstract class B3MultiFormat {
    static final String SPAN_CONTEXT_HEADER_NAME_1 = "X-B3-TraceId";
    static final String SPAN_CONTEXT_HEADER_NAME_2 = "X-B3-SpanId";
    static final String SPAN_CONTEXT_HEADER_NAME_3 = "X-B3-Sampled";
    public static final String NOT_SAMPLED = String.valueOf(0);
    public static final String SAMPLED = String.valueOf(1);

    public static class B3MultiExtractor implements Propagation.Extractor {
        /**
         * Keys are trimmed and lowercased in the constructor, so they match the lowercased header
         * names looked up in extract.
         */
        public final Map<String, String> fieldNames = new HashMap();

        public B3MultiExtractor(Map<String, String> map) {
            for (Entry entry : map.entrySet()) {
                this.fieldNames.put(((String) entry.getKey()).trim().toLowerCase(Locale.US), (String) entry.getValue());
            }
        }

        private int parseSampled(String str) {
            // Only 1 maps to 1, and every other integer maps to 0. Text that is not a number
            // throws NumberFormatException, which extract catches, and the whole extraction then
            // returns null.
            return Integer.parseInt(str) != 1 ? 0 : 1;
        }

        public SpanContext extract(EntryIterable<String, String> kvs) {
            try {
                Map emptyMap = Collections.emptyMap();
                BigInteger bigInteger = BigInteger.ZERO;
                BigInteger bigInteger2 = bigInteger;
                // Integer.MIN_VALUE marks that no X-B3-Sampled header was seen.
                int i = Integer.MIN_VALUE;
                for (Entry<String, String> entry : kvs) {

                    String k = entry.getKey().toLowerCase(Locale.US);
                    String v = entry.getValue();

                    if (v != null) {
                        if ("X-B3-TraceId".equalsIgnoreCase(k)) {
                            int length = v.length();
                            // An id longer than 32 characters resets the trace id to zero. The
                            // continue also skips the field-map copy for this header.
                            if (length > 32) {
                                bigInteger = BigInteger.ZERO;
                                continue;
                            } else {
                                if (length > 16) {
                                    // Only the last 16 hex digits are kept. For example, a
                                    // 24-character id keeps substring(8), which is characters 9 to
                                    // 24.
                                    bigInteger = Propagation.parseTraceId(v.substring(length - 16), 16);
                                } else {
                                    bigInteger = Propagation.parseTraceId(v, 16);
                                }
                            }
                        } else if ("X-B3-SpanId".equalsIgnoreCase(k)) {
                            bigInteger2 = Propagation.parseSpanId(v, 16);
                        } else if ("X-B3-Sampled".equalsIgnoreCase(k)) {
                            i = parseSampled(v);
                        }
                        if (this.fieldNames.containsKey(k)) {
                            // The map starts as the immutable empty map and is replaced by a
                            // HashMap on the first mapped header. After that put it is no longer
                            // empty, so it is never replaced again.
                            if (emptyMap.isEmpty()) {
                                emptyMap = new HashMap();
                            }
                            emptyMap.put(this.fieldNames.get(k), Propagation.toEntryValue(v));
                        }
                    }
                }
                // A zero trace id, whether missing, too long or parsing to zero, falls through to
                // the fields-only context or to null.
                if (!BigInteger.ZERO.equals(bigInteger)) {
                    // The sampled value passes through as is, so it is Integer.MIN_VALUE when the
                    // header was absent. Baggage is always empty for this format.
                    TraceContext traceContext = new TraceContext(bigInteger, bigInteger2, i,null, Collections.emptyMap(), emptyMap);
                    traceContext.markFinished();
                    return traceContext;
                } else if (!emptyMap.isEmpty()) {
                    return new ExtraFieldsContext(null, emptyMap);
                } else {
                    return null;
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    public static class B3MultiInjector implements Propagation.Injector {
        private String toSampledString(int i) {
            // A positive priority gives "1"; zero or a negative value gives "0".
            return i > 0 ? getSampled() : getNotSampled();
        }

        public void inject(InjectableContext injectable, StringSink sink) {
            try {
                // Ids are written as BigInteger hex without zero padding. For example, 255 becomes
                // "ff".
                sink.put(SPAN_CONTEXT_HEADER_NAME_1, injectable.getTraceId().toString(16).toLowerCase(Locale.US));
                sink.put(SPAN_CONTEXT_HEADER_NAME_2, injectable.getSpanId().toString(16).toLowerCase(Locale.US));
                // If a NumberFormatException stops this early, headers already put stay in the
                // sink.
                if (injectable.hasSamplingPriority()) {
                    sink.put(SPAN_CONTEXT_HEADER_NAME_3, toSampledString(injectable.getSamplingPriority()));
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    public static String getNotSampled() {
        return NOT_SAMPLED;
    }

    public static String getSampled() {
        return SAMPLED;
    }
}
