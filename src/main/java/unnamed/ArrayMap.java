package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Map whose keys and values are held by {@link ArrayMapBase} in a single array,
 * with its collection views provided by a {@link MapCollectionHelper}.
 */
public class ArrayMap<K, V> extends ArrayMapBase<K, V> implements Map<K, V> {

    MapCollectionHelper<K, V> collections;

    /**
     * Create a new empty ArrayMap.
     */
    public ArrayMap() {
        super();
    }

    /**
     * Create a new ArrayMap with a given initial capacity.
     */
    public ArrayMap(int capacity) {
        super(capacity);
    }

    /**
     * Create a new ArrayMap with the mappings from the given map.
     */
    public ArrayMap(ArrayMapBase map) {
        super(map);
    }

    /**
     * Created once on first use. The views read and write this map directly rather than a
     * snapshot.
     */
    private MapCollectionHelper<K, V> getCollections() {
        if (collections == null) {
            collections = new MapCollectionHelper<K, V>() {
                @Override
                protected Object getEntryPart(int offset, int colOffset) {
                    // Keys sit at even indices and values at odd ones. Entry 3 with colOffset 1
                    // reads array[7].
                    return ArrayMap.this.array[(offset << 1) + colOffset];
                }

                @Override
                protected int indexOfValue(Object value) {
                    return ArrayMap.this.indexOfValue(value);
                }

                @Override
                protected int getSize() {
                    return ArrayMap.this.size;
                }

                @Override
                protected int indexOfKey(Object key) {
                    return ArrayMap.this.indexOfKey(key);
                }

                @Override
                protected Map<K, V> getMap() {
                    return ArrayMap.this;
                }

                @Override
                protected void put(K key, V value) {
                    ArrayMap.this.put(key, value);
                }

                @Override
                protected V setValueAt(int index, V value) {
                    return ArrayMap.this.setValueAt(index, value);
                }

                @Override
                protected void removeAt(int index) {
                    ArrayMap.this.removeAt(index);
                }

                @Override
                protected void clear() {
                    ArrayMap.this.clear();
                }
            };
        }
        return collections;
    }

    /**
     * Checks the given collection against this map through
     * {@link MapCollectionHelper#containsAll(Map, Collection)}.
     *
     * @param collection The collection whose contents are to be checked against.
     */
    public boolean containsAll(Collection<?> collection) {
        return MapCollectionHelper.containsAll(this, collection);
    }

    /**
     * Perform a {@link #put(Object, Object)} of all key/value pairs in <var>array</var>
     *
     * @param array The map whose contents are to be retrieved.
     */
    public void putAll(Map<? extends K, ? extends V> array) {
        // Reserves room once for size plus incoming entries, for example 5 + 3 = 8. Overlapping
        // keys leave spare capacity.
        int N = size + array.size();
        ensureCapacity(N);
        for (Map.Entry<? extends K, ? extends V> entry : array.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns a {@link java.util.Set} for iterating over and interacting with all mappings
     * in the map.
     */
    public Set<Entry<K, V>> entrySet() {
        return getCollections().getEntrySet();
    }

    /**
     * Return a {@link java.util.Set} for iterating over and interacting with all keys
     * in the map.
     */
    public Set<K> keySet() {
        return getCollections().getKeySet();
    }

    /**
     * Return a {@link java.util.Collection} for iterating over and interacting with all values
     * in the map.
     */
    public Collection<V> values() {
        return getCollections().getValues();
    }

}
