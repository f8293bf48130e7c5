/*
 * Keeps key-value entries in insertion order in a doubly linked list, and looks keys up by a
 * linear scan using equals. Every iterator it hands out is held as a weak key in the iterators
 * map. remove tells each live iterator about the node before unlinking it, so iteration can go on
 * while entries are removed. Iterators their callers no longer reference drop out of that map once
 * garbage collected. Entries are immutable, so a value changes only by remove followed by
 * putIfAbsent.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IterableLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    Node<K, V> head;
    private Node<K, V> tail;
    /**
     * The Boolean values are placeholders; only the keys matter, as the set of iterators to notify
     * on removal.
     */
    private WeakHashMap<RemoveListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    private int count = 0;

    protected Node<K, V> find(K k2) {
        Node<K, V> node = head;
        while (node != null && !node.key.equals(k2)) {
            node = node.next;
        }
        return node;
    }

    /**
     * An existing key keeps its old value and position, and its value is returned; a new key is
     * appended at the tail and null is returned.
     */
    public V putIfAbsent(K k, V v2) {
        Node<K, V> find = find(k);
        if (find != null) {
            return find.value;
        }
        putNode(k, v2);
        return null;
    }

    /**
     * Unlike iterator(), this reads head only when next is first called and then follows live
     * links, so entries appended after it was created are still visited.
     */
    public IterableLinkedMap<K, V>.MapIterator mapIterator() {
        MapIterator mapIterator = new MapIterator();
        iterators.put(mapIterator, Boolean.valueOf(false));
        return mapIterator;
    }

    public Map.Entry<K, V> getTail() {
        return tail;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IterableLinkedMap)) {
            return false;
        }
        IterableLinkedMap iterableLinkedMap = (IterableLinkedMap) obj;
        if (size() != iterableLinkedMap.size()) {
            return false;
        }
        // Order matters: [a=1, b=2] and [b=2, a=1] have the same size and entries but differ at
        // the first pair, so they are unequal.
        Iterator<Map.Entry<K, V>> it = iterator();
        Iterator<Map.Entry<K, V>> it2 = iterableLinkedMap.iterator();
        while (it.hasNext() && it2.hasNext()) {
            Map.Entry<K, V> next = it.next();
            Object next2 = it2.next();
            if (next == null && next2 != null) {
                return false;
            }
            if (next != null && !next.equals(next2)) {
                return false;
            }
        }
        return (it.hasNext() || it2.hasNext()) ? false : true;
    }

    @Override
    public int hashCode() {
        // Sums the entry hashes, so the result does not depend on order, and maps equal under the
        // order-sensitive equals always get equal hashes.
        int i = 0;
        Iterator<Map.Entry<K, V>> it = iterator();
        while (true) {
            int i2 = i;
            if (!it.hasNext()) {
                return i2;
            }
            i = it.next().hashCode() + i2;
        }
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Head and tail are captured now, so entries appended later are not reached; removals are
        // still tracked through the registration below.
        AscendingIterator<K, V> ascendingIterator = new AscendingIterator<>(this.head, this.tail);
        this.iterators.put(ascendingIterator, Boolean.valueOf(false));
        return ascendingIterator;
    }

    public V remove(K k) {
        Node<K, V> find = find(k);
        if (find == null) {
            return null;
        }
        this.count--;
        // Let live iterators step past the node before it is unlinked
        if (!this.iterators.isEmpty()) {
            for (RemoveListener<K, V> onRemove : this.iterators.keySet()) {
                onRemove.onNodeRemoved(find);
            }
        }
        // Unlinking patches both neighbours, or head and tail at the ends; removing the only node
        // leaves both null.
        if (find.prev != null) {
            find.prev.next = find.next;
        } else {
            this.head = find.next;
        }
        if (find.next != null) {
            find.next.prev = find.prev;
        } else {
            this.tail = find.prev;
        }
        find.next = null;
        find.prev = null;
        return find.value;
    }

    public int size() {
        return this.count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<Map.Entry<K, V>> it = iterator();
        while (it.hasNext()) {
            sb.append(it.next().toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * A null tail means the map is empty, so the first node becomes both head and tail.
     */
    protected Node<K, V> putNode(K k, V v2) {
        Node<K, V> node = new Node<>(k, v2);
        this.count++;
        if (this.tail == null) {
            this.head = node;
            this.tail = this.head;
            return node;
        }
        this.tail.next = node;
        node.prev = this.tail;
        this.tail = node;
        return node;
    }

    public Map.Entry<K, V> getHead() {
        return this.head;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> descendingIterator = new DescendingIterator<>(tail, head);
        iterators.put(descendingIterator, false);
        return descendingIterator;
    }

    static class AscendingIterator<K, V> extends LinkedIterator<K, V> {
        AscendingIterator(Node<K, V> node, Node<K, V> node2) {
            super(node, node2);
        }

        @Override
        Node<K, V> stepBack(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> stepForward(Node<K, V> node) {
            return node.next;
        }
    }

    private static class DescendingIterator<K, V> extends LinkedIterator<K, V> {
        DescendingIterator(Node<K, V> node, Node<K, V> node2) {
            super(node, node2);
        }

        @Override
        Node<K, V> stepBack(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> stepForward(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * current is the next node to return and end the last node to visit; computeNext stops once
     * current reaches end.
     */
    private static abstract class LinkedIterator<K, V> implements Iterator<Map.Entry<K, V>>, RemoveListener<K, V> {
        Node<K, V> current;
        Node<K, V> end;

        abstract Node<K, V> stepBack(Node<K, V> node);

        abstract Node<K, V> stepForward(Node<K, V> node);

        LinkedIterator(Node<K, V> node, Node<K, V> node2) {
            this.end = node2;
            this.current = node;
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Example, ascending over A, B, C. With current B and end C, removing B moves current
            // to C, since the links are still intact during this call. Removing C while current
            // and end are both C ends the iteration. Removing C with current A moves end back to
            // B.
            if (this.end == node && node == this.current) {
                this.current = null;
                this.end = null;
            }
            if (this.end == node) {
                this.end = stepBack(this.end);
            }
            if (this.current == node) {
                this.current = computeNext();
            }
        }

        @Override
        public boolean hasNext() {
            return this.current != null;
        }

        /**
         * Past the end this returns null rather than throwing, since it does not check hasNext.
         */
        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> node = this.current;
            this.current = computeNext();
            return node;
        }

        private Node<K, V> computeNext() {
            // A null end covers an iterator made over an empty map or one emptied by removals.
            if (this.current == this.end || this.end == null) {
                return null;
            }
            return stepForward(this.current);
        }
    }

    static class Node<K, V> implements Map.Entry<K, V> {
        Node<K, V> next;
        Node<K, V> prev;
        final K key;
        final V value;

        Node(K k, V v2) {
            this.key = k;
            this.value = v2;
        }

        /**
         * Only another Node can be equal, compared by key and value equals.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node node = (Node) obj;
            if (this.key.equals(node.key) && this.value.equals(node.value)) {
                return true;
            }
            return false;
        }

        @Override
        public K getKey() {
            return this.key;
        }

        @Override
        public V getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            // Key hash XOR value hash, the formula of the Map.Entry contract, so entries with
            // equal key and value get equal hashes.
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public V setValue(V v2) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    interface RemoveListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    private class MapIterator implements Iterator<Map.Entry<K, V>>, RemoveListener<K, V> {
        private Node<K, V> current;
        private boolean mBeforeStart = true;

        MapIterator() {
        }

        /**
         * Steps back to the previous node, so the following next, which reads prev.next after the
         * unlink, lands on the removed node's successor. Removing the head returns the iterator to
         * before-start, so next then reads the new head. Example: at B in A, B, C, removing B sets
         * current to A, and next then returns C.
         */
        @Override
        public void onNodeRemoved(Node<K, V> node) {
            if (node == this.current) {
                this.current = this.current.prev;
                this.mBeforeStart = this.current == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (this.mBeforeStart) {
                return IterableLinkedMap.this.head != null;
            }
            return this.current != null && this.current.next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (this.mBeforeStart) {
                this.mBeforeStart = false;
                this.current = IterableLinkedMap.this.head;
            } else {
                this.current = this.current != null ? this.current.next : null;
            }
            return this.current;
        }
    }
}
