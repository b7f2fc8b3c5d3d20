/*
 * Iterates the wrapped map's live entry set, so later changes to the map show up in new iterators.
 */
package app.iter;

import java.util.Iterator;
import java.util.Map;

public class MapEntryIterable implements EntryIterable {

    public final Map entries;

    public MapEntryIterable(Map entries) {
        this.entries = entries;
    }

    @Override
    public Iterator iterator() {
        return entries.entrySet().iterator();
    }
}
