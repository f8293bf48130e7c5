/*
 * Extends IterableLinkedMap with a HashMap index from key to node, so key lookups go through a
 * hash table while the inherited nodes keep their linked order. putIfAbsent and remove update both
 * the nodes and the index. For a key that is already present, putIfAbsent leaves the old value and
 * returns it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class LinkedCache<K,V> extends IterableLinkedMap<K, V> {
    private HashMap<K, Node<K, V>> entries = new HashMap<>();

    @Override
    protected Node<K, V> find(K key) {
        return entries.get(key);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        Node<K, V> node = find(key);
        if (node == null) {
            Node<K, V> child = putNode(key, value);
            entries.put(key, child);
            return null;
        } else {
            return node.value;
        }
    }

    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    @Override
    public V remove(K key) {
        V result = super.remove(key);
        entries.remove(key);
        return result;
    }

    /**
     * Returns the node itself as the entry, or null when the key is absent.
     */
    public Map.Entry<K, V> getEntry(K key) {
        if (contains(key)) {
            return entries.get(key);
        } else return null;
    }
}
