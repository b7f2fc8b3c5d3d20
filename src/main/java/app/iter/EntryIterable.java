package app.iter;

import java.util.Iterator;

/**
 * Iterable over raw entries. The element type is left to implementers.
 */
public interface EntryIterable extends Iterable {
    @Override
    Iterator iterator();
}
