package map;

import java.util.Map;

/**
 * Map kept as a doubly linked list of nodes in insertion order. Lookups walk the list;
 * subclasses can override getNode with an index.
 */
public abstract class AbstractNodeMap {
    public Node first;
    public Node last;

    public Node getNode(Object key) {
        Node node = first;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    /**
     * Adds the pair unless the key is present; returns the value already stored, or null.
     */
    public Object put(Object key, Object value) {
        Node node = getNode(key);
        if (node != null) {
            return node.value;
        }
        addNode(key, value);
        return null;
    }

    /** Appends a node for the pair at the end of the list, without checking for the key. */
    public Node addNode(Object key, Object value) {
        Node node = new Node(key, value);
        if (last == null) {
            first = node;
        } else {
            last.next = node;
            node.previous = last;
        }
        last = node;
        return node;
    }

    /** Unlinks the key's node; returns its value, or null if the key is absent. */
    public Object remove(Object key) {
        Node node = getNode(key);
        if (node == null) {
            return null;
        }
        if (node.previous != null) {
            node.previous.next = node.next;
        } else {
            first = node.next;
        }
        if (node.next != null) {
            node.next.previous = node.previous;
        } else {
            last = node.previous;
        }
        node.next = null;
        node.previous = null;
        return node.value;
    }

    public static class Node implements Map.Entry {
        public final Object key;
        public final Object value;
        public Node next;
        public Node previous;

        public Node(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Object getKey() {
            return key;
        }

        @Override
        public Object getValue() {
            return value;
        }

        /** Nodes are fixed once added. */
        @Override
        public Object setValue(Object value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }
    }
}
