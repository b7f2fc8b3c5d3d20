package tracing.propagation;

import java.util.Map;

import app.trace.SpanContext;

/**
 * Extracted context holding only the mapped header fields, without trace ids.
 */
public class ExtraFieldsContext implements SpanContext {
    public final String origin;
    public final Map<String, String> extraFields;

    public ExtraFieldsContext(String origin, Map<String, String> extraFields) {
        this.origin = origin;
        this.extraFields = extraFields;
    }

    /**
     * No trace id was extracted, so this is empty.
     */
    @Override
    public String getTraceId() {
        return "";
    }
}
