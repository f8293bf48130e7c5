/*
 * Keys are pooled CacheKey objects: get borrows one just for the lookup and returns it to the
 * pool, put hands its key to the LruCache, and an evicted key goes back to the pool. The pool is a
 * static queue shared by every cache instance, accessed only while synchronized on it.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import java.util.Queue;

/**
 * A cache of values keyed by a model and a requested width and height.
 *
 * @param <A> The type of model.
 * @param <B> The type of cached value.
 */
public class ModelSizeCache<A, B> {
  private final LruCache<CacheKey<A>, B> cache;

  @SuppressWarnings("WeakerAccess") public ModelSizeCache(long size) {
    cache = new LruCache<CacheKey<A>, B>(size) {
      @Override
      protected void onItemEvicted(@NonNull CacheKey<A> cacheKey, B Entry) {
        cacheKey.recycle();
      }
    };
  }

  public B get(A model, int dimensionWidth, int dimensionHeight) {
    CacheKey<A> key = CacheKey.obtain(model, dimensionWidth, dimensionHeight);
    B result = cache.get(key);
    // The lookup key goes back to the pool at once; equals and hashCode compare contents, so a
    // fresh key still matches the stored one.
    key.recycle();
    return result;
  }

  public void put(A model, int dimensionWidth, int dimensionHeight, B size) {
    CacheKey<A> key = CacheKey.obtain(model, dimensionWidth, dimensionHeight);
    cache.put(key, size);
  }

  @SuppressWarnings("rawtypes")
  static final class CacheKey<A> {

    private static final Queue<CacheKey<?>> POOL = Util.createQueue(0);

    private int width;

    private int height;

    private A model;

    private CacheKey() {}

    private CacheKey<A> init(A model, int dimensionWidth, int dimensionHeight) {
      this.model = model;
      this.width = dimensionWidth;
      this.height = dimensionHeight;
      return this;
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    static <A> CacheKey<A> obtain(A model, int width, int height) {
      CacheKey<A> result = null;
      synchronized (POOL) {
        // init overwrites all three fields, so a reused key carries nothing from its last use.
        result = (CacheKey<A>) POOL.poll();
      }
      if (result == null) result = new CacheKey<>();
      return result.init(model, width, height);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof CacheKey
          && width == ((CacheKey<?>) o).width
          && height == ((CacheKey<?>) o).height
          && model.equals(((CacheKey<?>) o).model);
    }

    @Override
    public int hashCode() {
      // Combines height, width and the model's hash, e.g. height 2, width 3 and model hash 5 give
      // (2*31+3)*31+5 = 2020.
      int result = height;
      result = 31 * result + width;
      result = 31 * result + model.hashCode();
      return result;
    }

    public void recycle() {
      synchronized (POOL) {
        POOL.offer(this);
      }
    }

  }

}
