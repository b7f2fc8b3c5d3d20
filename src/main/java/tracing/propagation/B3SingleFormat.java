/*
 * Reads and writes trace context as one "b3" header of dash-separated hex parts: trace id, span
 * id, and an optional sampled flag. The extractor accepts two to four parts and also copies any
 * header named in its configured field map under the mapped name. It returns a TraceContext for a
 * nonzero trace id, an ExtraFieldsContext when only mapped headers were found, and null otherwise;
 * any RuntimeException also gives null. The injector writes "trace-span-sampled" when a sampling
 * priority is set and "trace-span" when it is not.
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

public abstract class B3SingleFormat {
    public static final String NOT_SAMPLED = String.valueOf(0);
    public static final String SAMPLED = String.valueOf(1);

    public static class B3SingleExtractor implements Propagation.Extractor {
        /**
         * Keys are trimmed and lowercased in the constructor so they match the lowercased header
         * names in extract.
         */
        public final Map<String, String> fieldNames = new HashMap();

        public B3SingleExtractor(Map<String, String> map) {
            for (Entry entry : map.entrySet()) {
                this.fieldNames.put(((String) entry.getKey()).trim().toLowerCase(Locale.US), (String) entry.getValue());
            }
        }

        public int parseSampled(String str) {
            // Only 1 maps to 1, and any other integer maps to 0. Text that is not a number throws,
            // and extract then returns null.
            return Integer.parseInt(str) != 1 ? 0 : 1;
        }

        public SpanContext extract(EntryIterable<String, String> kvs) {
            try {
                Map emptyMap = Collections.emptyMap();
                BigInteger bigInteger = BigInteger.ZERO;
                BigInteger bigInteger2 = bigInteger;
                // Integer.MIN_VALUE stays in place when no sampled part is given, for example in
                // "abc-def".
                int i = Integer.MIN_VALUE;
                for (Entry<String, String> entry : kvs) {

                    String k = entry.getKey().toLowerCase(Locale.US);
                    String v = entry.getValue();

                    if (v != null) {
                        if ("b3".equalsIgnoreCase(k)) {
                            String[] split = v.split("-");
                            // A value with fewer than 2 or more than 4 parts is skipped entirely,
                            // including the field-map copy. "a-b-1" has 3 parts and is accepted;
                            // "a" alone is rejected.
                            if (split.length < 2 || split.length > 4) {
                                continue;
                            }
                            int length = split[0].length();
                            // A trace id over 32 characters resets the trace id to zero and skips
                            // the rest of this header.
                            if (length > 32) {
                                bigInteger = BigInteger.ZERO;
                                continue;
                            }
                            if (length > 16) {
                                // Only the last 16 hex digits are kept. For example, a
                                // 32-character id keeps substring(16).
                                bigInteger = Propagation.parseTraceId(split[0].substring(length - 16), 16);
                            } else {
                                bigInteger = Propagation.parseTraceId(split[0], 16);
                            }
                            bigInteger2 = Propagation.parseSpanId(split[1], 16);
                            // The third part, when present, is the sampled flag. Any fourth part
                            // is never read.
                            if (split.length >= 3) {
                                i = parseSampled(split[2]);
                            }
                        }
                        if (this.fieldNames.containsKey(k)) {
                            // The immutable empty map is swapped for a HashMap only on the first
                            // mapped header.
                            if (emptyMap.isEmpty()) {
                                emptyMap = new HashMap();
                            }
                            emptyMap.put(this.fieldNames.get(k), Propagation.toEntryValue(v));
                        }
                    }
                }
                // A zero trace id falls through to the fields-only context or to null.
                if (!BigInteger.ZERO.equals(bigInteger)) {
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

    public static class B3SingleInjector implements Propagation.Injector {
        public String toSampledString(int sampled) {
            // A positive priority gives "1"; zero or a negative value gives "0".
            return sampled > 0 ? getSampled() : getNotSampled();
        }

        public void inject(InjectableContext injectable, StringSink sink) {
            try {
                String lowerCase = injectable.getTraceId().toString(16).toLowerCase(Locale.US);
                String lowerCase2 = injectable.getSpanId().toString(16).toLowerCase(Locale.US);
                if (injectable.hasSamplingPriority()) {
                    // Ids are unpadded lowercase hex. For example, trace 255, span 16 and priority
                    // 1 give "ff-10-1".
                    sink.put("b3", String.format("%s-%s-%s", new Object[]{lowerCase, lowerCase2, toSampledString(injectable.getSamplingPriority())}));
                } else {
                    sink.put("b3", String.format("%s-%s", new Object[]{lowerCase, lowerCase2}));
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
