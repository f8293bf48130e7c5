package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that can hold several values for each key, keeping its entries in a linked order.
 *
 * @param <K> The key type.  Must implement {@link Poolable} to allow for pooling.
 * @param <V> The value type.  Multiple values can be stored for any given key.
 */
class GroupedLinkedMap<K extends Poolable, V> {
  /**
   * Sentinel of a circular list: head.next is the least recently used entry, head.previous the
   * most recently used. It has a null key and no values.
   */
  private final LinkedEntry<K, V> head = new LinkedEntry<>();
  private final Map<K, LinkedEntry<K, V>> keyToEntry = new HashMap<>();

  /**
   * Links the entry right after the sentinel, the end removeLast drains first. A new entry links
   * to itself, so removeEntry leaves it unchanged.
   */
  private void insertAtHead(LinkedEntry<K, V> entry) {
    removeEntry(entry);
    entry.previous = head;
    entry.next = head.next;
    updateEntry(entry);
  }

  private static <K, V> void removeEntry(LinkedEntry<K, V> entry) {
    entry.next.previous = entry.previous;
    entry.previous.next = entry.next;
  }

  private static <K, V> void updateEntry(LinkedEntry<K, V> entry) {
    entry.previous.next = entry;
    entry.next.previous = entry;
  }

  public void put(K key, V value) {
    LinkedEntry<K, V> entry = keyToEntry.get(key);
    if (entry == null) {
      entry = new LinkedEntry<>(key);
      insertAtHead(entry);
      keyToEntry.put(key, entry);
    } else {
      // An equal key is already mapped, so the passed-in key goes back to its pool.
      key.offer();
    }
    entry.add(value);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
    boolean hadAtLeastOneItem = false;
    // Walks from most to least recently used.
    for (LinkedEntry<K, V> current = head.previous; !current.equals(head); current = current.previous) {
      hadAtLeastOneItem = true;
      sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");
    }
    if (hadAtLeastOneItem) {
      sb.delete(sb.length() - 2, sb.length());
    }
    return sb.append(" )").toString();
  }

  /**
   * Returns the value most recently added for the given key or null if no such value exists.
   *
   * <p>This is equivalent to a stack retrieval.
   *
   * <p>The key should not be accessed again after it has been passed in.
   */
  public V get(K key) {
    LinkedEntry<K, V> entry = keyToEntry.get(key);
    if (entry == null) {
      entry = new LinkedEntry<>(key);
      keyToEntry.put(key, entry);
    } else {
      key.offer();
    }

    // Every get marks the key most recently used, even when it has no values, so removeLast
    // reaches it last.
    moveToHead(entry);
    return entry.pop();
  }

  public V removeLast() {
    LinkedEntry<K, V> last = head.next;
    // Goes from least to most recently used, unlinking empty entries until one yields a value;
    // null when all are empty.
    while (!last.equals(head)) {
      V removed = last.pop();
      if (removed != null) {
        return removed;
      }

      // Remove empty entries.
      removeEntry(last);
      keyToEntry.remove(last.key);
      last.key.offer();
      // removeEntry does not clear the removed entry's own links, so last.next still reaches the
      // following entry.
      last = last.next;
    }
    return null;
  }

  private void moveToHead(LinkedEntry<K, V> entry) {
    removeEntry(entry);
    entry.previous = head.previous;
    entry.next = head;
    updateEntry(entry);
  }

  private static class LinkedEntry<K, V> {
    final K key;
    LinkedEntry<K, V> next = this;
    LinkedEntry<K, V> previous = this;
    private List<V> values;

    LinkedEntry() {
      this(null);
    }

    LinkedEntry(K key) {
      this.key = key;
    }

    /**
     * The value added last comes out first.
     */
    public V pop() {
      final int valueSize = size();
      return valueSize > 0 ? values.remove(valueSize - 1) : null;
    }

    public int size() {
      return values != null ? values.size() : 0;
    }

    public void add(V value) {
      if (values == null) {
        values = new ArrayList<>();
      }
      values.add(value);
    }
  }
}
