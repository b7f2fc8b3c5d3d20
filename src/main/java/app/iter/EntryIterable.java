/*
 * Iterable of map key-value entries, typed by key and value.
 */
package app.iter;

import java.util.Iterator;
import java.util.Map;

public interface EntryIterable<K, V> extends Iterable<Map.Entry<K, V>> {
    @Override
    Iterator<Map.Entry<K, V>> iterator();
}
