/*
 * Describes one encoded field: a name plus annotations keyed by their annotation type. A
 * descriptor is made bare through forName, or through Builder, which collects annotations and
 * fixes them when built. Two descriptors are equal only when both the name and the annotation map
 * match.
 */
package data.encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map properties;

    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static FieldDescriptor forName(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public String getName() {
        return name;
    }

    public Annotation getAnnotation(Class annotationType) {
        // Returns null when no annotation of that exact type was added.
        return (Annotation) this.properties.get(annotationType);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) o;
        if (!this.name.equals(that.name) || !this.properties.equals(that.properties)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return (this.name.hashCode() * 31) + this.properties.hashCode();
    }

    public String toString() {
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }

    public static final class Builder {
        public final String name;
        public Map properties = null;

        public Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            // Copies the collected map into an unmodifiable one, so later addProperty calls on the
            // builder leave built descriptors unchanged; with no properties an empty map is used.
            return new FieldDescriptor(this.name, this.properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap(this.properties)));
        }

        public Builder addProperty(Annotation property) {
            if (this.properties == null) {
                this.properties = new HashMap();
            }
            // A second annotation of the same type replaces the first.
            this.properties.put(property.annotationType(), property);
            return this;
        }
    }
}
