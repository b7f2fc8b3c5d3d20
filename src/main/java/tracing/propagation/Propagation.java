package tracing.propagation;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;

import app.iter.EntryIterable;
import app.iter.StringSink;
import app.trace.SpanContext;
import span.InjectableContext;

/**
 * Shared parts of the header formats: the extractor and injector types and the value codecs.
 */
public class Propagation {
    static final BigInteger ID_MAX = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    public interface Extractor {
        /**
         * Returns null when the headers carry no context.
         */
        SpanContext extract(EntryIterable<String, String> carrier);
    }

    public interface Injector {
        void inject(InjectableContext context, StringSink sink);
    }

    static BigInteger parseTraceId(String value, int radix) {
        return parseId(value, radix);
    }

    static BigInteger parseSpanId(String value, int radix) {
        return parseId(value, radix);
    }

    /**
     * Ids must lie between 0 and 2^64-1; anything else throws, which the extractors treat as no context.
     */
    private static BigInteger parseId(String value, int radix) {
        BigInteger id = new BigInteger(value, radix);
        if (id.signum() < 0 || id.compareTo(ID_MAX) > 0) {
            throw new IllegalArgumentException("ID out of range, must be between 0 and 2^64-1, got: " + value);
        }
        return id;
    }

    /**
     * URL-decodes a header value; the raw value is kept if UTF-8 is unavailable.
     */
    static String toEntryValue(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * URL-encodes a value for a header; the raw value is kept if UTF-8 is unavailable.
     */
    static String toStringValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
