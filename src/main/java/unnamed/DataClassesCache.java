package unnamed;

import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Thread-safe cache of data classes registered to support each trio of Model, Data & Resource classes. */
public class DataClassesCache {
  private final AtomicReference<MultiClassKey> keyPool = new AtomicReference<>();
  private final ArrayMap<MultiClassKey, List<Class<?>>> cache = new ArrayMap<>();

  /**
   * Returns the list of data classes stored for the given trio of Model, Data & Resource classes, or
   * null if none has been stored. A single lookup key is reused between calls.
   */
  public List<Class<?>> getDataClasses(
          Class<?> modelClass,
          Class<?> dataClass,
          Class<?> resourceClass) {
    List<Class<?>> dataClasses;
    // Taking the key empties the pool, so no other thread changes it while it is in use; a caller
    // that finds the pool empty builds its own.
    MultiClassKey key = keyPool.getAndSet(null);
    if (key == null) {
      key = new MultiClassKey(modelClass, dataClass, resourceClass);
    } else {
      key.set(modelClass, dataClass, resourceClass);
    }
    synchronized (cache) {
      dataClasses = cache.get(key);
    }
    // Pooled again only after the lookup, so the key is not changed while the map compares against
    // it.
    keyPool.set(key);
    return dataClasses;
  }

  /** Stores given trio of Model, Data & Resource classes to the cache. */
  public void putDataClasses(
          Class<?> modelClass,
          Class<?> dataClass,
          Class<?> resourceClass,
          List<Class<?>> dataClasses) {
    synchronized (cache) {
      // Stored keys are always new instances, never the pooled one that later lookups change.
      cache.put(new MultiClassKey(modelClass, dataClass, resourceClass), dataClasses);
    }
  }
}
