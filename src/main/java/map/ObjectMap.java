/*
 * Indexes the nodes of AbstractNodeMap in a HashMap, so each key maps to the node that addNode
 * created. Lookups read the index, while removal goes through the superclass and then drops the
 * key from the index.
 */
package map;

import java.util.HashMap;
import java.util.Map;

public class ObjectMap extends AbstractNodeMap {
    public final HashMap entries = new HashMap();

    public boolean contains(Object key) {
        return this.entries.containsKey(key);
    }

    @Override
    public AbstractNodeMap.Node getNode(Object key) {
        return (AbstractNodeMap.Node) this.entries.get(key);
    }

    // An existing value is kept and returned; only absent keys are added.
    @Override
    public Object put(Object key, Object value) {
        AbstractNodeMap.Node node = getNode(key);
        if (node != null) {
            return node.value;
        }
        // addNode builds the node in the superclass structure, and the index then maps the key to
        // that node so getNode can find it.
        this.entries.put(key, addNode(key, value));
        return null;
    }

    @Override
    public Object remove(Object key) {
        Object value = super.remove(key);
        this.entries.remove(key);
        return value;
    }

    /**
     * Gives back the node's previous link rather than the key's own node, or null for an absent
     * key.
     */
    public Map.Entry getEntry(Object key) {
        if (contains(key)) {
            return ((AbstractNodeMap.Node) this.entries.get(key)).previous;
        }
        return null;
    }
}
