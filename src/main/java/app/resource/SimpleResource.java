/*
 * Wraps one non-null object as a Glide Resource whose reported size is fixed at 1 and whose
 * recycle releases nothing.
 */
package app.resource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

/** Simple {@link com.bumptech.glide.load.engine.Resource} implementation that wraps a particular object. */
public abstract class SimpleResource<T> implements Resource<T> {
  /**
   * Checked non-null at construction, so getResourceClass can call getClass safely.
   */
  public final T value;

  public SimpleResource(T value) {
    this.value = Preconditions.checkNotNull(value);
  }

  /**
   * Uses the value's runtime class, so an ArrayList held as SimpleResource<List> reports
   * ArrayList.class.
   */
  @Override
  public Class<T> getResourceClass() {
    @SuppressWarnings("unchecked")
    final Class<T> result = (Class<T>) value.getClass();
    return result;
  }

  @Override
  public final T get() {
    return value;
  }

  /**
   * Always reports 1, whatever the value holds.
   */
  @Override
  public final int getSize() {
    return 1;
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
