/*
 * Extracts trace context from plain headers: Trace-ID and Span-ID as decimal numbers, and each
 * "Baggage-" header as a baggage entry with the prefix removed. Headers named in the configured
 * field map are copied under their mapped names. It returns a TraceContext for a nonzero trace id,
 * an ExtraFieldsContext when only mapped headers were found, and null otherwise. Any
 * RuntimeException also yields null.
 */
package tracing.propagation;

import app.iter.EntryIterable;
import app.trace.SpanContext;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class BaggageExtractor implements Propagation.Extractor
{

    /**
     * Keys are trimmed and lowercased so they match the lowercased header names in extract.
     */
    public final Map fieldNames = new HashMap();

    public BaggageExtractor(Map map) {
        for (Entry entry : (Set<Entry>) map.entrySet()) {
            this.fieldNames.put(((String) entry.getKey()).trim().toLowerCase(Locale.US), (String) entry.getValue());
        }
    }

    public SpanContext extract(EntryIterable kvs) {
        try {
            Map<String, String> emptyMap = Collections.emptyMap();
            Map<String, String> emptyMap2 = Collections.emptyMap();
            BigInteger bigInteger = BigInteger.ZERO;
            Iterator<Entry<String, String>> it = kvs.iterator();

            BigInteger spanId=bigInteger;
            while (it.hasNext())
            {
                Entry<String, String> entry = it.next();
                String key = entry.getKey();
                Locale locale = Locale.US;
                String lowerCase = key.toLowerCase(locale);
                String value = entry.getValue();
                if (value != null)
                {
                    if ("Trace-ID".equalsIgnoreCase(lowerCase)) {
                        // Ids here are parsed in base 10, not hex.
                        bigInteger = Propagation.parseTraceId(value, 10);
                    }
                    else if ("Span-ID".equalsIgnoreCase(lowerCase))
                    {
                        spanId = Propagation.parseSpanId(value, 10);
                    }
                    else if (lowerCase.startsWith("Baggage-".toLowerCase(locale))) {
                        if (emptyMap.isEmpty()) {
                            emptyMap = new HashMap<>();
                        }
                        // replace removes every occurrence of "baggage-", so "Baggage-user-id"
                        // becomes "user-id" and "baggage-baggage-x" becomes "x".
                        emptyMap.put(lowerCase.replace("Baggage-".toLowerCase(locale), ""), Propagation.toEntryValue(value));
                    }
                    // A header can land in both maps: once as baggage and once as a mapped field.
                    if (this.fieldNames.containsKey(lowerCase)) {
                        if (emptyMap2.isEmpty()) {
                            emptyMap2 = new HashMap<>();
                        }
                        emptyMap2.put((String) fieldNames.get(lowerCase), Propagation.toEntryValue(value));
                    }
                }
            }

            if (!BigInteger.ZERO.equals(bigInteger))
            {
                // The sampled value is fixed at 1 for this format, whatever the headers say.
                TraceContext traceContext = new TraceContext(bigInteger, spanId, 1,null, emptyMap, emptyMap2);
                traceContext.markFinished();
                return traceContext;
            } else if (!emptyMap2.isEmpty())
            {

                // Baggage alone does not create a context; without a trace id, only mapped fields
                // are returned.
                return new ExtraFieldsContext(null, emptyMap2);
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
