package json.reflect;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Holds a {@link Type} together with its raw class and a cached hash code.
 *
 * @param <T> the represented type
 */
public class TypeInfo<T> {
  public final Type type;
  public final Class rawType;
  public final int cachedHashCode;

  /**
   * Creates a new instance for the given type.
   * @param type The type to store, must not be null
   */
  public TypeInfo(Type type) {
    // A null type throws NullPointerException here. The stored type is the result of
    // $Gson$Types.canonicalize, and rawType and the hash are taken from that result, not from the argument.
    this.type = $Gson$Types.canonicalize(Objects.requireNonNull(type));
    this.rawType = $Gson$Types.getRawType(this.type);
    // type is final, so the hash is computed once and stays valid.
    this.cachedHashCode = this.type.hashCode();
  }
  /**
   * Returns an instance for the given class.
   * @param rawType the class to represent.
   *
   * @return new instance of TypeInfo
   */
  public static TypeInfo ofClass(Class rawType) {
    // Same as get; the Class parameter only narrows what callers may pass.
    return new TypeInfo<>(rawType);
  }

  /**
   * Returns the raw (non-generic) type for this type.
   *
   * @return the raw type
   */
  public final Class getRawType() {
    return this.rawType;
  }

  /**
   * Gets underlying {@code Type} instance.
   *
   * @return the underlying type.
   */
  public final Type getType() {
    return type;
  }

  /**
   * Returns an instance for the given type.
   *
   * @param type the type to represent
   * @return new instance of TypeInfo
   */
  public static TypeInfo get(Type type) {
    return new TypeInfo<>(type);
  }

  /**
   * Checks whether both instances represent the same type.
   *  @param o the reference object with which to compare.
   *
   * @return true if two objects are equal, false otherwise.
   */
  @Override public final boolean equals(Object o) {
    // Only the stored types are compared; T and rawType take no part.
    return o instanceof TypeInfo
        && $Gson$Types.equals(type, ((TypeInfo<?>) o).type);
  }

  /**
   * Returns the cached hash code of the stored type.
   *
   * @return Hash code for this object.
   */
  @Override public final int hashCode() {
    return this.cachedHashCode;
  }

  /**
   * Returns the string form of the stored type.
   *
   * @return string form of this type.
   */
  @Override public final String toString() {
    return $Gson$Types.typeToString(type);
  }
}
