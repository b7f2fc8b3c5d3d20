/*
 * Carries an extracted trace: trace id, span id, sampled value, baggage and the extra fields
 * passed to ExtraFieldsContext. Every field is final, and only the finished flag can change,
 * through markFinished. getTraceId returns a decimal string, while getSpanId returns the
 * BigInteger itself.
 */
package tracing.propagation;

import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraceContext extends ExtraFieldsContext {
	/**
	 * AtomicBoolean makes the finished state visible across threads once it is set.
	 */
	public final AtomicBoolean finished=new AtomicBoolean(false);
	public final Map<String,String> baggage;
	public final BigInteger spanId;
	public final int sampled;
	public final BigInteger traceId;

    public TraceContext(BigInteger traceId, BigInteger spanId, int sampled, String parentContext, Map<String, String> baggage, Map<String, String> extraFields)
    {
        super(parentContext,extraFields);
        this.traceId = traceId;
        this.spanId = spanId;
        this.sampled=sampled;
        this.baggage=baggage;
    }

	public Map<String, String> getBaggage()
	{
		return this.baggage;
	}

	public int getSampled()
	{
		return this.sampled;
	}

	public BigInteger getSpanId()
	{
		return this.spanId;
	}

	public String getTraceId()
	{
		// BigInteger.toString() is base 10, so the trace id is a decimal string.
		return this.traceId.toString();
	}

	public void markFinished() {
		this.finished.set(true);
	}
}
