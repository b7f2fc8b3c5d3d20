package span;

import java.math.BigInteger;
import java.util.Map;

/**
 * Span context whose ids, sampling and baggage the propagation injectors write into headers.
 */
public interface InjectableContext {
    BigInteger getTraceId();

    BigInteger getSpanId();

    BigInteger getParentId();

    boolean hasSamplingPriority();

    int getSamplingPriority();

    Iterable<Map.Entry> baggageItems();
}
