/*
 * An immutable wrapper around a map of attribute values, made once through a Builder; equality,
 * hashing and text all come from the wrapped map.
 */
package app.attributes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AttributeMap {

	/**
	 * Built from a fresh builder, so it wraps an empty map.
	 */
	public static final AttributeMap EMPTY = builder().build();

	public static Builder builder() {
		return new Builder();
	}

	public final Map values;

	public AttributeMap( Map values ) {
		this.values = values;
	}

	public Map getValues() {
		return values;
	}

	@Override
	public boolean equals( Object o ) {
		if ( !(o instanceof AttributeMap) ) {
			return false;
		}
		AttributeMap that = (AttributeMap) o;
		return values.equals( that.values );
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}

	public static final class Builder {

		public HashMap values = new HashMap<>();

		public AttributeMap build() {
			// build nulls the builder's map after wrapping it. A second call finds null and
			// throws, and the builder can no longer change the map the built object still views.
			if ( values == null ) {
				throw new IllegalStateException( "cannot call build() twice" );
			}
			AttributeMap attributeMap = new AttributeMap( Collections.unmodifiableMap( values ) );
			values = null;
			return attributeMap;
		}
	}
}
